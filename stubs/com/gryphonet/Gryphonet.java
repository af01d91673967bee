// Stand-in for the Gryphonet analytics SDK (com.gryphonet.Gryphonet).
package com.gryphonet;

import android.content.Context;
import android.util.Log;

/**
 * Records that the SDK was started; nothing is collected or sent.
 */
public class Gryphonet {

    private static volatile boolean started;

    public static void start(Context context) {
        started = true;
        Log.i("Gryphonet", "started");
    }

    public static boolean isStarted() {
        return started;
    }
}
