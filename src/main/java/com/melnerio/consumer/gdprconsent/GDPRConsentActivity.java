/*
 * Shows a two-slide consent intro until the user agrees once, then hands off to MainActivity.
 * onCreate checks a flag in the private "gdpr_consent" preferences. When the flag is set, the
 * slides are never built and MainActivity starts with FIRST_RUN false. Otherwise two SampleSlide
 * pages are added, and the done button stores the flag and starts MainActivity with FIRST_RUN
 * true.
 */
package com.melnerio.consumer.gdprconsent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;

import org.slf4j.LoggerFactory;

public class GDPRConsentActivity extends AppIntro {

    public SharedPreferences preferences;

    public GDPRConsentActivity() {
        LoggerFactory.getLogger(GDPRConsentActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before the check below and before onDonePressed, which writes the flag
        // through this same instance.
        preferences = getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);

        // skip consent
        if (preferences.getBoolean("PREF_DONT_SHOW_CONSENT_AGAIN", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("FIRST_RUN", false);
            startActivity(intent);
            // Zero animations make the hand-off look like a direct launch, and finish removes the
            // consent screen from the back stack; the return stops slide setup for an activity
            // that is closing.
            overridePendingTransition(0, 0);
            finish();
            return;
        }

        // Only the first page passes true, so only it shows the preferences block with the
        // spot-collecting switch.
        SampleSlide slide1 = SampleSlide.newInstance(R.layout.fragment_gdprconsent_text, getString(R.string.gdpr_consent_page1), true);
        addSlide(slide1);

        SampleSlide slide2 = SampleSlide.newInstance(R.layout.fragment_gdprconsent_text, getString(R.string.gdpr_consent_page2), false);
        addSlide(slide2);

        // Hide skip button.
        showSkipButton(false);

        setDoneText(getString(R.string.agree));

        setProgressButtonEnabled(true);
        setVibrate(false);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        setProgressButtonEnabled(false);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PREF_DONT_SHOW_CONSENT_AGAIN", true);
        // commit writes synchronously, so the flag is on disk before MainActivity starts or the
        // app is launched again.
        editor.commit();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("FIRST_RUN", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        // Ends the whole process rather than only this activity; the skip button is hidden in
        // onCreate.
        System.exit(0);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
