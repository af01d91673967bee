package com.melbenex.mobi;

import android.graphics.Rect;

/**
 * A touch target of BrandKeyboardFrameLayoutTouch, in that layout's coordinates.
 */
public class TouchFrame {

    public final Rect bounds = new Rect();
}
