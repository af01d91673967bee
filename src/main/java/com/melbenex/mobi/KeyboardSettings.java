package com.melbenex.mobi;

import com.melbenex.mobi.prefs.AppPreferences;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.SystemUtils;

import java.util.Locale;

/**
 * The keyboard's settings, read from the preferences the settings screen writes, and the input
 * locale LatinIME sets.
 */
public class KeyboardSettings {

    private Locale locale = Locale.getDefault();

    /**
     * Key heights times this: the keyboard height setting of the orientation (15 to 75, 50 by
     * default) over 50.
     */
    public float getKeyScale() {
        return (SystemUtils.isLandscape() ? AppPreferences.getLandscapeSettingsHeight() : AppPreferences.getPortraitSettingsHeight()) / 50f;
    }

    /**
     * Key-press vibration in milliseconds, 0 for none.
     */
    public int getVibrationDuration() {
        return AppPreferences.getVibrationDuration();
    }

    public boolean isVibrateEnabled() {
        return getVibrationDuration() > 0;
    }

    /**
     * Keys vibrate as the device's own haptic feedback setting says, not for the duration.
     */
    public boolean isDeviceVibration() {
        return Preferences.INSTANCE.getBoolean("check_box_use_device_vibration_settings", false);
    }

    /**
     * 0 for the default layout, 1 for the compact one, 2 for the full one.
     */
    public int getKeyboardVariant() {
        return Preferences.INSTANCE.getIntValue(SystemUtils.isLandscape() ? "pref_keyboard_mode_landscape" : "pref_keyboard_mode_portrait", "0");
    }

    public Locale getLocale() {
        return locale;
    }

    void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Milliseconds a key is held before its long press.
     */
    public int getLongPressTimeout() {
        return AppPreferences.getLongPressDuration();
    }

    // What the keyboard does as the user types: the settings screen's key behaviour and word
    // suggestion entries, all on by default as in prefs.xml.

    public boolean isShowSuggestions() {
        return Preferences.INSTANCE.getBoolean("show_suggestions", true);
    }

    public boolean isAutoCorrect() {
        return Preferences.INSTANCE.getBoolean("check_box_key_behavior_auto_correction", true);
    }

    /**
     * With auto-correction, a partial word is completed to the top suggestion.
     */
    public boolean isAutoComplete() {
        return Preferences.INSTANCE.getBoolean("check_box_key_behavior_auto_completion_partial_word", true);
    }

    public boolean isAutoCap() {
        return Preferences.INSTANCE.getBoolean("check_box_key_behavior_auto_cap", true);
    }

    /**
     * A space follows a picked suggestion.
     */
    public boolean isAutoSpacing() {
        return Preferences.INSTANCE.getBoolean("check_box_key_behavior_auto_spacing", true);
    }

    /**
     * Two spaces after a word give ". ".
     */
    public boolean isAutoPunctuation() {
        return Preferences.INSTANCE.getBoolean("check_box_key_behavior_auto_punctuation", true);
    }

    /**
     * After a space the strip shows the words the user has typed after the word before it.
     */
    public boolean isNextWordPrediction() {
        return Preferences.INSTANCE.getBoolean("enableCompletionPrediction", true);
    }

    public boolean isEmojiSuggestions() {
        return Preferences.INSTANCE.getBoolean("show_emoji_suggestions", true);
    }
}
