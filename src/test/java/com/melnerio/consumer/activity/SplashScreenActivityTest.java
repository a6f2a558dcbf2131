package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnerio.abm.R;
import com.melnerio.consumer.tools.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.parkings.ParkingPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void firstRunShowsTheIntroductionOnceThenHandsOn() {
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
}
