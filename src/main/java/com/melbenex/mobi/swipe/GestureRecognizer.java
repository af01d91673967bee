package com.melbenex.mobi.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the points of one swipe gesture. A point closer than the minimum spacing to the last
 * kept point is dropped, so a finger that rests adds nothing.
 */
public class GestureRecognizer {

    public enum GestureRecognizerType { DEFAULT }

    /** Spacing used when the constructor gets 0, in pixels. */
    public static final int DEFAULT_MIN_SPACING = 8;

    private final int minSpacing;
    private final List<SwipePoint> points = new ArrayList<SwipePoint>();

    /**
     * minSpacing is the smallest distance in pixels between two kept points (0 = the default).
     * Only DEFAULT exists for mode and type, so they are accepted and not kept.
     */
    public GestureRecognizer(int minSpacing, SwipeConfig.SwipeMode mode, GestureRecognizerType type) {
        this.minSpacing = minSpacing > 0 ? minSpacing : DEFAULT_MIN_SPACING;
    }

    /**
     * Clears any earlier gesture and keeps the down point. The times and the pointer are not kept:
     * the points are only counted and spaced.
     */
    public void startGesture(int x, int y, long eventTime, long startTime, int pointerId) {
        points.clear();
        points.add(new SwipePoint(x, y));
    }

    /**
     * Keeps the point unless it is blocked or lies closer than the minimum spacing to the last
     * kept point.
     */
    public void addPoint(int x, int y, int offsetTimeMs, boolean blocked) {
        if (blocked) {
            return;
        }
        if (!points.isEmpty()) {
            SwipePoint last = points.get(points.size() - 1);
            if (Math.hypot(x - last.x, y - last.y) < minSpacing) {
                return;
            }
        }
        points.add(new SwipePoint(x, y));
    }

    public int getPointCount() {
        return points.size();
    }

    public void reset() {
        points.clear();
    }
}
