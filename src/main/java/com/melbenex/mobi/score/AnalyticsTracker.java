package com.melbenex.mobi.score;

import android.app.Activity;
import android.content.Context;

import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.analytics.event.AnalyticsEventKey;
import com.melbenex.mobi.core.Logger;

/**
 * Records analytics events and screens. The analytics service itself is not part of the app:
 * each event is written to the log under the tag "Analytics". trackEvent, track and sendEvent are
 * one operation.
 */
public class AnalyticsTracker {

    public static final String TAG = "Analytics";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * @param category an AnalyticsCategory or GaConstants.AnalyticsCategory
     * @param action   an action enum; one with a value is named by it
     * @param label    the parameters built by EventParams
     * @param score    the score built by EventParams
     */
    public void trackEvent(Enum<?> category, Enum<?> action, String label, int score) {
        String categoryName = category instanceof AnalyticsCategory
                ? ((AnalyticsCategory) category).getName() : category.name();
        String actionName = action instanceof AnalyticsEventKey
                ? ((AnalyticsEventKey) action).getValue() : action.name();
        Logger.getInstance().log(TAG, categoryName + "/" + actionName + " " + label + " " + score);
    }

    public void track(Enum<?> category, Enum<?> action, String label, int score) {
        trackEvent(category, action, label, score);
    }

    public void sendEvent(Enum<?> category, Enum<?> action, String label, int score) {
        trackEvent(category, action, label, score);
    }

    public void setScreen(String screenName) {
        Logger.getInstance().log(TAG, "screen " + screenName);
    }

    public static void trackScreen(Activity activity) {
        INSTANCE.setScreen(activity.getClass().getSimpleName());
    }

    public static void reportScreen(Activity activity) {
        trackScreen(activity);
    }

    public void initialize() {
    }

    public void dispatch() {
    }

    public void onAppResumed() {
    }
}
