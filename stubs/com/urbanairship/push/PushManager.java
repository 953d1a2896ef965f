package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.richpush.RichPushManager;

/**
 * Stand-in for the Airship push SDK's push manager. {@link #deliverPush} does what the push
 * service would on a device: files a rich push's message in the inbox and, with user
 * notifications on, posts the notification the installed factory builds.
 */
public class PushManager {
    private final Context context;
    private final RichPushManager richPushManager;
    private boolean userNotificationsEnabled;
    private NotificationFactory notificationFactory;
    private int lastNotificationId;

    public PushManager(Context context, RichPushManager richPushManager) {
        this.context = context;
        this.richPushManager = richPushManager;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    public void deliverPush(PushMessage push) {
        if (push.getRichPushMessage() != null) {
            richPushManager.getRichPushInbox().add(push.getRichPushMessage());
        }
        if (userNotificationsEnabled && notificationFactory != null) {
            int id = ++lastNotificationId;
            Notification notification = notificationFactory.createNotification(push, id);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, notification);
        }
    }
}
