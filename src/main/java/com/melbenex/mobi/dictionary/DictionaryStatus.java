package com.melbenex.mobi.dictionary;

/**
 * The state of a language's pack: status 0 is installed, 1024 failed and may be retried, any
 * other value failed.
 */
public class DictionaryStatus {

    public static final int INSTALLED = 0;
    public static final int FAILED_RETRYABLE = 1024;
    /** The pack came but is not a pack the engine can load. */
    public static final int FAILED = 1;

    private final int status;
    private final boolean downloading;

    public DictionaryStatus(String languageCode, int status, boolean downloading) {
        this.status = status;
        this.downloading = downloading;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDownloading() {
        return downloading;
    }
}
