// Stand-in for the SimilarWeb analytics SDK (com.similarweb.SimilarWeb).
package com.similarweb;

import android.content.Context;
import android.util.Log;

/**
 * Records that the SDK was started; nothing is collected or sent.
 */
public class SimilarWeb {

    private static volatile boolean started;

    public static void start(Context context) {
        started = true;
        Log.i("SimilarWeb", "started");
    }

    public static boolean isStarted() {
        return started;
    }
}
