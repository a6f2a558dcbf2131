/*
 * Shows the About screen: the activity creates an AnalyticsTracker in a static field and places an
 * AboutPreferencesFragment, inflated from R.xml.about, as its content. The fragment opens
 * WebViewActivity for the legal, terms and privacy entries, passing "title" and "uri" extras, and
 * fills the build_info summary from the installed package's version. Opening the screen and
 * tapping terms report events to both the application's Mixpanel instance and its Tracker.
 */
package com.melnerio.consumer.activity.preferences;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.activity.WebViewActivity;

import app.support.AnalyticsEvents;
import app.support.AppConfig;
import app.location.AnalyticsTracker;
import app.location.ToastUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UserPreferencesAboutActivity extends MelnerioActivity
{

	/**
	 * Static, so each creation of this activity replaces it with a new AnalyticsTracker.
	 */
	public static AnalyticsTracker aboutHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		aboutHelper = new AnalyticsTracker();
		getFragmentManager().beginTransaction().replace(android.R.id.content, new AboutPreferencesFragment()).commit();
		ToastUtils.setupActionBar(getSupportActionBar(), R.string.settings_about, true);
		ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
	}

	
	public static class AboutPreferencesFragment extends PreferenceFragment
	{

		/**
		 * Taken from the application in onCreate, before the click handlers that send through it
		 * are attached.
		 */
		public Tracker tracker;
		
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			tracker = ((MelnerioApplication) getActivity().getApplication()).getTracker();
			
			addPreferencesFromResource(R.xml.about);

			PreferenceManager preferenceManager = getPreferenceManager();

			// The legal notices come from a bundled asset file, so this page needs no network.
			preferenceManager.findPreference("legal").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{

				@Override
				public boolean onPreferenceClick(Preference arg0)
				{
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("title", getString(R.string.settings_legal_full));
					intent.putExtra("uri", "file:///android_asset/html/legal_notices.html");
					// The cast assumes the fragment is hosted by UserPreferencesAboutActivity;
					// another host would throw ClassCastException.
					UserPreferencesAboutActivity activity = ((UserPreferencesAboutActivity) getActivity());
					activity.startActivity(intent);
					return true;
				}

			});

			preferenceManager.findPreference("terms_and_conditions").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{

				@Override
				public boolean onPreferenceClick(Preference arg0)
				{
					
					// Terms is the only link that reports its tap, sending the same event to
					// Mixpanel and to the Tracker before opening the page.
					MelnerioApplication.mixpanel.track(AnalyticsEvents.termsTriggered);
					HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
					builder.set("", "UserPreferences");
					builder.set("", AnalyticsEvents.termsTriggered);
					builder.set("", null);
					tracker.send(builder.build());
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("title", getString(R.string.terms_and_conditions));
					AppConfig.getTermsUrl();
					intent.putExtra("uri", "http://www.app-site.example/terms-of-use");
					UserPreferencesAboutActivity activity = ((UserPreferencesAboutActivity) getActivity());
					activity.startActivity(intent);
					return true;
				}

			});

			// Privacy opens the web view with its title but records no analytics event.
			preferenceManager.findPreference("privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{

				@Override
				public boolean onPreferenceClick(Preference arg0)
				{
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("title", getString(R.string.privacy_policy));
					AppConfig.getPrivacyUrl();
					intent.putExtra("uri", "http://www.app-site.example/privacy");
					UserPreferencesAboutActivity activity = ((UserPreferencesAboutActivity) getActivity());
					activity.startActivity(intent);
					return true;
				}

			});

			try
			{
				// Builds the summary as name, version name and code. For example, app name "X",
				// versionName "1.4" and versionCode 12 give "X 1.4 (12)".
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

				int versionCode = pInfo.versionCode;
				preferenceManager.findPreference("build_info").setSummary(
						getString(R.string.melnerio_app_name) + " " + pInfo.versionName + " " + "(" + versionCode + ")"
						);

			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				ToastUtils.showToast(R.string.pinfo_not_found, Toast.LENGTH_LONG);
			}

			// Sent on every fragment creation, so recreating the screen reports another view.
			MelnerioApplication.mixpanel.track(AnalyticsEvents.settingsScreen);
			HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
			builder.set("", "UserPreferences");
			builder.set("", AnalyticsEvents.settingsScreen);
			builder.set("", null);
			tracker.send(builder.build());
		}

	}

	/**
	 * Home finishes with the activity transition; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{

		case android.R.id.home:

			supportFinishAfterTransition();

			return true;

		default:

			return super.onOptionsItemSelected(item);

		}

	}

}
