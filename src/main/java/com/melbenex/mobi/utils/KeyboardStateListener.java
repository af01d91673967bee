package com.melbenex.mobi.utils;

/**
 * Told when the list of enabled input methods changes
 * (SystemUtils.registerInputMethodObserver).
 */
public interface KeyboardStateListener {

    void onKeyboardSetDefault();
}
