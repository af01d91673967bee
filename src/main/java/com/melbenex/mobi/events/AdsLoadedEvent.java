package com.melbenex.mobi.events;

/**
 * The widget ads were fetched.
 */
public class AdsLoadedEvent {
}
