package com.melbenex.mobi.views;

import android.content.Context;
import android.widget.PopupWindow;

import com.melbenex.mobi.LatinIME;

/**
 * The keyboard menu, a popup over the keyboard; its entries come with the keyboard-menu issue.
 */
public class KeyboardMenuView extends PopupWindow {

    private static KeyboardMenuView instance;
    private final LatinIME ime;
    private boolean keyboardMenuOpen;

    private KeyboardMenuView(Context context, LatinIME ime) {
        super(context);
        this.ime = ime;
    }

    /**
     * The menu of the given service, made again when the service changes.
     */
    public static KeyboardMenuView getInstance(Context context, LatinIME ime) {
        if (instance == null || instance.ime != ime) {
            instance = new KeyboardMenuView(context, ime);
        }
        return instance;
    }

    public LatinIME getLatinIME() {
        return ime;
    }

    public void setKeyboardMenuOpen(boolean open) {
        keyboardMenuOpen = open;
    }
}
