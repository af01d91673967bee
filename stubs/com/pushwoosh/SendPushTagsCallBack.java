// Stand-in for the push SDK's tag callback (com.pushwoosh.SendPushTagsCallBack).
package com.pushwoosh;

import java.util.Map;

/**
 * Told how sending tags went.
 */
public interface SendPushTagsCallBack {

    void taskStarted();

    void onSentTagsSuccess(Map<String, String> tags);

    void onSentTagsError(Exception e);
}
