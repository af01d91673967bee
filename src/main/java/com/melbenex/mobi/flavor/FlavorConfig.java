package com.melbenex.mobi.flavor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.melbenex.mobi.R;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.DataFiles;
import com.melbenex.mobi.gtm.RemoteConfig;
import com.melbenex.mobi.prefs.AppPreferences;
import com.melbenex.mobi.services.KiboListRemoteViewsService;

/**
 * What the build flavour ("feed") adds to the shared code.
 */
public class FlavorConfig {

    /**
     * The app's main screen: the activity the launcher starts, or null when there is none.
     */
    public static Class<?> getMainActivity() {
        Context context = AppContext.get();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            return launch == null ? null : Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class<?> getMainActivityClass() {
        return getMainActivity();
    }

    /**
     * Fetches the news (with their sources) and the widget ads now, as their alarms do.
     */
    public static void fireGetSourcesAndNewsAlarm() {
        DataFiles.refreshNews();
    }

    /**
     * Connects the widget's news list to KiboListRemoteViewsService, which serves the rows for
     * providerName.
     */
    public static void updateWidgetViews(Context context, int appWidgetId, RemoteViews views, String providerName) {
        Intent intent = new Intent(context, KiboListRemoteViewsService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("appWidgetProvider", providerName);
        // The data makes each widget's intent distinct, so each widget gets its own factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.lvwWidgetNewsItems, intent);
    }

    /**
     * Row clicks of the news list go to receiverClass, filled in with the row's intent
     * (NewsItem.bindRemoteViews).
     */
    public static void setWidgetPendingIntents(Context context, RemoteViews views, Class<?> receiverClass) {
        PendingIntent template = PendingIntent.getBroadcast(context, 237, new Intent(context, receiverClass), 0);
        views.setPendingIntentTemplate(R.id.lvwWidgetNewsItems, template);
    }

    /**
     * "clickOnNewsItem" opens the item's address; other actions need nothing here.
     */
    public static void handleWidgetIntent(Context context, Intent intent, String action, int widgetId, String widgetName) {
        if (action.equals("clickOnNewsItem")) {
            Intent openIntent = new Intent(Intent.ACTION_VIEW, intent.getData());
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openIntent);
        }
    }

    /**
     * The flavour's remote-configuration key for a shared key: the key with "_feed".
     */
    public static String get(String key) {
        return key + "_feed";
    }

    /**
     * The flavour's part of applying the remote configuration: it keeps feedNavigationConfig.
     */
    public static void sync() {
        String navigation = RemoteConfig.get("feedNavigationConfig");
        if (!navigation.isEmpty()) {
            AppPreferences.putString("feedNavigationConfig", navigation);
        }
    }
}
