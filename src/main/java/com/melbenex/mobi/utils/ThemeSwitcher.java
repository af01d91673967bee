/*
 * Manages keyboard themes by reading the active theme name from preferences and looking it up in
 * LanguageDatabase's theme list. The lookup answers expiry questions: status, count against limit,
 * and remaining time turned into banner text. hasThemeChanged compares the name Config has loaded
 * with the stored name. reloadThemeIfChanged records a pending reload under
 * "perform_theme_reload_on_next_load" and reloads the keyboard only while the input window is
 * hidden, then clears that key. switchToTheme stores a name and reloads Config, keyboards and
 * candidate views. The static fields are set by the constructor, so getExpirationBannerText needs
 * an instance to have been created first.
 */
package com.melbenex.mobi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.melbenex.mobi.AppResources;
import com.melbenex.mobi.KeyboardSwitcher;
import com.melbenex.mobi.LatinIME;
import com.melbenex.mobi.LatinKeyboardView;
import com.melbenex.mobi.classes.themes.ThemeItem;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.theme.Config;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ThemeSwitcher {

    /**
     * These hold the application context rather than the passed context, and every instance shares
     * them.
     */
    private static Context appContext;
    private static Resources appResources;

    /**
     * Constructor
     *
     * @param context context whose application context is kept
     */
    public ThemeSwitcher(Context context) {
        appContext = context.getApplicationContext();
        appResources = appContext.getResources();
    }

    /**
     * Read active theme name
     */
    private static String readActiveThemeName(Context context) {
        // The stored active theme name is read, falling back to
        // Defaults.DEFAULT_ACTIVE_THEME_NAME.
        return Preferences.INSTANCE.getString("pref_keyboard_layout_active_themes_name", Defaults.DEFAULT_ACTIVE_THEME_NAME);
    }

    public static boolean isCurrentThemeExpired() {

        // An empty theme list returns false. The special name is matched ignoring case, while
        // names in the list must match exactly, and a match is expired when its status is 0.
        boolean isExpired = false;
        LanguageDatabase ld = LanguageDatabase.getInstance();
        ArrayList<ThemeItem> arrayListThemeItem = ld.getThemes();
        boolean isEmpty = arrayListThemeItem.isEmpty();
        int size = arrayListThemeItem.size();
        String activeThemeName = getActiveThemeName();
        if (!isEmpty) {
            if (activeThemeName.equalsIgnoreCase("kibo_brand_expired_theme")) {
                return true;
            } else {
                for (int i = 0; i < size; i++) {
                    ThemeItem themeItem = arrayListThemeItem.get(i);
                    String name = themeItem.getName();
                    isExpired = (themeItem.getStatus() == 0);
                    if (name.compareTo(activeThemeName) == 0) {
                        return isExpired;
                    }
                }
                // an active theme missing from the list counts as expired
                return true;
            }
        }
        // This is reached only when the list is empty, where isExpired is still false.
        return isExpired;
    }

    /**
     * Returns [[true]] if no theme is found, or if [[count == limit]] and [[limit == 1]].
     */
    public static boolean isThemeExpired(Context context) {
        // The id is null for an empty list. A lookup exception counts as not expired.
        String id = findActiveThemeId(context);
        boolean expired = true;
        ThemeItem theme = null;
        try {
            theme = LanguageDatabase.getInstance().getTheme(id);
            if (theme == null)
                return expired;
            int count = theme.getCount();
            int limit = theme.getLimit();
            // For example, count 1 and limit 1 is expired. Count 2 and limit 2 is not, and neither
            // is count 0 and limit 1.
            expired = count == limit && limit == 1;
        } catch (InvocationTargetException e) {
            ErrorLogger.log("ThemesSwitcher", e);
            expired = false;
        }
        return expired;
    }

    /**
     * This is synchronized on the class, so concurrent calls cannot interleave their checks and
     * writes. A change is recorded as pending even while the input window is visible, and a later
     * call applies it once the window is hidden.
     */
    public synchronized static void reloadThemeIfChanged(Context context) {
        boolean hasThemeChanged = hasThemeChanged(context);
        boolean isInputViewActive = KeyboardSwitcher.getInstance().isInputWindowVisible();

        if (hasThemeChanged) {
            String activeThemeName = getActiveThemeName();
            Preferences.INSTANCE.edit().putString("perform_theme_reload_on_next_load", activeThemeName);
            Preferences.INSTANCE.edit().putString("banner_configuration_status", activeThemeName);
        }

        // The pending key is read through SystemUtils with "" as the default, and any non-empty
        // value triggers the reload.
        String pendingReloadTheme = SystemUtils.getString("perform_theme_reload_on_next_load", "");

        if (!isInputViewActive && !pendingReloadTheme.isEmpty()) {
            KeyboardSwitcher.getInstance().reloadTheme();
            Preferences.INSTANCE.edit().putString("perform_theme_reload_on_next_load", "");
        }
    }

    public static String findActiveThemeId(Context context) {
        LanguageDatabase ld = LanguageDatabase.getInstance();
        ArrayList<ThemeItem> arrayListThemeItem = ld.getThemes();
        int size = arrayListThemeItem.size();
        ThemeItem themeItem = null;
        String activeThemeName = getActiveThemeName();
        String id = null;
        // id is assigned before the name test. If no name matches, the last theme's id is returned
        // rather than null.
        for (int i = 0; i < size; i++) {
            themeItem = arrayListThemeItem.get(i);
            String name = themeItem.getName();
            id = themeItem.getId();
            if (name.equals(activeThemeName)) {
                break;
            }
        }
        return id;
    }

    /**
     * Returns number of hours left until theme is expired.
     */
    public static long getRemainingHours(Context context) {
        // If the active name is not found, remainingHours stays 1 and the method returns 2.
        // toHours truncates toward zero: an expiry 10.5 hours ahead gives 10 and returns 11, while
        // one 30 minutes past gives 0 and returns 1.
        LanguageDatabase ld = LanguageDatabase.getInstance();
        ArrayList<ThemeItem> arrayListThemeItem = ld.getThemes();
        int size = arrayListThemeItem.size();
        ThemeItem themeItem = null;
        long expirationTime = 0;
        long remainingHours = 1;
        String activeThemeName = getActiveThemeName();
        for (int i = 0; i < size; i++) {
            themeItem = arrayListThemeItem.get(i);
            String name = themeItem.getName();

            expirationTime = themeItem.getExpirationTime();
            if (name.compareTo(activeThemeName) == 0) {
                // expiration time is stored in seconds
                remainingHours = TimeUnit.MILLISECONDS.toHours(expirationTime * 1000 - System.currentTimeMillis());
                break;
            }
        }
        return remainingHours + 1;
    }

    /**
     * Convert hours to days.
     */
    public static long hoursToDays(long hours) {
        // Partial days are dropped, so 47 hours gives 1 day.
        long days = TimeUnit.HOURS.toDays(hours);
        return days;
    }

    public static String getExpirationBannerText(Context context) {
        // For example, 50 hours gives 2 days and the plural day text, and 30 hours gives the
        // singular day text. 20 hours gives 0 days and the plural hour text, and exactly 1 hour
        // gives the singular hour text.
        long remainingHours = getRemainingHours(context);
        long remainingDays = hoursToDays(remainingHours);
        String expirationStr;
        if (remainingDays > 0) {
            if (remainingDays == 1) {
                // appContext is static and set only by the constructor.
                expirationStr = String.format(appContext.getString(AppResources.ResString.expiration_banner_x_day_text), remainingDays);
            } else {
                expirationStr = String.format(appContext.getString(AppResources.ResString.expiration_banner_x_days_text), remainingDays);
            }
        } else {
            if (remainingHours == 1) {
                expirationStr = String.format(appContext.getString(AppResources.ResString.expiration_banner_x_hour_text), remainingHours);
            } else {
                expirationStr = String.format(appContext.getString(AppResources.ResString.expiration_banner_x_hours_text), remainingHours);
            }
        }

        return expirationStr;
    }

    public static boolean hasThemeChanged(Context context) {
        final String currentThemeName = Config.getThemeName();
        final String newThemeName = readActiveThemeName(context);
        // The value just read is stored back under the same key, so when no name was stored, the
        // default name is what gets stored.
        Preferences.INSTANCE.edit().putString("pref_keyboard_layout_active_themes_name", newThemeName);
        // The theme Config has loaded against the stored one. Case is ignored, so names differing
        // only in case count as unchanged.
        return !currentThemeName.equalsIgnoreCase(newThemeName);
    }

    /* 1) store the active theme name
     * 2) reload themes
     * 3) reload keyboards
     * 4) reload candidates views
     * 5) set perform_theme_reload_on_next_load to ""
     */
    public static void switchToTheme(String themeName) {

        // When LatinIME has no instance, only the preference and Config are updated, and the
        // pending-reload key is left as it is.
        long startTime = System.currentTimeMillis();
        /* store preference */
        Preferences.INSTANCE.edit().putString("pref_keyboard_layout_active_themes_name", themeName);
        /* reload Themes */
        Config.reloadTheme();

        Log.d("AAA_switch", "switchToTheme ThemesProxy.reloadTheme() = " + (System.currentTimeMillis() - startTime));

        /* reload keyboards */
        long keyboardsStartTime = System.currentTimeMillis();
        if (LatinIME.getInstance() != null) {
            LatinIME.getInstance().reloadKeyboard();
            LatinKeyboardView keyboardView = LatinIME.getInstance().getKeyboardView();
            if (keyboardView != null) {
                keyboardView.invalidateAllKeys();
            }
            Log.d("AAA_switch", "switchToTheme reloadKeyboards() = " + (System.currentTimeMillis() - keyboardsStartTime));

            /* reload candidates view */
            long candidatesStartTime = System.currentTimeMillis();
            LatinIME.getInstance().refreshCandidates();
            LatinIME.getInstance().refreshBrandView();
            Log.d("AAA_switch", "switchToTheme applyThemeCandidateSwitchThemes() = " + (System.currentTimeMillis() - candidatesStartTime));

            // Clearing the key stops reloadThemeIfChanged from reloading again until the theme
            // changes once more.
            Preferences.INSTANCE.edit().putStringCommit("perform_theme_reload_on_next_load", "");

            Log.d("AAA_switch", "switchToTheme ALL = " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Switches to the default theme brand.
     */
    public static void reloadActiveTheme() {
        // This switches to the resource default brand, not to the stored active name.
        switchToTheme(getDefaultThemeBrand(AppContext.getInstance()));
    }



    /**
     * Returns the default theme brand.
     */
    public static String getDefaultThemeBrand(Context context) {
        return context.getResources().getString(AppResources.ResString.default_theme_brand);
    }

    /**
     * Returns active theme name.
     */
    public static String getActiveThemeName() {
        // The resource default is used only when Preferences.INSTANCE is null. Otherwise the
        // stored name or Defaults.DEFAULT_ACTIVE_THEME_NAME wins.
        Context context = AppContext.getInstance();
        Preferences pref = Preferences.INSTANCE;
        String reselter = context.getResources().getString(AppResources.ResString.default_theme_brand);
        if (pref != null) {
            reselter = pref.getString("pref_keyboard_layout_active_themes_name", Defaults.DEFAULT_ACTIVE_THEME_NAME);
        }
        return reselter;
    }


}
