package com.melbenex.mobi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melbenex.mobi.KiboListRemoteViewsFactory;
import com.melbenex.mobi.KiboWidgetProviderBase;

/**
 * The widget news alarm: refreshes the news of the provider in the extra "appWidgetProvider" and
 * arms the next alarm, as each alarm fires once.
 */
public class WidgetAlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String providerClass = intent.getStringExtra("appWidgetProvider");
        KiboListRemoteViewsFactory.initNewsWidget(context, providerClass);
        KiboWidgetProviderBase.scheduleNewsUpdate(context, providerClass);
    }
}
