// Stand-in for the image loader's request manager (returned by Glide.with).
package com.bumptech.glide;

import android.content.Context;

/**
 * Starts requests for one context.
 */
public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * A request for the image at the URL.
     */
    public DrawableRequestBuilder load(String url) {
        return new DrawableRequestBuilder(context, url);
    }
}
