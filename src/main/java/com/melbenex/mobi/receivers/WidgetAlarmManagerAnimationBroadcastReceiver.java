package com.melbenex.mobi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melbenex.mobi.KiboWidgetProvider;
import com.melbenex.mobi.KiboWidgetProvider43;

/**
 * The widget animation alarm: sends both widget providers "animateWidget".
 */
public class WidgetAlarmManagerAnimationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Class<?> provider : new Class<?>[] {KiboWidgetProvider.class, KiboWidgetProvider43.class}) {
            context.sendBroadcast(new Intent("animateWidget").setClass(context, provider));
        }
    }
}
