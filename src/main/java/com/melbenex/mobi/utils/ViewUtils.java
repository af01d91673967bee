package com.melbenex.mobi.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    /**
     * Sets a view's background on every API level. It does not call View.setBackground, which
     * LatinKeyboardBaseView overrides to call this.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }
}
