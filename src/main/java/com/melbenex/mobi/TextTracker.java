package com.melbenex.mobi;

/**
 * The ad shown in the suggestion strip: its image and what a tap on it does.
 */
public interface TextTracker {

    String getAdImageUrl();

    void openAd();
}
