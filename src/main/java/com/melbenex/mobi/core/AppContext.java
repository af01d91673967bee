package com.melbenex.mobi.core;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.gryphonet.Gryphonet;
import com.melbenex.mobi.prefs.AppPreferences;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.utils.language.LanguageUtils;
import com.melbenex.mobi.utils.network.request.GetLanguagesRequest;
import com.melrizo.textinput.Language;
import com.melrizo.textinput.TextInputAPI;
import com.similarweb.SimilarWeb;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application class. get(), getInstance() and getContext() are three names for the one
 * instance, set in onCreate of every process.
 */
public class AppContext extends Application {

    private static AppContext instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Also creates the text engine over the language-pack folder and the user model's file, and
     * at first start installs the bundled English pack.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        InputApiHolder.set(new TextInputAPI(SystemUtils.getLanguagePacksPath(this),
                new File(getFilesDir(), "user_model.txt").getPath()));
        // First start: the bundled English pack is extracted and its language row inserted.
        if (!InputApiHolder.getApi().isLanguageValidated(Language.ENGLISH)) {
            LanguageUtils.loadDefaultPack();
        }
        AppPreferences.migrateSettings();
        AppPreferences.fixSoundVolumePref();
        // the engine starts with the stored word settings (prefs.xml's defaults on a fresh install)
        InputApiHolder.getApi().BlockOffensiveWords(Preferences.INSTANCE.getBoolean("block_offensive_words", true));
        InputApiHolder.getApi().SetInformalMode(Preferences.INSTANCE.getBoolean("allow_sms_abbreviations", false));
        // the keyboard starts with the theme stored as active
        Config.reload();
        checkUpgrade();
        SystemUtils.startGetConfiguration(this);
    }

    /**
     * When the version code differs from the one stored at the last start (none on a fresh
     * install), app_upgraded is set and AppPreferences.handleUpgrade runs the once-per-upgrade steps.
     */
    private void checkUpgrade() {
        int version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        int stored = Preferences.INSTANCE.getInt("app_version_code", -1);
        if (stored != version) {
            Preferences.INSTANCE.edit().putInt("app_version_code", version);
            if (stored != -1) {
                AppPreferences.putBoolean("app_upgraded", true);
                AppPreferences.handleUpgrade();
            }
        }
    }

    public static AppContext get() {
        return instance;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext getContext() {
        return instance;
    }

    /**
     * Shared background executor; tasks run one after another.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Asks the content server for its language list in the pack format the engine reads (the
     * language screen sets it as it opens).
     */
    public void setLanguagePackFormat(String format) {
        new GetLanguagesRequest().execute(format);
    }

    /**
     * Opens an address in a browser from the application context.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void initGryphonet() {
        Gryphonet.start(this);
    }

    public void initSimilarWeb() {
        SimilarWeb.start(this);
    }
}
