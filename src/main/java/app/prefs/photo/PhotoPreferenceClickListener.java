/*
 * Shared, stateless click listener for a preference: each click passes the preference to the photo
 * preferences fragment's upload routine and reports the click as handled.
 */
package app.prefs.photo;

import android.preference.Preference;

import com.melnerio.consumer.activity.preferences.UserPreferencesPhotoActivity;

public final class PhotoPreferenceClickListener implements Preference.OnPreferenceClickListener {
  public static final PhotoPreferenceClickListener INSTANCE = new PhotoPreferenceClickListener();

  private PhotoPreferenceClickListener() {
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    UserPreferencesPhotoActivity.PhotoPreferencesFragment.startUpload(preference);
    return true;
  }
}
