package com.melbenex.mobi.utils;

/**
 * Told how a long task (such as PackExtractor.extract) goes: progress, then exactly one of
 * onComplete or onError.
 */
public interface ProgressListener {

    /** Progress in percent, 0 to 100. */
    void onProgress(int progress);

    void onComplete();

    void onError(Exception e);
}
