// Stand-in for the push SDK's activity helper (com.pushwoosh.fragment.PushFragment).
package com.pushwoosh.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Registers an activity for push. The device token is made once and kept in a private
 * preferences file; no push service is reached.
 */
public class PushFragment {

    private static final Map<Activity, PushFragment> FRAGMENTS = new WeakHashMap<>();

    /**
     * Records the activity and, if it listens, tells it the device token.
     */
    public static void init(Activity activity) {
        synchronized (FRAGMENTS) {
            if (!FRAGMENTS.containsKey(activity)) {
                FRAGMENTS.put(activity, new PushFragment());
            }
        }
        if (activity instanceof PushEventListener) {
            ((PushEventListener) activity).doOnRegistered(token(activity));
        }
    }

    /**
     * The fragment init made for the activity, or null.
     */
    public static PushFragment getPushFragment(Activity activity) {
        synchronized (FRAGMENTS) {
            return FRAGMENTS.get(activity);
        }
    }

    /**
     * Accepted and dropped: the stand-in delivers no push messages.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Nothing to pause: the stand-in holds no connection.
     */
    public void onPause() {
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }
}
