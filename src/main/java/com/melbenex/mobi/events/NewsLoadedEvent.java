package com.melbenex.mobi.events;

/**
 * The widget news were fetched.
 */
public class NewsLoadedEvent {
}
