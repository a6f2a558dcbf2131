/*
 * Parses server-sent notification JSON into Notification objects, keeps them in a shared
 * insertion-ordered queue keyed by id, and slides them in and out of a notification panel.
 * parseNotifications and the two addNotification methods fill the static hashtable and send a
 * local broadcast. showEligibleNotifications later walks that queue, hides an entry that is
 * showing and shows the first one that its frequency, session count, zoom level and showing flag
 * allow. A finished hide animation removes its notification from the queue, and the cancel button
 * also stores the id in the default shared preferences so later parses skip it; clicks are routed
 * by clickOutBehavior to a dismissal, a dialog or a web view.
 */
package com.melnerio.consumer.beans;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.activity.WebViewActivity;

import app.parkings.NotificationStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Notification {
	public String msg;
	public String icon;
	public String title;
	public String link;
	public String id;
	public String slug;
	public String bbox;
	public String freq;
	public boolean isShowing;
	// Time when this notification was last shown, -1 if never
	public long timeShown = -1;
	/**
	 * Set from freq by parseNotifications; it stays null for notifications built by
	 * addNotification, and those then pass both frequency checks in shouldShow.
	 */
	public Frequency frequency;
	/**
	 * Inclusive zoom range that zoomLevelInBounds checks against the map's zoom; the defaults 0
	 * and 22 apply when the JSON omits or nulls the field.
	 */
	public int min_zoom = 0, max_zoom = 22;
	/**
	 * Inclusive range for the stored session_count preference; a -1 in either bound turns the
	 * session check in sessionCountInBounds off.
	 */
	public int min_session = 0, max_session = 15;
	/**
	 * Chosen from which of msg and link survive validation in parseNotifications, and read by
	 * NotificationClickListener to decide what a click does.
	 */
	public ClickOutBehavior clickOutBehavior;
	public Date date;

	/**
	 * 24*60*60*1000 = 86,400,000, which fits in int arithmetic before it is widened to long.
	 */
	public final static long oneDayInMs = 24*60*60*1000;// Number of milliseconds in a day

	/**
	 * Parsed case-insensitively from the freq string; any other value maps to None, which puts no
	 * limit on how often the notification is shown.
	 */
	public enum Frequency {
		None,
		Session, // Will only appear once per session
		Day // Will only appear once per day
	}

	/**
	 * Each constant is one combination of msg (a modal dialog) and link (a web view clickout)
	 * being present.
	 */
	public enum ClickOutBehavior {
		slugNoClickout,
		slugModalNoClickout,
		slugClickout,
		slugModalClickout
	}

	// This is the queue of Notifications to be shown
	public static Map<String, Notification> hashtable = new LinkedHashMap<>();

	public static final Logger logger = LoggerFactory.getLogger(Notification.class);

	/**
	 * Reads the "Notifications" array, builds one Notification per element and queues each id that
	 * is neither already queued nor dismissed before, then sends one broadcast if anything was
	 * added. Any exception, such as a missing NotificationCount or freq key, is logged by the
	 * catch and ends the parse, and entries queued before it stay queued.
	 */
	public static void parseNotifications (JsonObject notificationList) {
		try {
			// Check if the list of notifications exists
			if(!notificationList.has("Notifications"))
				return;

			// Check if null element exists
			if(notificationList.get("Notifications") instanceof JsonNull)
				return;

			// Get number of notifications
			if(notificationList.get("NotificationCount").getAsInt() == 0)
				return;


			// Reached only when the array key is present, not JSON null, and NotificationCount is
			// nonzero.
			JsonArray list = notificationList.getAsJsonArray("Notifications");

			// Counts only newly queued entries, so a response whose ids are all queued or
			// dismissed already sends no event.
			int count = 0;

			// Iterate through the notification list
			for(int notificationIndex = 0; notificationIndex < list.size(); ++notificationIndex) {
				JsonObject x = list.get(notificationIndex).getAsJsonObject();

				// A missing notification_id, slug or bbox returns from the whole method, so later
				// elements are not read and no event is sent even if earlier elements were queued.
				Notification notification = new Notification();

				// Get the notification id
				if(!x.has("notification_id"))
					return;
				notification.id = x.get("notification_id").getAsString();

				// The slug
				if(!x.has("slug"))
					return;
				notification.slug = x.get("slug").getAsString();

				// The bounding box
				if(!x.has("bbox"))
					return;
				// Kept as text; only isInCurrentViewport parses it, as four pipe-separated
				// numbers.
				notification.bbox = x.get("bbox").getAsString();

				// Title may stay null here; the validation below turns null or the literal text
				// null into an empty string.
				if(x.has("title")) {
					notification.title = x.get("title").getAsString();
				}
				// The main body message
				notification.msg = x.has("msg") && !(x.get("msg") instanceof JsonNull) ? x.get("msg").getAsString() : null;

				// The optional URL
				notification.link = x.has("link") && !(x.get("link") instanceof JsonNull) ? x.get("link").getAsString() : null;

				// The optional icon URL
				notification.icon = x.has("icon") && !(x.get("icon") instanceof JsonNull) ? x.get("icon").getAsString() : null;

				if(x.has("min_zoom") && !(x.get("min_zoom") instanceof JsonNull)) {
					notification.min_zoom = x.get("min_zoom").getAsInt();
				}

				if(x.has("max_zoom") && !(x.get("max_zoom") instanceof JsonNull)) {
					notification.max_zoom = x.get("max_zoom").getAsInt();
				}

				if(x.has("min_session") && !(x.get("min_session") instanceof JsonNull)) {
					notification.min_session = x.get("min_session").getAsInt();
				}

				if(x.has("max_session") && !(x.get("max_session") instanceof JsonNull)) {
					notification.max_session = x.get("max_session").getAsInt();
				}

				// The frequency in which this notification can be shown
				notification.freq = x.get("freq").getAsString();

				// Matching ignores case, so "day" or "DAY" gives Day, while "weekly" gives None.
				if(notification.freq.equalsIgnoreCase("Session")) {
					notification.frequency = Frequency.Session;
				}
				else if(notification.freq.equalsIgnoreCase("Day")) {
					notification.frequency = Frequency.Day;
				}
				else {
					notification.frequency = Frequency.None;
				}

				// Validate the entries
				if(notification.msg == null ||
						notification.msg.equalsIgnoreCase("null") ||
						notification.msg.trim().equals(""))
					notification.msg = null;

				// Same rule as for msg: a value that is blank after trimming, or the literal text
				// null in any case, becomes null, so a link of "  " leads to a no-clickout
				// behavior.
				if(notification.link == null ||
						notification.link.equalsIgnoreCase("null") ||
						notification.link.trim().equals(""))
					notification.link = null;

				if(notification.icon == null ||
						notification.icon.equalsIgnoreCase("null") ||
						notification.icon.trim().equals(""))
					notification.icon = null;

				// Title is never null after this; blank titles are kept as they are.
				if(notification.title == null ||
						notification.title.equalsIgnoreCase("null"))
					notification.title = "";

				// Determine the behavior when clicked
				if(notification.msg == null && notification.link == null)
					notification.clickOutBehavior = ClickOutBehavior.slugNoClickout;
				// The four tests exclude each other and cover every msg/link combination, so every
				// parsed notification gets a behavior; for example msg "Lot closed" with no link
				// gives slugModalNoClickout.
				if(notification.msg != null && notification.link == null)
					notification.clickOutBehavior = ClickOutBehavior.slugModalNoClickout;
				if(notification.msg == null && notification.link != null)
					notification.clickOutBehavior = ClickOutBehavior.slugClickout;
				if(notification.msg != null && notification.link != null)
					notification.clickOutBehavior = ClickOutBehavior.slugModalClickout;

				// On a duplicate id the queued object is kept, so changed fields in a newer
				// response are not applied while the old entry is still queued.
				if( (!hashtable.containsKey(notification.id)) ) {
					// wasDismissedByUser reads a preference keyed by the id, so a notification
					// closed with its cancel button is not queued again, even in later app
					// sessions.
					if(!notification.wasDismissedByUser()) {
						hashtable.put(notification.id, notification);
						logger.debug("Added notification with id " + notification.id + " into hashtable");
						++count;
					}
				}

			} // Done iterating through the list

			logger.debug("Added "+count+" notification objects into hashtable");
			// the map screen shows what waits in the queue
			if (count > 0)
				sendEvent();
		}
		catch (Exception e) {
			logger.error("Error parsing notification list:\n" + Log.getStackTraceString(e));
		}
	}

	public Notification() {
		this.isShowing = false;
	}

	// Whether the notification may be shown now, based on frequency, session count and zoom level
	public static boolean shouldShow(Notification notification) {
		if(notification.frequency == Frequency.Session && notification.timeShown != -1)
			return false;

		if(notification.frequency == Frequency.Day && notification.timeShown != -1 &&
				System.currentTimeMillis() - notification.timeShown < oneDayInMs)
			return false;

		if(!notification.sessionCountInBounds())
			return false;

		if(!notification.zoomLevelInBounds())
			return false;

		return !notification.isShowing;
	}

	// Shows the queued notifications in the notification panel
	public static void showEligibleNotifications(Activity activity, LinearLayout target, LinearLayout mapLayout) {
		// Iterate through the queue of notifications to be displayed
		Set<String> keys = hashtable.keySet();
		// LinkedHashMap iterates in insertion order, so the earliest queued eligible notification
		// is the one shown.
		Iterator<String> iter = keys.iterator();

		// At most one hide and one show are collected; the loop breaks once both exist.
		ObjectAnimator hideAnimator = null;
		ObjectAnimator showAnimator = null;

		while(iter.hasNext()) {
			Notification n = hashtable.get(iter.next());

			if(hideAnimator != null && showAnimator != null)
				break;

			// Close the already showing one
			if(hashtable.size() > 1 && n.isShowing) {
				// A showing entry is replaced only when more than one is queued; a single showing
				// entry is rejected by shouldShow and nothing animates. This hide's end callback
				// removes the entry from the queue.
				hideAnimator = n.hide(activity, target, false, null);
				n.isShowing = false;
				continue;
			}

			if(showAnimator == null && shouldShow(n)) {
				showAnimator = n.show(activity, target, mapLayout);

				// Flag and timestamp are set at once rather than when the animation runs, so later
				// shouldShow calls already see this entry as shown.
				n.isShowing = true;
				n.timeShown = System.currentTimeMillis();
			}
		}

		// Close one and open the newly selected one
		AnimatorSet animSet = new AnimatorSet();

		ArrayList<Animator> animations = new ArrayList<>();
		if(hideAnimator != null)
			animations.add(hideAnimator);
		if(showAnimator != null)
			animations.add(showAnimator);

		// Sequential order matters because both animators target the same layout: the hide end
		// calls removeAllViews and the show start adds the new popup, so run the other way round
		// the new popup would be cleared. An empty list just starts a set with nothing to play.
		animSet.playSequentially(animations);
		animSet.start();
	}

	/**
	 * A duplicate id is ignored entirely: no event is sent and nothing is added to
	 * NotificationStore.
	 */
	public static void addNotification(String id, String title, String msg) {
		// Only id, title, message and the current date are set; frequency and clickOutBehavior
		// stay null and the session and zoom bounds keep their defaults.
		Notification notification = new Notification();
		notification.id = id;
		notification.title = title;
		notification.msg = msg;
		notification.date = new Date();

		if(!hashtable.containsKey(notification.id)) {
			hashtable.put(notification.id, notification);
			logger.debug("Added notification with id "+notification.id+" into hashtable");

			// One broadcast is sent for each added entry, unlike parseNotifications, which sends
			// one per batch; the entry also goes into NotificationStore.notifications.
			sendEvent();

			// Add notification to the list that holds notifications
			NotificationStore.notifications.add(notification);
		}
	}

	// Removes this notification from the queue
	public void onDismiss() {
		if(id != null) {
			hashtable.remove(id);
		}
	}

	/**
	 * Called at the end of a hide animation; this only clears the flag, while onDismiss removes
	 * the entry from the queue.
	 */
	public void onHide() {
		isShowing = false;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public ClickOutBehavior getClickOutBehavior() {
		return clickOutBehavior;
	}

	// Returns flag pref that indicates if this is the first launch
	public static boolean isFirstTime() {
		// Defaults to true, so a fresh install reports a first launch until onFirstShown writes
		// false.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance);
		return prefs.getBoolean("first_time", true);
	}

	// This removes first launch flag so that it does not run on the next launch
	public static void onFirstShown() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("first_time", false);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		edit.commit();
	}

	public ObjectAnimator show(final Activity activity, final LinearLayout notificationLayout, final LinearLayout dateLayout) {
		// The animator is returned unstarted for the caller to start, while the first-launch flag
		// is cleared as soon as show is called.
		ObjectAnimator animator = showNotification(activity, notificationLayout, dateLayout);

		// Register when the first launch occurs
		if(Notification.isFirstTime()) {
			Notification.onFirstShown();
		}

		return animator;
	}

	public ObjectAnimator showNotification(final Activity activity, final LinearLayout notificationLayout, final LinearLayout dateLayout) {
		logger.trace("Opening notification panel");

		//Animation for opening the notification layout
		ObjectAnimator animOpenMessage = ObjectAnimator.ofFloat(notificationLayout, "TranslationY", -activity.getResources().getDimension(R.dimen.notificationHeight), 0);
		animOpenMessage.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// The popup is built when the animation starts rather than now, so when this show
				// follows a hide in a sequential set, it is added after the hide has cleared the
				// layout.
				notificationLayout.setVisibility(View.VISIBLE);

				// Show notification
				LinearLayout popupView = (LinearLayout) LayoutInflater.from(activity)
						.inflate(R.layout.notification_alert, notificationLayout, false);
				TextView title = (TextView)popupView.findViewById(R.id.notification);
				// The banner shows msg; title appears only in the dialog and in the web view
				// extras.
				title.setText(getMsg());
				notificationLayout.addView(popupView);

				//Upon click on cancel button
				popupView.findViewById(R.id.cancel).setOnClickListener(view -> {
					// closed by the user: not queued again
					saveToPreferences();
					// The id has just been written to preferences so later parses skip it; the
					// hide animation and onDismiss then take it off screen and out of the queue.
					ObjectAnimator animCloseMessage = hide(activity, notificationLayout, true, popupView);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(animCloseMessage);
					animSet.start();
					onDismiss();
				});
				// Notification.this hands the listener the same instance whose popup this is.
				title.setOnClickListener(new NotificationClickListener(activity, notificationLayout, Notification.this, popupView));
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});

		return animOpenMessage;
	}

	public ObjectAnimator hide(final Activity activity, final LinearLayout notificationLayout, final boolean shouldRemove, final LinearLayout popupView) {
		logger.trace("Closing layers panel");

		// Reverse of the open animation: slides the panel from 0 up by its own height.
		ObjectAnimator animCloseMessage = ObjectAnimator.ofFloat(notificationLayout, "TranslationY", 0, -activity.getResources().getDimension(R.dimen.notificationHeight));
		animCloseMessage.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				notificationLayout.setVisibility(View.GONE);
				// Resetting the translation after hiding leaves the layout at rest, so the next
				// open animation starts from a known position.
				notificationLayout.setTranslationY(0);

				// Restores the view so that it can be shown again. There won't be duplicate
				// elements added to the view.
				notificationLayout.removeAllViews();
				onHide();
				// Every finished hide removes the entry from the queue, including the replacement
				// hide in showEligibleNotifications, so a hidden notification is not shown again
				// unless it is added anew.
				onDismiss();
				if(shouldRemove)
					notificationLayout.removeView(popupView);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});

		return animCloseMessage;
	}

	// Broadcasts locally that a notification is waiting in the queue
	public static void sendEvent() {
		// LocalBroadcastManager delivers this only to receivers registered in this process for the
		// action "NOTIFICATION_IN_QUEUE".
		Intent intent = new Intent("NOTIFICATION_IN_QUEUE");
		LocalBroadcastManager.getInstance(MelnerioApplication.instance).sendBroadcast(intent);
	}

	public boolean zoomLevelInBounds() {
		// Zoom 14.5 with the defaults 0 to 22 gives true; with min_zoom 16 it gives false.
		float z = MainActivity.activeInstance.zoomLevel;

		return z >= min_zoom && z <= max_zoom;
	}

	private int getSessionCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance);
		return prefs.getInt("session_count", 0);
	}

	public boolean sessionCountInBounds() {
		// With min_session 2 and max_session 5, a stored count of 3 gives true and 6 gives false;
		// an unset count reads as 0.
		if(min_session == -1 || max_session == -1)
			return true;

		// Count needs to be computed and matched up against this object
		int session = getSessionCount();

		return session >= min_session && session <= max_session;
	}

	/**
	 * A non-static inner class, so the bare hide calls below run on the enclosing Notification,
	 * which showNotification also passes in as notification.
	 */
	public class NotificationClickListener implements View.OnClickListener {
		public AlertDialog alertDialog;
		public final Activity activity;
		public final LinearLayout notificationLayout;
		public Notification notification;
		public LinearLayout dismissableLayout;

		/**
		 * view is the inflated popup, later passed to hide as the view to remove.
		 */
		public NotificationClickListener(Activity activity, LinearLayout notificationLayout, Notification notification, LinearLayout view) {
			this.activity = activity;
			this.notificationLayout = notificationLayout;
			this.notification = notification;
			this.dismissableLayout = view;
		}

		/**
		 * Clearing alertDialog means the next click builds a fresh dialog instead of cancelling
		 * this one.
		 */
		public void callWebViewIntent() {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("title", notification.getTitle()).putExtra("uri", notification.link);
			alertDialog = null;
			activity.startActivity(intent);
		}

		@Override
		public void onClick(View view) {
			// In the two non-modal cases the hide is started directly and onDismiss removes the
			// entry at once, without waiting for the animation end.
			if(notification.getClickOutBehavior() == ClickOutBehavior.slugClickout) {
				// Immediately close the popup and follow the link
				hide(activity, notificationLayout, true, dismissableLayout).start();
				notification.onDismiss();

				callWebViewIntent();
			}
			else if(notification.getClickOutBehavior() == ClickOutBehavior.slugNoClickout) {
				hide(activity, notificationLayout, true, dismissableLayout).start();
				notification.onDismiss();
			}
			else {
				// Cancels a dialog left from an earlier click so repeated clicks do not stack
				// dialogs.
				if(alertDialog != null)
					alertDialog.cancel();

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(notification.getTitle());
				builder.setMessage(notification.getMsg());
				if(notification.getClickOutBehavior() == ClickOutBehavior.slugModalNoClickout) {
					builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						notification.hide(activity, notificationLayout, true, dismissableLayout).start();
						notification.onDismiss();
					});
				}
				else if(notification.getClickOutBehavior() == ClickOutBehavior.slugModalClickout) {
					// Go opens the web view first, then hides the banner and removes it from the
					// queue.
					builder.setPositiveButton(R.string.go_btn, (dialog, which) -> {
						callWebViewIntent();
						notification.hide(activity, notificationLayout, true, dismissableLayout).start();
						notification.onDismiss();
					});

					builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
						dialog.cancel();
						notification.hide(activity, notificationLayout, true, dismissableLayout).start();
						notification.onDismiss();
					});
				}
				alertDialog = builder.create();
				alertDialog.show();
			}
		}
	}

	public static void addNotification(Notification notification) {
		// Same duplicate check and side effects as the string overload; the given object itself is
		// queued.
		if(!hashtable.containsKey(notification.id)) {
			hashtable.put(notification.id, notification);
			logger.debug("Added notification with id "+notification.id+" into hashtable");

			sendEvent();

			// Add notification to the list that holds notifications
			NotificationStore.notifications.add(notification);
		}
	}

	/**
	 * Any long stored under this id counts as a dismissal.
	 */
	public boolean wasDismissedByUser() {
		if(isSaved())
			return true;
		return false;
	}


	public void saveToPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		// The key is the notification id itself in the default preferences and the value is the
		// dismissal time in milliseconds; nothing here ever removes it.
		edit.putLong(id, System.currentTimeMillis());
		edit.commit();
	}

	public boolean isSaved() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance);
		return prefs.getLong(id, -1) != -1;
	}

	/**
	 * Tests whether the map center lies inside bbox "x1|y1|x2|y2", with x as longitude and y as
	 * latitude, bounds inclusive. For "10|40|12|42" a center at latitude 41, longitude 11 gives
	 * true and latitude 43 gives false; no live MainActivity, a wrong token count or an unparsable
	 * number gives false.
	 */
	public boolean isInCurrentViewport() {
		if(MainActivity.activeInstance == null ||
				MainActivity.activeInstance.isDestroyed())
			return false;

		// split takes a regex, so the pipe is escaped; "10|40|12" gives three tokens and returns
		// false.
		String[] tokens = bbox.split("\\|");

		if(tokens.length != 4) {
			return false;
		}

		double x1, y1, x2, y2;

		try {
			x1 = Double.parseDouble(tokens[0]);
			y1 = Double.parseDouble(tokens[1]);
			x2 = Double.parseDouble(tokens[2]);
			y2 = Double.parseDouble(tokens[3]);
		}
		catch (NumberFormatException e) {
			return false;
		}

		double lat = MainActivity.activeInstance.mapCenter.latitude;
		double lon = MainActivity.activeInstance.mapCenter.longitude;

		// Needs y1 <= y2 and x1 <= x2; a box given in reverse order matches no center.
		if(lat >= y1 && lat <= y2 && lon >= x1 && lon <= x2)
			return true;
		else
			return false;
	}

}
