/*
 * Sets up process-wide services when the app starts. In debug builds it first installs a default
 * uncaught-exception handler that logs the crash and saves the collected log before passing the
 * exception on. It then configures the Airship push SDK, starts it and enables user notifications.
 * Once the SDK reports ready, it installs a notification factory with the app's primary colour and
 * icon and registers a rich-push inbox listener.
 */
package com.renlevel.jobqa;

import android.util.Log;

import com.renlevel.jobqa.utils.LogCollector;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;

public class Application extends android.app.Application {
    /**
     * Created only when BaseActivity.DEBUG is true, so it stays null in release builds; only the
     * crash handler uses it.
     */
    private LogCollector logCollector;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void onCreate() {
        super.onCreate();


        if (BaseActivity.DEBUG) {
            logCollector = new LogCollector(getApplicationContext());
            // The handler in place before this one is captured before it is replaced, so a crash
            // still reaches it after the log is saved.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.e(getPackageName(), "Unhandled exception", ex);
                    // Saving happens before delegating because the previous handler may end the
                    // process, after which nothing more runs.
                    logCollector.saveLog();

                    previousHandler.uncaughtException(thread, ex);
                }
            });
        }

        // Create a new AirshipConfigOptions instance to control takeOff options
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
		
		// VERY IMPORTANT: Set inProduction to true when releasing to production
		options.inProduction = true;
		options.productionAppKey = "YOUR_AIRSHIP_APP_KEY";
		options.productionAppSecret = "YOUR_AIRSHIP_APP_SECRET";

        // Initialize PushSdk
        UAirship.takeOff(this, options);

        // Enable user notifications
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // Built once here and final so the ready callback below can capture it and hand it to the
        // push manager.
        final RichPushNotificationFactory factory = new RichPushNotificationFactory(this);
        factory.setColor(getResources().getColor(R.color.color_primary));
        factory.setSmallIconId(R.drawable.icon);

        // After a UAirship instance is ready,
		// this callback will be triggered.

		 UAirship.takeOff(this, new UAirship.OnReadyCallback() {
			 @Override
			 public void onAirshipReady(UAirship airship) {
				 airship.getPushManager().setNotificationFactory(factory);

				 UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
				 // Register for Rich Push messages
				 airship.getRichPushManager().getRichPushInbox().addListener(
						 new RichPushInbox.Listener() {
							 @Override
							 public void onUpdateInbox() {

							 }
						 }
				 );
			 }
		 });
    }
}
