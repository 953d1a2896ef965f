package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's app-event logger (analytics, not served here): activating the app
 * reports nothing.
 */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }
}
