/*
 * Shows the photo upload settings screen, where pending uploads are counted and started. The
 * fragment writes WifiDataLoader's lot and image counts into the remaining_lots and
 * remaining_photos summaries on resume, and installs uploadListener as WifiDataLoader's listener
 * so that load callbacks refresh them while visible. Tapping either count opens
 * WaitingUploadsActivity when saved lots exist. upload_now shows the resume dialog unless an
 * upload is already running. In internal mode it also shows, and can clear, ParkingStore's updated
 * parkings.
 */
package com.melnerio.consumer.activity.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.activity.WaitingUploadsActivity;

import app.support.AnalyticsEvents;
import app.facility.WifiDataLoader;
import app.location.ToastUtils;
import app.parkings.ParkingPrefs;
import app.parkings.ParkingStore;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UserPreferencesPhotoActivity extends MelnerioActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ToastUtils.setupActionBar(getSupportActionBar(), R.string.photo_uploads, true);
		
		ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
		// Runs before the fragment is added; the fragment's onCreate reads
		// ParkingPrefs.userInternalMode.
		ParkingPrefs.initialize(this);
		
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PhotoPreferencesFragment()).commit();
		
	}

	public static class PhotoPreferencesFragment extends PreferenceFragment
	{

		/**
		 * Set in onCreate and shared with uploadListener and onResume, which both look up
		 * summaries through it.
		 */
		public PreferenceManager preferenceManager;

		public Tracker tracker;

		/**
		 * Installed by onResume as WifiDataLoader.listener, so WifiDataLoader's progress and
		 * finish events drive the summary refresh.
		 */
		public WifiDataLoader.WifiDataListener uploadListener = new WifiDataLoader.WifiDataListener()
		{

			@Override
			public void onLoadStart()
			{
			}

			@Override
			public void onLoadProgress()
			{
				// Skips the update unless the fragment is on screen, since WifiDataLoader can call
				// back while it is not shown.
				if (isVisible())
				{
					preferenceManager.findPreference("remaining_lots").setSummary(
							"" + WifiDataLoader.countLots());
					preferenceManager.findPreference("remaining_photos").setSummary(
							"" + WifiDataLoader.countImages(true));
				}
			}

			@Override
			public void onLoadFinish()
			{
				// Finishing refreshes the counts exactly as a progress step does.
				onLoadProgress();
			}

		};
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			tracker = ((MelnerioApplication) getActivity().getApplication()).getTracker();
			
			addPreferencesFromResource(R.xml.photo_uploads);

			preferenceManager = getPreferenceManager();
			// Shared by both count entries. It warns about the SD card first; with no saved lots
			// nothing opens, but the click is still consumed.
			Preference.OnPreferenceClickListener preferenceListener = new Preference.OnPreferenceClickListener()
			{

				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					WifiDataLoader.warnIfSdCardMissing();
					if (WifiDataLoader.hasSavedLots())
					{
						Intent intent = new Intent(getActivity(), WaitingUploadsActivity.class);
						UserPreferencesPhotoActivity activity = ((UserPreferencesPhotoActivity) getActivity());
						activity.startActivity(intent);
					}
					return true;
				}

			};
			preferenceManager.findPreference("remaining_lots").setOnPreferenceClickListener(preferenceListener);
			preferenceManager.findPreference("remaining_photos").setOnPreferenceClickListener(preferenceListener);
			// Shows how many entries ParkingStore.parkings holds when the screen is created.
			preferenceManager.findPreference("updated_spaces").setSummary("" + ParkingStore.parkings.size());

			preferenceManager.findPreference("reset_updated_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference arg0)
				{
					// Only a non-empty store is cleared, broadcast, saved and re-summarized, so
					// the summary drops to 0. An empty store just gets the already-reset toast,
					// and nothing is saved.
					if(!ParkingStore.parkings.isEmpty())
					{
						ParkingStore.parkings.clear();
						Intent i = new Intent("com.melnerio.consumer.settings_changed");
						LocalBroadcastManager.getInstance(MelnerioApplication.instance).sendBroadcast(i);
						ToastUtils.showToast(R.string.updated_reseted_successfully, Toast.LENGTH_SHORT);
						ParkingStore.saveParkings(getActivity());
						preferenceManager.findPreference("updated_spaces").setSummary("" + ParkingStore.parkings.size());
					}
					else
					{
						ToastUtils.showToast(R.string.updated_already_reseted_successfully, Toast.LENGTH_SHORT);
					}
				return true;
				}

			});
			
			// The static startUpload matches OnPreferenceClickListener's single method, so a
			// method reference is enough here.
			preferenceManager.findPreference("upload_now").setOnPreferenceClickListener(PhotoPreferencesFragment::startUpload);
			MelnerioApplication.mixpanel.track(AnalyticsEvents.photoUploadsScreen);
			HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
			builder.set("", "UserPreferences");
			builder.set("", AnalyticsEvents.photoUploadsScreen);
			builder.set("", null);
			tracker.send(builder.build());
			// Outside internal mode, both updated-parkings entries are removed after their
			// listeners were attached, so they never appear.
			if(!ParkingPrefs.userInternalMode){
				getPreferenceScreen().removePreference(preferenceManager.findPreference("updated_spaces"));
				getPreferenceScreen().removePreference(preferenceManager.findPreference("reset_updated_color"));
			}
		}

		/**
		 * Refreshes both counts, then initializes WifiDataLoader and installs the listener on
		 * every resume, so the summaries are current even without load events.
		 */
		@Override
		public void onResume()
		{
			super.onResume();
			preferenceManager.findPreference("remaining_lots").setSummary("" + WifiDataLoader.countLots());
			preferenceManager.findPreference("remaining_photos").setSummary("" + WifiDataLoader.countImages(true));
			WifiDataLoader.initialize(getActivity(), true);
			WifiDataLoader.listener = uploadListener;
		}

		/**
		 * Static because it uses only WifiDataLoader's static state. A running upload, signalled
		 * by the loading flag, gets a toast instead of a second dialog; every path returns true.
		 */
		public static boolean startUpload(Preference preference)
		{
			WifiDataLoader.warnIfSdCardMissing();
			if (!WifiDataLoader.loading)
				WifiDataLoader.showResumeDialog();
			else
				ToastUtils.showToast(R.string.upload_running, Toast.LENGTH_LONG);

			return true;
		}

	}

	/**
	 * Home finishes with the activity transition; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {


		case android.R.id.home:

			supportFinishAfterTransition();

			return true;

		default:

			return super.onOptionsItemSelected(item);

		}

	}

}
