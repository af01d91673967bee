package com.melbenex.mobi.score;

/**
 * Older names of the keyboard category and the brand-bar action.
 */
public class GaConstants {

    public enum AnalyticsCategory {
        GA_CAT_KEYBOARD
    }

    public enum AnalyticsAction {
        GA_ACT_KEYBOARD_SCRAF_BAR_ITEM_CLICK
    }
}
