package com.melbenex.mobi.theme;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;

import java.util.HashMap;

/**
 * The values of the active theme, by key. A theme's values are app resources named
 * "<theme name>_<key>"; a key the theme leaves out comes from the default brand theme, whose
 * resources carry the bare key. Drawable keys are file names, whose extension is dropped. A
 * typeface key names a string resource holding the font's asset path. get and getValue are one
 * operation, and so are reload and reloadTheme.
 */
public class Config {

    private static String themeName;
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Loads the theme stored as active and drops the cached typefaces.
     */
    public static synchronized void reload() {
        themeName = Preferences.INSTANCE.getString("pref_keyboard_layout_active_themes_name", Defaults.DEFAULT_ACTIVE_THEME_NAME);
        typefaces.clear();
    }

    public static void reloadTheme() {
        reload();
    }

    /**
     * The name of the theme whose values are served.
     */
    public static synchronized String getThemeName() {
        if (themeName == null) {
            reload();
        }
        return themeName;
    }

    private static Resources res() {
        return AppContext.get().getResources();
    }

    private static int id(String key, String type) {
        String packageName = AppContext.get().getPackageName();
        int id = res().getIdentifier(getThemeName() + "_" + key, type, packageName);
        return id != 0 ? id : res().getIdentifier(key, type, packageName);
    }

    public static int getColor(String key) {
        return res().getColor(id(key, "color"));
    }

    /**
     * The drawable, or null when the theme has none under that file name.
     */
    public static Drawable getDrawable(String fileName) {
        int id = id(fileName.substring(0, fileName.lastIndexOf('.')), "drawable");
        return id == 0 ? null : res().getDrawable(id);
    }

    public static float getDimension(String key) {
        return res().getDimension(id(key, "dimen"));
    }

    public static synchronized Typeface getTypeface(String key) {
        Typeface typeface = typefaces.get(key);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(AppContext.get().getAssets(), res().getString(id(key, "string")));
            typefaces.put(key, typeface);
        }
        return typeface;
    }

    /**
     * An Integer, Boolean or String value, or null when the theme has no value of that name.
     */
    public static Object get(String key) {
        int id = id(key, "integer");
        if (id != 0) {
            return res().getInteger(id);
        }
        id = id(key, "bool");
        if (id != 0) {
            return res().getBoolean(id);
        }
        id = id(key, "string");
        return id == 0 ? null : res().getString(id);
    }

    public static Object getValue(String key) {
        return get(key);
    }
}
