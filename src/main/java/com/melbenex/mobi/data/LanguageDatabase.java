package com.melbenex.mobi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melbenex.mobi.activities.preferences.InputLanguageSelection;
import com.melbenex.mobi.classes.themes.ThemeItem;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.dictionary.DictionaryStatus;
import com.melbenex.mobi.prefs.Defaults;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's SQLite store: the languages the content server offers (with their flag bits, whether
 * the user enabled them and the state of their pack), the cached language list of the language
 * screen, and the keyboard themes (the shipped ones are put in at creation). Language codes are
 * kept lower case.
 */
public class LanguageDatabase extends SQLiteOpenHelper {

    private static final String NAME = "languages.db";
    private static final String LANGUAGES = "languages";

    private static LanguageDatabase instance;
    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private LanguageDatabase(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    /**
     * The instance of the running application.
     */
    public static synchronized LanguageDatabase getInstance() {
        if (instance == null || instance.context != AppContext.get()) {
            if (instance != null) {
                instance.close();
            }
            instance = new LanguageDatabase(AppContext.get());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE languages (code TEXT PRIMARY KEY, flags INTEGER, name TEXT, display_name TEXT,"
                + " created INTEGER, updated INTEGER, url TEXT, enabled INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 0, downloading INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE themes (id TEXT PRIMARY KEY, name TEXT, status INTEGER, count INTEGER,"
                + " theme_limit INTEGER, expiration_time INTEGER)");
        // the themes the app ships: the default brand theme and the light one, neither time-limited
        for (Object[] theme : new Object[][] { { "1", Defaults.DEFAULT_ACTIVE_THEME_NAME, 1, 0, 0, 0 },
                { "2", "light", 1, 0, 0, 0 } }) {
            db.execSQL("INSERT INTO themes VALUES (?, ?, ?, ?, ?, ?)", theme);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs a task on the database's worker thread.
     */
    public void runInBackground(Runnable task) {
        worker.submit(task);
    }

    /**
     * The row id, or -1 when the code is already there.
     */
    public long insertLanguage(String code, int flags, String name, String displayName, long created, long updated, String url) {
        ContentValues values = new ContentValues();
        values.put("code", code.toLowerCase());
        values.put("flags", flags);
        values.put("name", name);
        values.put("display_name", displayName);
        values.put("created", created);
        values.put("updated", updated);
        values.put("url", url);
        return getWritableDatabase().insertWithOnConflict(LANGUAGES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores a language of the content server's list: a new row is made, or its flags and names
     * replace those of the row there (such as the screen's cached one).
     */
    public void storeLanguage(String code, int flags, String name, String displayName) {
        long now = System.currentTimeMillis();
        insertLanguage(code, flags, name, displayName, now, now, "");
        ContentValues values = new ContentValues();
        values.put("flags", flags);
        values.put("name", name);
        values.put("display_name", displayName);
        getWritableDatabase().update(LANGUAGES, values, "code = ?", new String[] { code.toLowerCase() });
    }

    /**
     * A row of the language screen's cached list, which has -1 for both times.
     */
    public void insert(String code, int flags, String name, String displayName, long created, long updated, String url) {
        insertLanguage(code, flags, name, displayName, created, updated, url);
    }

    /**
     * The codes of the cached list, or null when nothing is cached.
     */
    public String[] getCachedLanguages() {
        ArrayList<String> codes = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT code FROM languages WHERE created = ? ORDER BY rowid",
                new String[] { "-1" })) {
            while (cursor.moveToNext()) {
                codes.add(cursor.getString(0));
            }
        }
        return codes.isEmpty() ? null : codes.toArray(new String[0]);
    }

    /**
     * The cached list's display names and locales, or null when nothing is cached.
     */
    public ArrayList<InputLanguageSelection.LanguageEntry> getCachedLocales() {
        ArrayList<InputLanguageSelection.LanguageEntry> entries = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT code, display_name FROM languages WHERE created = ? ORDER BY rowid",
                new String[] { "-1" })) {
            while (cursor.moveToNext()) {
                String[] parts = cursor.getString(0).split("_");
                Locale locale = new Locale(parts[0], parts.length > 1 ? parts[1].toUpperCase() : "");
                entries.add(new InputLanguageSelection.LanguageEntry(cursor.getString(1), locale));
            }
        }
        return entries.isEmpty() ? null : entries;
    }

    /**
     * The language's name, or null when it has no row.
     */
    public String getLanguage(String code) {
        return readString("SELECT name FROM languages WHERE code = ?", code.toLowerCase());
    }

    /**
     * The code of the first language row, or null when there is none.
     */
    public String getFirstLanguage() {
        return readString("SELECT code FROM languages ORDER BY rowid LIMIT 1");
    }

    /**
     * The flag bits of a language, 0 when it has no row.
     */
    public int getFlags(String code) {
        String flags = readString("SELECT flags FROM languages WHERE code = ?", code.toLowerCase());
        return flags == null ? 0 : Integer.parseInt(flags);
    }

    public void setEnabled(String code, boolean enabled) {
        update(code, "enabled", enabled ? 1 : 0);
    }

    public void setEnabled(String code, int enabled) {
        update(code, "enabled", enabled);
    }

    public void setStatus(String code, int status) {
        update(code, "status", status);
    }

    public void setDownloading(String code, boolean downloading) {
        update(code, "downloading", downloading ? 1 : 0);
    }

    /**
     * The state of a language's pack, or null when the language has no row.
     */
    public DictionaryStatus getDictionaryStatus(String code) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT status, downloading FROM languages WHERE code = ?",
                new String[] { code.toLowerCase() })) {
            return cursor.moveToFirst() ? new DictionaryStatus(code, cursor.getInt(0), cursor.getInt(1) != 0) : null;
        }
    }

    public ArrayList<ThemeItem> getThemes() {
        ArrayList<ThemeItem> themes = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, status, count, theme_limit, expiration_time FROM themes ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                themes.add(new ThemeItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getInt(4), cursor.getLong(5)));
            }
        }
        return themes;
    }

    /**
     * The theme with this id, or null.
     */
    public ThemeItem getTheme(String id) throws InvocationTargetException {
        for (ThemeItem theme : getThemes()) {
            if (theme.getId().equals(id)) {
                return theme;
            }
        }
        return null;
    }

    private void update(String code, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(LANGUAGES, values, "code = ?", new String[] { code.toLowerCase() });
    }

    private String readString(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
