// Stand-in for the ad SDK's native ad options (com.startapp.android.publish.nativead.NativeAdPreferences).
package com.startapp.android.publish.nativead;

/**
 * What a native ad request asks for. The stand-in serves one ad whatever is asked.
 */
public class NativeAdPreferences {

    /** Image sizes an ad may be asked for. */
    public enum NativeAdBitmapSize {
        SIZE72X72
    }

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }

    public NativeAdPreferences setImageSize(NativeAdBitmapSize imageSize) {
        return this;
    }
}
