package com.melbenex.mobi.analytics.event;

/**
 * An analytics action whose event name is fixed by its value.
 */
public interface AnalyticsEventKey {

    String getValue();
}
