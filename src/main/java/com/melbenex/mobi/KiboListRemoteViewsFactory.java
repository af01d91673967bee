/*
 * Supplies the rows of a news list app widget from static state shared by every factory instance
 * and the static helpers. The constructor, the news and ads loaded events and the widget's own
 * calls all go through loadNewsItems, which, only in the remote process, rebuilds the static list
 * from a new NewsAdapter and notifies the widgets; getCount and getViewAt read that list.
 * initNewsWidget also starts ad and news fetches once the last one is more than 61 minutes old,
 * and sends a widget analytics event at most once a day.
 */
package com.melbenex.mobi;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.analytics.event.WidgetGaAction;
import com.melbenex.mobi.classes.news.NewsAdapter;
import com.melbenex.mobi.classes.news.NewsItem;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.ProcessName;
import com.melbenex.mobi.events.AdsLoadedEvent;
import com.melbenex.mobi.events.AppEventBus;
import com.melbenex.mobi.events.NewsLoadedEvent;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.ContentFetcher;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KiboListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Stays null until loadNewsItems runs in the remote process.
     */
    private static List<NewsItem> newsItems;
    private static NewsAdapter newsAdapter;
    private static Context appContext;
    /**
     * Widget provider class used both to bind each row and to build the analytics label.
     */
    private static Class<?> providerClass;
    private static long newsItemCount;
    private static AnalyticsTracker eventTracker;

    public KiboListRemoteViewsFactory(final Context appContext, final String providerClassName) {
        KiboListRemoteViewsFactory.appContext = appContext;
        try {
            // An unknown class name falls back to KiboWidgetProvider and is logged.
            KiboListRemoteViewsFactory.providerClass = Class.forName(providerClassName);
        }catch (final Exception e) {
            KiboListRemoteViewsFactory.providerClass = KiboWidgetProvider.class;
            ErrorLogger.log("KiboListRemoteViewsFactory", e);
        }

        loadNewsItems();

        // Registered so the onEvent methods reload the list; onDestroy unregisters it.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        AppEventBus.getInstance().unregister(this);
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public RemoteViews getViewAt(final int position) {
        final NewsItem newsItem = newsItems.get(position);

        RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.lo_news_item_widget);
        // Null when the item or the provider class is missing.
        return newsItem != null && KiboListRemoteViewsFactory.providerClass != null ? newsItem.bindRemoteViews(rv, KiboListRemoteViewsFactory.providerClass) : null;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(final int position) {
        // Every row has id 0 and hasStableIds is false, so rows are not matched by id.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Left empty because the list is refreshed by the event handlers instead.
     */
    @Override
    public void onDataSetChanged() {
    }

    public static void initNewsWidget(final Context context, final String providerClassName) {
        try {
            // A class that cannot be found leaves the previous provider class in place.
            KiboListRemoteViewsFactory.providerClass = Class.forName(providerClassName);
        }catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }

        // A context is kept only when none is stored yet.
        if (KiboListRemoteViewsFactory.appContext == null) {
            KiboListRemoteViewsFactory.appContext = context;
        }

        trackEvent(AnalyticsCategory.GA_CAT_WIDGET, WidgetGaAction.GA_CAT_WIDGET_GET_NEWS, EventParams.scoreOf(AnalyticsLabel.SCORE_WIDGET_GET_NEWS));

        long lastGetAdsTime = Preferences.INSTANCE.getLong("prefs_last_get_ads_time", 0);

        // INTERVAL_HOUR is 3,600,000 ms and one sixtieth of it is 60,000 ms, so fetching starts
        // after 3,660,000 ms (61 minutes); the default 0 always passes.
        if (System.currentTimeMillis() - lastGetAdsTime > AlarmManager.INTERVAL_HOUR + (AlarmManager.INTERVAL_HOUR / 60)) {
            ContentFetcher.fetchAds();
        }

        long lastGetNewsTime = Preferences.INSTANCE.getLong("prefs_last_get_news_time", 0);
        if (System.currentTimeMillis() - lastGetNewsTime > AlarmManager.INTERVAL_HOUR + (AlarmManager.INTERVAL_HOUR / 60)) {
            if (KiboListRemoteViewsFactory.appContext != null) {
                ContentFetcher.fetchNews(KiboListRemoteViewsFactory.appContext);
            }

        }
    }

    public static void trackEvent(final AnalyticsCategory category, final Enum action, final int score) {

        // The default -1 makes the elapsed time far above a day, so the first call always reports.
        long lastEventStamp = Preferences.INSTANCE.getLong("widgetGetNewsLastEventTimestamp", -1);
        Calendar now = Calendar.getInstance();
        final long timePassed = now.getTimeInMillis() - lastEventStamp;
        // toDays truncates, so the event is sent only after 24 full hours have passed.
        final long timeDelta = TimeUnit.MILLISECONDS.toDays(timePassed);
        // Report at most once a day
        if (timeDelta > 0) {
            // The timestamp is stored before sending; if the label cannot be made it is set back
            // to -1 so the next call tries again.
            Preferences.INSTANCE.edit().putLong("widgetGetNewsLastEventTimestamp", Calendar.getInstance().getTimeInMillis());

            if (eventTracker == null) {
                eventTracker = AnalyticsTracker.getInstance(appContext);
            }

            try {

                // A throwaway provider instance is created only to get its label.
                String label = ((KiboWidgetProviderBase) providerClass.newInstance()).describeWidget();
                eventTracker.trackEvent(category, action, label, score);

            }catch (InstantiationException | NullPointerException | IllegalAccessException e) {
                ErrorLogger.log("KiboListRemoteViewsFactory", e);
                Preferences.INSTANCE.edit().putLong("widgetGetNewsLastEventTimestamp", -1);
            }


        }
    }

    public static void loadNewsItems() {
        ProcessName processName = ProcessName.fromName(SystemUtils.getProcessNameSuffix(AppContext.getContext()));
        if (processName.equals(ProcessName.REMOTE)) {
            KiboListRemoteViewsFactory.newsItems = new ArrayList<>();

            int maxNumOfNewsItems = Preferences.INSTANCE.getInt("numOfWidgetNewsItems", -1);
            // Made anew each time, so it holds what the last fetch stored.
            newsAdapter = new NewsAdapter(appContext);
            // The pattern matches any string, so the filter passes every item.
            newsAdapter.filter(".*");

            //Update the news widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(KiboListRemoteViewsFactory.appContext, KiboWidgetProvider.class.getName()));

            // Notifies every KiboWidgetProvider widget that its list view data changed.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lvwWidgetNewsItems);

            // A stored count of -1 (the default) takes every adapter item; any other value takes
            // that many items, or all there are when fewer.
            newsItemCount = maxNumOfNewsItems == -1 ? newsAdapter.getCount() : Math.min(maxNumOfNewsItems, newsAdapter.getCount());
            for (int i = 0; i < newsItemCount; i++) {
                KiboListRemoteViewsFactory.newsItems.add((NewsItem) newsAdapter.getItem(i));
            }
        }

    }

    /**
     * Each news or ads load rebuilds the list from what was stored.
     */
    public void onEvent(final NewsLoadedEvent event) {
        loadNewsItems();
    }

    public void onEvent(final AdsLoadedEvent event) {
        loadNewsItems();
    }
}
