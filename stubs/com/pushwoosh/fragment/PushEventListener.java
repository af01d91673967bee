// Stand-in for the push SDK's event listener (com.pushwoosh.fragment.PushEventListener).
package com.pushwoosh.fragment;

/**
 * Implemented by an activity that wants push events.
 */
public interface PushEventListener {

    void doOnRegistered(String token);

    void doOnRegisteredError(String error);

    void doOnUnregistered(String token);

    void doOnUnregisteredError(String error);

    void doOnMessageReceive(String message);
}
