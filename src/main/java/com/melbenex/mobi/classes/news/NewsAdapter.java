package com.melbenex.mobi.classes.news;

import android.content.Context;

import com.melbenex.mobi.utils.ErrorLogger;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The widget news that ContentFetcher stored in NEWS_FILE (a JSON array of NewsItem), as read
 * when the adapter is made. It shows nothing until filter is called.
 */
public class NewsAdapter {

    public static final String NEWS_FILE = "widget_news.json";

    private final List<NewsItem> allItems = new ArrayList<>();
    private final List<NewsItem> items = new ArrayList<>();

    public NewsAdapter(Context context) {
        try (InputStream in = context.openFileInput(NEWS_FILE)) {
            JSONArray news = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < news.length(); i++) {
                allItems.add(new NewsItem(news.getJSONObject(i)));
            }
        } catch (Exception e) {
            ErrorLogger.log("NewsAdapter", e);
        }
    }

    /**
     * Keeps the items whose title matches the regular expression.
     */
    public void filter(String regex) {
        items.clear();
        for (NewsItem item : allItems) {
            if (item.getTitle().matches(regex)) {
                items.add(item);
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }
}
