package com.melbenex.mobi;

/**
 * Maps the first character of a label to the text drawn over Keyboard.DOTTED_CIRCLE.
 */
public class KeyLabelMapper {

    /**
     * A combining mark is drawn as itself, so it combines with the base drawn before it.
     */
    public static String map(char c) {
        return String.valueOf(c);
    }
}
