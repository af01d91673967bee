package com.melbenex.mobi.flavor;

import android.content.Context;
import android.content.Intent;

import com.melbenex.mobi.core.AppContext;

/**
 * What the app's build flavour decides.
 */
public class FlavorConfig {

    /**
     * The app's main screen: the activity the launcher starts, or null when there is none.
     */
    public static Class<?> getMainActivity() {
        Context context = AppContext.get();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            return launch == null ? null : Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
