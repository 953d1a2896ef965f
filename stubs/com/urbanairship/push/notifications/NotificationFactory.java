package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

/**
 * Stand-in for the Airship push SDK's notification factory: builds the notification for each
 * push that the push manager posts.
 */
public abstract class NotificationFactory {
    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public abstract Notification createNotification(PushMessage message, int notificationId);
}
