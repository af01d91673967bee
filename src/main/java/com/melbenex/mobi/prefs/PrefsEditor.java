package com.melbenex.mobi.prefs;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Editor of the store. Every put is written by itself, so callers never commit; commit() and
 * apply() have nothing left to do. A null String or value removes the key.
 */
public class PrefsEditor implements SharedPreferences.Editor {

    private final SharedPreferences prefs;

    PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String by its type; anything else as its String.
     */
    @SuppressWarnings("unchecked")
    public PrefsEditor put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
        return this;
    }

    @Override
    public PrefsEditor putString(String key, String value) {
        return put(key, value);
    }

    /**
     * Writes synchronously.
     */
    public boolean putStringCommit(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    @Override
    public PrefsEditor putStringSet(String key, Set<String> values) {
        return put(key, values);
    }

    @Override
    public PrefsEditor putInt(String key, int value) {
        return put(key, value);
    }

    @Override
    public PrefsEditor putLong(String key, long value) {
        return put(key, value);
    }

    @Override
    public PrefsEditor putFloat(String key, float value) {
        return put(key, value);
    }

    @Override
    public PrefsEditor putBoolean(String key, boolean value) {
        return put(key, value);
    }

    @Override
    public PrefsEditor remove(String key) {
        return put(key, null);
    }

    @Override
    public PrefsEditor clear() {
        prefs.edit().clear().apply();
        return this;
    }

    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
    }
}
