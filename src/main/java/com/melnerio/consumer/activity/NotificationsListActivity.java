package com.melnerio.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.Notification;

import app.location.ToastUtils;
import app.parkings.NotificationStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications the server has sent, newest as the store keeps them; a tap opens one's link.
 */
public class NotificationsListActivity extends MelnerioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.notifications, true);
        NotificationStore.loadNotifications(this);
        final List<Notification> notifications = NotificationStore.notifications;
        List<String> rows = new ArrayList<>();
        for (Notification notification : notifications) {
            rows.add(notification.getTitle() + "\n" + notification.msg);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Notification notification = notifications.get(position);
            if (notification.link != null) {
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("title", notification.getTitle()).putExtra("uri", notification.link));
            }
        });
        setContentView(list);
    }
}
