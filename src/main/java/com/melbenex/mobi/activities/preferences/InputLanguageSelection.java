/*
 * Settings screen that lists keyboard languages as checkbox rows and keeps the user's selection
 * between one and three languages. onCreate loads the preference XML, registers on the EventBus,
 * and then builds one LanguagePreference per entry of buildLanguageList(), checking those named in
 * the saved comma-separated selection. A shared change listener applies each toggle to the
 * TextInputAPI, the LanguageDatabase and analytics, or shows a warning and rejects it. onPause
 * writes the checked rows back as a comma-separated string. localeCodes is the source list every
 * row is built from, and the static sets and arrays classify language codes.
 */
package com.melbenex.mobi.activities.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.util.Log;

import com.melbenex.mobi.AppResources;
import com.melbenex.mobi.LanguageManager;
import com.melbenex.mobi.LatinIME;
import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.AnalyticsAction;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.events.EventBus;
import com.melbenex.mobi.events.LanguageChangedEvent;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.views.LanguagePreference;
import com.melrizo.textinput.Language;
import com.melrizo.textinput.TextInputAPI;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class InputLanguageSelection extends PreferenceActivity {
    
    private AppContext app;

    private static final String PREF_KEY_SELECTED_LANGUAGES = "selected_languages";

    private Language selectedLanguage;
    
    private AnalyticsTracker analytics;

    /**
     * Of the language-code sets and arrays declared here, only cjkLanguages and nonSpaceLanguages
     * are read within this class, by buildLanguageList() and isNonLatinLanguage().
     */
    public static final Set<String> complexLanguages = new HashSet<String>();
    public static final Set<String> specialLayoutLanguages;
    public static final Set<String> thaiOnly;
    public static final Set<String> rtlLanguages;
    public static final Set<String> legacyLanguageCodes;
    public static final Set<String> indicLanguages;
    private static final String[] cjkLanguages;
    public static final String[] nonSpaceLanguages;
    public static final Set<String> indicScriptLanguages;

    /**
     * Every code the screen can list, as a language or language_COUNTRY string. loadLanguageList()
     * may sort it in place, after which the numbered comments no longer give each code's index.
     */
    private static String[] localeCodes;

    static {
    	complexLanguages.add("ar"); // Arabic
    	complexLanguages.add("iw"); // Hebrew
    	complexLanguages.add("th"); // Thai
        complexLanguages.add("bn"); // Bengali
    	complexLanguages.add("hi"); // Hindi
    	complexLanguages.add("te"); // Telugu
    	complexLanguages.add("pa"); // Punjabi
    	complexLanguages.add("ta"); // Tamil
    	complexLanguages.add("mr"); // Marathi

    	complexLanguages.add("kn"); // Kannada
    	complexLanguages.add("gu"); // Gujarati
    	complexLanguages.add("ml"); // Malayalam
        complexLanguages.add("fa"); // Persian
    	
        specialLayoutLanguages = new HashSet<String>();
        specialLayoutLanguages.add("ar"); 
        specialLayoutLanguages.add("iw");   
        specialLayoutLanguages.add("th");  
        specialLayoutLanguages.add("hi");  
        specialLayoutLanguages.add("bn");  
        specialLayoutLanguages.add("te");  
        specialLayoutLanguages.add("vi");  
        specialLayoutLanguages.add("pa");  
        specialLayoutLanguages.add("ta");  
        specialLayoutLanguages.add("mr");  
        specialLayoutLanguages.add("kn");  
        specialLayoutLanguages.add("gu");  
        specialLayoutLanguages.add("ml");  

        thaiOnly = new HashSet<String>();
        thaiOnly.add("th");

        rtlLanguages = new HashSet<String>();
        rtlLanguages.add("ar"); // Arabic
        rtlLanguages.add("iw"); // Hebrew
        // Both the old and new Hebrew codes are listed, so either form matches.
        rtlLanguages.add("he"); // Hebrew (new)

        legacyLanguageCodes = new HashSet<String>();
        legacyLanguageCodes.add("he");
        legacyLanguageCodes.add("iw");
        legacyLanguageCodes.add("in"); // Indonesian (old)
        legacyLanguageCodes.add("id"); // Indonesian (new)

        indicLanguages = new HashSet<String>();
    	indicLanguages.add("hi"); // Hindi
    	indicLanguages.add("te"); // Telugu
    	indicLanguages.add("bn"); // Bengali
    	indicLanguages.add("pa"); // Punjabi

    	indicLanguages.add("mr"); // Marathi
    	indicLanguages.add("ta"); // Tamil

    	indicLanguages.add("kn"); // Kannada
    	indicLanguages.add("gu"); // Gujarati
    	indicLanguages.add("ml"); // Malayalam

    	indicLanguages.add("th"); // Thai
        
        // buildLanguageList() drops these codes from the list, comparing them case-insensitively.
        cjkLanguages = new String[] {
                "ja", "zh"
        };

        nonSpaceLanguages = new String[] {
                "ko", "hi", "th", "bn", "te", "pa", "mr", "kn", "gu", "ml", "ta"
        };

        indicScriptLanguages = new HashSet<String>();
        indicScriptLanguages.add("hi"); // Hindi
        indicScriptLanguages.add("te"); // Telugu
        indicScriptLanguages.add("bn"); // Bengali
        indicScriptLanguages.add("pa"); // Punjabi

        indicScriptLanguages.add("mr"); // Marathi
        indicScriptLanguages.add("ta"); // Tamil

        indicScriptLanguages.add("kn"); // Kannada
        indicScriptLanguages.add("gu"); // Gujarati
        indicScriptLanguages.add("ml"); // Malayalam

        indicScriptLanguages.add("th"); // Thai

        localeCodes = new String[] {
            "en",     //  0 - English
            "en_GB",  //  1 - English (United Kingdom)
            "fr",     //  2 - French
            "he",     //  3 - Hebrew
            "ru",     //  4 - Russian
            "it",     //  5 - Italian
            "pt_PT",  //  6 - Portuguese (Portugal)
            "pt_BR",  //  7 - Portuguese (Brazil)
            "de",     //  8 - German
            "es_ES",  //  9 - Spanish
            "ar",     // 10 - Arabic
            "ca",     // 11 - Catalan
            "vi",     // 12 - Vietnamese
            "th",     // 13 - Thai
            "tr",     // 14 - Turkish
            "da",     // 15 - Danish
            "sv",     // 16 - Swedish
            "nl",     // 17 - Dutch
            "no",     // 18 - Norwegian
            "in",     // 19 - Indonesian
            "hi",     // 20 - Hindi

            "ms",     // 21 - Malay
            "ko",     // 22 - Korean
            "sl",     // 23 - Slovenian
            "fi",     // 24 - Finnish
            "hr",     // 25 - Croatian
            "ro",     // 26 - Romanian
            "el",     // 27 - Greek
            "es_LA",  // 28 - Spanish (Latin America)
            
            "tl",     // 29 - Tagalog/Filipino

            "cs",     // 30 - Czech
            "lt",     // 31 - Lithuanian
            "lv",     // 32 - Latvian
            "bn",     // 33 - Bengali
            "hu",     // 34 - Hungarian
            "sk",     // 35 - Slovak
            "pl",     // 36 - Polish
            "te",     // 37 - Telugu
            "uk",     // 38 - Ukrainian
            "pa",     // 39 - Punjabi
            "ta",     // 40 - Tamil
            "bg",     // 41 - Bulgarian
            "ml",     // 42 - Malayalam
            "mr",     // 43 - Marathi
            "kn",     // 44 - Kannada
            "gu",     // 45 - Gujarati
            "jv",     // 46 - javanese
            "uz",     // 47 - uzbek
            "az",     // 48 - azeri
            "kk",     // 49 - kazak
            "sw",     // 50 - swahili
            "et",     // 51 - estonian
        };
    }

    /**
     * Pairs a list label with its Locale. toString() returns the label, and compareTo orders
     * entries by label using the default-locale collator; it throws ClassCastException for
     * anything that is not an entry.
     */
    public static class LanguageEntry implements Comparable<Object> {

        static Collator collator = Collator.getInstance();
        String displayName;
        Locale locale;

        public LanguageEntry(String displayName, Locale locale) {
            this.displayName = displayName;
            this.locale = locale;
        }
        @Override
        public String toString() {
            return displayName;
        }
        public int compareTo(Object aThat) {
            return collator.compare(this.displayName,
                    ((LanguageEntry)aThat).displayName);
        }
    }
    /**
     * Rows in display order, replaced by populatePreferences(); onPause pairs index i with the
     * screen's i-th preference.
     */
    private ArrayList<LanguageEntry> languages = new ArrayList<LanguageEntry>();
    /**
     * Maps each listed language code to its checked flag; the map is handed to a row when that row
     * is checked.
     */
    private HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    private List<LanguagePreference> preferences = new ArrayList<LanguagePreference>();
    /**
     * Codes currently enabled; its size drives the one-to-three limit in changeListener.
     */
    private Set<String> enabledLanguages;

    /**
     * Fixed labels keyed by language and country; among localeCodes, only es_LA matches one of
     * these pairs.
     */
    private static final String[][] DISPLAY_NAME_EXCEPTIONS = new String[][] {
        new String[] { "en", "DV" , "English (Dvorak)"},
        new String[] { "en", "EX" , "English (4x11)"},
        new String[] { "es", "LA" , "Español (Latinoamérica)"},
        new String[] { "cs", "QY" , "Čeština (QWERTY)"},
        new String[] { "hu", "QY" , "Magyar (QWERTY)"},
        new String[] { "sk", "QY" , "Slovenčina (QWERTY)"},
        new String[] { "ru", "PH" , "Русский (Phonetic)"},
    };
    
    public static final String englishName = Language.fromString("en").name;

    /**
     * Returns the fixed label when language and country match a row above, so es/LA gives Español
     * (Latinoamérica). Otherwise it returns the locale's display name in its own language, passed
     * through LanguageManager.capitalize().
     */
    private static String describeLocale(Locale locale) {
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        // some language/country pairs get fixed display names
        for (String[] triple : DISPLAY_NAME_EXCEPTIONS) {
            if (lang.equals(triple[0]) && country.equals(triple[1])) {
                return triple[2];
            }
        }
        return LanguageManager.capitalize(locale.getDisplayName(locale));
    }

    /**
     * Used only for logging: {fr, en} becomes set(en, fr), and an empty set becomes set().
     */
    private static String formatSet(Set<String> codes) {
        StringBuilder sb = new StringBuilder();
        sb.append("set(");
        String[] list = codes.toArray(new String[codes.size()]);
        Arrays.sort(list);
        for (int i = 0; i < list.length ; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(list[i]);
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(AppResources.ResXml.language_prefs);
        
        EventBus.getInstance().register(this);
        
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);

        super.onDestroy();
    }
    
    /**
     * Refreshes only the first row whose language code equals the event's code; a code with no row
     * changes nothing.
     */
    public void onEvent(LanguageChangedEvent languageChangedEvent)
    {
        String languageCode = languageChangedEvent.getCode();
        for (LanguagePreference languagePreference : preferences) {
            if (languageCode.equals(languagePreference.getLanguageCode())) {
                languagePreference.refresh();
                break;
            }
        }
    }

    private void init(){
        app = (AppContext) getApplicationContext();
        //  Initialize
        app.setLanguagePackFormat(TextInputAPI.getLanguagePackFormat());

        // Only fills the database cache; populatePreferences() rebuilds languages itself, so the
        // rows do not depend on the cache.
        loadLanguageList();

        populatePreferences();
    }
    
    /**
     * Track the Languages Opened ga action.
     * Reports whether the list was opened from the settings or from the keyboard menu,
     * based on the "fromSettings" extra of the Intent.
     */
    private void trackLanguagesOpened() {
    	// Also sets the analytics field that changeListener reads. Because this runs on every
    	// onResume, each return to the screen is tracked again.
    	analytics = AnalyticsTracker.getInstance(app.getApplicationContext());
		Bundle extras = getIntent().getExtras(); 
		boolean hasData = extras != null;
		
		// Without extras nothing is tracked; with extras, a missing fromSettings flag reads as
		// false and is reported as fromKeyboardMenu.
		if ( analytics != null && hasData ) {
			boolean fromSetting = extras.getBoolean("fromSettings");
			if (fromSetting) {
				analytics.track(AnalyticsCategory.GA_CAT_IME_SETTINGS, 
						AnalyticsAction.GA_ACT_IME_SETTINGS_LANGUAGES_LIST_OPENED,
						EventParams.of("Source", "fromSettings"),
						EventParams.of(AnalyticsLabel.SCORE_SETTINGS_LANGUAGES_LIST_OPENED));
			} else {
				analytics.track(AnalyticsCategory.GA_CAT_IME_SETTINGS,
						AnalyticsAction.GA_ACT_IME_SETTINGS_LANGUAGES_LIST_OPENED,
						EventParams.of("Source", "fromKeyboardMenu"),
						EventParams.of(AnalyticsLabel.SCORE_SETTINGS_LANGUAGES_LIST_OPENED));
			}
		}
    }
    
    private void loadLanguageList(){
        String[] cachedLangs = LanguageDatabase.getInstance().getCachedLanguages();
        ArrayList<LanguageEntry> cachedLocales = LanguageDatabase.getInstance().getCachedLocales();

        // Builds and caches the list only when either cache read returns null; otherwise this
        // method does nothing.
        if(cachedLangs== null || cachedLocales==null){
            languages = buildLanguageList();
            // Sorting puts localeCodes in the same order as the list returned above, which has one
            // entry per current code, so index i below pairs a code with its own entry. The sort
            // changes the shared array for every later reader.
            Arrays.sort(localeCodes);

            //  Populate cache
            LanguageDatabase.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    for(int i=0; i<localeCodes.length;i++){
                        LanguageEntry entry = languages.get(i);

                        LanguageDatabase.getInstance().insert(
                                localeCodes[i],
                                1,
                                Language.fromString(entry.locale.toString()).name,
                                entry.toString(),
                                -1L,
                                -1L,
                                null);

                    }
                }
            });
        }
    }
    
    /**
     * Keeps enabledLanguages and checkedStates in step for one code.
     */
    private void enableLanguage(String langCode) {
        enabledLanguages.add(langCode);
        checkedStates.put(langCode, true);
    }
    
    /**
     * Modal warning whose only button, OK, just dismisses it; the rejected toggle is undone by the
     * listener's return value, not here.
     */
    private void showWarning(int message) {
        new AlertDialog.Builder(InputLanguageSelection.this)
            .setTitle(AppResources.ResString.warning)
            .setMessage(message)
            .setIcon(AppResources.ResDrawable.information_48)
            .setPositiveButton(AppResources.ResString.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    
    
    /**
     * Shared by every row. Returning false makes the Preference keep its old checked state, so the
     * enabled set, the API and the database change only on the paths that set handled.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean handled = false;
            Boolean isChecked = (Boolean) newValue;
            
            String selectedCode = preference.getExtras().getString("languageCode");
            selectedLanguage = Language.fromString(selectedCode);
            
            // Recorded before the limits are checked; a rejected change is put back below.
            checkedStates.put(selectedLanguage.code, isChecked);

            TextInputAPI api = InputApiHolder.getApi();
            
            if (!isChecked) {
                // Unchecking needs at least two enabled languages, so one always stays on: with
                // only en enabled, unchecking it shows the last-language warning.
                if (enabledLanguages.size() > 1) {
                    String languageCode = preference.getExtras().getString("languageCode");
            
                    LanguageDatabase.getInstance().setEnabled(languageCode, 0);
            
                    enabledLanguages.remove(selectedLanguage.code);
                    api.disableLanguage(selectedLanguage);

                    if ( analytics != null ) {
	        			//TRACKER: Unchecked Language
	        			analytics.track(AnalyticsCategory.GA_CAT_IME_SETTINGS,
	        					AnalyticsAction.GA_ACT_IME_SETTINGS_LANGUAGE_CHANGE,
	        					EventParams.of("Item", selectedLanguage.name, "IsChecked", "false"),
	        					EventParams.of(AnalyticsLabel.SCORE_SETTINGS_UNCHECKED_LANGUAGE));
	        		}
                    
                    for (TextInputAPI.AvailableLanguage lang : api.getActiveLanguages()) {
                        Log.d("InputLanguageSelection", "Active: " + lang.getLanguage());
                    }

                    handled = true;
                } else {
                     showWarning(AppResources.ResString.msg_error_last_language);
                }
            } else {
                // Make sure the user hasn't selected too many languages
                if (enabledLanguages.size() < 3) {
                    if (isChecked) {
                        LanguagePreference languagePreference = (LanguagePreference) preference;
                        // The map handed over already holds this language as checked, from the
                        // write before the limit checks.
                        languagePreference.setLanguageStates(checkedStates);
                        enabledLanguages.add(selectedLanguage.code);
                        boolean autoCorrect = LatinIME.isAutoCorrectScript(selectedLanguage.code);
                        // Registers the language with the API, using the auto-correct flag for its
                        // script, before enabling it.
                        api.addLanguage(selectedLanguage, autoCorrect);
                        api.enableLanguage(selectedLanguage);

                        if ( analytics != null )  {
		        			//TRACKER: Checked Language
		        			analytics.track(AnalyticsCategory.GA_CAT_IME_SETTINGS,
		        					AnalyticsAction.GA_ACT_IME_SETTINGS_LANGUAGE_CHANGE,
		        					EventParams.of("Item", selectedLanguage.name, "IsChecked", "true"),
		        					EventParams.of(AnalyticsLabel.SCORE_SETTINGS_CHECKED_LANGUAGE));
                        }
                        for (TextInputAPI.AvailableLanguage lang : api.getActiveLanguages()) {
                            Log.d("InputLanguageSelection", "Active: " + lang.getLanguage());
                        }
                        // Starts the download only if the row reports the language enabled after
                        // receiving the states map.
                        if (languagePreference.isLanguageEnabled(selectedLanguage.code)) {
                            languagePreference.startDownload();
                        }
                    }
                    handled = true;
                } else {
                     showWarning(AppResources.ResString.msg_error_maximum_languages_selected);
                }
            }
            // a rejected change leaves the checkbox as it was
            if (!handled) {
                // Undoes the early write to checkedStates so the map agrees with the row's
                // unchanged state.
                checkedStates.put(selectedLanguage.code, !isChecked);
            }
            return handled;
        }
    };

    /**
     * Locale pt/BR gives pt_BR; a locale with no country gives just the language, such as fr.
     */
    private String localeKey(Locale locale) {
        String country = locale.getCountry();
        return locale.getLanguage() + (TextUtils.isEmpty(country) ? "" : "_" + country);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        //TRACKER: Track the Languages Opened ga action.
        trackLanguagesOpened();

    }

    @Override
    protected void onPause() {
        super.onPause();

        String newList = "";
        PreferenceGroup container = getPreferenceScreen();
        // Pairs the screen's i-th preference with languages entry i. This holds only while the
        // screen contains exactly the rows populatePreferences() added, in that order, and the
        // cast needs each to be a CheckBoxPreference.
        for (int i = 0; i < container.getPreferenceCount(); ++i) {
            CheckBoxPreference pref = (CheckBoxPreference) container.getPreference(i);
            if (pref.isChecked()) {
                // Checked en_GB and fr rows give en_GB,fr, with a trailing comma that the split in
                // populatePreferences() ignores.
                newList += localeKey(languages.get(i).locale) + ",";
            }
        }
        if (newList.length() < 1) {
            // An empty selection is stored as null
            newList = null;
        }

        Preferences.INSTANCE.edit().putString(PREF_KEY_SELECTED_LANGUAGES, newList);
    }

    /**
     * Turns localeCodes into entries ordered by code string, so en precedes en_GB and es_ES
     * precedes es_LA. The first entry is labelled from its capitalized display name and each later
     * one through describeLocale(). When a code shares its language with the previous entry, the
     * previous label is recomputed with describeLocale() as well.
     */
    public static ArrayList<LanguageEntry> buildLanguageList() {
        // Build the set of lang codes, then iterate over that.
        Set<String> localeSet = new HashSet<String>();
        Set<String> langSet = new HashSet<String>();
        for (int i = 0; i < localeCodes.length; ++i) {
            String loc = localeCodes[i];
            // Nothing is ever added to langSet, so every code passes. A six-character code is
            // rewritten from characters 0-1 and 4-5, joined by an underscore.
            if (loc.length() != 2 || !langSet.contains(loc)) {
                if (loc.length() == 6) {
                    loc = loc.substring(0, 2) + "_" + loc.substring(4,6);
                }
                localeSet.add(loc);
            }
        }
        Log.i("InputLanguageSelection", "localeSet=" + formatSet(localeSet));
        Log.i("InputLanguageSelection", "langSet=" + formatSet(langSet));

        String[] locs = localeSet.toArray(new String[localeSet.size()]);
        // A HashSet has no order, so this sort alone fixes the list order.
        Arrays.sort(locs);

        ArrayList<LanguageEntry> languages = new ArrayList<LanguageEntry>();
        // Sized to the number of codes, so it cannot overflow even if every code yields an entry;
        // prevIndex counts the filled slots.
        LanguageEntry[] prev = new LanguageEntry[locs.length];
        int prevIndex = 0;
        for (int i = 0; i < locs.length; ++i) {
            String loc = locs[i];

            if (loc.length() != 2 && loc.length() != 5 && loc.length() != 6)
                continue;               // discard unknowns
            // The first two characters are the language; for five-character codes such as es_LA,
            // characters 3-4 are the country.
            String lang = loc.substring(0, 2);
            Locale locale;
            if (loc.length() == 5) {
                String country = loc.substring(3,5);
                locale = new Locale(lang, country);
            } else if (loc.length() == 6) {
                locale = new Locale(lang, loc.substring(4,6));
            } else {
                locale = new Locale(lang);
            }
            if (containsIgnoreCase(cjkLanguages, lang))
                continue;
            if (prevIndex == 0) {
                prev[prevIndex++] = new LanguageEntry(LanguageManager.capitalize(locale.getDisplayName(locale)), locale);
            } else {
                // Sorting places codes of one language next to each other, like pt_BR then pt_PT,
                // which is why comparing with the previous entry is enough.
                if (prev[prevIndex - 1].locale.getLanguage().equals(lang)) {
                    // two languages in the same locale, so give both extended locale names
                    prev[prevIndex - 1].displayName = describeLocale(prev[prevIndex - 1].locale);
                    prev[prevIndex++] = new LanguageEntry(describeLocale(locale), locale);
                } else {
                    //exclude zz unknown language code
                    if (loc.equals("zz_ZZ")) {
                    	continue;
                    }

                    prev[prevIndex++] = new LanguageEntry(describeLocale(locale), locale);
                }
            }
        }
        for (int i = 0; i < prevIndex; ++i) {
            languages.add(prev[i]);
        }
        return languages;
    }

    private void populatePreferences() {
        //  1.- Creates a list of enabled languages/locales
        String prefString = Preferences.INSTANCE.getString(PREF_KEY_SELECTED_LANGUAGES, "");
        Log.i("InputLanguageSelection", "selected languages: " + prefString);
        // split drops trailing empty pieces, so en_GB,fr, yields two codes.
        String[] prefsLanguages = prefString.split(",");

        // 2.- Build the list of languages in alphabetical order.
        languages = buildLanguageList();
        Set<String> languageSet = new HashSet<String>();
        // Every listed language starts unchecked in checkedStates.
        for (int i = 0; i < languages.size(); ++i) {
            String lang = Language.fromString(localeKey(languages.get(i).locale)).code;
            languageSet.add(lang);
            checkedStates.put(lang, false);
        }
        
        enabledLanguages = new HashSet<String>();
        for (int i = 0; i < prefsLanguages.length; ++i) {
            String lang = Language.fromString(prefsLanguages[i]).code;
            if (languageSet.contains(lang)) {
                enableLanguage(lang);
            } else if (lang.length() > 2) {
                String baseLang = lang.substring(0, 2);
                if (languageSet.contains(baseLang)) {
                    enableLanguage(baseLang);
                }
            }
        }
        // Decided before the row loop, so the English default below applies only when the saved
        // selection matched nothing.
        boolean hasEnabled = enabledLanguages.size() > 0;

        PreferenceGroup container = getPreferenceScreen();
        for (int i = 0; i < languages.size(); ++i) {

            LanguagePreference languagePreference = new LanguagePreference(this);
            Locale locale = languages.get(i).locale;
            String displayName = languages.get(i).displayName;

            languagePreference.setTitle(displayName);
            // Stored in lowercase, so Locale en/GB becomes en_gb; changeListener reads it back as
            // the row's language code.
            languagePreference.getExtras().putString("languageCode", locale.toString().toLowerCase());
            String lang = Language.fromString(localeKey(locale)).code;
            languagePreference.setChecked(enabledLanguages.contains(lang));

            // with nothing selected, English is enabled by default
            if (!hasEnabled && displayName.equals(englishName)) {
                languagePreference.setChecked(true);

                enableLanguage(locale.toString().toLowerCase());
            }

            languagePreference.setOnPreferenceChangeListener(changeListener);

            container.addPreference(languagePreference);
            // Kept for onEvent, in the same order the rows were added to the screen.
            preferences.add(languagePreference);
        }
    }
    
    /**
     * Linear scan; a null s matches nothing because equalsIgnoreCase(null) returns false.
     */
    private static boolean containsIgnoreCase(String[] array, String s) {
        boolean ret = false;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(s)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Returns true only for codes in nonSpaceLanguages, compared case-insensitively: ko or hi give
     * true, en gives false.
     */
    public static boolean isNonLatinLanguage(String languageCode) {
        for(int i=0; i< nonSpaceLanguages.length; i++){
            if(nonSpaceLanguages[i].equalsIgnoreCase(languageCode))
                return true;
        }
        return false;
    }
}
