package com.melbenex.mobi.yahoosearch;

import android.content.Context;
import android.content.Intent;

import com.melbenex.mobi.activities.YahooActivity;

/**
 * Opens the web search.
 */
public class YahooSearchManager {

    private static final YahooSearchManager INSTANCE = new YahooSearchManager();

    public static YahooSearchManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the search screen; source tells where from, e.g. "fromWidget".
     */
    public void openSearch(Context context, String source) {
        Intent intent = new Intent(context, YahooActivity.class);
        intent.putExtra("source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
