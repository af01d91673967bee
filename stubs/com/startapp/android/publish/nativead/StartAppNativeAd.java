// Stand-in for the ad SDK's native ad loader (com.startapp.android.publish.nativead.StartAppNativeAd).
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

/**
 * Loads one ad whose image is the app's local placeholder drawable, answering at once.
 */
public class StartAppNativeAd extends Ad {

    private final String placeholderUrl;
    private final ArrayList<NativeAdDetails> ads = new ArrayList<>();

    public StartAppNativeAd(Context context) {
        placeholderUrl = "android.resource://" + context.getPackageName() + "/drawable/ad_placeholder";
    }

    /**
     * Fails until StartAppSDK.init has run; otherwise replaces the loaded ads with one ad.
     */
    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        ads.clear();
        if (!StartAppSDK.isInitialized()) {
            setErrorMessage("StartAppSDK.init was not called before loadAd");
            listener.onFailedToReceiveAd(this);
            return;
        }
        setErrorMessage(null);
        ads.add(new NativeAdDetails(placeholderUrl));
        listener.onReceiveAd(this);
    }

    /**
     * The loaded ads; the tag names the placement and does not change the answer.
     */
    public ArrayList<NativeAdDetails> getNativeAds(String tag) {
        return new ArrayList<>(ads);
    }
}
