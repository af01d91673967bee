package com.melbenex.mobi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Preferences;

import org.junit.rules.ExternalResource;

import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

/**
 * A test's content server stand-in, with the app's content_server_url on it; after the test what
 * the app queued is run and the server stops.
 */
public class ContentServerRule extends ExternalResource {

    public ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = ContentServer.start();
        Preferences.INSTANCE.edit().putString("content_server_url", server.getUrl());
    }

    @Override
    protected void after() {
        try {
            settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            server.stop();
        }
    }

    /** Runs what the main looper and the app's executor have queued, tasks queued by tasks too. */
    public void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppContext.get().getExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
