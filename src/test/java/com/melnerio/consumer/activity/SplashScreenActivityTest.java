package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;

import com.melnerio.abm.R;
import com.melnerio.consumer.gdprconsent.GDPRConsentActivity;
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
        // the introduction over the consent screen
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GDPRConsentActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        assertTrue(Screens.texts(onBoarding).contains(onBoarding.getString(R.string.onboarding_title_first)));
        onBoarding.onboardViewPager.setCurrentItem(2);
        assertTrue(onBoarding.titleThird.isShown());
        assertTrue(!onBoarding.titleFirst.isShown());

        onBoarding.findViewById(R.id.later).performClick();
        assertTrue(onBoarding.isFinishing());
        assertNull(shadowOf(onBoarding).getNextStartedActivity());
        assertTrue(ParkingPrefs.prefs.getBoolean("splash_screen_shown", false));

        // its sign-up buttons lead to account creation and to the log-in screen
        assertEquals(CreateAccountActivity.class.getName(), afterTapping(R.id.sign_up_with_email).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), afterTapping(R.id.sign_up).getComponent().getClassName());

        // a later start, in a new process, skips the introduction
        ParkingPrefs.prefs = null;
        ParkingPrefs.splashScreenShown = false;
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(GDPRConsentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static Intent afterTapping(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        onBoarding.findViewById(button).performClick();
        assertTrue(onBoarding.isFinishing());
        return shadowOf(onBoarding).getNextStartedActivity();
    }

    @Test
    public void consentIsAskedOnceThenTheMapOpensStraightAway() {
        GDPRConsentActivity consent = Robolectric.buildActivity(GDPRConsentActivity.class).setup().get();
        String page = shadowOf((WebView) consent.findViewById(R.id.tv_description)).getLastLoadData().data;
        assertEquals(consent.getString(R.string.gdpr_consent_page1), new String(Base64.decode(page, Base64.DEFAULT)));
        assertNull(shadowOf(consent).getNextStartedActivity());

        ViewPager pages = (ViewPager) ((ViewGroup) ((ViewGroup) consent.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Button agree = null;
        for (View button : consent.getWindow().getDecorView().getTouchables()) {
            if (button instanceof Button && consent.getString(R.string.agree).contentEquals(((Button) button).getText())) {
                agree = (Button) button;
            }
        }
        agree.performClick();
        Intent map = shadowOf(consent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("FIRST_RUN", false));
        assertTrue(consent.isFinishing());

        GDPRConsentActivity again = Robolectric.buildActivity(GDPRConsentActivity.class).setup().get();
        map = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(!map.getBooleanExtra("FIRST_RUN", true));
        assertTrue(again.isFinishing());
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
