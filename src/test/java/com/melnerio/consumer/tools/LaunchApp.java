package com.melnerio.consumer.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * Starts the app as a phone does, with the stand-in server up: the manifest's Application, then its MAIN/LAUNCHER activity, then
 * each screen that one hands on to. Prints the texts each screen shows and writes a PNG of the last.
 * No *Test suffix: runs only when named (scripts/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        PlayServicesHost.status = ConnectionResult.SUCCESS;
        Context ctx = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + ctx.getClass().getName() + " package " + ctx.getPackageName());
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("[start] screen " + cls.getName() + (a.isFinishing() ? " (finished)" : ""));
            for (String t : Screens.texts(a)) System.out.println("[start] text: " + t);
            if (!a.isFinishing()) shown = a;
            intent = shadowOf(a).getNextStartedActivity();
        }
        if (shown == null) throw new AssertionError("no screen stays open");
        System.out.println("[start] screenshot " + Screens.capture(shown, "launch-" + shown.getClass().getSimpleName()).getAbsolutePath());
    }
}
