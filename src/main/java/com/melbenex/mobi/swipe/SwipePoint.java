package com.melbenex.mobi.swipe;

/**
 * One point of a swipe trail, in keyboard coordinates.
 */
public class SwipePoint {

    public final float x;
    public final float y;

    public SwipePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
