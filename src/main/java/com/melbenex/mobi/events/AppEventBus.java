package com.melbenex.mobi.events;

/**
 * Another name for the app's one event bus.
 */
public class AppEventBus {

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
