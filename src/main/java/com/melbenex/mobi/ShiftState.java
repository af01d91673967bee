package com.melbenex.mobi;

/**
 * Shift of a keyboard: off, on for the next letter, or locked (caps lock).
 */
public enum ShiftState {
    OFF, ON, LOCKED;

    public boolean isOff() {
        return this == OFF;
    }
}
