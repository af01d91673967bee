package com.melbenex.mobi.views;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

/**
 * The choice of the search-result tabs, kept as the set of their values.
 */
public class ViewMultiSelectListPreference extends MultiSelectListPreference {

    public ViewMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
