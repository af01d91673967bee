package com.melbenex.mobi.swipe;

/**
 * One point of a swipe trail, in keyboard coordinates, with its time in milliseconds since the
 * gesture started (0 when unknown).
 */
public class SwipePoint {

    public final float x;
    public final float y;
    public final int time;

    public SwipePoint(int x, int y) {
        this(x, y, 0);
    }

    public SwipePoint(int x, int y, int time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
