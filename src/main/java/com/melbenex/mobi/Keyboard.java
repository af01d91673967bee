package com.melbenex.mobi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A keyboard parsed from a res/xml layout in the framework's keyboard format: a Keyboard of Rows
 * of Keys, with android:keyWidth (a fraction of the keyboard width, "10%p"), android:keyHeight,
 * android:codes (one code, or a comma list of multi-tap codes; a letter's label gives it by
 * default), android:keyLabel, android:keyOutputText, android:popupCharacters (the long-press
 * keys) and android:isRepeatable. A Row or Key with android:keyboardMode is kept only when that
 * mode is the keyboard's. Each row is stretched to the keyboard's width; edge flags are set from
 * the key's place.
 */
public class Keyboard {

    /**
     * The base a combining mark is drawn over: a dotted circle.
     */
    public static final String DOTTED_CIRCLE = "\u25CC";

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;

    private static final int[] ATTRS = {
        android.R.attr.keyWidth, android.R.attr.keyHeight, android.R.attr.codes,
        android.R.attr.keyLabel, android.R.attr.keyOutputText, android.R.attr.popupCharacters,
        android.R.attr.isRepeatable, android.R.attr.keyboardMode
    };

    static {
        // obtainAttributes needs the attributes in ascending order.
        Arrays.sort(ATTRS);
    }

    int rowCount;
    /**
     * How far a touch moves before it counts as a swipe: the smallest key side.
     */
    public float moveThreshold;

    private final List<Key> keys = new ArrayList<Key>();
    private final List<List<Key>> rows = new ArrayList<List<Key>>();
    private final int mode;
    private final boolean stretchRows;
    private int width;
    private int height;
    private ShiftState shiftState = ShiftState.OFF;

    /**
     * Parses the layout, keeping the rows and keys of the mode, with key heights times keyScale.
     */
    public Keyboard(Context context, int xmlLayoutResId, int mode, float keyScale) {
        this.mode = mode;
        this.stretchRows = true;
        width = context.getResources().getDisplayMetrics().widthPixels;
        parse(context.getResources(), xmlLayoutResId, keyScale);
        layoutKeys();
        computeRows();
    }

    /**
     * A mini keyboard of the characters, in rows of as many keys of the given size as fit the
     * screen less the padding.
     */
    Keyboard(Context context, CharSequence characters, int keyWidth, int keyHeight, int horizontalPadding) {
        this.mode = 0;
        this.stretchRows = false;
        int columns = Math.max(1, Math.min(characters.length(),
                (context.getResources().getDisplayMetrics().widthPixels - horizontalPadding) / keyWidth));
        width = columns * keyWidth;
        List<Key> row = null;
        for (int i = 0; i < characters.length(); i++) {
            if (i % columns == 0) {
                row = new ArrayList<Key>();
                rows.add(row);
            }
            Key key = new Key(this);
            key.codes = new int[] { characters.charAt(i) };
            key.label = String.valueOf(characters.charAt(i));
            key.weight = 1f / columns;
            key.height = keyHeight;
            row.add(key);
            keys.add(key);
        }
        layoutKeys();
        computeRows();
    }

    private void parse(Resources res, int xmlLayoutResId, float keyScale) {
        XmlResourceParser parser = res.getXml(xmlLayoutResId);
        float keyboardKeyWidth = 0.1f;
        int keyboardKeyHeight = 0;
        float keyWidth = 0;
        int keyHeight = 0;
        List<Key> row = null;
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    TypedArray a = res.obtainAttributes(parser, ATTRS);
                    String tag = parser.getName();
                    int keyMode = a.getResourceId(index(android.R.attr.keyboardMode), 0);
                    boolean kept = keyMode == 0 || keyMode == mode;
                    if ("Keyboard".equals(tag)) {
                        keyboardKeyWidth = a.getFraction(index(android.R.attr.keyWidth), 1, 1, keyboardKeyWidth);
                        keyboardKeyHeight = (int) (a.getDimensionPixelSize(index(android.R.attr.keyHeight), 0) * keyScale);
                    } else if ("Row".equals(tag)) {
                        row = kept ? new ArrayList<Key>() : null;
                        keyWidth = a.getFraction(index(android.R.attr.keyWidth), 1, 1, keyboardKeyWidth);
                        keyHeight = a.hasValue(index(android.R.attr.keyHeight))
                                ? (int) (a.getDimensionPixelSize(index(android.R.attr.keyHeight), 0) * keyScale) : keyboardKeyHeight;
                    } else if ("Key".equals(tag) && row != null && kept) {
                        Key key = new Key(this, a, keyWidth, keyHeight);
                        row.add(key);
                        keys.add(key);
                    }
                    a.recycle();
                } else if (event == XmlPullParser.END_TAG && "Row".equals(parser.getName())) {
                    if (row != null && !row.isEmpty()) {
                        rows.add(row);
                    }
                    row = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad keyboard layout " + res.getResourceEntryName(xmlLayoutResId), e);
        } finally {
            parser.close();
        }
    }

    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    /**
     * Places the keys row by row, each row filling the keyboard's width when it stretches, and
     * sets their edge flags.
     */
    public void layoutKeys() {
        int y = 0;
        for (int r = 0; r < rows.size(); r++) {
            List<Key> row = rows.get(r);
            float total = 0;
            for (Key key : row) {
                total += key.weight;
            }
            float scale = stretchRows ? 1 / total : 1;
            float x = 0;
            int rowHeight = 0;
            for (int i = 0; i < row.size(); i++) {
                Key key = row.get(i);
                key.x = Math.round(x);
                x += key.weight * scale * width;
                key.width = Math.round(x) - key.x;
                key.y = y;
                key.flags = (i == 0 ? EDGE_LEFT : 0) | (i == row.size() - 1 ? EDGE_RIGHT : 0)
                        | (r == 0 ? EDGE_TOP : 0) | (r == rows.size() - 1 ? EDGE_BOTTOM : 0);
                rowHeight = Math.max(rowHeight, key.height);
            }
            y += rowHeight;
        }
    }

    /**
     * Counts the rows and takes the keyboard's height and swipe threshold from the keys.
     */
    public void computeRows() {
        rowCount = rows.size();
        height = 0;
        for (Key key : keys) {
            height = Math.max(height, key.y + key.height);
        }
        moveThreshold = getMinKeyDimension();
    }

    /**
     * Lays the keys out again for the view's width.
     */
    public void resize(int viewWidth) {
        if (viewWidth > 0 && viewWidth != width) {
            width = viewWidth;
            layoutKeys();
        }
    }

    public int getMinWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMode() {
        return mode;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public int getMinKeyDimension() {
        int min = Integer.MAX_VALUE;
        for (Key key : keys) {
            min = Math.min(min, Math.min(key.width, key.height));
        }
        return keys.isEmpty() ? 0 : min;
    }

    /**
     * Letter labels show in capitals while the shift is not off. True when the state changed.
     */
    public boolean setShiftState(ShiftState state) {
        if (state == shiftState) {
            return false;
        }
        shiftState = state;
        return true;
    }

    public ShiftState getShiftState() {
        return shiftState;
    }

    /**
     * A key: its codes (the first is the one it types), label, output text, long-press
     * characters and place on the keyboard. A key that types text has the code 0.
     */
    public static class Key {

        private static final int[] PRESSED = { android.R.attr.state_pressed };
        private static final int[] RELEASED = {};

        final Keyboard keyboard;
        int[] codes;
        CharSequence label;
        CharSequence hint;
        CharSequence secondaryHint;
        CharSequence text;
        CharSequence popupCharacters;
        int x;
        int y;
        int width;
        int height;
        int gap;
        int flags;
        Drawable icon;
        Drawable previewIcon;
        Drawable popupPreviewIcon;
        boolean repeatable;
        boolean showHints;
        boolean hasShadow;
        boolean isActive;
        boolean isSpecialSymbol;
        boolean popupAlignedRight;
        boolean clearsSlideKeys;
        /**
         * The key's width as a share of the keyboard's.
         */
        float weight;
        private boolean pressed;

        Key(Keyboard keyboard) {
            this.keyboard = keyboard;
        }

        Key(Keyboard keyboard, TypedArray a, float defaultWidth, int height) {
            this(keyboard);
            weight = a.getFraction(index(android.R.attr.keyWidth), 1, 1, defaultWidth);
            this.height = height;
            label = a.getString(index(android.R.attr.keyLabel));
            text = a.getString(index(android.R.attr.keyOutputText));
            popupCharacters = a.getString(index(android.R.attr.popupCharacters));
            repeatable = a.getBoolean(index(android.R.attr.isRepeatable), false);
            TypedValue value = a.peekValue(index(android.R.attr.codes));
            if (value != null && value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
                codes = new int[] { value.data };
            } else if (value != null && value.type == TypedValue.TYPE_STRING) {
                String[] parts = value.string.toString().split(",");
                codes = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    codes[i] = Integer.parseInt(parts[i].trim());
                }
            } else {
                codes = new int[] { text != null || label == null ? 0 : label.charAt(0) };
            }
        }

        public int getPrimaryCode() {
            return codes[0];
        }

        public int getCode() {
            return getPrimaryCode();
        }

        /**
         * The label as drawn: a one-character label in capitals while shifted; null without one.
         */
        public String getLabel() {
            if (label == null) {
                return null;
            }
            String s = label.toString();
            return s.length() == 1 && !keyboard.getShiftState().isOff() ? s.toUpperCase() : s;
        }

        public String getPrimaryHint(boolean showHints, boolean showFullHints) {
            return showHints && hint != null ? hint.toString() : "";
        }

        public String getSecondaryHint(boolean showHints, boolean showFullHints) {
            return showFullHints && secondaryHint != null ? secondaryHint.toString() : "";
        }

        public int[] getDrawableState() {
            return pressed ? PRESSED : RELEASED;
        }

        public boolean isShiftKey() {
            return codes[0] == -1;
        }

        /**
         * A function key (a negative code) or a text key (code 0).
         */
        public boolean isSpecial() {
            return codes[0] <= 0;
        }

        /**
         * The label is one combining mark.
         */
        public boolean isSpecialLabel() {
            return label != null && label.length() == 1 && Character.getType(label.charAt(0)) == Character.NON_SPACING_MARK;
        }

        /**
         * The long-press keyboard of the popup characters, keys the size of this one; null when
         * the key has none.
         */
        public Keyboard buildMiniKeyboard(Context context, int horizontalPadding) {
            if (popupCharacters == null || popupCharacters.length() == 0) {
                return null;
            }
            return new Keyboard(context, popupCharacters, width, height, horizontalPadding);
        }

        public void press() {
            pressed = true;
        }

        public void setReleased(boolean released) {
            pressed = false;
        }

        @Override
        public String toString() {
            return "Key " + label + " " + Arrays.toString(codes) + " at " + x + "," + y + " " + width + "x" + height;
        }
    }
}
