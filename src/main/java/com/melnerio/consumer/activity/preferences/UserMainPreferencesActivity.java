/*
 * Shows the app's main settings screen: the activity initializes ParkingPrefs and puts a
 * PreferenceFragment, inflated from R.xml.settings, in its content view. The fragment attaches
 * click listeners that send analytics events through the application's Tracker and open other
 * screens. It hides the internal-mode and data-collection sections unless a newly built User
 * reports that it can enable internal mode. It also listens on the default SharedPreferences,
 * reloading ParkingPrefs and broadcasting a settings_changed intent for most keys, and unregisters
 * in onDestroy, where a changed collection switch triggers a config reload.
 */
package com.melnerio.consumer.activity.preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.FlaggingFilterActivity;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.activity.TimeBucketFilterActivity;
import com.melnerio.consumer.activity.TimeSheetActivity;
import com.melnerio.consumer.activity.UpdatesListActivity;
import com.melnerio.consumer.activity.WebViewActivity;
import com.melnerio.consumer.beans.User;

import app.support.AnalyticsEvents;
import app.support.AppConfig;
import app.location.ConnectivityUtils;
import app.location.PushManager;
import app.location.ToastUtils;
import app.parkings.ConfigPrefs;
import app.parkings.ParkingPrefs;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserMainPreferencesActivity extends MelnerioActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the fragment transaction, so ParkingPrefs is initialized before the
		// fragment's onSharedPreferenceChanged calls ParkingPrefs.loadPreferences.
		ParkingPrefs.initialize(this);
		
		// Replacing android.R.id.content makes the fragment the whole screen body; a new fragment
		// is created on every onCreate, including after recreation.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferencesFragment()).commit();
		ToastUtils.setupActionBar(getSupportActionBar(), R.string.settings, true);
		ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
		

	}

	/**
	 * Builds the settings list and handles all its clicks. It also acts as the SharedPreferences
	 * change listener for as long as it exists, between the register call in onCreate and the
	 * unregister call in onDestroy.
	 */
	public static class MainPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Assigned in onCreate before any listener is attached, because every click handler and
		 * the change listener send through it.
		 */
		public Tracker tracker;
		public final Logger logger = LoggerFactory.getLogger(MainPreferencesFragment.class);
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Loads ConfigPrefs with false; onDestroy compares the collection switch against the
			// ConfigPrefs.jalterenSpotsCollectEnabled value loaded here to decide whether to
			// reload with true.
			ConfigPrefs.loadPreferences(getActivity(), false);
			
			tracker = ((MelnerioApplication) getActivity().getApplication()).getTracker();
			
			addPreferencesFromResource(R.xml.settings);

			PreferenceManager preferenceManager = getPreferenceManager();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Registered on the default SharedPreferences, the same store the inflated preferences
			// write to, so each toggle on this screen reaches onSharedPreferenceChanged.
			prefs.registerOnSharedPreferenceChangeListener(this);			

			// Guarded because this key may be absent from the inflated XML. The user_assignments,
			// email_feedback and about lookups below are used directly and must exist, or the call
			// on null throws.
			if (preferenceManager.findPreference("share_with_friends") != null)
			{
				preferenceManager.findPreference("share_with_friends").setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						// A plain-text ACTION_SEND lets the user pick any sharing app; the body is
						// the store URL from AppConfig.
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.check_out_this_app));
						sharingIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.playStoreUrl);
						getActivity().startActivity(sharingIntent);
						return true;
					}
				});
			}

			preferenceManager.findPreference("user_assignments").setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					Intent intent = new Intent(getActivity(), FlaggingFilterActivity.class);
					getActivity().startActivity(intent);
					return true;
				}
			});

			
			final Preference emailPreference = preferenceManager.findPreference("email_feedback"); 
			emailPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {


				@Override
				public boolean onPreferenceClick(Preference arg0)
				{

					// The warning toast is shown on every tap, before the email intent is built.
					ToastUtils.showToast(R.string.send_feedback_warning, Toast.LENGTH_LONG);

					// Stays null if the package lookup fails; the subject and body then simply
					// omit the version parts instead of aborting.
					PackageInfo pInfo = null;
					try
					{
						pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
						ToastUtils.showToast(R.string.pinfo_not_found, Toast.LENGTH_LONG);
					}

					// ACTION_SENDTO with a mailto URI limits the handlers to email apps and
					// pre-fills the recipient from AppConfig.feedbackEmail.
					final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", AppConfig.feedbackEmail, null));

					// The version is appended with no separator: app name "X" and versionName
					// "2.3" give the subject "X2.3 for android".
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,

							"" + getString(R.string.melnerio_app_name)
							+ (pInfo != null? "" + pInfo.versionName : "")
							+ " for android");

					// The body puts the typing prompt first, then a blank line, then the build
					// details. For example, versionName "2.3", versionCode 41 and release 13 give
					// "X2.3 41 (MODEL Android 13)".
					emailIntent.putExtra(
							Intent.EXTRA_TEXT,
							""
							+ getString(R.string.type_in_your_message_above)
							+ "\n\n" // 2 visual lines
							+ getString(R.string.melnerio_app_name)
							+ (pInfo != null? "" + pInfo.versionName + " " + pInfo.versionCode : "")
							+ " (" + android.os.Build.MODEL
							+ " Android " + android.os.Build.VERSION.RELEASE + ")");



					// With no email app installed, startActivity throws ActivityNotFoundException;
					// catching it turns that into a toast instead of a crash.
					try {
						getActivity().startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						ToastUtils.showToast(R.string.no_email_app, Toast.LENGTH_LONG);
					}
					return true;
				}
			});


			final Preference aboutPrefs = preferenceManager.findPreference("about");
			aboutPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent intent = new Intent(getActivity(), UserPreferencesAboutActivity.class);
					
					// Sends an analytics event built from "UserPreferences" and
					// AnalyticsEvents.aboutTriggered before the about screen is opened.
					HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
					builder.set("", "UserPreferences");
					builder.set("", AnalyticsEvents.aboutTriggered);
					builder.set("", null);
					tracker.send(builder.build());

					// The cast holds only while this fragment is hosted by
					// UserMainPreferencesActivity; any other host would throw ClassCastException
					// here and in the other handlers.
					UserMainPreferencesActivity activity = ((UserMainPreferencesActivity) getActivity());

					activity.startActivity(intent);

					return true;
				}
			});
			
			// Optional like share_with_friends, so its listener is attached only when the key
			// exists.
			if (preferenceManager.findPreference("parkmobile") != null)
			{
				preferenceManager.findPreference("parkmobile").setOnPreferenceClickListener(new OnPreferenceClickListener()
				{

					@Override
					public boolean onPreferenceClick(Preference arg0)
					{
						// When offline, the web view is not opened and a toast is shown instead.
						// The click is still reported as handled.
						if (ConnectivityUtils.isConnected((Context) getActivity()))
						{
							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							// The "uri" extra carries the host-name string resource as-is.
							intent.putExtra("uri", getString(R.string.parkmobile_host_name));
							UserMainPreferencesActivity activity = ((UserMainPreferencesActivity) getActivity());
							activity.startActivity(intent);
						}
						else
						{
							ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);	
						}

						return true;
					}
				});
			}

			// Logs the photo-uploads event, then opens UserPreferencesPhotoActivity; the lookup is
			// used without a null check.
			final Preference photouploads = preferenceManager.findPreference("photo_uploads");
			photouploads.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference arg0) {
					HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
					builder.set("", "UserPreferences");
					builder.set("", AnalyticsEvents.photoUploadsTriggered);
					builder.set("", null);
					tracker.send(builder.build());
					Intent intent = new Intent(getActivity(), UserPreferencesPhotoActivity.class);
					UserMainPreferencesActivity activity = ((UserMainPreferencesActivity) getActivity());
					activity.startActivity(intent);

					return true;
				}
			});
			
			
			// A newly constructed User decides, through canEnableInternalMode and isStaff, which
			// sections stay on screen.
			User user = new User();

			final PreferenceCategory dataCollectionCategory = (PreferenceCategory) preferenceManager.findPreference("data_collection");
			PreferenceCategory internalModeCategory = (PreferenceCategory) preferenceManager.findPreference("internal_mode_options");
			
			final SwitchPreference internalModePreference = (SwitchPreference) preferenceManager.findPreference("user_internal_mode"); 
			final Preference polygonsModePreference = preferenceManager.findPreference("user_show_polygons"); 

			// Without permission, show_updates is taken out of data_collection, and then both
			// categories are removed from the root "preferences" screen. None of the listeners in
			// the else branch are attached in this case.
			if (!user.canEnableInternalMode()) {
				
				Preference updateCollectionPreference = preferenceManager.findPreference("show_updates");
				dataCollectionCategory.removePreference(updateCollectionPreference);
				
				PreferenceScreen screen = (PreferenceScreen) preferenceManager.findPreference("preferences");
				screen.removePreference(internalModeCategory);
				screen.removePreference(dataCollectionCategory);
				
			} else {
				
				// Starts the polygons entry enabled only if internal mode is already on; the click
				// listener keeps the two in step afterwards.
				polygonsModePreference.setEnabled(internalModePreference.isChecked());
				
				internalModePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference arg0) {
				
						// A SwitchPreference toggles itself before its click listener runs, so
						// isChecked here is the new state. For example, switching internal mode
						// off disables the polygons entry at once.
						polygonsModePreference.setEnabled(internalModePreference.isChecked());
						ToastUtils.cancelToast();
				
						// Resyncs push topic subscriptions after every toggle of internal mode.
						PushManager.syncTopicSubscription();
				
						/**
						 * Notify other components that the time bucket mode visibility changed.
						 */
						Intent intent = new Intent("TIME_BUCKET_MODE_VISIBILITY_CHANGED").putExtra("visibility", true);
						// The "visibility" extra is true on every toggle, whichever way the switch
						// moved.
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				
						return true;
					}
				});
				
				// Only records analytics; the preference's own value change goes through
				// SharedPreferences and onSharedPreferenceChanged.
				preferenceManager.findPreference("automatic_block_selection").setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						
						HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
						builder.set("", "UserPreferences");
						builder.set("", AnalyticsEvents.updateWhenDriving);
						builder.set("", null);
						tracker.send(builder.build());
						
						return true;
					}
					
				});
				
				preferenceManager.findPreference("user_show_polygons").setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
						builder.set("", "UserPreferences");
						builder.set("", AnalyticsEvents.polygonsModeClicked);
						builder.set("", null);
						tracker.send(builder.build());
						return true;
					}
					
				});
				
				// Logs the flagging-mode event, then opens FlaggingPreferencesActivity.
				preferenceManager.findPreference("user_flagging_mode").setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
						builder.set("", "UserPreferences");
						builder.set("", AnalyticsEvents.flaggingModeClicked);
						builder.set("", null);
						tracker.send(builder.build());
						Intent intent = new Intent(getActivity(), FlaggingPreferencesActivity.class);
						UserMainPreferencesActivity activity = ((UserMainPreferencesActivity) getActivity());
						
						activity.startActivity(intent);
						return true;
					}
					
				});
				
				// Logs the time-bucket-filter event, then opens TimeBucketFilterActivity;
				// time_sheet below follows the same pattern with TimeSheetActivity.
				preferenceManager.findPreference("time_bucket_filter").setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
						builder.set("", "UserPreferences");
						builder.set("", AnalyticsEvents.timeBucketFilterClicked);
						builder.set("", null);
						tracker.send(builder.build());
						Intent intent = new Intent(getActivity(), TimeBucketFilterActivity.class);
						UserMainPreferencesActivity activity = ((UserMainPreferencesActivity) getActivity());
						
						activity.startActivity(intent);
						return true;
					}
					
				});
				
				preferenceManager.findPreference("time_sheet").setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
						builder.set("", "UserPreferences");
						builder.set("", AnalyticsEvents.timeSheetClicked);
						builder.set("", null);
						tracker.send(builder.build());
						Intent intent = new Intent(getActivity(), TimeSheetActivity.class);
						UserMainPreferencesActivity activity = ((UserMainPreferencesActivity) getActivity());
						
						activity.startActivity(intent);
						return true;
					}
					
				});
				
	
				// Reached only when internal mode is allowed; the other branch removes this same
				// preference from its category.
				final Preference updatesPrefs = preferenceManager.findPreference("show_updates");
				
				updatesPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	
					@Override
					public boolean onPreferenceClick(Preference arg0)
					{
						HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
						builder.set("", "UserPreferences");
						builder.set("", AnalyticsEvents.updateCollectionsTriggered);
						builder.set("", null);
						tracker.send(builder.build());
						
						Intent intent = new Intent(getActivity(), UpdatesListActivity.class);
						UserMainPreferencesActivity activity = ((UserMainPreferencesActivity) getActivity());
						
						activity.startActivity(intent);
						return true;
					}
				});
				
	
				Preference betaServerPreference = preferenceManager.findPreference("use_beta_server");
				
				// Staff keep the beta-server entry, and its click reloads ParkingPrefs from the
				// activity. For everyone else the entry is removed from the internal-mode
				// category.
				if (user.isStaff) {
					preferenceManager.findPreference("use_beta_server").setOnPreferenceClickListener(new OnPreferenceClickListener() {
	
						@Override
						public boolean onPreferenceClick(Preference preference) {
							ParkingPrefs.loadPreferences(getActivity());
							return true;
						}
					});
				} else {
					internalModeCategory.removePreference(betaServerPreference);
				}
				
			}

			// The screen-view event is sent once per fragment creation, whichever branch ran
			// above.
			HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
			builder.set("", "UserPreferences");
			builder.set("", AnalyticsEvents.settingsScreen);
			builder.set("", null);
			tracker.send(builder.build());
		}

		/**
		 * Applies the collection switch and stops listening for preference changes.
		 */
		@Override
		public void onDestroy()
		{
			MelnerioApplication app = MelnerioApplication.instance;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

			// Reacts only when the switch differs from the value loaded in onCreate. For example,
			// loaded false and now checked gives true != false, so ConfigPrefs is reloaded with
			// true and the application reinitializes.
			if (((SwitchPreference) getPreferenceManager().findPreference("jalteren_spots_collect_enabled")).isChecked() != ConfigPrefs.jalterenSpotsCollectEnabled) {
				ConfigPrefs.loadPreferences(getActivity(), true);
				app.initJalteren();
			}
			

			
			// Unregistered before super.onDestroy so that no change callback reaches a destroyed
			// fragment.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			
			super.onDestroy();
		}
		
		/**
		 * Runs for every key written to the default SharedPreferences while registered, not only
		 * for keys shown on this screen.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{

			logger.trace("onSharedPreferenceChanged: Preference changed for key '" + key + "'");
			
			// Reloads first so that the ParkingPrefs values put into the map below already reflect
			// the new setting.
			ParkingPrefs.loadPreferences(MelnerioApplication.instance);
			
			// Every key except parse_push_enabled and enable_add_lots triggers the local
			// settings_changed broadcast.
			if (!key.equals("parse_push_enabled") && !key.equals("enable_add_lots")) {
				/**
				 * Notify other components that the ParkingPrefs have changed.
				 */
				Intent intent = new Intent("com.melnerio.consumer.settings_changed");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}

			// Only two keys are forwarded to the tracker as a one-entry map of key to reloaded
			// value. For example, a vehicle_type change sends {vehicle_type:
			// ParkingPrefs.vehicleType}; any other key returns before sending.
			HashMap<String, String> preferences = new HashMap<String, String>();
			if (key.equals("vehicle_type"))
				preferences.put(key, ParkingPrefs.vehicleType);
			else if (key.equals("cost_distance_ratio"))
				preferences.put(key, ParkingPrefs.costDistanceRatio);
			else
				return;

			tracker.send(preferences);

		}

	}
	

	/**
	 * The action-bar home item finishes with the activity transition; any other item falls through
	 * to the superclass.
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
