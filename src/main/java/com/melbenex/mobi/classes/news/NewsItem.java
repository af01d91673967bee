package com.melbenex.mobi.classes.news;

import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.melbenex.mobi.R;

import org.json.JSONObject;

/**
 * One news item of the content server: {"title", "source", "url"}.
 */
public class NewsItem {

    private final String title;
    private final String source;
    private final String url;

    public NewsItem(JSONObject json) {
        title = json.optString("title");
        source = json.optString("source");
        url = json.optString("url");
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fills a lo_news_item_widget row. A tap sends the list's template to the provider with the
     * action "clickOnNewsItem" and the item's address as data.
     */
    public RemoteViews bindRemoteViews(RemoteViews rv, Class<?> providerClass) {
        rv.setTextViewText(R.id.txtNewsItemTitle, title);
        rv.setTextViewText(R.id.txtNewsItemSource, source);
        Intent fillInIntent = new Intent("clickOnNewsItem", Uri.parse(url));
        fillInIntent.putExtra("appWidgetProvider", providerClass.getName());
        rv.setOnClickFillInIntent(R.id.layNewsItem, fillInIntent);
        return rv;
    }
}
