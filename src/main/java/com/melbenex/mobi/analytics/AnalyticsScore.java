package com.melbenex.mobi.analytics;

/**
 * Scores of the widget events, read through EventParams.getScore.
 */
public enum AnalyticsScore {
    SCORE_WIDGET_INSTANCE_ENABLED,
    SCORE_WIDGET_INSTANCE_DISABLED,
    SCORE_WIDGET_INSTANCE_DELETED,
    SCORE_WIDGET_AD_CLICKED
}
