package com.melbenex.mobi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Process;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.data.LanguageDatabase;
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

    /**
     * Whether this keyboard is among the enabled input methods.
     */
    public static boolean isKeyboardEnabled(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static Intent createInputMethodSettingsIntent() {
        return new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
    }

    public static void showInputMethodPicker(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
    }

    /**
     * True when a selected language (pref selected_languages) has no row in the language list.
     */
    public static boolean hasMissingTextInputLanguage() {
        for (String code : Preferences.INSTANCE.getString("selected_languages", "en").split(",")) {
            if (!code.isEmpty() && LanguageDatabase.getInstance().getLanguage(code) == null) {
                return true;
            }
        }
        return false;
    }

    public static String getFaqUrl() {
        return "https://www.example.com/mobi/faq";
    }
}
