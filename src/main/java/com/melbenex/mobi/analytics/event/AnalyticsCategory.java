/*
 * Event categories for analytics, where each constant holds the short string that getName returns.
 */
package com.melbenex.mobi.analytics.event;

public enum AnalyticsCategory {
    GA_CAT_IME_SETTINGS("imeSettings"),
    GA_CAT_INSTALL_MANAGER("installManager"),
    GA_CAT_KEYBOARD("keyboard"),
    GA_CAT_WIDGET("widget");

    private final String name;

    AnalyticsCategory(String name) {
        this.name = name;
    }

    /**
     * The category, also used as the screen name.
     */
    public String getName() {
        return name;
    }
}
