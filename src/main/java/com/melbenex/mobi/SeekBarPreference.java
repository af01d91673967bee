/*
 * Keeps a float preference from 0 to 1, edited on a slider from 0 to 100. setValue stores and
 * persists the value and rewrites the percent summary, and the dialog starts the bar at the stored
 * value. Closing the dialog with OK writes the bar's position back only if the change listener
 * accepts it.
 */
package com.melbenex.mobi;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A slider in a dialog that stores a float from 0 to 1, such as the key sound volume. The
 * summary shows it in percent.
 */
public class SeekBarPreference extends DialogPreference {

    private float value;
    private SeekBar seekBar;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getFloat(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // On restore, the field's current value (0 until first set) is the fallback when nothing
        // is persisted.
        setValue(restore ? getPersistedFloat(value) : (Float) defaultValue);
    }

    public void setValue(float value) {
        this.value = value;
        persistFloat(value);
        setSummary(Math.round(value * 100) + "%");
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(100);
        seekBar.setProgress(Math.round(value * 100));
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Progress 37 becomes 0.37, shown as "37%".
        float newValue = seekBar.getProgress() / 100f;
        if (positiveResult && callChangeListener(newValue)) {
            setValue(newValue);
        }
    }
}
