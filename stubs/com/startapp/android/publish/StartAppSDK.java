// Stand-in for the ad SDK's entry point (com.startapp.android.publish.StartAppSDK).
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * Records that the SDK was started; ads load only after init.
 */
public class StartAppSDK {

    private static volatile boolean initialized;

    public static void init(Context context, String accountId, String appId, boolean returnAds) {
        initialized = true;
        Log.i("StartAppSDK", "init account " + accountId + ", app " + appId);
    }

    /**
     * Whether init has run in this process.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
