package com.melbenex.mobi.prefs;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.melbenex.mobi.utils.SystemUtils;

/**
 * Base of the app's settings screens. Its entries "enable_keyboard" and "pick_keyboard" open the
 * system's input-method settings and the input-method picker.
 */
public class BasePreferenceActivity extends PreferenceActivity {

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if ("enable_keyboard".equals(preference.getKey())) {
            startActivity(SystemUtils.createInputMethodSettingsIntent());
            return true;
        }
        if ("pick_keyboard".equals(preference.getKey())) {
            SystemUtils.showInputMethodPicker(this);
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }
}
