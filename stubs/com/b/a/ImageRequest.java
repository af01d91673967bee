// Stand-in for an obfuscated image loader's request builder (returned by com.b.a.i_2.a(String)).
package com.b.a;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one image into an ImageView. android.resource and content URLs are read at once through
 * the ContentResolver; http(s) and file URLs are fetched in the background and set on the main
 * thread. On failure the view is left as it was.
 */
public class ImageRequest {

    private static final String TAG = "ImageRequest";
    private static final ExecutorService FETCH = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "image-fetch");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final String url;
    private boolean fitCenter;
    private boolean skipMemoryCache;

    ImageRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Taken to mean: scale the image to fit inside the view, centred (fit-centre).
     */
    public ImageRequest h() {
        fitCenter = true;
        return this;
    }

    /**
     * Taken to mean: skip the memory cache (true loads afresh and does not keep the image).
     */
    public ImageRequest a(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }

    /**
     * Puts the image into the view.
     */
    public void a(final ImageView view) {
        Bitmap cached = skipMemoryCache || url == null ? null : i_2.MEMORY.get(url);
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (cached != null) {
            show(view, cached);
        } else if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            final Handler main = new Handler(Looper.getMainLooper());
            FETCH.execute(() -> {
                Bitmap bitmap = load(true);
                main.post(() -> show(view, bitmap));
            });
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)
                || ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            show(view, load(false));
        } else {
            Log.w(TAG, "unsupported URL " + url);
        }
    }

    /** Reads and decodes the image, or answers null. */
    private Bitmap load(boolean remote) {
        Uri uri = Uri.parse(url);
        try (InputStream in = remote ? open() : context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap != null && !skipMemoryCache) {
                i_2.MEMORY.put(url, bitmap);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + url, e);
            return null;
        }
    }

    private InputStream open() throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection.getInputStream();
    }

    private void show(ImageView view, Bitmap bitmap) {
        if (bitmap == null || view == null) {
            return;
        }
        if (fitCenter) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        view.setImageBitmap(bitmap);
    }
}
