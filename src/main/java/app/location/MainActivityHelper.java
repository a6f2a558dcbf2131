/*
 * Helpers for the main activity that act on the saved parking spot, react to drawer movement, and
 * bind search configuration to the search view. Each helper keeps a MainActivity reference and
 * reads or changes its public fields directly (map, car marker, menu fragment, search view), so
 * those fields must be set before a helper runs. CarLocator picks its action from static
 * ParkingPrefs flags, while SearchInitializer retries the search service lookup and then installs
 * the search view's listeners.
 */
package app.location;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.melnerio.abm.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MainActivity;

import app.parkings.ParkingPrefs;
import app.support.AppConfig;
import app.ui.listeners.MainDismissListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivityHelper {

	/** Logger */
	public static final Logger logger = LoggerFactory.getLogger(MainActivityHelper.class);

	public static SearchInitializer createSearchInitializer(MainActivity act) {
		return new SearchInitializer(act);
	}
	
	public static CarLocator createCarLocator(MainActivity act) {
		return new CarLocator(act);
	}

	public static class CarLocator implements Runnable {

		public MainActivity activity;

		public CarLocator (MainActivity act) {
			activity = act;
		}

		@Override
		public void run() {
			// Nothing happens unless the save-my-spot flag is set, but the drawer is closed in
			// every case. Clearing takes priority over showing a saved spot, which takes priority
			// over saving a new one.
			if (ParkingPrefs.saveMySpotPressed) {
				if (ParkingPrefs.clearCurrentSpot) {
					activity.carMarker.clearCurrentCar();
					ToastUtils.showToast(R.string.location_cleared, Toast.LENGTH_LONG);
					try {
						// The analytics event is sent only when tracking is not opted out; a
						// JSONException is printed and the toast has already been shown.
						JSONObject object = new JSONObject();
						object.put("action", "Car position cleared");
						object.put("app client", AppConfig.getAppClient());
						MixpanelAPI tracker = MelnerioApplication.mixpanel;
						if (!tracker.hasOptedOutTracking()) {
							tracker.track("Map View", object);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (ParkingPrefs.carMarkerSaved) {
					activity.selectedParkableManager.reset(true);
					// saved coordinates are stored in microdegrees
					LatLng center = new LatLng(ParkingPrefs.savedCarLat * 1e-06, ParkingPrefs.savedCarLon * 1e-06);
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, activity.zoomLevel);
					activity.googleMap.animateCamera(update);
					// Relies on savedCarMarker being non-null whenever carMarkerSaved is set.
					activity.carMarker.savedCarMarker.showInfoWindow();
				} else {
					activity.saveCarLocation();
				}
			}
			activity.drawerLayout.closeDrawer(Gravity.LEFT);
		}
	}
	
	public static class DrawerListener implements DrawerLayout.DrawerListener {
		
		public MainActivity activity;
		
		public DrawerListener(MainActivity act) {
			activity = act;
		}
		
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			activity.menuFragment.updateAccountUi();
			Window window = activity.getWindow();
			// Fullscreen is added on every slide callback, so it takes effect as soon as the
			// drawer starts moving; onDrawerClosed removes it.
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			activity.enableControls();
			Window window = activity.getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Only the navigation drawer changes the menu button's selected state.
				if (drawerView == activity.findViewById(R.id.navigation_layout)) activity.menuButton.setSelected(false);
				// The pending menu action runs once, after the drawer has fully closed, and is
				// cleared so it does not run again on the next close.
				if (activity.menuFragment.callback != null) {
					activity.menuFragment.callback.onAction();
					activity.menuFragment.callback = null;
				}
		}

		@Override
		public void onDrawerStateChanged(int newState) {}

		@Override
		public void onDrawerOpened(View drawerView) {
			activity.disableControls();
			if (drawerView == activity.findViewById(R.id.navigation_layout)) {
				activity.menuButton.setSelected(true);
			}
		}
	}

	public static class SearchInitializer implements Runnable {

		public MainActivity activity;

		/**
		 * Five lookups with a 50 ms sleep after each of the first four failures block the calling
		 * thread for about 200 ms at most.
		 */
		private final int maxAttempts = 5;
		public int attempts = 0;

		public SearchInitializer(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.isDestroyed()) return;
			SearchableInfo searchInfo = null;
			while (attempts < maxAttempts) {
				attempts++;
				SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
				if (activity.searchView == null) {
					activity.logger.trace("Could not obtain search view!");
					return;
				}
				ComponentName componentName = activity.getComponentName();

				searchInfo = searchManager.getSearchableInfo(componentName);
				// On the fifth failed lookup a dialog is shown and the loop ends, so the toast
				// below also appears.
				if (searchInfo == null && attempts == maxAttempts) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.melnerio_app_name);
					builder.setMessage(R.string.seachable_info_initialization_failed);
					builder.setPositiveButton(R.string.close, new MainDismissListener(activity));
					builder.create().show();
					break;
				} else if (searchInfo == null) {
					logger.trace("Another trying to load search info");
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					logger.trace("Gotcha searchable info");
					break;
				}
			}
		
			// A null searchInfo here means every lookup failed, because a missing search view
			// returns before reaching this point.
			if (searchInfo != null) {
				logger.trace("Suggest authority is: " + searchInfo.getSuggestAuthority());
			} else {
				ToastUtils.showToast(R.string.zero_searchable_info, Toast.LENGTH_LONG);
			}
		
			Intent intent = activity.getIntent();
			// Shortcut code 11 opens the search view expanded, while a missing extra defaults to 0
			// and leaves it iconified.
			final int extra = intent.getIntExtra("shortcut_code", 0);
			if (extra == 11) {
				activity.searchView.setIconified(false);
			}
		
			// Set even when null; the focus listener below shows the toast again in that case.
			activity.searchView.setSearchableInfo(searchInfo);
			activity.searchView.setOnCloseListener(() -> {
				activity.closeSearch();
				// Returning false lets SearchView carry out its default close behaviour after
				// closeSearch.
				return false;
			});
		
			activity.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// Gaining focus hides the menu and list buttons, drops the location watcher
					// and clears the query. Losing focus changes nothing here.
					if (hasFocus) {
						activity.setTimeBucketVisibility(false);
						activity.removeLocationWatcher();
						activity.menuButton.setVisibility(View.GONE);
						activity.listViewButton.setVisibility(View.GONE);
						activity.searchIcon.setVisibility(View.VISIBLE);
						activity.searchView.setTitleText(activity.getString(R.string.i_want_to_park_near));
						activity.searchView.setQuery("", false);
						SearchableInfo info = activity.searchView.getSearchableInfo();
						if (info == null) {
							ToastUtils.showToast(R.string.zero_searchable_info, Toast.LENGTH_LONG);
						}
					}
				}
			});
		}
	}
	
}
