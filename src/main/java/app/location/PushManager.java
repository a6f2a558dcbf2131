/*
 * Keeps this device's Firebase topic subscription in line with the internal-mode flag and turns
 * incoming push bundles into stored notifications. syncTopicSubscription subscribes to topic when
 * ParkingPrefs.userInternalMode is set and unsubscribes otherwise, in both cases only after the
 * instance ID request succeeds. All results are logged on the main thread. onMessageReceived reads
 * a push's data bundle and stores it through Notification.addNotification when it has content.
 */
package app.location;

import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnerio.consumer.beans.Notification;

import app.parkings.ParkingPrefs;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushManager {

    public static final Logger log = LoggerFactory.getLogger(PushManager.class);


    /**
     * Read when syncTopicSubscription is called. Changing it affects only later calls, and a
     * previously subscribed topic is not unsubscribed automatically.
     */
    public static String topic = "tester_personal";


    public static void syncTopicSubscription() {

        if (ParkingPrefs.userInternalMode) {

            // Copied so the callbacks use the topic named at call time even if topic changes
            // before they run.
            final String topicName = topic;
            Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
            OnCompleteListener<InstanceIdResult> onInstanceId = task -> {
                // A failed instance ID request is logged and the subscription is not attempted.
                // Nothing here retries it.
                if (!task.isSuccessful()) {
                    log.warn("getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult().getToken();
                // The token is only logged and is not stored or sent anywhere in this method.
                log.debug("Firebase Token = " + token);
                // subscribe to a topic
                Task<Void> subscribeTask = FirebaseMessaging.getInstance().subscribeToTopic(topicName);
                OnSuccessListener<Void> onSubscribed = result -> log.debug("Subscribed to topic successfully");
                // TaskExecutors.MAIN_THREAD runs the success and failure listeners on the main
                // thread.
                subscribeTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSubscribed);
                OnFailureListener onFailure = e -> log.warn("Something went wrong");
                subscribeTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
            };
            instanceIdTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, onInstanceId);


        } else {

            // Mirrors the branch above, except that a successful instance ID request leads to
            // unsubscribing from the topic.
            final String topicName = topic;
            Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
            OnCompleteListener<InstanceIdResult> onInstanceId = task -> {
                if (!task.isSuccessful()) {
                    log.warn("getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                log.debug("Firebase Token = " + token);
                // unsubscribe from the topic
                Task<Void> unsubscribeTask = FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
                OnSuccessListener<Void> onUnsubscribed = result -> log.debug("Unsubscribed to topic successfully");
                unsubscribeTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onUnsubscribed);
                OnFailureListener onFailure = e -> log.warn("Something went wrong");
                unsubscribeTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
            };
            instanceIdTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, onInstanceId);
        }

    }

    /**
     * Ignores a null bundle or one without "google.message_id". Title and body default to empty
     * strings, and the date is the time of receipt. The notification is stored only if the title
     * or body is non-empty, so body "Hi" with no title is kept while two empty fields are dropped.
     */
    public static void onMessageReceived(Bundle bundle) {
        if (bundle == null)
            return;
        Notification n = new Notification();
        if (bundle.getString("google.message_id") != null) {
            n.setId(bundle.getString("google.message_id"));
            n.setTitle(bundle.getString("title", ""));
            n.setMsg(bundle.getString("body", ""));
            n.setDate(new Date());
            if (!n.getTitle().isEmpty() || !n.getMsg().isEmpty())
                Notification.addNotification(n);
        }
    }

}
