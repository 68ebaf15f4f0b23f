// Stand-in for the Batch push SDK (not served): displayNotification shows the push as a notification
// built from its data ("title", "msg" or "alert"; else the message's notification part) and records it;
// a push with no text is recorded and shows nothing.
package com.batch.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Batch {
    public static final class Push {
        public static final List<RemoteMessage> displayed = new ArrayList<>();

        public static void displayNotification(Context context, RemoteMessage message) {
            displayed.add(message);
            Map<String, String> data = message.getData();
            RemoteMessage.Notification part = message.getNotification();
            String title = data.get("title") != null ? data.get("title") : part != null && part.getTitle() != null
                    ? part.getTitle() : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            String text = data.get("msg") != null ? data.get("msg") : data.get("alert") != null ? data.get("alert")
                    : part != null ? part.getBody() : null;
            if (text == null) {
                // nothing to show: Batch shows only a push that it has text for
                return;
            }
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("batch", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            manager.notify("batch", displayed.size(), new Notification.Builder(context, "batch")
                    .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
                    .setAutoCancel(true).build());
        }
    }
}
