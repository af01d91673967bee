package com.melbenex.mobi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF raw resource through Movie and sizes itself to the movie's own width and height.
 */
public class PlayGifView extends View {

    private int resourceId;
    private Movie movie;
    private long startTime = 0;
    private int frameTime = 0;

    @SuppressLint("NewApi")
    public PlayGifView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Movie drawing needs a software layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    public void setImageResource(int id) {
        resourceId = id;
        try (InputStream is = getResources().openRawResource(resourceId)) {
            movie = Movie.decodeStream(is);
        } catch (IOException e) {
            // Only closing the stream can throw here, after the movie is decoded.
        }
        // The measured size depends on the decoded movie, so layout has to run again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            setMeasuredDimension(movie.width(), movie.height());
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(),
                    getSuggestedMinimumHeight());
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            drawFrame(canvas);
        } else { // 绘制gif动画
            updateFrameTime();
            drawFrame(canvas);
            // Redraws continuously. Each pass picks the frame from elapsed time rather than a
            // frame counter.
            invalidate();
        }
    }

    private void updateFrameTime() {
        long currentTime = SystemClock.uptimeMillis();
        // Zero means not started. Playback time counts from the first draw, not from
        // setImageResource.
        if (startTime == 0) {
            startTime = currentTime;
        }

        int duration = movie.duration();
        // Guards the modulo below against division by zero.
        if (duration == 0) {
            duration = 1000;
        }
        // Loops playback. For example, 2500 ms elapsed on a 1000 ms movie shows the frame at 500
        // ms.
        frameTime = (int) ((currentTime - startTime) % duration);

    }

    private void drawFrame(Canvas canvas) {
        if (movie == null) {
            return;
        }
        canvas.save();
        movie.setTime(frameTime);
        movie.draw(canvas, 0f, 0f);
        canvas.restore();

    }

}
