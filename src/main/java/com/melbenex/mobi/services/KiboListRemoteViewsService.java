package com.melbenex.mobi.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.melbenex.mobi.KiboListRemoteViewsFactory;

/**
 * Serves the rows of a widget's news list (lvwWidgetNewsItems). It runs in the widgets' remote
 * process; the intent names the widget provider in the extra "appWidgetProvider".
 */
public class KiboListRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new KiboListRemoteViewsFactory(getApplicationContext(), intent.getStringExtra("appWidgetProvider"));
    }
}
