package com.melbenex.mobi.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.melbenex.mobi.KiboWidgetProvider;
import com.melbenex.mobi.KiboWidgetProvider43;
import com.melbenex.mobi.KiboWidgetProviderBase;

/**
 * Keeps the widgets' clocks current. TIME_TICK and SCREEN_ON reach only receivers registered at
 * run time, so this service registers one and passes both to the widget providers. It stops
 * itself when no widget is placed.
 */
public class KiboWidgetUpdateService extends Service {

    private final KiboWidgetProviderBase[] providers = {new KiboWidgetProvider(), new KiboWidgetProvider43()};

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (KiboWidgetProviderBase provider : providers) {
                provider.onReceive(context, intent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int widgets = 0;
        for (KiboWidgetProviderBase provider : providers) {
            widgets += manager.getAppWidgetIds(new ComponentName(this, provider.getClass())).length;
        }
        if (widgets == 0) {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
