/*
 * Each time a broadcast arrives, the receiver logs and starts configuration retrieval through
 * SystemUtils. When an advertising id is already present, it also sends a config request and
 * records an analytics event that carries that id.
 */
package com.melbenex.mobi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.KeyboardAnalyticsAction;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.utils.requests.config.ConfigRequest;

/**
 * Starts the configuration
 */
public class GetConfigurationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ErrorLogger.log("GetConfigurationReceiver starting SystemUtils.startGetConfiguration ");

        SystemUtils.startGetConfiguration(context);
        // Calling isEmpty assumes getAdvertisingId returns a non-null string. An empty id skips
        // both the request and the analytics event.
        if (!SystemUtils.getAdvertisingId().isEmpty()) {
            new ConfigRequest().execute();
            AnalyticsTracker.getInstance(context).trackEvent(AnalyticsCategory.GA_CAT_KEYBOARD, KeyboardAnalyticsAction.GA_ACT_KEYBOARD_ADVERTISER_ID, EventParams.create("adv_id", SystemUtils.getAdvertisingId()), EventParams.create(AnalyticsLabel.SCORE_KEYBOARD_ITEM_ADVERTISER_ID));
        }
    }
}
