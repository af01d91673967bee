package com.melbenex.mobi.events;

/**
 * The app's event bus. Subscribers declare public onEvent(SomeEvent) methods, which run on the
 * posting thread.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();
    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
