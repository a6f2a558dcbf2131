package com.melnerio.consumer.activity;

import static com.melnerio.consumer.tools.Screens.lotFromLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.UpdateSpaceFragment;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.parkings.ParkingStore;

import stub.server.StubServer;

/** A lot's screen, opened from a link to it: what it shows of the lot, sharing it, directions to it, and a collector's update of it. */
@RunWith(RobolectricTestRunner.class)
public class LotScreenTest {

    /** An app on the phone that takes the given action, as the chooser lists it. */
    private static void installs(String packageName, String action, String scheme, String type) throws Exception {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static Intent chosenIn(ParkableDetailsActivity lot) {
        shadowOf(lot.chooser.items).performItemClick(0);
        return shadowOf(lot).getNextStartedActivity();
    }

    @Test
    public void showsTheLotSharesItsLinkAndGuidesThere() throws Exception {
        StubServer.start();
        installs("org.example.messages", Intent.ACTION_SEND, null, "text/plain");
        installs("org.example.maps", Intent.ACTION_VIEW, "https", null);
        ParkableDetailsActivity lot = lotFromLink("7001");
        List<String> shown = Screens.texts(lot);
        assertTrue(shown.toString(), shown.contains("1 Mission St, San Francisco, CA 94105, US")
                && shown.contains("Mon-Sun") && shown.contains("24 hours"));

        shadowOf(lot).getOptionsMenu().performIdentifierAction(R.id.share, 0);
        Intent shared = chosenIn(lot);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("org.example.messages", shared.getComponent().getPackageName());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttps://www.melnerio.example/lot/7001"));

        shadowOf(Looper.getMainLooper()).idle();
        lot.findViewById(R.id.direction_layout).performClick();
        Intent directions = chosenIn(lot);
        assertEquals(Uri.parse("https://maps.google.com/maps?daddr=" + Uri.encode(lot.facility.address)), directions.getData());
        assertEquals("org.example.maps", directions.getComponent().getPackageName());
    }

    @Test
    public void aSignedInCollectorSendsAnUpdateOfTheLot() throws Exception {
        StubServer server = StubServer.start();
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        ParkableDetailsActivity lot = lotFromLink("7001");
        shadowOf(Looper.getMainLooper()).idle();
        lot.findViewById(R.id.update_lot_layout).performClick();
        UpdateSpaceActivity update = Screens.open(UpdateSpaceActivity.class, shadowOf(lot).getNextStartedActivity());
        UpdateSpaceFragment form = (UpdateSpaceFragment) update.getSupportFragmentManager().getFragments().get(0);
        form.descriptionTxt.setText("Gate moved to Steuart St");
        int before = server.issues.size();
        form.uploadBtn.performClick();
        Waiting.until(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        Map<String, String> sent = server.issues.get(before);
        assertEquals("7001", sent.get("f_id"));
        assertEquals("Gate moved to Steuart St", sent.get("desc"));
        assertEquals("103", sent.get("user"));
        // the lot is kept as updated, for the map to colour it in the time buckets chosen (the
        // buckets run 6am to midnight, so whether it counts now depends on the hour)
        assertEquals(1, ParkingStore.findByZone("7001").size());
    }
}
