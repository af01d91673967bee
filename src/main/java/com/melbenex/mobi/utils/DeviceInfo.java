package com.melbenex.mobi.utils;

import android.os.Build;

import java.util.Locale;

/**
 * The device, for the install wizard's device-details event.
 */
public class DeviceInfo {

    /**
     * Alternating keys and values (EventParams.of): maker, model, Android level and locale.
     */
    public static String[] getDetails() {
        return new String[] {"manufacturer", Build.MANUFACTURER, "model", Build.MODEL,
                "sdk", String.valueOf(Build.VERSION.SDK_INT), "locale", Locale.getDefault().toString()};
    }
}
