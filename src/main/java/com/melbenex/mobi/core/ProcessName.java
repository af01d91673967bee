package com.melbenex.mobi.core;

/**
 * The app's processes, by the suffix of their name: MAIN has none, REMOTE (the widgets' list) is
 * ":remote".
 */
public enum ProcessName {
    MAIN(""),
    REMOTE("remote");

    private final String suffix;

    ProcessName(String suffix) {
        this.suffix = suffix;
    }

    /**
     * The process with this suffix; MAIN for any other.
     */
    public static ProcessName fromName(String suffix) {
        for (ProcessName name : values()) {
            if (name.suffix.equals(suffix)) {
                return name;
            }
        }
        return MAIN;
    }
}
