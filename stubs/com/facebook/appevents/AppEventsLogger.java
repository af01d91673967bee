// Stand-in for the social network SDK's app event logger (com.facebook.appevents.AppEventsLogger).
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Logs the app's activation and deactivation; nothing is sent.
 */
public class AppEventsLogger {

    public static void activateApp(Context context, String appId) {
        Log.i("AppEventsLogger", "active, app " + appId);
    }

    public static void deactivateApp(Context context, String appId) {
        Log.i("AppEventsLogger", "inactive, app " + appId);
    }
}
