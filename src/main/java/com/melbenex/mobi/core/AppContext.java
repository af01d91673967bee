package com.melbenex.mobi.core;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application class. get(), getInstance() and getContext() are three names for the one
 * instance, set in onCreate of every process.
 */
public class AppContext extends Application {

    private static AppContext instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext get() {
        return instance;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext getContext() {
        return instance;
    }

    /**
     * Shared background executor; tasks run one after another.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Opens an address in a browser from the application context.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
