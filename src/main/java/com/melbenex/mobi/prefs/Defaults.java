package com.melbenex.mobi.prefs;

import android.view.View;

/**
 * Default values of preferences that have no default in prefs.xml.
 */
public class Defaults {

    public static final boolean DEFAULT_ENABLE_STORE = true;
    public static final boolean ENABLE_STORE = true;
    public static final String DEFAULT_ACTIVE_THEME_NAME = "kibo_brand";
    public static final boolean ENABLE_SWIPE_INPUT = true;
    public static final boolean ENABLE_SWIPE_INPUT_BY_USER = true;
    public static final long MINS_TILL_NEXT_WIDGET_NEWS_UPDATE = 60;
    public static final long WIDGET_ANIMATION_INTERVAL_IN_SECONDS = 10;
    public static final int HOW_MANY_TIMES_TO_ANIMATE_WIDGET = 6;
    public static final String SETTINGS_HEIGHT_PORTRAIT = "50";
    public static final String SETTINGS_HEIGHT_LANDSCAPE = "50";
    public static final float PRESS_VIBRATION_DURATION = 40;
    public static final float LONG_PRESS_DURATION = 400;
    public static final int RENDER_MODE = View.LAYER_TYPE_NONE;
    public static final int HINT_MODE = 1;
    public static final boolean COMPACT_MODE_ENABLED = false;
    public static final long ALARM_INTERVAL_MINUTES = 24 * 60;
    public static final long RETRY_INTERVAL_MINUTES = 60;
}
