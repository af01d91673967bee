/*
 * Wraps one StartApp native ad. The constructor initializes the SDK when both account and app ids
 * are configured, and loadAd asynchronously requests a single 72x72 ad whose listener keeps the
 * first returned ad's details and image URL. sendClick and sendImpression report on that stored ad
 * and do nothing until one has arrived.
 */
package com.melbenex.mobi;

import android.content.Context;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.utils.ErrorLogger;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;

public class NativeAdHelper {

	private StartAppNativeAd nativeAd;
	private String imageUrl;
	private Context context;
	/**
	 * Null until onReceiveAd delivers an ad, which is why sendClick and sendImpression check it
	 * first.
	 */
	private NativeAdDetails adDetails;

	public NativeAdHelper(Context context) {
		this.context = context;
		// The ad object is built on the application context from AppContext, while SDK init and
		// reporting use the context passed in.
		nativeAd = new StartAppNativeAd(AppContext.get());
		String accountId = this.context.getResources().getString(
				R.string.startapp_account_id);
		String appId = this.context.getResources().getString(R.string.startapp_app_id);
		// Initialization is skipped when either id string is empty, but the ad object above is
		// still created.
		if (appId != null && !appId.equals("") && accountId != null
				&& !accountId.equals("")) {
			StartAppSDK.init(this.context, accountId, appId, false);
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The image URL is copied from the details, so getImageUrl stays null until an ad arrives.
	 */
	public void setAdDetails(NativeAdDetails adDetails) {
		this.adDetails = adDetails;
		imageUrl = adDetails.getImageUrl();
	}

	public void loadAd() {

		NativeAdPreferences nativeAdPreferences = new NativeAdPreferences()
				.setAdsNumber(1)
				.setImageSize(
						NativeAdPreferences.NativeAdBitmapSize.SIZE72X72);

		AdEventListener adEventListener = new AdEventListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				ArrayList<NativeAdDetails> list = nativeAd
						.getNativeAds("candidate_ad");
				// Only the first ad is kept, matching setAdsNumber(1); an empty list leaves any
				// earlier details in place.
				if (list.size() > 0) {
					setAdDetails(list.get(0));
				}
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				// A failed load is only logged; details from an earlier ad stay in place.
				ErrorLogger
						.logError("Startapp native Ad : onFailedToReceiveAd: Error message"
								+ ad.getErrorMessage());

			}
		};

		nativeAd.loadAd(nativeAdPreferences, adEventListener);
	}

	public void sendClick() {
		if (adDetails != null) {
			adDetails.sendClick(context);
		}
	}

	public void sendImpression() {
		if (adDetails != null) {
			adDetails.sendImpression(context);
		}
	}

}
