package com.melbenex.mobi.utils;

import android.content.Context;
import android.os.SystemClock;

/**
 * Horizontal speed of a slide that starts on the space key.
 */
public class VelocityTracker {

    private int downX;
    private int lastX;
    private long downTime;
    private long lastTime;

    public void trackDownX(int x) {
        downX = lastX = x;
        downTime = lastTime = SystemClock.uptimeMillis();
    }

    public void trackMoveX(int x) {
        lastX = x;
        lastTime = SystemClock.uptimeMillis();
    }

    public void reset() {
        downX = lastX = 0;
        downTime = lastTime = 0;
    }

    /**
     * Distance from the down point over the time taken, in dp per millisecond; 0 before a move.
     */
    public float getSpeed(Context context) {
        long time = lastTime - downTime;
        if (time <= 0) {
            return 0;
        }
        return Math.abs(lastX - downX) / context.getResources().getDisplayMetrics().density / time;
    }
}
