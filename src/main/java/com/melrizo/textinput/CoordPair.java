package com.melrizo.textinput;

/**
 * A point in keyboard coordinates: a letter key's centre (with its character) for
 * TextInputAPI.SetKeyboardLayout, or one point of a swipe trail (character 0).
 */
public class CoordPair {

    private final char c;
    private final int x;
    private final int y;

    public CoordPair(char c, int x, int y) {
        this.c = c;
        this.x = x;
        this.y = y;
    }

    public CoordPair(int x, int y) {
        this((char) 0, x, y);
    }

    public char getC() {
        return c;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
