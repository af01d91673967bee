// Stand-in for an obfuscated image loader's request builder (returned by com.b.a.i_2.a(String)).
package com.b.a;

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
public class ImageRequest {

    private final Context context;
    private final String url;
    private boolean fitCenter;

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
     * Taken to mean: skip the memory cache; the stand-in keeps none.
     */
    public ImageRequest a(boolean skipMemoryCache) {
        return this;
    }

    /**
     * Puts the image into the view.
     */
    public void a(ImageView view) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                if (fitCenter) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                view.setImageBitmap(bitmap);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("ImageRequest", "cannot load " + url, e);
        }
    }
}
