package com.melbenex.mobi.utils;

/**
 * Told when the default input method changes (SystemUtils.registerDefaultInputMethodObserver).
 */
public interface KeyboardSelectionListener {

    void onKeyboardSelected();
}
