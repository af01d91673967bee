package com.melbenex.mobi.core;

import com.melbenex.mobi.utils.ContentFetcher;
import com.melbenex.mobi.utils.SystemUtils;

/**
 * Refreshes what the app keeps from the content server when the remote configuration names a new
 * endpoint (urlNewsBase, urlRegistrationBase) or API version (apiVersion).
 */
public class DataFiles {

    /**
     * The news and the widget ads come from urlNewsBase: both are fetched again.
     */
    public static void refreshNews() {
        ContentFetcher.fetchNews(AppContext.get());
        ContentFetcher.fetchAds();
    }

    /**
     * The device registers again, with urlRegistrationBase.
     */
    public static void refreshRegistration() {
        SystemUtils.startRegistration(AppContext.get());
    }

    /**
     * The news and ads are fetched again through the new API version.
     */
    public static void refreshApi() {
        refreshNews();
    }
}
