// Stand-in for the Gryphonet analytics SDK (com.gryphonet.Gryphonet).
package com.gryphonet;

import android.content.Context;
import android.util.Log;

/**
 * Logs that the SDK was started; nothing is collected or sent.
 */
public class Gryphonet {

    public static void start(Context context) {
        Log.i("Gryphonet", "started");
    }
}
