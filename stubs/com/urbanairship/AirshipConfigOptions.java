package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for the Airship push SDK's take-off options: only the fields the app sets.
 */
public class AirshipConfigOptions {
    public boolean inProduction;
    public String productionAppKey;
    public String productionAppSecret;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
