package com.melbenex.mobi;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A slider in a dialog that stores a whole number of milliseconds as a String, from 0 to the
 * android:max of its XML (100 without one). A value the store converted to a float reads back as
 * its whole part.
 */
public class SeekBarPreferenceString extends DialogPreference {

    private final int max;
    private String value = "0";
    private SeekBar seekBar;

    public SeekBarPreferenceString(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs == null ? 100 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            Object stored = getSharedPreferences().getAll().get(getKey());
            setValue(String.valueOf((int) Float.parseFloat(String.valueOf(stored))), false);
        } else {
            setValue((String) defaultValue, true);
        }
    }

    private void setValue(String value, boolean persist) {
        this.value = value;
        if (persist) {
            persistString(value);
        }
        setSummary(value + " ms");
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        seekBar.setProgress(Integer.parseInt(value));
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        String newValue = String.valueOf(seekBar.getProgress());
        if (positiveResult && callChangeListener(newValue)) {
            setValue(newValue, true);
        }
    }
}
