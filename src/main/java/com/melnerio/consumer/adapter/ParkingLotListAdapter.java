/*
 * Lists parkable places as RecyclerView rows showing distance, walking time, price or a reserve
 * button, occupancy, a thumbnail and amenity icons, and routes taps to the details or reservation
 * screens. Thumbnails load in AsyncTasks that fill a static cache keyed by title; later binds for
 * the same title read the cache instead of fetching. Running tasks are kept in loadingTasks by
 * adapter position. The scroll listener cancels tasks away from the visible range, but only once
 * attached to a RecyclerView, which this class does not do itself. Amenity icons are added after
 * layout, once widths are known.
 */
package com.melnerio.consumer.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.activity.ParkableDetailsActivity;
import com.melnerio.consumer.activity.ReservationDetailsActivity;
import com.melnerio.consumer.activity.WebViewActivity;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.ui.RobotoButton;
import com.melnerio.consumer.ui.RobotoTextView;

import app.support.AppConfig;
import app.location.AnalyticsTracker;
import app.location.ApiRequest;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;
import app.parkings.ParkingPrefs;

import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParkingLotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Static, so cached bitmaps are shared by all adapter instances; 50 is only an initial
	 * capacity.
	 */
	public static HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>(50);
	public final Logger logger = LoggerFactory.getLogger(MainActivity.class);
	public final MainActivity activity;
	public final List<Parkable> parkables;
	public final LinearLayoutManager layoutManager;
	public RecyclerView.OnScrollListener scrollListener;
	public Bitmap placeholder;
	public AnalyticsTracker tracker;
	public Tracker requestSender;
	/**
	 * Keyed by adapter position; binding the same position again replaces the entry without
	 * cancelling the earlier task.
	 */
	public Map<Integer, ThumbnailLoadTask> loadingTasks = new HashMap<Integer, ThumbnailLoadTask>();
	
	public ParkingLotListAdapter(MainActivity activity, LinearLayoutManager layoutManager, List<Parkable> parkables) {
		this.activity = activity;
		this.parkables = parkables;
		this.layoutManager = layoutManager;
		this.scrollListener = new ScrollCancelListener();
		requestSender = ((MelnerioApplication) activity.getApplication()).getTracker();
		tracker = new AnalyticsTracker();
	}
	
	@Override
	public int getItemCount() {
		return parkables.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Marker ids must be decimal numbers; any other string makes Long.parseLong throw
		// NumberFormatException.
		return Long.parseLong(parkables.get(position).getMarkerId(activity));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Parkable parkable = parkables.get(position);
		ViewItemHolder viewHolder = (ViewItemHolder) holder;
		viewHolder.imageLoading.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.app_primary), android.graphics.PorterDuff.Mode.SRC_ATOP);
		viewHolder.name.setText(parkable.name);
		// The type check ignores case, so "restricted" in any case appends the localized label to
		// the name.
		if (parkable.type.equalsIgnoreCase("Restricted")) {
			viewHolder.name.setText(viewHolder.name.getText().toString() + " (" + activity.getString(R.string.restricted) + ")");
		}
		// Distance in meters divided by 1609.34 gives miles to one decimal; for example, 2414 m
		// shows as 1.5.
		viewHolder.distance.setText(String.format("%.1f %s", parkable.getDistance(activity.getCurrentLocation(), activity.mapCenter) / 1609.34f, activity.getString(R.string.miles)));
		// walking time in minutes at 3 miles per hour
		int time = (int) Math.ceil(parkable.getDistance(activity.getCurrentLocation(), activity.mapCenter) / 1609.34f / 3f * 60f);
		// At 3 mph, 2414 m (1.5 mi) gives 30 minutes. 4000 m (2.49 mi) gives ceil(49.7) = 50,
		// which is above 45, so the label is made INVISIBLE and keeps its space.
		if (time > 45) {
			viewHolder.travelTime.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.travelTime.setVisibility(View.VISIBLE);
			String timeString = " - " + time + " " + activity.getString(R.string.minute_walk);
			viewHolder.travelTime.setText(timeString);
		}
		// Reservable places show the reserve button, which carries the price in place of the cost
		// label.
		if (parkable.isReservable()) {
			viewHolder.cost.setVisibility(View.GONE);
			viewHolder.reserve.setVisibility(View.VISIBLE);
			viewHolder.reserve.setOnClickListener(new ReserveClickListener(parkable));
		} else {
			viewHolder.cost.setVisibility(View.VISIBLE);
			viewHolder.reserve.setVisibility(View.GONE);
		}
		// Holders are recycled, so the dimming applied to closed places below must be undone on
		// every bind.
		viewHolder.rootView.setAlpha(1f);
		// Price text goes on both views since only one is visible. Closed takes precedence over a
		// missing rate, and an open place without a rate shows a double dash.
		if (parkable.isOpen() && parkable.haveRate()) {
			viewHolder.cost.setText(parkable.currency + String.format("%.2f", parkable.getRate()));
			viewHolder.reserve.setText(parkable.currency + String.format("%.2f", parkable.getRate()));
		} else {
			if (!parkable.isOpen()) {
				viewHolder.cost.setText(activity.getString(R.string.closed));
				viewHolder.reserve.setText(activity.getString(R.string.closed));
				viewHolder.rootView.setAlpha(0.7f);
			} else if (!parkable.haveRate()) {
				viewHolder.cost.setText(activity.getString(R.string.double_dash));
				viewHolder.reserve.setText(activity.getString(R.string.double_dash));
			}
		}
		if (parkable.haveOccupancy) {
			viewHolder.occupancy.setVisibility(View.VISIBLE);
			int color;
			// The index into OCCUPANCY_COLORS is 0 for Green, 1 for Orange and 2 for any other
			// color. When occPct is -1, the full flag alone picks 2 (full) or 0.
			if (parkable.occPct != -1) {
				Parkable.Color occupancyColor = parkable.getOccupancyColor();
				color = occupancyColor == Parkable.Color.Green ? 0 : occupancyColor == Parkable.Color.Orange ? 1 : 2;
			} else {
				color = parkable.occFull ? 2 : 0;
			}
			viewHolder.occupancy.setTextColor(activity.getResources().getColor(Parkable.OCCUPANCY_COLORS[color]));
			viewHolder.occupancy.setText(parkable.getOccupancyText());
			// Closed places hide occupancy even when it is known.
			if (!parkable.isOpen()) {
				viewHolder.occupancy.setVisibility(View.GONE);
			}
		} else {
			viewHolder.occupancy.setVisibility(View.GONE);
		}
		if (parkable.thumbsUri != null) {
			// A cache miss starts a download task, registered under this position for the scroll
			// listener. Places that share a title share one thumbnail.
			if (thumbnailCache.get(parkable.getTitle()) == null) {
				ThumbnailLoadTask task = new ThumbnailLoadTask(viewHolder, parkable);
				loadingTasks.put(position, task);
				task.execute(parkable.thumbsUri);
			} else {
				viewHolder.thumb.setImageBitmap(thumbnailCache.get(parkable.getTitle()));
			}
		} else {
			// Clears any image left from the holder's previous item.
			viewHolder.thumb.setImageBitmap(null);
		}
		// Only Facility rows set the format text; for other parkables the view keeps whatever text
		// it already had.
		if (parkable instanceof Facility) {
			viewHolder.format.setText(((Facility)parkable).format);
		}
		// Icons from a previous bind are cleared before the new set is added. Widths are known
		// only after layout, hence the layout listener.
		viewHolder.amenities.removeAllViews();
		if (parkable instanceof Facility) {
			viewHolder.amenities.getViewTreeObserver().addOnGlobalLayoutListener(new AmenitiesLayoutListener((Facility) parkable, viewHolder));
		}
		viewHolder.rootView.setOnClickListener(new DetailsClickListener(parkable, viewHolder));
		logger.trace("Added view parking");
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(activity).inflate(R.layout.parking_lot_item, parent, false);
		ViewItemHolder rcv = new ViewItemHolder(layoutView);
		return rcv;
	}
	
	public class ViewItemHolder extends RecyclerView.ViewHolder {
		public View rootView;
		@BindView(R.id.thumb) public ImageView thumb;
		@BindView(R.id.name) public TextView name;
		@BindView(R.id.space_format) public TextView format;
		@BindView(R.id.distance) public TextView distance;
		@BindView(R.id.travel_time) public TextView travelTime;
		@BindView(R.id.cost) public TextView cost;
		@BindView(R.id.space_occupancy) public TextView occupancy;
		@BindView(R.id.reserve) public RobotoButton reserve;
		@BindView(R.id.image_progress) public ProgressBar imageLoading;
		@BindView(R.id.amenities) public LinearLayout amenities;
		
		public ViewItemHolder(View v) {
			super(v);
			ButterKnife.bind(this, v);
			rootView = v;
			v.setTag(this);
		}
	}
	
	
	/**
	 * On each scroll event, drops finished thumbnail tasks and cancels those outside the visible
	 * window.
	 */
	public class ScrollCancelListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// The window starts one row before the first completely visible row (not below 0) and
			// ends at that row plus the child count. For example, first fully visible 10 with 6
			// children keeps positions 9 to 16.
			int fVisible = layoutManager.findFirstCompletelyVisibleItemPosition() == 0 ? layoutManager.findFirstCompletelyVisibleItemPosition() : layoutManager.findFirstCompletelyVisibleItemPosition() - 1;
			int fCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			int lCompletelyVisible = fCompletelyVisible + layoutManager.getChildCount();
			Iterator<Map.Entry<Integer, ParkingLotListAdapter.ThumbnailLoadTask>> iterator = loadingTasks.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, ParkingLotListAdapter.ThumbnailLoadTask> holder = iterator.next();
				int pos = holder.getKey();
				ParkingLotListAdapter.ThumbnailLoadTask task = holder.getValue();
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the map.
				if (task.getStatus() == AsyncTask.Status.FINISHED) {
					iterator.remove();
					continue;
				}
				// Tasks still PENDING are cancelled even when their position is inside the window.
				if (pos < fVisible || pos > lCompletelyVisible || task.getStatus() == AsyncTask.Status.PENDING) {
					task.cancel(true);
				}
			}
		}
	}
	
	/**
	 * Downloads one thumbnail off the main thread and shows it in the holder it was started for,
	 * with a progress bar while it runs.
	 */
	public class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {
		
		public ViewItemHolder holder;
		public Parkable parkable;
		
		public ThumbnailLoadTask(ViewItemHolder holder, Parkable parkable) {
			this.holder = holder;
			this.parkable = parkable;
		}
		
		@Override
		public Bitmap doInBackground(String... urls) {
			Bitmap image = null;
			try {
				// With no URL, the placeholder is returned without any request.
				if (urls == null || urls.length == 0 || urls[0] == null) {
					return placeholder;
				}
				ApiRequest thumbnailLoadRequest = new ApiRequest(ApiRequest.HttpMethod.GET);
				thumbnailLoadRequest.baseUrl = urls[0];
				BufferedInputStream response = thumbnailLoadRequest.sendRequest();
				try {
					image = BitmapFactory.decodeStream(response);
					// Undecodable data yields the placeholder. Only a decoded image is cached, so
					// that title is fetched again on its next bind.
					if (image == null) {
						image = placeholder;
					} else {
						thumbnailCache.put(parkable.getTitle(), image);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					response.close();
				}
			} catch (Exception e) {
				// When the request fails before decoding, image is still null and is returned, so
				// onPostExecute leaves the thumbnail empty.
				if (e instanceof ServerAgent.ServerException) {
					e.toString();
				} else {
					e.getMessage();
				}
				e.printStackTrace();
			}
			return image;
		}
		
		@Override
		public void onPreExecute() {
			logger.trace("Progress enabled");
			holder.thumb.setVisibility(View.GONE);
			holder.imageLoading.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Runs only for tasks that were not cancelled: it swaps the spinner for the image and
		 * fades it in over 1000 ms with a decelerating alpha.
		 */
		@Override
		public void onPostExecute(Bitmap result) {
			logger.trace("onPostExecute - Progress disabled");
			holder.thumb.setVisibility(View.VISIBLE);
			holder.imageLoading.setVisibility(View.GONE);
			holder.thumb.setImageBitmap(result);
			// apply fade-in animation
			Animation animation = new AlphaAnimation(0f, 1f);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(1000);
			holder.thumb.setAnimation(animation);
		}
		
		/**
		 * Cancellation restores visibility but sets no image, so the thumbnail keeps whatever it
		 * showed before.
		 */
		@Override
		public void onCancelled() {
			logger.trace("Cancelled - Progress disabled");
			holder.thumb.setVisibility(View.VISIBLE);
			holder.imageLoading.setVisibility(View.GONE);
		}
		
	}
	
	public class DetailsClickListener implements View.OnClickListener {
		public Parkable parkable;
		public ViewItemHolder holder;
		
		public DetailsClickListener(Parkable parkable, ViewItemHolder holder) {
			this.parkable = parkable;
			this.holder = holder;
		}
		
		@Override
		public void onClick(View v) {
			// The screen is locked to portrait first, even when there is no network and no screen
			// opens.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (ConnectivityUtils.isNetworkAvailable((Context) activity)) {
				ImageView thumb = holder.thumb;
				// The extra key tells the details screen the kind: "facility" for a Facility,
				// "meter" for any other parkable. Request code 5 identifies the result in the
				// activity.
				Intent intent = new Intent(activity, ParkableDetailsActivity.class).putExtra("FIRST_RUN", activity.firstRun);
				if (parkable instanceof Facility) {
					intent.putExtra("facility", parkable.getBundle());
				} else {
					intent.putExtra("meter", parkable.getBundle());
				}
				new Pair<>(thumb, "thumb_icon");
				activity.startActivityForResult(intent, 5);
			} else {
				ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);
			}
		}
	}
	
	public class ReserveClickListener implements View.OnClickListener {
		public Parkable parkable;
		
		public ReserveClickListener(Parkable parkable) {
			this.parkable = parkable;
		}
		
		@Override
		public void onClick(View arg0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", parkable.id);
			// The id goes to the app tracker, then to Mixpanel unless the user opted out. A JSON
			// failure is only printed and does not stop navigation.
			requestSender.send(params);
			try {
				JSONObject properties = new JSONObject().put("id", parkable.id).put("context", "Parking Lots View");
				if (!MelnerioApplication.mixpanel.hasOptedOutTracking()) {
					MelnerioApplication.mixpanel.track("Reserve button clicked", properties);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// in-app reservation screen, or the first reservation link in a web view
			Intent intent = ParkingPrefs.useNativeReservation
					? new Intent(activity, ReservationDetailsActivity.class).putExtra("facility", parkable.getBundle())
					: new Intent(activity, WebViewActivity.class).putExtra("uri", parkable.reservations.get(0).uri)
							.putExtra("meter", parkable.getBundle()).putExtra("title", parkable.getTitle());
			// The web path reads reservations.get(0), so it needs a non-empty reservations list;
			// the native path passes only the bundle.
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Fills a row's amenity strip once after layout, fitting as many icons as the remaining width
	 * allows and ending with "..." when they do not all fit.
	 */
	public class AmenitiesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		public Facility facility;
		public ViewItemHolder holder;
		
		public AmenitiesLayoutListener(Facility facility, ViewItemHolder holder) {
			this.facility = facility;
			this.holder = holder;
		}
		
		@Override
		public void onGlobalLayout() {
			int availableWidth, usedWidth, amenitiesWidth = 0;
			// Subtracts the width of whichever price view the bind made visible.
			amenitiesWidth = facility.isReservable() ? holder.reserve.getWidth() : holder.cost.getWidth();
			availableWidth = holder.amenities.getWidth() - amenitiesWidth;
			// The counter starts at 1 and is pre-incremented in the check, so the n-th icon needs
			// room for n+1 slots, always leaving space for "...". For example, onePixelDp 2 gives
			// size 40 and realSize 48. With 200 px available, icons need 96, 144 and 192, and the
			// fourth (240) becomes "...".
			usedWidth = 1;
			int start = 0;
			for (; start < facility.amenities.size(); ++start) {
				int imageId = facility.findAmenityResourseById(facility.amenities.get(start).id, true);
				// Amenities with no resource (id 0) are skipped and use no slot.
				if (imageId != 0) {
					ImageView imageView = new ImageView(activity);
					int size = (int) (AppConfig.onePixelDp * 20f);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
					layoutParams.setMargins((int) (AppConfig.onePixelDp * 2f), 0, (int) (AppConfig.onePixelDp * 2f), 0);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageResource(imageId);
					imageView.getDrawable().setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.amenity_porter), PorterDuff.Mode.SRC_ATOP));
					int realSize = (int) Math.ceil(size + AppConfig.onePixelDp * 4f);
					if (availableWidth < realSize * ++usedWidth) {
						TextView textView = new RobotoTextView(activity);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
						params.setMargins((int) (AppConfig.onePixelDp * 2f), 0, 0, 0);
						textView.setLayoutParams(params);
						textView.setText("...");
						holder.amenities.addView(textView);
						break;
					} else {
						holder.amenities.addView(imageView);
					}
				}
			}
			logger.trace("{}: Amenities = {}", facility.name, facility.amenities.size());
			// The listener removes itself after the first pass so icons are added only once;
			// onBindViewHolder registers a new listener on each bind.
			holder.amenities.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		
	}
}
