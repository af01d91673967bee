package com.melbenex.mobi.views;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.melbenex.mobi.prefs.UserChangeTracker;

/**
 * A switch that marks its key as changed by the user when the user toggles it.
 */
public class ChangedByUserSwitchPreference extends SwitchPreference {

    public ChangedByUserSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        super.onClick();
        UserChangeTracker.markChangedByUser(getKey());
    }
}
