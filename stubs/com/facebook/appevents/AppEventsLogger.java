// Stand-in for the social network SDK's app event logger (com.facebook.appevents.AppEventsLogger).
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Records whether the app is active; nothing is sent.
 */
public class AppEventsLogger {

    private static volatile boolean active;

    public static void activateApp(Context context, String appId) {
        active = true;
        Log.i("AppEventsLogger", "active, app " + appId);
    }

    public static void deactivateApp(Context context, String appId) {
        active = false;
        Log.i("AppEventsLogger", "inactive, app " + appId);
    }
}
