package com.melbenex.mobi.utils;

import android.content.Context;

import com.melbenex.mobi.prefs.Preferences;

/**
 * The address typed in the install wizard's keep-in-touch step, kept in the preference
 * keep_in_touch_email so it shows again at the next visit.
 */
public class KeepInTouchEmailStore {

    private static final String KEY = "keep_in_touch_email";

    private String email = "";

    public KeepInTouchEmailStore(Context context) {
    }

    /**
     * Reads the stored address.
     */
    public void load() {
        email = Preferences.INSTANCE.getString(KEY, "");
    }

    /**
     * The address, "" when none.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Keeps the address, stored at once.
     */
    public void setEmail(String email) {
        this.email = email;
        Preferences.INSTANCE.edit().putString(KEY, email);
    }
}
