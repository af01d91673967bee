package com.melbenex.mobi;

/**
 * The mini keyboard's detector: the key nearest the touch, within the slide allowance outside
 * the keys, so a finger sliding in from the long-pressed key below is still matched.
 */
public class PopupSlideHelper extends KeyDetector {

    private final float slideAllowance;

    public PopupSlideHelper(float slideAllowance) {
        this.slideAllowance = slideAllowance;
    }

    @Override
    public int getKeyIndex(int x, int y, int[] nearbyCodes) {
        int index = -1;
        int best = (int) (slideAllowance * slideAllowance) + 1;
        for (int i = 0; i < keys.length; i++) {
            int distance = squaredDistance(x + offsetX, y + offsetY, keys[i]);
            if (distance < best) {
                best = distance;
                index = i;
            }
        }
        if (nearbyCodes != null && index != -1) {
            nearbyCodes[0] = keys[index].codes[0];
        }
        return index;
    }
}
