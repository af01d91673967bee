package com.melbenex.mobi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melbenex.mobi.KiboWidgetProvider;

/**
 * The widget animation alarm: sends the widget provider "animateWidget".
 */
public class WidgetAlarmManagerAnimationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("animateWidget").setClass(context, KiboWidgetProvider.class));
    }
}
