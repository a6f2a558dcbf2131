package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import com.melnerio.abm.R;
import com.melnerio.consumer.tools.PlayServicesHost;
import com.melnerio.consumer.tools.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.parkings.ParkingPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @After
    public void playServicesBack() {
        PlayServicesHost.status = ConnectionResult.SERVICE_MISSING;
    }

    @Test
    public void firstRunShowsTheIntroductionOnceThenHandsOn() {
        PlayServicesHost.status = ConnectionResult.SUCCESS;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());

        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        assertTrue(Screens.texts(onBoarding).contains(onBoarding.getString(R.string.onboarding_title_first)));
        onBoarding.onboardViewPager.setCurrentItem(2);
        assertTrue(onBoarding.titleThird.isShown());
        assertTrue(!onBoarding.titleFirst.isShown());

        onBoarding.findViewById(R.id.later).performClick();
        assertTrue(onBoarding.isFinishing());
        assertTrue(ParkingPrefs.prefs.getBoolean("splash_screen_shown", false));

        // a later start, in a new process, skips the introduction
        ParkingPrefs.prefs = null;
        ParkingPrefs.splashScreenShown = false;
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void withoutPlayServicesTheSplashAsksForThemAndStopsOnlyWhenTheyCannotWork() {
        PlayServicesHost.status = ConnectionResult.SERVICE_MISSING;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!splash.isFinishing());

        PlayServicesHost.status = ConnectionResult.SERVICE_INVALID;
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!splash.isFinishing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
