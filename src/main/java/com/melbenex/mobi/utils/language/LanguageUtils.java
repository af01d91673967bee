/*
 * Manages which input languages are installed and enabled, working through the shared
 * LanguageDatabase, DictionaryManager and TextInputAPI singletons. loadDefaultPack unpacks the
 * bundled English pack from the assets. Its completion callback validates and reloads the English
 * model, then passes each auto-correct locale whose model has no predictions to enableLanguage.
 * enableLanguage marks that language enabled, announces the change and starts a dictionary
 * download. insertDefaultLanguage seeds an empty database with English, and the flag helpers each
 * test one bit of a language's stored flags.
 */
package com.melbenex.mobi.utils.language;

import android.content.Context;
import android.content.res.AssetManager;

import com.melbenex.mobi.LatinIME;
import com.melbenex.mobi.activities.preferences.InputLanguageSelection;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.core.Logger;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.dictionary.DictionaryManager;
import com.melbenex.mobi.events.EventBus;
import com.melbenex.mobi.events.LanguageChangedEvent;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.PackExtractor;
import com.melbenex.mobi.utils.ProgressListener;
import com.melbenex.mobi.utils.SystemUtils;
import com.melrizo.textinput.Language;
import com.melrizo.textinput.TextInputAPI;

import java.io.IOException;
import java.util.Locale;

public class LanguageUtils
{
	/**
	 * Sent unchanged as the isTest field of every language list request built by
	 * GetLanguagesParameters.
	 */
	public static int isTest = 0;
	/**
	 * Read by LanguagePreference.isLanguageEnabled: while true, flag bit 0x2 alone is enough for a
	 * language to count as allowed.
	 */
	public static boolean autoLoad = false;
	/**
	 * Read by LanguagePreference.isLanguageEnabled: while true, flag bit 0x8 alone is enough for a
	 * language to count as allowed.
	 */
	public static boolean autoUpdate = false;
	
	/**
	 * Holds no state: the argument is ignored and every member of the class is static.
	 */
	public LanguageUtils(Context context)
	{
	}

    /**
     * Does nothing unless the database already has a row for the code. Otherwise it marks the
     * language enabled, posts a START LanguageChangedEvent before calling download(null, true) on
     * its dictionary, and then drops its saved layouts. InputApiHolder.getApi() must be non-null
     * by then.
     */
    public static void enableLanguage(String languageCode) {
        if (LanguageDatabase.getInstance().getLanguage(languageCode) != null) {
            LanguageDatabase.getInstance().setEnabled(languageCode, true);
            EventBus.getInstance().post(new LanguageChangedEvent(languageCode, LanguageChangedEvent.Action.START));
            DictionaryManager.getInstance().getDictionary(languageCode).download(null, true);
            removeLayouts(languageCode);
        }
    }
	
	public static void loadDefaultPack()
	{
		Context context = AppContext.getInstance();
		// Packs are unpacked from the APK assets into the folder that SystemUtils reports for
		// language packs.
		String baseFolder = SystemUtils.getLanguagePacksPath(context);
		AssetManager assetManager = context.getAssets();
		try
		{
			// Progress and error reports are ignored. If opening the asset throws an IOException,
			// both the extraction and insertDefaultLanguage are skipped.
			PackExtractor.extract(assetManager.open("langpacks/en.pkg"), baseFolder, 0, 0, 0, new ProgressListener() {
				@Override
				public void onProgress(int progress) { }

                @Override
                public void onComplete() {
                    final TextInputAPI textInputAPI = InputApiHolder.getApi();
                    if (textInputAPI != null) {
                        // English is validated first. The listener then reports the language to
                        // the running LatinIME, but only if validation passed and the model,
                        // checked again, has predictions.
                        textInputAPI.validateLanguagePack(Language.fromString("en"),
                                new TextInputAPI.ValidationResultListener() {
                                    @Override
                                    public void validationFinished(Language language, boolean ok) {
                                        // Runs whether or not validation passed. Because &&
                                        // short-circuits, the reload check after it is made only
                                        // when ok is true.
                                        textInputAPI.unloadModel(language);

                                        if (ok && textInputAPI.makeSureModelIsLoadedAndHasPredictions(language)) {
                                            LatinIME latinIME = LatinIME.getInstance();
                                            if (latinIME != null) {
                                                latinIME.onLanguageLoaded(language);
                                            }
                                        }
                                    }
                                });
                    }
                    // languages whose model cannot be loaded are enabled (downloaded) again
                    LatinIME latinIME = LatinIME.getInstance();
                    if (latinIME != null) {
                        Locale[] locales = latinIME.getLanguageManager().getLocales();
                        for (Locale locale : locales) {
                            // Codes are lowercased Locale.toString() values, so new Locale("pt",
                            // "BR") gives "pt_br".
                            String localeCode = locale.toString().toLowerCase();
                            if (LatinIME.isAutoCorrectScript(localeCode)) {
                                Language language = Language.fromString(localeCode);
                                // With no TextInputAPI, no language is enabled again.
                                if (textInputAPI != null && !textInputAPI.makeSureModelIsLoadedAndHasPredictions(language)) {
                                   enableLanguage(localeCode);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
			
			// Runs as soon as extract returns, independently of onComplete and onError.
			insertDefaultLanguage();
		}
		catch (IOException e)
		{
			// A failure to open the asset is only printed, and no language row is inserted in that
			// case.
			e.printStackTrace();
		}
	}
	
	public static void insertDefaultLanguage()
	{
		// Seeds only an empty table: once any language row exists, calling this again inserts
		// nothing.
		if (LanguageDatabase.getInstance().getFirstLanguage() == null)
		{
			long now = System.currentTimeMillis();
			// Both long arguments receive the same now value; the returned id is only logged.
			long id = LanguageDatabase.getInstance().insertLanguage("en", 21, InputLanguageSelection.englishName, InputLanguageSelection.englishName, now, now, "");
			Logger.getInstance().debug("LanguageUtils", "insertToLanguages: " + id);
		}
	}
	
	/**
	 * Each hasFlagBitN method tests one bit of the stored flags. For flags 6 (binary 110),
	 * hasFlagBit2 and hasFlagBit4 are true, while hasFlagBit8 and hasFlagBit16 are false.
	 */
	public static boolean hasFlagBit2(String languageCode)
	{
		return (LanguageDatabase.getInstance().getFlags(languageCode) & 0x00000002) != 0;
	}
	
	public static boolean hasFlagBit4(String languageCode)
	{
		return (LanguageDatabase.getInstance().getFlags(languageCode) & 0x00000004) != 0;
	}
	
	public static boolean hasFlagBit8(String languageCode)
	{
		return (LanguageDatabase.getInstance().getFlags(languageCode) & 0x00000008) != 0;
	}

	public static boolean hasFlagBit16(String languageCode)
	{
		return (LanguageDatabase.getInstance().getFlags(languageCode) & 0x00000010) != 0;
	}
	
	public static void removeSelectedLayouts()
	{
		// The preference holds a comma-separated list and defaults to "en" when unset. A value of
		// "EN,De" is lowercased and split into "en" and "de", and each loses its saved layouts; an
		// empty value still yields one empty code.
		String languages = Preferences.INSTANCE.getString("selected_languages", "en");
		languages = languages.toLowerCase();
		String[] languageCodes = languages.split(",");
		for (String languageCode : languageCodes)
		{
			Language language = Language.fromString(languageCode);
			InputApiHolder.getApi().removeSavedLayouts(language);
		}
	}

    public static void removeLayouts(String languageCode) {
        Language language = Language.fromString(languageCode);
        InputApiHolder.getApi().removeSavedLayouts(language);
    }
}
