package app.location;

import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnerio.consumer.beans.Notification;

import app.parkings.ParkingPrefs;

import g.i.a.b.t.e_2;
import g.i.a.b.t.f_2;
import g.i.a.b.t.g_2;
import g.i.a.b.t.j0;
import g.i.a.b.t.j_2;
import g.i.a.b.t.l_2;
import g.i.c.t.i_2;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushManager {

    public static final Logger log = LoggerFactory.getLogger(PushManager.class);


    public static String topic = "tester_personal";


    public static void syncTopicSubscription() {

        if (ParkingPrefs.userInternalMode) {

            final String topicName = topic;
            j_2<g.i.c.p.p> instanceIdTask = FirebaseInstanceId.i().c();
            e_2 onInstanceId = task -> {
                if (!task.d()) {
                    log.warn("getInstanceId failed", task.a());
                    return;
                }
                // Get new Instance ID token
                String token = ((g.i.c.p.p) task.b()).getToken();
                log.debug("Firebase Token = " + token);
                // subscribe to a topic
                j0 subscribeTask = (j0) FirebaseMessaging.a().f.a(new i_2(topicName));
                g_2<Void> onSubscribed = result -> log.debug("Subscribed to topic successfully");
                subscribeTask.a(l_2.a, onSubscribed);
                f_2 onFailure = e -> log.warn("Something went wrong");
                subscribeTask.a(l_2.a, onFailure);
            };
            ((j0<g.i.c.p.p>) instanceIdTask).a(l_2.a, onInstanceId);


        } else {

            final String topicName = topic;
            j_2<g.i.c.p.p> instanceIdTask = FirebaseInstanceId.i().c();
            e_2 onInstanceId = task -> {
                if (!task.d()) {
                    log.warn("getInstanceId failed", task.a());
                    return;
                }

                // Get new Instance ID token
                String token = ((g.i.c.p.p) task.b()).getToken();
                log.debug("Firebase Token = " + token);
                // unsubscribe from the topic
                j0 unsubscribeTask = (j0) FirebaseMessaging.a().f.a(new g.i.c.t.j_2(topicName));
                g_2<Void> onUnsubscribed = result -> log.debug("Unsubscribed to topic successfully");
                unsubscribeTask.a(l_2.a, onUnsubscribed);
                f_2 onFailure = e -> log.warn("Something went wrong");
                unsubscribeTask.a(l_2.a, onFailure);
            };
            ((j0<g.i.c.p.p>) instanceIdTask).a(l_2.a, onInstanceId);
        }

    }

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
