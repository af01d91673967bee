// Stand-in for the image loader's entry point (Glide 3); the real library needs the Android
// support library, which is served only as an AAR.
package com.bumptech.glide;

import android.content.Context;

/**
 * Glide.with(context).load(url) starts a request.
 */
public class Glide {

    /**
     * A request manager bound to the context.
     */
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
