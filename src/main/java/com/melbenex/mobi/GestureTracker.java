package com.melbenex.mobi;

/**
 * Held by each keyboard view for gestures over the whole keyboard; it tracks none.
 */
public class GestureTracker {
}
