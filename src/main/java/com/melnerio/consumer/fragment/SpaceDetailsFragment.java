/*
 * Fills a details card for whichever parkable MainActivity's SelectedParkableManager currently
 * holds: thumbnail, name, distance and walking time, cost or reserve button, format, occupancy and
 * amenity icons. onCreateView caches the activity, the analytics tracker and the manager and binds
 * the views. onViewCreated then posts updateSpaceDetails, which rebuilds every field from the
 * current parkable and starts ThumbnailLoadTask to fetch the image off the main thread. The click
 * handlers read the current parkable again to start the reservation, details or directions flows
 * and log analytics events.
 */
package com.melnerio.consumer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dialogs.library.StyledDialog;
import com.google.android.gms.analytics.Tracker;
import app.support.AppConfig;
import app.parkings.ParkingPrefs;
import app.location.AnalyticsTracker;
import app.location.ApiRequest;
import app.location.LocationTracker;
import app.location.ToastUtils;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.LoginActivity;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.activity.ParkableDetailsActivity;
import com.melnerio.consumer.activity.ReservationDetailsActivity;
import com.melnerio.consumer.activity.WebViewActivity;
import com.melnerio.consumer.beans.SelectedParkableManager;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.ui.RobotoButton;
import com.melnerio.consumer.ui.RobotoTextView;

import java.io.BufferedInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceDetailsFragment extends Fragment {

	public static final String TAG = SpaceDetailsFragment.class.getSimpleName();
	@BindView(R.id.lot_thumb)
	ImageView spaceThumb;
	@BindView(R.id.space_format)
	RobotoTextView spaceFormat;
	@BindView(R.id.lot_image_progress)
	ProgressBar lotImageProgress;
	@BindView(R.id.space_distance)
	RobotoTextView spaceDistance;
	@BindView(R.id.lot_cost)
	RobotoTextView spaceCost;
	@BindView(R.id.space_title)
	RobotoTextView spaceName;
	@BindView(R.id.reserve)
	RobotoButton reserveBtn;
	@BindView(R.id.amenities)
	LinearLayout amenitiesLayout;
	@BindView(R.id.space_closed_title)
	RobotoTextView spaceClosedTitle;
	@BindView(R.id.travel_time)
	RobotoTextView travelTime;
	@BindView(R.id.occupancy)
	RobotoTextView occupancy;
	/**
	 * These fields are assigned in onCreateView, so the click handlers depend on the view having
	 * been created first.
	 */
	private SelectedParkableManager parkableManager;
	private AnalyticsTracker helper;
	private User user;
	private ThumbnailLoadTask thumbTask;
	private Tracker analytics;
	private MainActivity mainActivity;
	private final Logger log = LoggerFactory.getLogger(SpaceDetailsFragment.class);
	/**
	 * Static, so the placeholder is decoded once and then shared by every instance and every load
	 * task as the fallback image.
	 */
	private static Bitmap placeholderBitmap;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		helper = new AnalyticsTracker();
		analytics = ((MelnerioApplication) getActivity().getApplication()).getTracker();
		mainActivity = (MainActivity) getActivity();
		parkableManager = mainActivity.selectedParkableManager;
		user = new User();
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.space_details_layout, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		// Posting to spaceThumb defers the update until after layout, so the getWidth calls used
		// to fit the amenity icons return measured widths instead of zero.
		spaceThumb.post(()-> {
			updateSpaceDetails();
		});
	}

	/**
	 * Takes the thumbnail URL as its first parameter and produces either the downloaded bitmap or
	 * defaultBitmap.
	 */
	private class ThumbnailLoadTask extends AsyncTask<String, String, Bitmap> {
		private final Bitmap defaultBitmap;

		ThumbnailLoadTask(Bitmap defaultBitmap) {
			this.defaultBitmap = defaultBitmap;
		}

		@Override protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				// A null or empty array, or a null first URL, falls back to the placeholder
				// without any network call.
				if (params == null || params.length == 0 || params.length >= 1 && params[0] == null) {
					bitmap = defaultBitmap;
				} else {
					// URLs containing "googleapis" are never fetched and also get the placeholder.
					if (params[0].contains("googleapis")) {
						bitmap = defaultBitmap;
					} else {
						final ApiRequest req = new ApiRequest(ApiRequest.HttpMethod.GET);
						req.baseUrl = params[0];
						BufferedInputStream bis = req.sendRequest();
						try {
							bitmap = BitmapFactory.decodeStream(bis);
							// decodeStream returns null for data it cannot decode, so an
							// unreadable response still shows the placeholder.
							if (bitmap == null) {
								bitmap = defaultBitmap;
							}
						} finally {
							// The stream is closed in finally so it is released even if decoding
							// throws.
							bis.close();
						}
					}
				}
			} catch (Exception ex) {
				// After any exception bitmap stays null, so onPostExecute clears the image view.
				log.trace("Error", ex instanceof ServerAgent.ServerException ? ex.toString() : ex.getMessage());
				ex.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Runs on the main thread: it hides the spinner, shows the image and fades it in over one
		 * second.
		 */
		@Override protected void onPostExecute(Bitmap result) {
			spaceThumb.setVisibility(View.VISIBLE);
			lotImageProgress.setVisibility(View.GONE);
			spaceThumb.setImageBitmap(result);
			final Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(1000);
			spaceThumb.setAnimation(fadeIn);
		}
	}

	/**
	 * Returns without touching the views when nothing is selected. Otherwise it rewrites every
	 * field, so the reset steps first undo anything a previous parkable left behind: the closed
	 * title, the format text and the dimmed thumbnail.
	 */
	public void updateSpaceDetails() {

		final Parkable p = parkableManager.getCurrentParkable();

		if (p == null) {
			return;
		}

		spaceThumb.setVisibility(View.GONE);
		spaceClosedTitle.setVisibility(View.GONE);
		spaceFormat.setText("");
		spaceThumb.setAlpha(1.f);
		lotImageProgress.setVisibility(View.VISIBLE);
		// The older task is cancelled so that a slow download for a previously selected parkable
		// cannot finish and overwrite the new thumbnail; a cancelled AsyncTask skips
		// onPostExecute.
		if (thumbTask != null && (thumbTask.getStatus() == AsyncTask.Status.RUNNING || thumbTask.getStatus() == AsyncTask.Status.PENDING)) {
			thumbTask.cancel(true);
		}
		if (placeholderBitmap == null) {
			placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_thumb);
		}
		thumbTask = new ThumbnailLoadTask(placeholderBitmap);
		thumbTask.execute(p.thumbsUri);

		// set title
		spaceName.setText(p.name);
		// compute distance to target
		final Location lastLocation = LocationTracker.getLastLocation();
		// The distance is in metres; dividing by 1609.34 gives miles, so 2414 m shows as "1.5"
		// miles.
		float lastDistance = p.getDistance(lastLocation, mainActivity.mapCenter);

		spaceDistance.setText(String.format("%.1f %s", lastDistance / 1609.34f, getString(R.string.miles)));

		float miles = lastDistance / 1609.34f;
		// Walking time is taken at 3 mph and rounded up: 1.5 miles is 30 min. Beyond 45 min, that
		// is more than 2.25 miles, the label becomes INVISIBLE and keeps its space in the layout.
		int mins = (int) Math.ceil(miles / 3 * 60);// 3 is average speed for walk

		if (mins > 45) {
			travelTime.setVisibility(View.INVISIBLE);
		} else {
			travelTime.setVisibility(View.VISIBLE);
			String minwalk = " - " + mins + " " + getString(R.string.minute_walk);
			travelTime.setText(minwalk);
		}
		// set cost
		if (p.isOpen() && p.haveRate()) {
			spaceCost.setText(p.currency + String.format("%.2f", p.getRate()));
		} else if (!p.isOpen()) {
			spaceCost.setText(getString(R.string.closed));
			spaceThumb.setAlpha(.7f);
		} else if (!p.haveRate()) {
			spaceCost.setText(getString(R.string.double_dash));
		}
		// set format
		boolean isFacility = (p instanceof Facility);
		// Only facilities carry a format string; for other parkables the text stays cleared from
		// the reset above.
		if (isFacility) {
			spaceFormat.setText(((Facility) p).format);
		}

		// Reservable parkables replace the cost label with the reserve button. Facilities show
		// their rate on the button when they have one.
		if (p.isReservable()) {
			// The cost label is hidden so that the price does not appear both on the label and on
			// the button.
			spaceCost.setVisibility(View.GONE);
			reserveBtn.setVisibility(View.VISIBLE);
			if (isFacility && p.haveRate()) {
				reserveBtn.setText(p.currency + String.format("%.2f", p.getRate()));
			} else if (isFacility) {
				reserveBtn.setText(getString(R.string.reserve_lot));
			} else {
				reserveBtn.setText(getString(R.string.reserve_onstreet));
			}
		} else {
			spaceCost.setVisibility(View.VISIBLE);
			reserveBtn.setVisibility(View.GONE);
		}
		// set occupancy
		if (p.haveOccupancy) {
			// A meter whose selected segment has isOpen equal to 0 shows the closed title where
			// the cost would be.
			if (p instanceof Meter && ((Meter) p).getSelectedSegment().isOpen == 0) {
				occupancy.setVisibility(View.GONE);
				spaceCost.setVisibility(View.GONE);
				spaceClosedTitle.setVisibility(View.VISIBLE);
			}
			occupancy.setVisibility(View.VISIBLE);
			// flavor indexes OCCUPANCY_COLORS: 0 for green, 1 for orange and 2 for any other
			// colour. When occPct is -1 only occFull decides, giving 2 if full and 0 otherwise.
			int flavor = 2;
			if (p.occPct != -1) {
				Parkable.Color occupancyColor = p.getOccupancyColor();
				if (occupancyColor == Parkable.Color.Green) {
					flavor = 0;
				} else if (occupancyColor == Parkable.Color.Orange) {
					flavor = 1;
				}
			} else {
				flavor = p.occFull ? 2 : 0;
			}
			occupancy.setTextColor(getResources().getColor(Parkable.OCCUPANCY_COLORS[flavor]));
			occupancy.setText(p.getOccupancyText());
			// A closed parkable hides the occupancy label even after its text and colour are set.
			if (!p.isOpen()) {
				occupancy.setVisibility(View.GONE);
			}
		} else {
			occupancy.setVisibility(View.GONE);
		}
		// The type is compared without regard to case, and the suffix is appended to the name
		// already set above.
		if (p.type.equalsIgnoreCase("Restricted")) {
			spaceName.setText((spaceName.getText().toString()) + " (" + getString(R.string.restricted) + ")");
		}
		if (isFacility) {
			final Facility facility = (Facility) p;
			amenitiesLayout.removeAllViews();

			// The icons may use the row's width minus the width of whichever control sits beside
			// them, the reserve button or the cost label.
			int targetWidth;
			if (facility.isReservable()) {
				targetWidth = reserveBtn.getWidth();
			} else {
				targetWidth = spaceCost.getWidth();
			}
			int availableWidth = amenitiesLayout.getWidth() - targetWidth;
			// total starts at 1, so each check also reserves one slot for the ellipsis. With icons
			// 24dp wide and 100dp available, three icons fit (96dp) and the fourth (120dp) is
			// replaced by "...".
			int total = 1;

			for (int i = 0; i < facility.amenities.size(); i++) {
				final int resid = facility.findAmenityResourseById(facility.amenities.get(i).id, true);
				// Amenities without an icon resource are skipped and take no width.
				if (resid == 0) {
					continue;
				}
				final ImageView img = new ImageView(amenitiesLayout.getContext());
				int size = (int) (20 * AppConfig.onePixelDp);
				final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
				int margin = (int) (2 * AppConfig.onePixelDp);
				layoutParams.setMargins(margin, 0, margin, 0);
				img.setLayoutParams(layoutParams);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setImageResource(resid);
				// The icon is tinted with the amenity colour so that every icon looks the same
				// regardless of its source drawable.
				img.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.amenity_porter), PorterDuff.Mode.SRC_ATOP));
				int requiredWidth = (int) (size + (4 * AppConfig.onePixelDp));
				total++;
				if ((availableWidth < requiredWidth * total)) {
					final TextView leader = new RobotoTextView(amenitiesLayout.getContext());
					final LinearLayout.LayoutParams leaderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					int leaderMargin = (int) (2 * AppConfig.onePixelDp);
					leaderLayoutParams.setMargins(leaderMargin, 0, 0, 0);
					leader.setLayoutParams(leaderLayoutParams);
					leader.setText("...");
					amenitiesLayout.addView(leader);
					break;
				} else {
					amenitiesLayout.addView(img);
				}
			}
		}
	}

	/**
	 * Logs the parkable id to analytics and Mixpanel first. A signed-out user then gets a sign-in
	 * dialog. A signed-in user goes to reservation details when the facility layer is on, and
	 * otherwise to a web view for the parkable's first reservation.
	 */
	@OnClick(R.id.reserve) void onReserveClick() {
		final Parkable p = parkableManager.getCurrentParkable();
		// track in Google Analytics
		final HashMap<String, String> hit = new HashMap<>();
		hit.put("id", p.id);
		analytics.send(hit);
		try {
			// track in Mixpanel
			final JSONObject props = new JSONObject();
			props.put("id", p.id);
			MelnerioApplication.mixpanel.track("reserve - footer button", props);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!user.loggedIn) {
			// The dialog is assembled by hand from the builder; a theme of 0 selects the
			// constructor that takes no theme.
			final StyledDialog.Builder builder = new StyledDialog.Builder(null);
			builder.context = mainActivity;
			builder.type = StyledDialog.Type.NOTIFICATION;
			builder.title = getString(R.string.sign_in);
			builder.message = getString(R.string.please_signin_reserve);
			builder.buttons.add(new StyledDialog.Button(builder.context,
					getString(R.string.sign_in),
					-1,
					getResources().getColor(R.color.app_primary),
					StyledDialog.ButtonType.POSITIVE,
					StyledDialog.Gravity.START,
					(dialog, which) ->{
						onSignInClick(dialog,which);
					}));
			final StyledDialog signInDialog;
			if (builder.theme == 0) {
				signInDialog = new StyledDialog(builder.context, null);
			} else {
				signInDialog = new StyledDialog(builder.context, builder.theme, null);
			}
			signInDialog.setOnDismissListener(builder.dismissListener);
			signInDialog.builder = builder;
			signInDialog.show();
		} else {

			final Intent i;
			if (ParkingPrefs.facilityLayer) {
				i = new Intent(mainActivity, ReservationDetailsActivity.class);
				i.putExtra("facility", p.getBundle());
			} else {
				i = new Intent(mainActivity, WebViewActivity.class);
				// This path requires at least one reservation entry on the parkable.
				i.putExtra("uri", p.reservations.get(0).uri);
				i.putExtra("meter", p.getBundle());
				i.putExtra("title", p.getTitle());
			}
			mainActivity.startActivity(i);
		}
	}

	/**
	 * A parkable whose title contains the "your car is here" text opens directions to the saved
	 * car position. Any other parkable opens ParkableDetailsActivity, started from MainActivity
	 * with request code 5 so that the result comes back to that activity, and then logs a "view
	 * lot" event.
	 */
	@OnClick(R.id.lot_details_linear_layout) void onLotDetailsClick() {
		if (parkableManager.getCurrentParkable() != null) {
			Parkable p = parkableManager.getCurrentParkable();
			log.trace("Info window clicked: " + p.getTitle());
			if (p.getTitle().contains(getString(R.string.your_car_is_here))) {
				ToastUtils.openDirections(mainActivity, mainActivity.carMarker.getSavedCarPos(),
						mainActivity.chooser);
			} else {
				// Open details activity
				Intent showPlaceDetailsIntent = new Intent(getActivity(), ParkableDetailsActivity.class);
				// The extra key depends on the parkable type so the details screen can tell a
				// facility from a meter bundle.
				if (p instanceof Facility) {
					showPlaceDetailsIntent.putExtra("facility", p.getBundle());
				} else {
					showPlaceDetailsIntent.putExtra("meter", p.getBundle());
				}
				showPlaceDetailsIntent.putExtra("FIRST_RUN", mainActivity.firstRun);

				Pair<View, String> pair = new Pair<>(spaceThumb, "thumb_icon");
				mainActivity.startActivityForResult(showPlaceDetailsIntent, 5);

				// track in Google Analytics
				final HashMap<String, String> hit = new HashMap<>();
				hit.put("id", p.id);
				analytics.send(hit);

				try  {
					// track in Mixpanel
					final JSONObject props = new JSONObject();
					props.put("app client", AppConfig.getAppVersion());
					props.put("id", p.id);
					props.put("address", p.address);
					props.put("address", p.address);
					// The layer label prefers reservable, then monthly, then daily when the
					// facility layer is on. It falls back to the meter layer only when the
					// facility layer is off, and is empty if neither is on.
					String layer = "";
					if (ParkingPrefs.facilityLayer) {
						layer = "Daily facility layer";
						if (ParkingPrefs.reservableLayer) {
							layer = "Reservable layer";
						} else if (ParkingPrefs.monthlyLayer) {
							layer = "Monthly layer";
						}
					} else if (ParkingPrefs.meterLayer) {
						layer = "Meter layer";
					}
					props.put("layer", layer);
					props.put("reservable lot", p.isReservable());
					MelnerioApplication.mixpanel.track("view lot", props);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts the login screen and then dismisses the dialog that offered it.
	 */
	public void onSignInClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(mainActivity, LoginActivity.class);
		startActivity(intent);
		dialog.dismiss();
	}


	/**
	 * With nothing selected, this resets the selection manager instead of opening directions.
	 */
	@OnClick(R.id.directions_wrapper) void onDirectionsClick(){
		if (parkableManager.getCurrentParkable() == null) {
			mainActivity.selectedParkableManager.reset(true);
		} else {
			Parkable p = parkableManager.getCurrentParkable();
			// Meters are routed to their position and all other parkables to their address text.
			if (p instanceof Meter) {
				ToastUtils.openDirections(mainActivity, p.pos, mainActivity.chooser);
			} else {
				ToastUtils.openDirections(mainActivity, p.address, mainActivity.chooser);
			}

			// A directions event is recorded only when directions were actually opened.
			helper.trackDirections();
		}
	}
}
