package com.melbenex.mobi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Process;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Preferences;

/**
 * Static helpers over the device, the system services and the preference store.
 */
public class SystemUtils {

    /**
     * The folder the language packs are extracted into.
     */
    public static String getLanguagePacksPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/langpacks";
    }

    public static boolean isLandscape() {
        return AppContext.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Swipe typing supports the current input language.
     */
    public static boolean isCurrentLanguageSupported() {
        return com.melbenex.mobi.swipe.SwipeGestureHandler.isCurrentLanguageSupported();
    }

    // Reads of the preference store under the names the callers use.

    public static boolean getBoolean2(String key, boolean defValue) {
        return Preferences.INSTANCE.getBoolean(key, defValue);
    }

    public static boolean getConfigBoolean(String key, boolean defValue) {
        return getBoolean2(key, defValue);
    }

    public static String getString2(String key, String defValue) {
        return Preferences.INSTANCE.getString(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return Preferences.INSTANCE.getLong(key, defValue);
    }

    /**
     * What follows ':' in the name of the current process, "" in the main process.
     */
    public static String getProcessNameSuffix(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    int colon = info.processName.indexOf(':');
                    return colon < 0 ? "" : info.processName.substring(colon + 1);
                }
            }
        }
        return "";
    }

    /**
     * Branded builds have a package name of more than three parts.
     */
    public static boolean isLongPackageName() {
        return AppContext.get().getPackageName().split("\\.").length > 3;
    }

    /**
     * Internal (debuggable) builds are on the test list.
     */
    public static boolean isInTestList() {
        return (AppContext.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
