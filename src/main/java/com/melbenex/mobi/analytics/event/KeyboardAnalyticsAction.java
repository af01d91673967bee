package com.melbenex.mobi.analytics.event;

/**
 * getValue returns the quoted string, so renaming a constant leaves the event name it yields
 * unchanged.
 */
public enum KeyboardAnalyticsAction implements AnalyticsEventKey {
    GA_ACT_CANDIDATE_SELECTED("linguisticBarItemClick"),
    GA_ACT_KEYBOARD_OPEN("keyboardOpened"),
    GA_ACT_KEYBOARD_APPS_DATA_SENT("deviceInstalledApps"),
    GA_ACT_KEYBOARD_FILE_SENT("userModelSent"),
    GA_ACT_KEYBOARD_SCRAF_BAR_ITEM_CLICK("scarfBarItemClick"),
    GA_ACT_KEYBOARD_ADVERTISER_ID("advertiserID");
    private String value;

    /**
     * Constructor
     *
     * @param value value of analytics event
     */
    KeyboardAnalyticsAction(String value) {
        this.value = value;
    }

    /**
     * Getter for value of analytics event
     *
     * @return value of analytics event
     */
    @Override
    public String getValue() {
        return value;
    }
}
