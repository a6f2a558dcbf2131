/*
 * Receives Firebase Cloud Messaging events and turns incoming messages into system notifications.
 * A new token triggers a topic resubscription and an analytics user update. For each message, the
 * text comes from the notification payload if present, otherwise from the data keys. Data messages
 * carrying content are dropped unless the current user's email is among the listed recipients, and
 * each notification shown is also recorded through Notification.addNotification. The service loads
 * NotificationStore on creation and writes NotificationStore.notifications back as JSON on
 * destruction.
 */
package com.melnerio.consumer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.SplashScreenActivity;
import com.melnerio.consumer.beans.Notification;
import com.melnerio.consumer.beans.User;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.location.PushManager;
import app.parkings.NotificationStore;
import app.parkings.ParkingPrefs;
import app.util.MiscUtilsKt;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageService extends FirebaseMessagingService {

    public static final Logger logger = LoggerFactory.getLogger(MessageService.class);

    /**
     * Channel id used both by the builder and by the channel created on Android 8.0 and later.
     */
    public static String channelId = "1";

    @Override
    public void onNewToken(String token) {
        logger.trace("Refreshed token");

        PushManager.syncTopicSubscription();

        MiscUtilsKt.setAnalyticsUserProperties(this, new User(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // Initialized on every message, before the check below reads parsePushEnabled.
        ParkingPrefs.initialize(getApplicationContext());

        // Remote message precondition
        logger.debug("A new message for " + remoteMessage.getFrom());
        if (!ParkingPrefs.parsePushEnabled) {
            return;
        }

        // Message build
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Falls back to the app name when no payload supplies a title. message starts empty, so a
        // data message without body or content still shows, with empty text.
        String title = getString(R.string.melnerio_app_name);
        String message = "";

        if (remoteMessage.getNotification() != null) {

            if (remoteMessage.getNotification().getTitle() != null) {
                title = remoteMessage.getNotification().getTitle();
            }
            // getBody may return null, which makes the method return below without showing a
            // notification.
            message = remoteMessage.getNotification().getBody();

        } else if (remoteMessage.getData() != null) {

            Map<String, String> data = remoteMessage.getData();

            if (data.get("title") != null) {
                title = data.get("title");
            }

            if (data.get("body") != null) {
                message = data.get("body");
            }

            // content overrides body and turns on recipient filtering. The recipients value is
            // parsed as a JSON array of strings, and the message is dropped unless that list
            // contains the email of new User().
            if (data.get("content") != null) {
                Gson gson = new Gson();
                message = data.get("content");

                ArrayList<String> recipients = gson.fromJson(data.get("recipients"), new TypeToken<ArrayList<String>>() {
                }.getType());
                User user = new User();
                if (!recipients.contains(user.email)) {
                    return;
                }
            }
        }

        if (message == null) {
            return;
        }

        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Tapping the notification opens SplashScreenActivity, and CLEAR_TOP with SINGLE_TOP
        // reuses an instance already on top instead of stacking a new one. Recent Android versions
        // require a mutability flag such as FLAG_IMMUTABLE on pending intents.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, getString(R.string.melnerio_notification_channel));

        mBuilder.setColor(getResources().getColor(R.color.app_primary));
        mBuilder.setSmallIcon(R.drawable.melnerio_actionbar_logo_2);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.launcher));
        mBuilder.setAutoCancel(true);
        // Later builder calls override earlier ones. setDefaults(-1) below replaces this 0 and
        // turns on all default sound, vibration and lights, and setChannelId replaces the channel
        // passed to the constructor.
        mBuilder.setDefaults(0);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setColorized(true);
        mBuilder.setColor(getResources().getColor(R.color.app_primary));
        mBuilder.setCategory("msg");
        // 0 is the default priority level.
        mBuilder.setPriority(0);
        mBuilder.setDefaults(-1);
        mBuilder.setChannelId(channelId);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The channel is created only once. On 8.0 and later, a notification whose channel
            // does not exist is not shown.
            if (mNotificationManager.getNotificationChannel(channelId) == null) {

                NotificationChannel channel = new NotificationChannel(channelId, "SpotFinder Channel", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setDescription("Push notifications channel for SpotFinder messages");
                mNotificationManager = getSystemService(NotificationManager.class);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        // Send message
        mNotificationManager.notify(0, mBuilder.build());
        // The notification is posted with the fixed id 0, so each new one replaces the previous
        // one. The message id is read from the intent extras, trying google.message_id first and
        // then message_id.
        String msgId = remoteMessage.toIntent().getStringExtra("google.message_id");
        if (msgId == null) {
            msgId = remoteMessage.toIntent().getStringExtra("message_id");
        }
        // msgId is still null when neither extra is present.
        Notification.addNotification(msgId, title, message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads saved notifications into NotificationStore when the service starts; onDestroy
        // writes them back.
        NotificationStore.loadNotifications(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Opens the default preferences if NotificationStore has not done so yet.
        if (NotificationStore.prefs == null) {
            NotificationStore.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        SharedPreferences.Editor editor = NotificationStore.prefs.edit();
        Gson gson = new GsonBuilder().create();
        // NOTIFICATION_LIST_TYPE gives Gson the generic list type, and commit stores the JSON
        // synchronously under firebase_notifications_saved.
        String json = gson.toJson(NotificationStore.notifications, NotificationStore.NOTIFICATION_LIST_TYPE);
        editor.putString("firebase_notifications_saved", json);
        editor.commit();
    }


}
