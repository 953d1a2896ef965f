package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushManager;

/**
 * Stand-in for the Airship push SDK's entry point. There is no push service here: take-off makes
 * the shared instance at once, and a run hands pushes to {@link PushManager#deliverPush}.
 */
public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship shared;

    private final Application application;
    private final PushManager pushManager;
    private final RichPushManager richPushManager = new RichPushManager();

    private UAirship(Application application) {
        this.application = application;
        pushManager = new PushManager(application, richPushManager);
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        // One instance for each application, as one take-off for each process on a device.
        if (shared == null || shared.application != application) {
            shared = new UAirship(application);
        }
    }

    /**
     * Takes off if needed, then calls back once the shared instance is ready.
     */
    public static void takeOff(Application application, OnReadyCallback callback) {
        takeOff(application, (AirshipConfigOptions) null);
        callback.onAirshipReady(shared);
    }

    public static synchronized UAirship shared() {
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushManager getRichPushManager() {
        return richPushManager;
    }
}
