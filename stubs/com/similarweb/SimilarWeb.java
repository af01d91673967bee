// Stand-in for the SimilarWeb analytics SDK (com.similarweb.SimilarWeb).
package com.similarweb;

import android.content.Context;
import android.util.Log;

/**
 * Logs that the SDK was started; nothing is collected or sent.
 */
public class SimilarWeb {

    public static void start(Context context) {
        Log.i("SimilarWeb", "started");
    }
}
