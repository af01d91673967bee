package com.melbenex.mobi.utils;

import android.content.Context;

import com.melbenex.mobi.classes.news.NewsAdapter;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.events.AdsLoadedEvent;
import com.melbenex.mobi.events.AppEventBus;
import com.melbenex.mobi.events.NewsLoadedEvent;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.network.common.ServerRequest;

import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the widgets' news and ads from the content server (urlNewsBase when set) on the shared
 * executor, stores them with their fetch time, and posts the event on AppEventBus.
 */
public class ContentFetcher {

    /**
     * GET news: stored as NewsAdapter.NEWS_FILE; sets prefs_last_get_news_time, posts
     * NewsLoadedEvent.
     */
    public static void fetchNews(final Context context) {
        AppContext.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String news = ServerRequest.get(ServerRequest.getBaseUrl("urlNewsBase") + "news");
                    try (OutputStream out = context.openFileOutput(NewsAdapter.NEWS_FILE, Context.MODE_PRIVATE)) {
                        out.write(news.getBytes(StandardCharsets.UTF_8));
                    }
                    Preferences.INSTANCE.edit().putLong("prefs_last_get_news_time", System.currentTimeMillis());
                    AppEventBus.getInstance().post(new NewsLoadedEvent());
                } catch (Exception e) {
                    ErrorLogger.log("ContentFetcher", e);
                }
            }
        });
    }

    /**
     * GET ads: stores the surprise-of-the-day address as widgetAdUrl; sets prefs_last_get_ads_time,
     * posts AdsLoadedEvent.
     */
    public static void fetchAds() {
        AppContext.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ads = new JSONObject(ServerRequest.get(ServerRequest.getBaseUrl("urlNewsBase") + "ads"));
                    Preferences.INSTANCE.edit().putString("widgetAdUrl", ads.getString("surprise_of_the_day"))
                            .putLong("prefs_last_get_ads_time", System.currentTimeMillis());
                    AppEventBus.getInstance().post(new AdsLoadedEvent());
                } catch (Exception e) {
                    ErrorLogger.log("ContentFetcher", e);
                }
            }
        });
    }
}
