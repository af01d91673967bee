package com.melbenex.mobi.views;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.melbenex.mobi.prefs.UserChangeTracker;

/**
 * A checkbox that marks its key as changed by the user when the user toggles it.
 */
public class ChangedByUserCheckBoxPreference extends CheckBoxPreference {

    public ChangedByUserCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        super.onClick();
        UserChangeTracker.markChangedByUser(getKey());
    }
}
