/*
 * Builds a settings screen in code, with no XML, from four list choices and one checkbox. Render
 * mode and key hints go through intList, which stops the preference from saving itself and instead
 * reads and writes an int through Preferences.INSTANCE. The label scale and slide keys lists, and
 * the checkbox, save themselves under their own keys as a String or a boolean.
 */
package com.melbenex.mobi;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;

/**
 * The advanced settings the keyboard reads: render mode and hint mode (stored as ints), key
 * label scale and slide keys (stored as Strings), and touch position.
 */
public class FullLatinIMESettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);
        screen.addPreference(intList("pref_render_mode", "Render mode", Defaults.RENDER_MODE,
                new String[] { "None", "Software", "Hardware" }, new String[] { "0", "1", "2" }));
        screen.addPreference(intList("pref_hint_mode", "Key hints", Defaults.HINT_MODE,
                new String[] { "None", "Hints", "Full hints" }, new String[] { "0", "1", "2" }));
        screen.addPreference(list("pref_label_scale", "Key label size", "1.0",
                new String[] { "Small", "Normal", "Large" }, new String[] { "0.8", "1.0", "1.2" }));
        screen.addPreference(list("pref_slide_keys_int", "Slide keys", "0",
                new String[] { "Off", "Slide to type", "Slide to switch" }, new String[] { "0", "1", "2" }));
        CheckBoxPreference touchPos = new CheckBoxPreference(this);
        touchPos.setKey("pref_touch_pos");
        touchPos.setTitle("Show touch position");
        touchPos.setDefaultValue(false);
        screen.addPreference(touchPos);
    }

    private ListPreference list(String key, String title, String def, String[] entries, String[] values) {
        ListPreference list = new ListPreference(this);
        list.setKey(key);
        list.setTitle(title);
        // The "%s" summary makes the list show the text of its chosen entry, such as Normal for
        // the value 1.0. def becomes the saved value only when the key has none.
        list.setSummary("%s");
        list.setEntries(entries);
        list.setEntryValues(values);
        list.setDefaultValue(def);
        return list;
    }

    /**
     * A list whose choice is stored as an int, as the keyboard reads it with getInt.
     */
    private ListPreference intList(final String key, String title, int def, String[] entries, String[] values) {
        // No default is passed here because the preference does not persist; the default goes to
        // getInt instead.
        ListPreference list = list(key, title, null, entries, values);
        list.setPersistent(false);
        // A stored 2 becomes "2" and selects the third entry. A stored int outside 0 to 2 matches
        // no entry.
        list.setValue(String.valueOf(Preferences.INSTANCE.getInt(key, def)));
        list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Integer.parseInt works here only because every value in the arrays passed in is
                // an integer string. Returning true lets the list show the new choice.
                Preferences.INSTANCE.edit().putInt(key, Integer.parseInt((String) newValue));
                return true;
            }
        });
        return list;
    }
}
