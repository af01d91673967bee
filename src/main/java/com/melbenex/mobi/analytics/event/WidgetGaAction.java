/*
 * Bare enum constants: unlike KeyboardAnalyticsAction, these carry no event string and do not
 * implement AnalyticsEventKey.
 */
package com.melbenex.mobi.analytics.event;

/**
 * Actions of the home-screen widgets.
 */
public enum WidgetGaAction {
    GA_CAT_WIDGET_GET_NEWS,
    GA_CAT_WIDGET_INSTANCE_ENABLED,
    GA_CAT_WIDGET_INSTANCE_DISABLED,
    GA_CAT_WIDGET_INSTANCE_DELETED,
    GA_CAT_WIDGET_AD_CLICKED
}
