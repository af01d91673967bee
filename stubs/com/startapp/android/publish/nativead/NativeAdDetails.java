// Stand-in for the ad SDK's native ad (com.startapp.android.publish.nativead.NativeAdDetails).
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.util.Log;

/**
 * One served ad: a placeholder image; impressions and clicks are only counted.
 */
public class NativeAdDetails {

    private final String imageUrl;
    int impressions;
    int clicks;

    NativeAdDetails(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Records a click; nothing is opened.
     */
    public synchronized void sendClick(Context context) {
        clicks++;
        Log.i("NativeAdDetails", "click " + clicks);
    }

    public synchronized void sendImpression(Context context) {
        impressions++;
        Log.i("NativeAdDetails", "impression " + impressions);
    }
}
