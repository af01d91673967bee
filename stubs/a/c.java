// Stand-in for an obfuscated link helper (a.c) that reads the link an intent carries.
package a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Inbound link lookup.
 */
public class c {

    /**
     * The link (data Uri) the intent carries, or null.
     */
    public static Uri a(Context context, Intent intent) {
        return intent == null ? null : intent.getData();
    }
}
