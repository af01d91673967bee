package com.melbenex.mobi.events;

/**
 * A language's pack started downloading, was installed, or failed.
 */
public class LanguageChangedEvent {

    public enum Action {
        START, DONE, FAILED
    }

    private final String code;

    public LanguageChangedEvent(String code, Action action) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
