package com.melbenex.mobi.swipe;

/**
 * Settings of swipe typing. Only the default mode exists so far.
 */
public class SwipeConfig {

    public enum SwipeMode { DEFAULT }
}
