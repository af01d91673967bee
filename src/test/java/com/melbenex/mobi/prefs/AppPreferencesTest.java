/*
 * Checks, under Robolectric, how AppPreferences and the shared Preferences.INSTANCE behave: the
 * defaults after a fresh install, how the duration and height getters parse stored text or floats,
 * and when migration and a first sync keep or overwrite a stored value. Each test writes through
 * Preferences.INSTANCE.edit() and reads back at once through AppPreferences' static getters or
 * Preferences.INSTANCE, with no apply or commit in between.
 */
package com.melbenex.mobi.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's preference management at start, and AppPreferences' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private static final String AUTO_CAP = "check_box_key_behavior_auto_cap";
    /**
     * A long is stored under this key in migration tests; any value there counts as accepted terms
     * for migrateSettings.
     */
    private static final String TERMS = "kibo_terms_of_use_accepted_state";
    private static final String VIBRATION = "pref_key_behavior_press_vibration_duration";

    @Test
    public void freshInstallHasTheDefaults() {
        // The fallbacks passed to the getters differ from the expected values, so each assertion
        // proves a stored default: true, 40 and 0.1, the last compared with a 0.001 tolerance for
        // float rounding.
        assertTrue(Preferences.INSTANCE.getBoolean(AUTO_CAP, false));
        assertEquals(40f, Preferences.INSTANCE.getFloat(VIBRATION, 0f), 0f);
        assertEquals(0.1f, Preferences.INSTANCE.getFloat("pref_key_behavior_sound_volume", 0f), 0.001f);
        // On a fresh install the changed-by-user map holds an explicit false for auto cap, not a
        // missing entry.
        assertEquals(Boolean.FALSE, AppPreferences.getChangedByUserMap().get(AUTO_CAP));
    }

    @Test
    public void durationsReadTheLeadingDigits() {
        assertEquals(40f, AppPreferences.parseFloatPrefix("40ms"), 0f);
        // Text with no leading digits gives 0 instead of an exception.
        assertEquals(0f, AppPreferences.parseFloatPrefix("abc"), 0f);
        // the slider stores a String, which the duration getters read as well
        Preferences.INSTANCE.edit().putString("pref_key_behavior_press_vibration_duration", "55");
        assertEquals(55, AppPreferences.getVibrationDuration());
        Preferences.INSTANCE.edit().putFloat("pref_key_behavior_long_press_duration", 499.9f);
        // 499.9 stored as a float comes back as 499, so the getter truncates rather than rounds.
        assertEquals(499, AppPreferences.getLongPressDuration());
    }

    @Test
    public void heightsAreClampedFrom15To75() {
        Preferences.INSTANCE.edit().putString("settings_height_portrait", "50%");
        Preferences.INSTANCE.edit().putString("settings_height_landscape", "120");
        // "50%" keeps its leading 50, which lies inside the 15..75 range; "120" is above it and is
        // clamped down to 75.
        assertEquals(50, AppPreferences.getPortraitSettingsHeight());
        assertEquals(75, AppPreferences.getLandscapeSettingsHeight());
        Preferences.INSTANCE.edit().putString("settings_height_portrait", "abc");
        // "abc" parses to 0, which the lower bound raises to 15.
        assertEquals(15, AppPreferences.getPortraitSettingsHeight());
    }

    @Test
    public void settingsMigrateOnlyUntilTheTermsAreAccepted() {
        Preferences.INSTANCE.edit().putBoolean(AUTO_CAP, false);
        // The terms key is unset here, so migration writes the default true back over the stored
        // false.
        AppPreferences.migrateSettings();
        assertTrue(Preferences.INSTANCE.getBoolean(AUTO_CAP, false));

        // Setting the terms key and marking the user change together makes migration keep the
        // stored false.
        Preferences.INSTANCE.edit().putLong(TERMS, 1L).putBoolean(AUTO_CAP, false);
        UserChangeTracker.markChangedByUser(AUTO_CAP);
        AppPreferences.migrateSettings();
        assertFalse(Preferences.INSTANCE.getBoolean(AUTO_CAP, true));
        assertEquals(Boolean.TRUE, AppPreferences.getChangedByUserMap().get(AUTO_CAP));
    }

    @Test
    public void aFirstSyncKeepsTheCopiedValuesAndFillsTheMissingDefaults() {
        // Removing the map's JSON key and the vibration value stands for an install that has
        // copied values but no changed-by-user map yet.
        Preferences.INSTANCE.edit().putBoolean(AUTO_CAP, false).remove(VIBRATION).remove("prefs_changed_by_user_map_json_key");
        AppPreferences.loadPrefsIntoCache();
        AppPreferences.syncChangedByUserMap();
        assertFalse(Preferences.INSTANCE.getBoolean(AUTO_CAP, true));
        // The removed vibration value is filled back in with its default, 40.
        assertEquals(40f, Preferences.INSTANCE.getFloat(VIBRATION, 0f), 0f);
        assertEquals(Boolean.FALSE, AppPreferences.getChangedByUserMap().get(AUTO_CAP));
    }
}
