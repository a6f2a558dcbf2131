package com.melnerio.consumer.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.LoginActivity;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.activity.ParkableDetailsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What a person sees of an activity: the texts shown, and a PNG of its window; and the screens a test opens as the app does. */
public final class Screens {

    private Screens() {
    }

    /** Builds the screen an intent names, after checking it names that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The preference screen an activity shows, once its fragment is in. */
    public static PreferenceFragment preferencesOf(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a preference as a person does, and returns what that starts. */
    public static Intent tap(PreferenceFragment screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(screen.getActivity()).getNextStartedActivity();
    }

    /** Logs in on the login screen with an e-mail and password, and waits until it is done. */
    public static void logIn(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Waiting.until(login::isFinishing);
    }

    /** The map screen, as the app starts it (location allowed) or as a link opens it. */
    public static MainActivity mapScreen(Uri link) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity map = Robolectric.buildActivity(MainActivity.class,
                link == null ? null : new Intent(Intent.ACTION_VIEW, link)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** Taps an item of the map screen's side menu, lets the drawer finish closing, and returns what that starts. */
    public static Intent fromMenu(MainActivity map, int item) {
        map.drawerLayout.openDrawer(Gravity.LEFT, false);
        map.menuFragment.updateAccountUi();
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(item).performClick();
        // the end of the close animation, which Robolectric does not draw
        map.drawerLayout.closeDrawer(Gravity.LEFT, false);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(map).getNextStartedActivity();
    }

    /** A link to the lot opens the app's map screen, which hands it on to the lot screen; returns it once the lot is in. */
    public static ParkableDetailsActivity lotFromLink(String id) throws InterruptedException {
        MainActivity map = mapScreen(Uri.parse("https://www.melnerio.example/lot/" + id));
        ParkableDetailsActivity lot = open(ParkableDetailsActivity.class, shadowOf(map).getNextStartedActivity());
        Waiting.until(() -> lot.facility != null);
        return lot;
    }

    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        } else if (v.getContentDescription() != null) {
            out.add(v.getContentDescription().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the window with Robolectric's native graphics; compressing to memory avoids --add-opens. */
    public static File capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            w = 480;
            h = 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screenshotDir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Files.write(out.toPath(), bytes.toByteArray());
        return out;
    }
}
