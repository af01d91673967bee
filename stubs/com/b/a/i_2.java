// Stand-in for an obfuscated image loader (com.b.a.i_2).
package com.b.a;

import android.content.Context;

/**
 * Entry point of the image loader: i_2.b(context).a(url) starts a request.
 */
public class i_2 {

    private final Context context;

    private i_2(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * A loader bound to the context.
     */
    public static i_2 b(Context context) {
        return new i_2(context);
    }

    /**
     * A request for the image at the URL.
     */
    public ImageRequest a(String url) {
        return new ImageRequest(context, url);
    }
}
