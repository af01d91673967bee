package com.melbenex.mobi.gtm;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The remote configuration ConfigRequest last fetched. The content server gives the values of
 * one installation mode ("_install" or "_upgrade"); each value answers under its own key and under
 * the name AppPreferences.resolveInstallModeKey asks for: the key with the mode's suffix, and in
 * upgrade mode "KEY_is_upgrade_relevant" is "true".
 */
public class RemoteConfig {

    private static volatile Map<String, String> values;

    /**
     * Whether a configuration was fetched since the app started.
     */
    public static boolean isReady() {
        return values != null;
    }

    /**
     * The value, "" for a missing key.
     */
    public static String get(String key) {
        Map<String, String> current = values;
        String value = current == null ? null : current.get(key);
        return value == null ? "" : value;
    }

    /**
     * Replaces the configuration with one fetched for mode.
     */
    public static void set(JSONObject config, String mode) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = config.optString(key);
            map.put(key, value);
            map.put(key + mode, value);
            if (mode.equals("_upgrade")) {
                map.put(key + "_is_upgrade_relevant", "true");
            }
        }
        values = map;
    }
}
