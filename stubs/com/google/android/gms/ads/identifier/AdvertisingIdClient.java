// Stand-in for the advertising-id service (com.google.android.gms.ads.identifier.AdvertisingIdClient).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Gives the device one advertising id: a random UUID made once and kept in the app's default
 * preferences.
 */
public class AdvertisingIdClient {

    private static final String KEY = "advertising_id";

    /** The device's advertising id. */
    public static class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return new Info(id);
    }
}
