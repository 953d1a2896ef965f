/*
 * Builds push notifications on the "push" channel titled with the app name, showing the alert text
 * in the configured colour and small icon. Messages that carry a rich message id get a tap action
 * that opens InboxActivity on that message; others only dismiss on tap.
 */
package com.renlevel.jobqa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renlevel.jobqa.inbox.InboxActivity;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;

/**
 * Builds the push notifications in the app's colour and icon; tapping one that carries a rich
 * message opens that message in the inbox.
 */
public class RichPushNotificationFactory extends NotificationFactory {
	private static final String CHANNEL_ID = "push";

	/**
	 * Both stay 0 until their setters run, so they must be set before the first notification is
	 * built.
	 */
	private int color;
	private int smallIconId;

	public RichPushNotificationFactory(Context context) {
		super(context);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setSmallIconId(int smallIconId) {
		this.smallIconId = smallIconId;
	}

	@Override
	public Notification createNotification(PushMessage message, int notificationId) {
		Context context = getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Called for every notification; repeating it for an existing channel id does not add
		// another channel.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));

		Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message.getAlert())
				.setSmallIcon(smallIconId)
				.setColor(color)
				.setAutoCancel(true);
		// Without a rich id no content intent is set, so tapping just clears the notification
		// through auto-cancel.
		if (message.getRichPushMessageId() != null) {
			Intent intent = new Intent(context, InboxActivity.class);
			intent.putExtra(InboxActivity.MESSAGE_ID, message.getRichPushMessageId());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Using notificationId as request code keeps each notification's PendingIntent apart,
			// so FLAG_UPDATE_CURRENT cannot overwrite another notification's message id.
			builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}
}
