/*
 * Maps a touch point to the key it hits and, when proximity correction is on, to the codes of
 * nearby keys. getKeyIndex scans every key once, then writes the hit's code first and the near
 * keys' codes after it, nearest first.
 */
package com.melbenex.mobi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The main keyboard's detector: the key under the touch, and with proximity correction the codes
 * of the keys within the proximity threshold, nearest first.
 */
public class ProximityKeyDetector extends KeyDetector {

    @Override
    public int getKeyIndex(int x, int y, int[] nearbyCodes) {
        final int touchX = x + offsetX;
        final int touchY = y + offsetY;
        int index = -1;
        List<Keyboard.Key> near = new ArrayList<Keyboard.Key>();
        for (int i = 0; i < keys.length; i++) {
            int distance = squaredDistance(touchX, touchY, keys[i]);
            // Only the first key at distance 0 becomes the hit; a later key at distance 0 can
            // still join the near list.
            if (distance == 0 && index == -1) {
                index = i;
            } else if (proximityCorrectionEnabled && distance < proximityThreshold * proximityThreshold) {
                near.add(keys[i]);
            }
        }
        if (nearbyCodes != null) {
            Collections.sort(near, new Comparator<Keyboard.Key>() {
                @Override
                public int compare(Keyboard.Key a, Keyboard.Key b) {
                    return squaredDistance(touchX, touchY, a) - squaredDistance(touchX, touchY, b);
                }
            });
            int n = 0;
            if (index != -1) {
                nearbyCodes[n++] = keys[index].codes[0];
            }
            for (int i = 0; i < near.size() && n < nearbyCodes.length; i++) {
                nearbyCodes[n++] = near.get(i).codes[0];
            }
        }
        return index;
    }
}
