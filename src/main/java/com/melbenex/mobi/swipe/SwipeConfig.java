package com.melbenex.mobi.swipe;

/**
 * Settings of swipe typing: the one mode, DEFAULT.
 */
public class SwipeConfig {

    public enum SwipeMode { DEFAULT }
}
