// Stand-in for the image loader's request builder (returned by RequestManager.load).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one image into an ImageView through the ContentResolver (android.resource, content and
 * file URLs, such as the ad SDK stand-in's placeholder). On failure the view is left as it was.
 */
public class DrawableRequestBuilder {

    private final Context context;
    private final String url;
    private boolean fitCenter;

    DrawableRequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Scale the image to fit inside the view, centred.
     */
    public DrawableRequestBuilder fitCenter() {
        fitCenter = true;
        return this;
    }

    /**
     * Skip the memory cache; the stand-in keeps none.
     */
    public DrawableRequestBuilder skipMemoryCache(boolean skip) {
        return this;
    }

    /**
     * Puts the image into the view.
     */
    public void into(ImageView view) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                if (fitCenter) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                view.setImageBitmap(bitmap);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("Glide", "cannot load " + url, e);
        }
    }
}
