// Stand-in for the ad SDK's load listener (com.startapp.android.publish.AdEventListener).
package com.startapp.android.publish;

/**
 * Told whether an ad request succeeded.
 */
public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
