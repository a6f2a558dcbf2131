package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.google.firebase.messaging.RemoteMessage;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.preferences.UserMainPreferencesActivity;
import com.melnerio.consumer.service.MessageService;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push messages: shown as a notification and kept for the side menu's list, unless meant for others or turned off. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private static RemoteMessage push(String id, String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("melnerio@fcm.googleapis.com").setMessageId(id);
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        return message.build();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushIsShownAndListedInTheMenu() throws Exception {
        // the map shown, with the banner that came with the lots for its area
        MainActivity map = Screens.mapScreen(null);
        Waiting.until(() -> "Streets around the arena close at 5pm.".equals(AroundTheMapTest.banner(map)));

        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        service.get().onMessageReceived(push("msg-sweep-1", "title", "Street sweeping", "body", "Move your car by 8 am"));
        android.app.Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("Street sweeping", shadowOf(shown).getContentTitle().toString());
        assertEquals("Move your car by 8 am", shadowOf(shown).getContentText().toString());
        service.destroy();
        // the map's banner turns to it
        Waiting.until(() -> "Move your car by 8 am".equals(AroundTheMapTest.banner(map)));
        NotificationsListActivity list = Screens.open(NotificationsListActivity.class, Screens.fromMenu(map, R.id.notifications_list));
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("Street sweeping\nMove your car by 8 am"));
    }

    @Test
    public void aPushForOthersOrWithPushesTurnedOffIsNotShown() {
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        service.onMessageReceived(push("msg-crew-1", "content", "Crew meeting at 7", "recipients", "[\"lead@example.com\"]"));
        assertEquals(0, shadowOf(notifications()).size());

        MainActivity map = Screens.mapScreen(null);
        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        PreferenceFragment screen = Screens.preferencesOf(settings);
        ((SwitchPreference) screen.findPreference("parse_push_enabled")).setChecked(false);
        service.onMessageReceived(push("msg-sweep-2", "title", "Street sweeping", "body", "Tomorrow"));
        assertEquals(0, shadowOf(notifications()).size());
    }
}
