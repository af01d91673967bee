package com.melbenex.mobi.views.background;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.melbenex.mobi.Keyboard;
import com.melbenex.mobi.theme.Config;

/**
 * The keyboard view's background: the active theme's keyboard colour behind the keys.
 */
public class KeyboardBackground {

    public KeyboardBackground(Keyboard keyboard, Keyboard.Key[] keys) {
    }

    public Drawable build() {
        return new ColorDrawable(Config.getColor("keyboard_background_color"));
    }
}
