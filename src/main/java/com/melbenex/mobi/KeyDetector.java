package com.melbenex.mobi;

import java.util.Arrays;

/**
 * Finds the key at a point of the keyboard view, and the codes of the keys near it.
 */
public abstract class KeyDetector {

    /**
     * The most nearby codes reported for one touch.
     */
    protected static final int MAX_NEARBY_KEYS = 12;

    protected Keyboard.Key[] keys = new Keyboard.Key[0];
    protected int offsetX;
    protected int offsetY;
    protected boolean proximityCorrectionEnabled;
    protected int proximityThreshold;

    /**
     * Takes the keyboard and the offset from view to keyboard coordinates; the keys are returned
     * in the order of getKeys().
     */
    public Keyboard.Key[] computeKeys(Keyboard keyboard, int offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = (int) offsetY;
        keys = keyboard.getKeys().toArray(new Keyboard.Key[0]);
        return keys;
    }

    public void setProximityCorrectionEnabled(boolean enabled) {
        proximityCorrectionEnabled = enabled;
    }

    /**
     * Keys within this distance of a touch count as near it.
     */
    public void setAverageKeyWidth(int width) {
        proximityThreshold = width;
    }

    /**
     * An array for getKeyIndex to fill, every entry -1 (no key).
     */
    public int[] getNearbyKeyCodes() {
        int[] codes = new int[MAX_NEARBY_KEYS];
        Arrays.fill(codes, -1);
        return codes;
    }

    /**
     * The index of the key at the point of the view, or -1; nearbyCodes, when not null, is
     * filled with the codes of the keys near it, that key's first.
     */
    public abstract int getKeyIndex(int x, int y, int[] nearbyCodes);

    /**
     * Squared distance from a point in keyboard coordinates to the key's edge, 0 inside it.
     */
    protected static int squaredDistance(int x, int y, Keyboard.Key key) {
        int dx = x < key.x ? key.x - x : x >= key.x + key.width ? x - key.x - key.width + 1 : 0;
        int dy = y < key.y ? key.y - y : y >= key.y + key.height ? y - key.y - key.height + 1 : 0;
        return dx * dx + dy * dy;
    }
}
