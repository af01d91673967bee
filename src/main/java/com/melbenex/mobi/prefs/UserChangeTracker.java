package com.melbenex.mobi.prefs;

/**
 * Records that the user changed a setting, so remote configuration leaves it alone. The same
 * operation as AppPreferences.markChangedByUser.
 */
public class UserChangeTracker {

    public static void markChangedByUser(String key) {
        AppPreferences.markChangedByUser(key);
    }
}
