// Stand-in for the push SDK's manager (com.pushwoosh.PushManager).
package com.pushwoosh;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the device's tags nowhere: no push service is reached.
 */
public class PushManager {

    /**
     * Answers at once with the tags as strings.
     */
    public static void sendTags(Context context, Map<String, Object> tags,
            SendPushTagsCallBack callback) {
        callback.taskStarted();
        if (tags == null) {
            callback.onSentTagsError(new IllegalArgumentException("no tags"));
            return;
        }
        Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            sent.put(tag.getKey(), String.valueOf(tag.getValue()));
        }
        callback.onSentTagsSuccess(sent);
    }
}
