package com.melbenex.mobi.analytics.event;

/**
 * Actions of the suggestion strip, named as in AnalyticsAction2.
 */
public enum KeyboardAnalyticsAction implements AnalyticsEventKey {
    GA_ACT_CANDIDATE_SELECTED("linguisticBarItemClick"),
    GA_ACT_KEYBOARD_SCRAF_BAR_ITEM_CLICK("scarfBarItemClick");

    private final String value;

    KeyboardAnalyticsAction(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
