/*
 * Builds and drives the keyboard's settings screen from the ResXml.prefs preference tree. onCreate
 * looks up each entry by key, keeps it in a field and attaches a click or change listener, and
 * updateVisibility prunes entries whose links are empty or whose search features are off. Most
 * listeners send an analytics event through the tracker that onResume creates. They then open a
 * web page or activity, change which dependent entries are enabled, mark a key through
 * UserChangeTracker, or pass the new value to the text input engine via InputApiHolder. Shared
 * preference changes are reported to BackupManager and set the screen orientation.
 */
package com.melbenex.mobi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.widget.Adapter;
import android.widget.Toast;

import com.melbenex.mobi.AppResources.ResString;
import com.melbenex.mobi.AppResources.ResXml;
import com.melbenex.mobi.activities.ActInstallManager;
import com.melbenex.mobi.activities.ActStore;
import com.melbenex.mobi.activities.ActTutorial;
import com.melbenex.mobi.activities.YahooActivity;
import com.melbenex.mobi.activities.preferences.InputLanguageSelection;
import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.AnalyticsAction;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.prefs.BasePreferenceActivity;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.prefs.UserChangeTracker;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.views.ChangedByUserCheckBoxPreference;
import com.melbenex.mobi.views.ChangedByUserSwitchPreference;
import com.melbenex.mobi.views.ViewMultiSelectListPreference;
import com.melbenex.mobi.yahoosearch.YahooSearchState;
import com.melrizo.textinput.Language;

import java.util.HashMap;
import java.util.Map;

public class LatinIMESettings extends BasePreferenceActivity
        implements DialogInterface.OnDismissListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Lookup tables from android.text.InputType constants to readable labels, filled once by the
     * static block below. Variations get their own map per input class because their numbers
     * overlap across classes. TYPE_TEXT_VARIATION_URI, TYPE_DATETIME_VARIATION_DATE and
     * TYPE_NUMBER_VARIATION_PASSWORD are all 0x10, so a single shared map would keep only the last
     * label put for that key.
     */
    static Map<Integer, String> classNames = new HashMap<>();
    static Map<Integer, String> dateTimeNames = new HashMap<>();
    static Map<Integer, String> textVariationNames = new HashMap<>();
    static Map<Integer, String> passwordNames = new HashMap<>();

    /**
     * Search sub-options. Their enabled state starts from the two search switches in the setup
     * methods and is recomputed by updateSearchSubOptions whenever either switch changes.
     */
    private CheckBoxPreference trendsSearchPref;
    private ViewMultiSelectListPreference multiTabsPref;

    private PreferenceScreen inputMethodsScreen;
    /**
     * Each checkbox below is found by key in onCreate and cast to ChangedByUserCheckBoxPreference.
     * Most get a listener attached right away, so a key that is absent from the XML fails in
     * onCreate with a NullPointerException, and one bound to another preference type fails with a
     * ClassCastException.
     */
    private ChangedByUserCheckBoxPreference suggestionsInLandscapePref;
    private ChangedByUserCheckBoxPreference hidePortraitKeyboardPref;
    private ChangedByUserCheckBoxPreference hideLandscapeKeyboardPref;
    private ChangedByUserCheckBoxPreference autoSpacingPref;
    private ChangedByUserCheckBoxPreference popupPreviewPref;
    private ChangedByUserCheckBoxPreference allowSmsAbbreviationsPref;
    private ChangedByUserCheckBoxPreference blockOffensiveWordsPref;
    private ChangedByUserCheckBoxPreference completionPredictionPref;
    private ChangedByUserCheckBoxPreference autoCorrectionPref;
    private ChangedByUserCheckBoxPreference useDeviceVibrationPref;
    private ChangedByUserCheckBoxPreference swipeInputPref;
    private ChangedByUserCheckBoxPreference showSuggestionsPref;
    private ChangedByUserCheckBoxPreference showEmojiSuggestionsPref;
    private ChangedByUserCheckBoxPreference autoCompletePref;
    private ChangedByUserCheckBoxPreference autoCompletionPref;
    private ChangedByUserCheckBoxPreference autoCapitalizationPref;
    private ChangedByUserCheckBoxPreference autoPunctuationPref;

    /**
     * Sliders for vibration length, key sound volume and long press length. Here their click
     * listeners only report which slider was touched, not its value. The vibration slider is also
     * disabled while the device vibration checkbox is ticked.
     */
    private SeekBarPreferenceString vibrationDurationPref;
    private SeekBarPreference soundVolumePref;
    private SeekBarPreferenceString longPressDurationPref;
    private PreferenceScreen clearUserModelScreen;

    private PreferenceScreen visitWebsiteScreen;
    private PreferenceScreen instagramScreen;
    private PreferenceScreen facebookScreen;
    private PreferenceScreen googlePlusScreen;
    private PreferenceScreen twitterScreen;
    private PreferenceScreen brandedAboutScreen;
    private PreferenceScreen watchVideosScreen;
    private PreferenceScreen aboutScreen;
    private PreferenceScreen searchBarSettingsScreen;
    private PreferenceScreen supportScreen;
    private PreferenceScreen howToVideoScreen;
    /**
     * One ACTION_VIEW intent shared by every method that opens a web page. Each caller replaces
     * its data URI just before startActivity, so no URI carries over from an earlier click.
     */
    private Intent viewIntent;

    /**
     * Fallback for suggestions_in_landscape in onSharedPreferenceChanged. As an unset boolean
     * field it is false.
     */
    private boolean suggestionsInLandscapeDefault;

    /**
     * Cleared by showConfirmDialog. While it is still false when a dialog is dismissed, onDismiss
     * sets voiceModePref back to pendingValue.
     */
    private boolean dialogConfirmed;
    private String pendingValue;

    /**
     * Null until the first onResume calls initAnalytics. Most handlers check for null. The
     * handlers that call it directly (block offensive, allow SMS, how-to videos, the
     * About counter) are reached only by user clicks, which come after resume.
     */
    private AnalyticsTracker analytics;

    /**
     * Default shared preferences, assigned near the end of onCreate and read only by the About tap
     * counter under the key about_key_count.
     */
    private SharedPreferences appPrefs;

    /**
     * Link targets read from string resources at the start of onCreate. An empty string hides the
     * matching About entry in updateVisibility. For the social and video links, the matching open
     * method also skips the launch when the string is empty.
     */
    private String websiteUrl;
    private String facebookUrl;
    private String instagramUrl;
    private String googlePlusUrl;
    private String twitterUrl;
    private String videosUrl;

    // Search bar handling
    private ChangedByUserSwitchPreference searchBarSwitch;
    private ChangedByUserSwitchPreference searchBarFeedSwitch;
    private CheckBoxPreference searchBarHistoryPref;
    private CheckBoxPreference safeSearchPref;

    /**
     * Current on/off state of the search bar switch and the feed switch, as read by
     * updateSearchSubOptions. The change listeners write the new state here before the switch
     * itself stores it.
     */
    public boolean searchBarEnabled,searchBarFeedEnabled;
    private ChangedByUserCheckBoxPreference quickFixesPref;
    private ListPreference voiceModePref;

    // keyboard mode
    private ChangedByUserCheckBoxPreference portraitModePref, landscapeModePref;

    private Preference inputConnectionInfoPref;

    private int mode = 1;

    private PreferenceScreen englishImeSettingsScreen;

    private PreferenceCategory mainCategory;

    private PreferenceScreen languagesScreen;
    private PreferenceScreen viewModeScreen;
    private PreferenceScreen themesScreen;
    private PreferenceScreen keyBehaviorScreen;
    private PreferenceScreen wordSuggestionScreen;
    private PreferenceScreen searchBarMainScreen;
    static {
        classNames.put(InputType.TYPE_CLASS_DATETIME , "DATETIME");
        classNames.put(InputType.TYPE_CLASS_NUMBER   , "NUMBER");
        classNames.put(InputType.TYPE_CLASS_PHONE    , "PHONE");
        classNames.put(InputType.TYPE_CLASS_TEXT     , "TEXT");
        // TYPE_NULL is 0, so an input type with no class bits set maps to NULL.
        classNames.put(InputType.TYPE_NULL           , "NULL");

        dateTimeNames.put(InputType.TYPE_DATETIME_VARIATION_DATE, "DATE");
        dateTimeNames.put(InputType.TYPE_DATETIME_VARIATION_TIME, "TIME");

        // Only the password variation of the number class is listed. A number field whose
        // variation bits are zero has no entry.
        passwordNames.put(InputType.TYPE_NUMBER_VARIATION_PASSWORD, "PASSWORD");

        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,      "EMAIL_ADDRESS");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT,      "EMAIL_SUBJECT");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_FILTER,             "FILTER");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE,       "LONG_MESSAGE");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_PASSWORD,           "PASSWORD");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_PERSON_NAME,        "PERSON_NAME");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_PHONETIC,           "PHONETIC");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,     "POSTAL_ADDRESS");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE,      "SHORT_MESSAGE");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_URI,                "URI");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,   "VISIBLE_PASSWORD");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,      "WEB_EDIT_TEXT");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,  "WEB_EMAIL_ADDRESS");
        textVariationNames.put(InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,       "WEB_PASSWORD");

    }

    /**
     * Shared dispatcher for the support, share, link and About entries, chosen by preference key.
     * The keys tested here must match those wired to this listener in onCreate. A key with no
     * branch does nothing and still returns true. For PreferenceScreen entries, the framework
     * opens the sub-screen in onClick before this listener runs, so returning true does not stop a
     * sub-screen from showing.
     */
    private OnPreferenceClickListener prefClickListener = new OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equals("support_help")) {
                openSupport();
            } else if (preference.getKey().equals("how_to_tutorials")) {
                openTutorial();
            } else if (preference.getKey().equals("how_to_video")) {
                openHowToVideos();
            } else if (preference.getKey().equals("faqs_redirect")) {
                openFaq();
            } else if (preference.getKey().equals("send_feedback")) {
                openFeedback();
            } else if (preference.getKey().equals("rate_us")) {
                rateUs();
            } else if (preference.getKey().equals("share_the_app")) {
                shareApp();
            } else if (preference.getKey().equals("visit_our_website")) {
                openWebsite();
            } else if (preference.getKey().equals("find_us_facebook")) {
                openFacebook();
            } else if (preference.getKey().equals("watch_latest_videos_layout")) {
                openVideos();
            } else if (preference.getKey().equals("follow_us_instagram")) {
                openInstagram();
            } else if (preference.getKey().equals("find_us_twitter")) {
                openTwitter();
            } else if (preference.getKey().equals("follow_us_google_plus")) {
                openGooglePlus();
            } else if (preference.getKey().equals("preference_screen_about")) {
                // analytics is used here without a null check. The only entry with this key is
                // aboutScreen, whose listener aboutClickListener calls this dispatcher only when
                // analytics is set.
                analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                        AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                        EventParams.of("Action", "IMESettingsAboutOpened"),
                        EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ABOUT_OPENED));
                // Refreshes the version caption each time About is tapped. It is the same text
                // that onCreate sets.
                updateLogoVersion();
                // Counts About taps across visits in appPrefs. For example, a stored count of 6
                // gives 6 + 1 == 7, so openFullSettings runs and 0 is stored. A stored count of 2
                // becomes 3.
                int key_count = appPrefs.getInt("about_key_count", 0);
                Log.d("LatinIMESettings",getResources().getString(ResString.full_settings_key_count)+" " +(key_count+1));

                // the seventh click opens the full settings and resets the counter
                if(key_count + 1 == 7){

                    openFullSettings();
                    key_count = 0;
                }
                else{
                    key_count++;
                }
                // The write still runs after openFullSettings, because finish() only schedules the
                // end of the activity and does not return from this handler.
                Editor prefEdit = appPrefs.edit();
                prefEdit.putInt("about_key_count", key_count);
                // commit writes synchronously, so the updated count is on disk before the next tap
                // is handled.
                prefEdit.commit();
            }
            return true;
        }
    };

    /**
     * A checkbox flips its own state before its click listener is called, so
     * onBlockOffensiveChanged reads the new checked value. The same holds for every checkbox click
     * listener below.
     */
    private OnPreferenceClickListener blockOffensiveClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            onBlockOffensiveChanged();
            return true;
        }
    };

    /**
     * Sends the About item event and then runs the dispatcher's About branch. Both are skipped
     * while analytics is null, so the tap counter cannot advance before the first onResume.
     */
    private OnPreferenceClickListener aboutClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            if(analytics!=null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                        AnalyticsAction.GA_ACT_IME_SETTINGS_ITEM_CLICK,
                        EventParams.of("Item", "About"),
                        EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ABOUT));
                prefClickListener.onPreferenceClick(preference);
            }
            return true;
        }
    };

    /**
     * Opens InputLanguageSelection with the extra fromSettings set to true. The intent is built on
     * the application context from AppContext.get(), but it is started from this activity.
     */
    private OnPreferenceClickListener languagesClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(analytics!=null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                        AnalyticsAction.GA_ACT_IME_SETTINGS_ITEM_CLICK,
                        EventParams.of("Item",
                                "languages"),
                        EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_LANGUAGES));
            }
			// The extra goes in through a Bundle and putExtras, which gives the same result as
			// putExtra with the key directly.
			Intent i = new Intent(AppContext.get(),InputLanguageSelection.class);
			Bundle b = new Bundle();
			b.putBoolean("fromSettings", true);
			i.putExtras(b);
            startActivity(i);
            return true;
        }
    };

    private OnPreferenceClickListener allowSmsClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            onAllowSmsChanged();
            return true;
        }
    };

    /**
     * Opens the terms-of-use page through the shared view intent. See openTerms.
     */
    private OnPreferenceClickListener termsClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            openTerms();
            return true;
        }
    };

    /**
     * No confirmation is asked: one tap erases the engine's user model and shows a toast.
     */
    private OnPreferenceClickListener clearUserModelClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            clearUserModel();
            return true;
        }
    };

    /**
     * Only reports the new checked state of the swipe input box. No other work is done here.
     */
    private OnPreferenceClickListener swipeInputClickListener = new OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(analytics!=null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                        AnalyticsAction.GA_ACT_IME_SETTINGS_INPUT_METHOD_CHANGE,
                        EventParams.of("Item",
                                "inputMethod",
                                "IsChecked",
                                String.valueOf(swipeInputPref.isChecked())),
                        EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_INPUT_METHOD_CHANGE));
            }
            return true;
        }
    };

    /**
     * Keeps the auto_complete preference in step with the next-word prediction box. See
     * onNextWordChanged.
     */
    private OnPreferenceClickListener nextWordClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            onNextWordChanged();
            return true;
        }
    };

    /**
     * Besides tracking, this also enables or disables the partial-word completion box.
     */
    private OnPreferenceClickListener autoCorrectionClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            onAutoCorrectionChanged();
            return true;
        }
    };

    /**
     * Updates the enabled state of the vibration duration slider after each tap on the device
     * vibration checkbox.
     */
    private OnPreferenceClickListener useDeviceVibrationClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            updateVibrationEnabled();
            return true;
        }
    };

    private OnPreferenceClickListener autoCompletionClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            onAutoCompletionChanged();
            return true;
        }
    };


    private OnPreferenceClickListener autoCapClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            onAutoCapChanged();
            return true;
        }
    };

    private OnPreferenceClickListener autoSpacingClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            onAutoSpacingChanged();
            return true;
        }
    };

    /**
     * Only tracking: the popup preview value is saved by the checkbox itself.
     */
    private OnPreferenceClickListener popupPreviewClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(analytics!=null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                        AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                        EventParams.of("Item",
                                "PopupOnKeyPress",
                                "IsChecked",
                                String.valueOf(popupPreviewPref.isChecked())),
                        EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_BEHAVIOR_POPUP_PREVIEW));
            }
            return true;
        }
    };

    private OnPreferenceClickListener autoPunctuationClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            onAutoPunctuationChanged();
            return true;
        }
    };

    /**
     * Tapping a slider entry records only the item name, not the chosen duration or volume. The
     * same holds for the two slider listeners below.
     */
    private OnPreferenceClickListener vibrationDurationClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(analytics!=null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                        AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                        EventParams.of("Item",
                                "vibrationDuration"
                        ),
                        EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_KEY_BEHAVIOR_VIBRATION));
            }
            return true;
        }
    };

    private OnPreferenceClickListener soundOnKeyPressClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(analytics!=null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                        AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                        EventParams.of("Item",
                                "soundOnKeyPress"
                        ),
                        EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_BEHAVIOR_SOUND_KEY));
            }
            return true;
        }
    };

    private OnPreferenceClickListener longPressDurationClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(analytics!=null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                        AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                        EventParams.of("Item",
                                "longPressDuration"
                        ),
                        EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_LONG_PRESS_DURATION));
            }
            return true;
        }
    };

    /**
     * The duration slider is enabled only while the device vibration checkbox is unticked. For
     * example, ticked gives setEnabled(false).
     */
    private void updateVibrationEnabled() {
        vibrationDurationPref.setEnabled(!useDeviceVibrationPref.isChecked());
    }


    /**
     * Read from the create_activity_install extra. When true, onCreate does not redirect to the
     * install manager. When the redirect does happen, this value is passed on as
     * create_activity_settings.
     */
    boolean createActivityInstall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate builds the window; set later, it would
        // not take effect on this activity.
        setTheme(android.R.style.Theme_Holo_NoActionBar);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(ResXml.prefs);
        // This registration is paired with the unregister call in onDestroy. Every change to these
        // preferences then reaches onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        websiteUrl = getString(ResString.web_addr_visit_website);
        facebookUrl = getString(ResString.web_addr_find_us_in_facebook);
        instagramUrl = getString(ResString.web_addr_follow_instagram);
        googlePlusUrl = getString(ResString.web_addr_find_us_in_google_plus);
        twitterUrl = getString(ResString.web_addr_find_us_in_twitter);
        videosUrl = getString(ResString.web_addr_watch_our_videos);

        // Missing extras leave createActivityInstall false. A bundle that lacks the key does the
        // same, through the false default.
        Bundle extras = getIntent().getExtras();

        if(extras != null)
        {
            createActivityInstall = extras.getBoolean(
                    "create_activity_install", false);
        }

        // startInstallManager calls finish(), but finish() does not end onCreate. All the lookups
        // and listener wiring below still run.
        if(LatinIME.getInstance() == null && !createActivityInstall)
        {
            startInstallManager();
        }

        viewIntent = new Intent(Intent.ACTION_VIEW);

        englishImeSettingsScreen = (PreferenceScreen)findPreference("english_ime_settings");

        mainCategory = (PreferenceCategory)findPreference("preference_category_main_settings");

        viewModeScreen = (PreferenceScreen)findPreference("preference_screen_view_mode");

        languagesScreen = (PreferenceScreen)findPreference("preference_screen_languages");
        languagesScreen.setOnPreferenceClickListener(languagesClickListener);

        themesScreen = (PreferenceScreen)findPreference("preference_screen_themes_and_layouts");
        // The store entry stays visible but greyed out unless enableStore is true, with
        // Defaults.ENABLE_STORE as the fallback.
        boolean isStoreEnabled=Preferences.INSTANCE.getBoolean("enableStore" ,Defaults.ENABLE_STORE);
        themesScreen.setEnabled(isStoreEnabled);
        setupStoreListener();

        keyBehaviorScreen = (PreferenceScreen)findPreference("preference_screen_key_behavior");
        setupKeyBehaviorListener();

            inputMethodsScreen = (PreferenceScreen)findPreference("preference_input_methods");
            setupInputMethodsListener();

        aboutScreen = (PreferenceScreen)findPreference("preference_screen_about");
        aboutScreen.setOnPreferenceClickListener(aboutClickListener);

        //Search Bar settings
        searchBarSettingsScreen = (PreferenceScreen)findPreference("preference_screen_search_bar");

        //Word suggestion
        wordSuggestionScreen = (PreferenceScreen)findPreference("preference_screen_word_suggestion");
        // The word suggestion screen is also used later in onCreate to remove the SMS,
        // auto-complete and show-suggestions entries, so it must be found first.
        setupWordSuggestionListener();

        // This looks up the same key as searchBarSettingsScreen above, so both fields refer to one
        // screen.
        searchBarMainScreen = (PreferenceScreen)findPreference("preference_screen_search_bar");
        setupSearchBarListener();
        //Search bar on/off
        searchBarSwitch = (ChangedByUserSwitchPreference)findPreference("switch_preference_enable_search_bar");
        // The flag is read here, before setupSearchBarSwitch sets the checked state from
        // SystemUtils on the next call.
        searchBarEnabled = searchBarSwitch.isChecked();

        // setupSearchBarSwitch and setupFeedSwitch must run before the four sub-option setups
        // below. Those setups read isChecked() on both switches for their initial enabled state.
        setupSearchBarSwitch();
        searchBarFeedSwitch = (ChangedByUserSwitchPreference)findPreference("switch_preference_enable_search_bar_feed");
        searchBarFeedEnabled = searchBarFeedSwitch.isChecked();

        setupFeedSwitch();

        searchBarHistoryPref = (CheckBoxPreference)findPreference("check_box_yahoo_search_bar_history");
        setupHistoryListener();

        safeSearchPref =  (CheckBoxPreference)findPreference("check_box_yahoo_safe_search");
        setupSafeSearchListener();

        trendsSearchPref =  (CheckBoxPreference)findPreference("check_box_trends_search");
        setupTrendsListener();

        // Must come after both switch setups: setupTabsListener reads searchBarSwitch for its
        // initial enabled state.
        multiTabsPref =  (ViewMultiSelectListPreference)findPreference("multi_tabs_selection");
        setupTabsListener();

        //Keyboard Show/hide
        suggestionsInLandscapePref = (ChangedByUserCheckBoxPreference)findPreference("suggestions_in_landscape");
        hideLandscapeKeyboardPref = (ChangedByUserCheckBoxPreference)findPreference("hide_landscape_keyboard");
        hidePortraitKeyboardPref = (ChangedByUserCheckBoxPreference)findPreference("hide_portrait_keyboard");


        instagramScreen = (PreferenceScreen)findPreference("follow_us_instagram");
        instagramScreen.setOnPreferenceClickListener(prefClickListener);
        watchVideosScreen = (PreferenceScreen)findPreference("watch_latest_videos_layout");
        watchVideosScreen.setOnPreferenceClickListener(prefClickListener);
        facebookScreen = (PreferenceScreen)findPreference("find_us_facebook");
        facebookScreen.setOnPreferenceClickListener(prefClickListener);
        visitWebsiteScreen = (PreferenceScreen)findPreference("visit_our_website");
        visitWebsiteScreen.setOnPreferenceClickListener(prefClickListener);
        googlePlusScreen = (PreferenceScreen)findPreference("follow_us_google_plus");
        googlePlusScreen.setOnPreferenceClickListener(prefClickListener);
        twitterScreen = (PreferenceScreen)findPreference("find_us_twitter");
        twitterScreen.setOnPreferenceClickListener(prefClickListener);

        howToVideoScreen = (PreferenceScreen)findPreference("how_to_video");
        howToVideoScreen.setOnPreferenceClickListener(prefClickListener);

        //Support
        supportScreen = (PreferenceScreen)findPreference("preference_screen_support");
        setupSupportListener();

        brandedAboutScreen = (PreferenceScreen)findPreference("branded_about");

        // Needs the about, support, main and search screens and both search switches, all looked
        // up above. It runs again on every onResume.
        updateVisibility();

        quickFixesPref = (ChangedByUserCheckBoxPreference) findPreference("quick_fixes");
        voiceModePref  = (ListPreference) findPreference("voice_mode");
        inputConnectionInfoPref = findPreference("input_connection_info");


        // The SMS abbreviations box keeps its field and listener but is removed from the word
        // suggestion screen right away.
        allowSmsAbbreviationsPref = (ChangedByUserCheckBoxPreference) getPreferenceManager().findPreference("allow_sms_abbreviations");
        allowSmsAbbreviationsPref.setOnPreferenceClickListener(allowSmsClickListener);
        wordSuggestionScreen.removePreference(allowSmsAbbreviationsPref);

        blockOffensiveWordsPref = (ChangedByUserCheckBoxPreference) getPreferenceManager().findPreference("block_offensive_words");
        blockOffensiveWordsPref.setOnPreferenceClickListener(blockOffensiveClickListener);

        //keyboard mode
        portraitModePref  = (ChangedByUserCheckBoxPreference)findPreference("pref_keyboard_mode_portrait");
        landscapeModePref = (ChangedByUserCheckBoxPreference)findPreference("pref_keyboard_mode_landscape");

        // Sets the version caption on logo_version_settings once at creation. About taps refresh
        // it again.
        updateLogoVersion();

        Preference guidePref = getPreferenceManager().findPreference("how_to_tutorials");
        guidePref.setOnPreferenceClickListener(prefClickListener);

        Preference supportPref = getPreferenceManager().findPreference("support_help");
        supportPref.setOnPreferenceClickListener(prefClickListener);

        Preference faqPref = getPreferenceManager().findPreference("faqs_redirect");
        faqPref.setOnPreferenceClickListener(prefClickListener);

        Preference feedBackPref = getPreferenceManager().findPreference("send_feedback");
        feedBackPref.setOnPreferenceClickListener(prefClickListener);

        Preference rateUsPref = getPreferenceManager().findPreference("rate_us");
        rateUsPref.setOnPreferenceClickListener(prefClickListener);

        Preference sharePref = getPreferenceManager().findPreference("share_the_app");
        sharePref.setOnPreferenceClickListener(prefClickListener);

        Preference termsPref = getPreferenceManager().findPreference("service_terms");
        termsPref.setOnPreferenceClickListener(termsClickListener);

        autoCompletionPref = (ChangedByUserCheckBoxPreference)findPreference("check_box_key_behavior_auto_completion_partial_word");
        autoCompletionPref.setOnPreferenceClickListener(autoCompletionClickListener);

        autoCapitalizationPref = (ChangedByUserCheckBoxPreference)findPreference("check_box_key_behavior_auto_cap");
        autoCapitalizationPref.setOnPreferenceClickListener(autoCapClickListener);

        autoSpacingPref = (ChangedByUserCheckBoxPreference)findPreference("check_box_key_behavior_auto_spacing");
        autoSpacingPref.setOnPreferenceClickListener(autoSpacingClickListener);

        popupPreviewPref = (ChangedByUserCheckBoxPreference)findPreference("pref_check_box_key_behavior_popup_preview");
        popupPreviewPref.setOnPreferenceClickListener(popupPreviewClickListener);


        autoPunctuationPref = (ChangedByUserCheckBoxPreference)findPreference("check_box_key_behavior_auto_punctuation");
        autoPunctuationPref.setOnPreferenceClickListener(autoPunctuationClickListener);


        vibrationDurationPref = (SeekBarPreferenceString) findPreference("pref_key_behavior_press_vibration_duration");
        vibrationDurationPref.setOnPreferenceClickListener(vibrationDurationClickListener);

        soundVolumePref = (SeekBarPreference) findPreference("pref_key_behavior_sound_volume");
        soundVolumePref.setOnPreferenceClickListener(soundOnKeyPressClickListener);

        longPressDurationPref = (SeekBarPreferenceString) findPreference("pref_key_behavior_long_press_duration");
        longPressDurationPref.setOnPreferenceClickListener(longPressDurationClickListener);


        completionPredictionPref = (ChangedByUserCheckBoxPreference)getPreferenceManager().findPreference("enableCompletionPrediction");
        completionPredictionPref.setOnPreferenceClickListener(nextWordClickListener);

        autoCorrectionPref = (ChangedByUserCheckBoxPreference)getPreferenceManager().findPreference("check_box_key_behavior_auto_correction");
        // Called once here to set whether the partial-word completion box is enabled. analytics is
        // still null at this point, so no event is sent, but the auto-correction key is still
        // marked through UserChangeTracker.
        onAutoCorrectionChanged();
        autoCorrectionPref.setOnPreferenceClickListener(autoCorrectionClickListener);

        useDeviceVibrationPref = (ChangedByUserCheckBoxPreference)getPreferenceManager().findPreference("check_box_use_device_vibration_settings");
        useDeviceVibrationPref.setOnPreferenceClickListener(useDeviceVibrationClickListener);

        // Sets the slider's starting enabled state in the same way as updateVibrationEnabled.
        vibrationDurationPref.setEnabled(!useDeviceVibrationPref.isChecked());

        // auto_complete and show_suggestions are removed from the screen just below, but the
        // autoCompletePref field still holds its entry. onNextWordChanged keeps writing to it.
        autoCompletePref =      (ChangedByUserCheckBoxPreference)getPreferenceManager().findPreference("auto_complete");
        showSuggestionsPref =   (ChangedByUserCheckBoxPreference)getPreferenceManager().findPreference("show_suggestions");
        showEmojiSuggestionsPref =   (ChangedByUserCheckBoxPreference)getPreferenceManager().findPreference("show_emoji_suggestions");
        setupEmojiListener();

        Preference autoCompletePreference = getPreferenceManager().findPreference("auto_complete");
        wordSuggestionScreen.removePreference(autoCompletePreference);

        Preference showSuggestionsPreference = getPreferenceManager().findPreference("show_suggestions");
        wordSuggestionScreen.removePreference(showSuggestionsPreference);

        clearUserModelScreen = (PreferenceScreen)getPreferenceManager().findPreference("clear_user_model");
        clearUserModelScreen.setOnPreferenceClickListener(clearUserModelClickListener);


        // Assigned only here, late in onCreate. The About counter that reads it runs only on user
        // taps, which come after creation.
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        swipeInputPref = (ChangedByUserCheckBoxPreference)getPreferenceManager().findPreference("enableSwipeInputByUser");

        // The swipe box can be toggled only while enableSwipeInput is true, with
        // Defaults.ENABLE_SWIPE_INPUT as the fallback.
        boolean isSwipeInputEnabled=Preferences.INSTANCE.getBoolean("enableSwipeInput" ,Defaults.ENABLE_SWIPE_INPUT);
        swipeInputPref.setEnabled(isSwipeInputEnabled);
        swipeInputPref.setOnPreferenceClickListener(swipeInputClickListener);

        // An optional extra names a preference key to open directly. findScreenByKey returns the
        // screen that holds that key. onItemClick at the key's order position then acts as a tap
        // on it, so a sub-screen's key opens that sub-screen. A key that is not found gives null
        // and nothing opens. A missing or empty extra skips the search.
        Bundle extras2 = getIntent().getExtras();
        String prefScreenToOpen="";
        if(extras2 != null)
        {
            prefScreenToOpen = extras2.getString("prefScreenToOpen");
        }
        if(prefScreenToOpen != null && (!prefScreenToOpen.isEmpty() ) )
        {
            PreferenceScreen pref = findScreenByKey(prefScreenToOpen,null);
            if(pref != null)
            {
                pref.onItemClick(null,null,findPreference(prefScreenToOpen).getOrder(),0);
            }
        }

        // When the stored language list is empty or equals Language.NONE's name, this block strips
        // word suggestions, input methods, auto-correction, partial completion, the feed switch
        // and the tutorial entry.
        String languagesInMemory = Preferences.INSTANCE.getString("languagesListInMemory", "");
        // build flavor of this package is "feed"
        if("feed".equals("lite")) {
            if (languagesInMemory.isEmpty() || languagesInMemory.equals(Language.NONE.name)) {
                mainCategory.removePreference(wordSuggestionScreen);
                mainCategory.removePreference(inputMethodsScreen);

                keyBehaviorScreen.removePreference(autoCorrectionPref);
                keyBehaviorScreen.removePreference(autoCompletionPref);

                searchBarMainScreen.removePreference(searchBarFeedSwitch);
                supportScreen.removePreference(guidePref);
            }
        }

    }

    /**
     * Besides the tracking event, a notice dialog is shown whenever YahooActivity reports itself
     * active. The framework still opens the search sub-screen underneath.
     */
    private void setupSearchBarListener() {
        searchBarMainScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (YahooActivity.isActive) {
                    showYahooReloadDialog();
                }
                if(analytics!=null) {
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_ITEM_CLICK,
                            EventParams.of("Item", "searchBar"),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_SEARCH_BAR));
                }
                return true;
            }
        });
    }

    private void setupTabsListener() {
        // The starting enabled state follows only the search bar switch. Later changes through
        // updateSearchSubOptions enable the tabs when either switch is on.
        multiTabsPref.setEnabled(searchBarSwitch.isChecked());
        multiTabsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(analytics!=null) {
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_YAHOO_SEARCH_FEED_CLICKED,
                            EventParams.of("Item",
                                    "chooseTabs"),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SEARCH_BAR_CHANGED_TABS_RESULT));
                }
                return true;
            }
        });
    }

    /**
     * Only tracking: the emoji suggestion value is saved by the checkbox itself.
     */
    private void setupEmojiListener() {
        showEmojiSuggestionsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if(analytics!=null) {
                            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                                    AnalyticsAction.GA_ACT_IME_SETTINGS_WORD_SUGGESTIONS_CHANGE,
                                    EventParams.of("Item","EmojiSuggestions","IsChecked",String.valueOf(showEmojiSuggestionsPref.isChecked())),
                                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_EMOJI_SUGGESTION));
                        }
                        return true;
                    }
                });
    }

    private void setupSearchBarSwitch() {
        // Starts from the SystemUtils value for switch_preference_enable_search_bar, default true,
        // instead of the state loaded with the XML.
        boolean enableSearchBar =
                SystemUtils.getBoolean("switch_preference_enable_search_bar", true);
        searchBarSwitch.setChecked(enableSearchBar);

        searchBarSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // onPreferenceChange runs before the switch stores newValue. isChecked() therefore
                // still returns the old state, and its negation is the new state. For example, an
                // unchecked switch being turned on gives searchBarEnabled = true. The analytics
                // value below is negated in the same way.
                searchBarEnabled=!searchBarSwitch.isChecked();
                updateSearchSubOptions();
                if (analytics != null) {
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_YAHOO_SEARCH_FEED,
                            EventParams.of("Item", "feedSearchBar", "IsChecked", String.valueOf(!searchBarSwitch.isChecked())),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SEARCH_BAR_ITEM_SEARCH_BAR_FEED));
                }
                // Returning true lets the switch store the new state. False would keep the old
                // one.
                return true;

            }
        });
    }


    private void setupFeedSwitch() {
        // Same pattern as setupSearchBarSwitch: the starting state comes from SystemUtils with a
        // default of true.
        boolean enableFeed=SystemUtils.getBoolean("switch_preference_enable_search_bar_feed", true);
        searchBarFeedSwitch.setChecked(enableFeed);
        searchBarFeedSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Negated because isChecked() still holds the state from before this change.
                searchBarFeedEnabled=!searchBarFeedSwitch.isChecked();
                updateSearchSubOptions();
                if (analytics != null) {
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_YAHOO_SEARCH_FEED,
                            buildItemParams("feedSearchBar", String.valueOf(!searchBarFeedSwitch.isChecked())),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SEARCH_BAR_VISIBILITY));
                }
                return true;
            }
        });
    }

    /**
     * The four sub-options are enabled while at least one switch is on. For example, search on and
     * feed off enables them, and both off disables all four.
     */
    private void updateSearchSubOptions() {
        trendsSearchPref.setEnabled(searchBarEnabled || searchBarFeedEnabled);
        safeSearchPref.setEnabled(searchBarEnabled  || searchBarFeedEnabled);
        searchBarHistoryPref.setEnabled(searchBarEnabled || searchBarFeedEnabled);
        multiTabsPref.setEnabled(searchBarEnabled || searchBarFeedEnabled);
    }

    private void setupTrendsListener() {
        // The starting state uses both switches' isChecked(), so it needs both setups to have run.
        // The safe-search and history setups below work the same way.
        trendsSearchPref.setEnabled(searchBarSwitch.isChecked()|| searchBarFeedSwitch.isChecked());
        trendsSearchPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (analytics != null) {
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_YAHOO_SEARCH_FEED,
                            EventParams.of("Item","trendsSearch","IsChecked",String.valueOf(trendsSearchPref.isChecked())),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SEARCH_BAR_TRENDS_SEARCH));
                }

                return true;
            }
        });
    }

    private void setupSafeSearchListener() {
        safeSearchPref.setEnabled(searchBarSwitch.isChecked()  || searchBarFeedSwitch.isChecked());
        safeSearchPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (analytics != null) {
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_YAHOO_SEARCH_FEED,
                            EventParams.of("Item","safeSearch","IsChecked",String.valueOf(safeSearchPref.isChecked())),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SEARCH_BAR_SAFE_SEARCH));
                }
                return true;
            }
        });
    }

    private void setupHistoryListener() {
        searchBarHistoryPref.setEnabled(searchBarSwitch.isChecked() || searchBarFeedSwitch.isChecked());
        searchBarHistoryPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (analytics != null) {
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_YAHOO_SEARCH_FEED,
                            EventParams.of("Item","searchBarHistory","IsChecked",String.valueOf(searchBarHistoryPref.isChecked())),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SEARCH_BAR_SAVE_HISTORY));
                }
                return true;
            }
        });
    }

    /**
     * Builds the same Item/IsChecked parameter string as the inline EventParams.of calls
     * elsewhere.
     */
    private String buildItemParams(String item, String isChecked) {
        return EventParams.of("Item",
                item,
                "IsChecked",
                isChecked);
    }


    /**
     * Depth-first search for the screen whose list holds an item with the given key. A null root
     * starts at the activity's top screen. The first match in adapter order wins, and null means
     * the key was not found. Only items whose class is exactly PreferenceScreen are searched into,
     * so subclasses of it are not searched.
     */
    private PreferenceScreen findScreenByKey(String key,PreferenceScreen root){
        if(root == null) {
            root = getPreferenceScreen();
        }
        // The root adapter lists a screen's items with its categories flattened in, so keys inside
        // a category are found without recursion. Nested screens still need the recursive call.
        Adapter adapter = root.getRootAdapter();
        for (int i = 0;i<adapter.getCount();i++){
            String itemKey = ((Preference)adapter.getItem(i)).getKey();
            if (itemKey != null && itemKey.equals(key)){
                return root;
            }
            // getClass().equals is an exact type match, so unlike instanceof it leaves out
            // subclasses.
            if ( (adapter.getItem(i).getClass().equals(PreferenceScreen.class))){
               PreferenceScreen found = findScreenByKey(key, (PreferenceScreen)adapter.getItem(i));
                if(found != null){
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Non-cancelable notice with a single OK button that only dismisses it. The message comes from
     * the yahoo_reload_message_alert_dialog string.
     */
    private void showYahooReloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(ResString.yahoo_reload_message_alert_dialog)).setCancelable(false).setPositiveButton(ResString.ok, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialogInterface.dismiss();
                            }
                        }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The input methods screen shows a prompt when a text input language is missing and the user
     * has not declined the prompt before. The positive button opens InputLanguageSelection. The
     * negative button records the decline so the prompt is not shown again.
     */
    private void setupInputMethodsListener() {
        inputMethodsScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(analytics!=null) {

                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_ITEM_CLICK,
                            EventParams.of("Item", "inputMethod"),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_ENABLE_SKATE));

                }
                boolean isLanguageMissing = SystemUtils.hasMissingTextInputLanguage();
                // The stored key means declined when false. The default of true means a user who
                // has never answered still gets the prompt.
                boolean isNotDeclined = SystemUtils.getBoolean("input_methods_dialog_canceled", true);
                // For example, a missing language with no earlier decline shows the dialog. After
                // the user taps the negative button, the key holds false and later taps skip it.
                if (isLanguageMissing && isNotDeclined) {
                    final AlertDialog.Builder adb = new AlertDialog.Builder(
                            LatinIMESettings.this);

                    adb.setTitle(getResources().getString(
                            ResString.alert_dialog_title_message));
                    adb.setMessage(
                            getResources()
                                    .getString(
                                            ResString.alert_dialog_message_for_input_methods))
                            .setCancelable(false)
                            .setPositiveButton(
                                    getResources()
                                            .getString(
                                                    ResString.alert_dialog_positive_button_message),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            Intent i = new Intent(
                                                    getApplicationContext(),
                                                    InputLanguageSelection.class);
                                            startActivity(i);
                                        }
                                    })
                            .setNegativeButton(
                                    getResources()
                                            .getString(
                                                    ResString.alert_dialog_negative_button_message),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            // Writes false under the same key that is read above,
                                            // so the isNotDeclined check fails on later taps.
                                            Preferences.INSTANCE.editor().putBoolean(
                                                    "input_methods_dialog_canceled",
                                                    false);
                                            dialog.cancel();
                                        }
                                    });

                    final AlertDialog alertDialog = adb.create();

                    alertDialog.show();

                }
                return true;
            }
        });
    }

    /**
     * Only tracking: the framework opens the word suggestion sub-screen on its own.
     */
    private void setupWordSuggestionListener(){
        wordSuggestionScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(analytics!=null) {
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_ITEM_CLICK,
                            EventParams.of("Item",
                                    "wordSuggestion"), EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_WORD_SUGGESTION));
                }
                return true;
            }
        });
    }

    /**
     * Only tracking: the framework opens the support sub-screen on its own.
     */
    private void setupSupportListener() {
        supportScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(analytics!=null){
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_ITEM_CLICK,
                            EventParams.of("Item",
                                    "Support"),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_SUPPORT));
                }
                return true;
            }
        });
    }

    /**
     * Only tracking: the framework opens the key behavior sub-screen on its own.
     */
    private void setupKeyBehaviorListener() {
        keyBehaviorScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(analytics!=null){
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_ITEM_CLICK,
                            EventParams.of("Item",
                                    "keyBehavior"),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_KEY_BEHAVIOR));
                }
                return true;
            }
        });
    }


    /**
     * Opens ActStore with storeOpenFrom set to fromSettings. The entry is enabled only when
     * enableStore is true, so this listener runs only in that case.
     */
    private void setupStoreListener() {
        themesScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(analytics!=null){
                    analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                            AnalyticsAction.GA_ACT_IME_SETTINGS_ITEM_CLICK,
                            EventParams.of("Item",
                                    "store"),
                            EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_STORE));
                }
                Intent i = new Intent(AppContext.get(),ActStore.class);
                Bundle b = new Bundle();
                b.putString("storeOpenFrom", "fromSettings");
                i.putExtras(b);
                LatinIMESettings.this.startActivity(i);
                return true;
            }
        });
    }

    private void logSettingsOpened()  {
        // Any extras at all count as an opening from the keyboard. For example, an intent with no
        // extras is logged as fromDeviceSettings. An intent carrying only create_activity_install
        // is logged with an empty source, because settingsOpenedFrom then falls back to "".
        Bundle extras = getIntent().getExtras();
        boolean settingsOpenedFromIME = false;
        if(extras != null){
            settingsOpenedFromIME = true;
        }

        // Called from onResume right after initAnalytics, so an event is sent on every resume, not
        // only on the first open.
        if(analytics !=null) {
            String source = settingsOpenedFromIME ? extras.getString("settingsOpenedFrom","") : "fromDeviceSettings";
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_OPEN,
                    EventParams.of("Source", source),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_OPENED));
        }
    }

    private void updateVisibility()
    {
        // The value from Config is cast and unboxed to a boolean. A value of any other type throws
        // ClassCastException.
        boolean showBrandedAbout = (boolean) Config.getValue("config_settings_about_branded");
        boolean enableYahooSearch = false;

            // Search is enabled only when three things hold: the config flag is on,
            // YahooSearchState reports availability, and the app id string resource is not empty.
            // The feed check below uses the same three-part test with its own flag.
            enableYahooSearch = SystemUtils.getBoolean("config_should_enable_yahoo", false) &&
                    YahooSearchState.isAvailable() &&
                    !getApplication().getResources().getString(ResString.yahoo_search_app_id).equals("");

        boolean enableYahooWidget = SystemUtils.getBoolean("config_should_enable_yahoo_widget", false);

        boolean enableYahooFeed = SystemUtils.getBoolean("config_should_enable_yahoo_feed", false) &&
                YahooSearchState.isAvailable() &&
                !getApplication().getResources().getString(ResString.yahoo_search_app_id).equals("");

        // View mode and how-to videos are always removed. Running this method again on resume is
        // harmless, because removePreference just returns false for an entry that is already gone.
        mainCategory.removePreference(viewModeScreen);
        supportScreen.removePreference(howToVideoScreen);


        // Each About link entry is dropped when its resource string is empty.
        if(websiteUrl.isEmpty()){
            aboutScreen.removePreference(visitWebsiteScreen);
        }

        if(facebookUrl.isEmpty()){
            aboutScreen.removePreference(facebookScreen);
        }

        if(instagramUrl.isEmpty()){
            aboutScreen.removePreference(instagramScreen);
        }

        if(videosUrl.isEmpty()){
            aboutScreen.removePreference(watchVideosScreen);
        }

        if(googlePlusUrl.isEmpty()){
            aboutScreen.removePreference(googlePlusScreen);
        }

        if(twitterUrl.isEmpty()){
            aboutScreen.removePreference(twitterScreen);
        }


        if(!showBrandedAbout){
            aboutScreen.removePreference(brandedAboutScreen);
        }
        // build flavor of this package is "feed"
        if (("feed".equals("feed") && (!enableYahooSearch) && (!enableYahooFeed))||
                ("feed".equals("lite") && (!enableYahooSearch)&& (!enableYahooWidget) )){
            removeScreen(searchBarMainScreen, mainCategory);
        }

        // When only one of search or feed is enabled, only its own switch is left on the search
        // bar screen.
        if (!enableYahooFeed){
            searchBarSettingsScreen.removePreference(searchBarFeedSwitch);
        }

        if (!enableYahooSearch){
            searchBarSettingsScreen.removePreference(searchBarSwitch);
        }


    }

    /**
     * Removes the screen and then renumbers the orders of the entries after it. For example, a
     * screen at order 3 in a category of 6 entries gives i = 3, 4 and 5. The entries at indices 2,
     * 3 and 4 receive orders 3, 4 and 5. The removal and renumbering act on mainCategory, and the
     * count is taken from the category argument.
     */
    private void removeScreen(PreferenceScreen screen, PreferenceCategory category){
        int screenOrder = screen.getOrder();
        int mainPreferenceCount = category.getPreferenceCount();

        mainCategory.removePreference(screen);

        for (int i = screenOrder; i < mainPreferenceCount; i++) {
            Preference checkPreference = mainCategory.getPreference(i-1);
            checkPreference.setOrder(i);
        }
    }

    private void onBlockOffensiveChanged()
    {
        // Tracks the new state first, then passes it to the engine's BlockOffensiveWords.
        boolean blockOffensive = blockOffensiveWordsPref.isChecked();
        analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                AnalyticsAction.GA_ACT_IME_SETTINGS_WORD_SUGGESTIONS_CHANGE,
                EventParams.of("Item","BlockOffensiveWords","IsChecked",String.valueOf(blockOffensive)),
                EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_BLOCK_OFFENSIVE_WORDS));
        InputApiHolder.get().BlockOffensiveWords(blockOffensive);
    }

    private void onAllowSmsChanged()
    {
        // The new state is passed to the engine through SetInformalMode.
        boolean allowSms = allowSmsAbbreviationsPref.isChecked();
        analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                AnalyticsAction.GA_ACT_IME_SETTINGS_WORD_SUGGESTIONS_CHANGE,
                EventParams.of("Item","AllowSmsAbbreviations","IsChecked",String.valueOf(allowSms)),
                EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_ALLOW_SMS_ABBREVIATIONS));
        InputApiHolder.get().SetInformalMode(allowSms);
    }

    private void openTerms()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item", "TermsOfUse"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SHOW_TERMS_OF_USE));
        }
        // The URL comes from the terms-of-use string resource and replaces whatever data the
        // shared view intent held before.
        viewIntent.setData(Uri.parse(getString(ResString.web_addr_terms_of_use)));
        startActivity(viewIntent);
    }

    private void clearUserModel()
    {
        // The engine call runs before the toast, so the success message appears even though this
        // code gets no result back from ClearUserModel.
        InputApiHolder.get().ClearUserModel();
        Toast.makeText(this, getApplicationContext().getString(ResString.user_model_erased_successfully), Toast.LENGTH_SHORT).show();

        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_WORD_SUGGESTIONS_CLICKED,
                    EventParams.of("Item", "ClearUserModel"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_CLEAR_USER_MODEL));
        }
    }

    private void openSupport()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_SUPPORT_ITEM_CLICK,
                    EventParams.of("Item",
                            "Help"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SUPPORT_HELP));
        }
        // The support page URL comes from a string resource and is not checked for emptiness
        // before launch.
        viewIntent.setData(Uri.parse(getString(ResString.web_addr_support_help)));
        startActivity(viewIntent);

    }

    private void onNextWordChanged(){
            // Mirrors the next-word prediction box into the auto_complete preference. For example,
            // ticking prediction also ticks auto_complete, and unticking clears it. The
            // auto_complete key is marked as changed by the user every time, whichever way the box
            // moved.
            boolean isNextWord = completionPredictionPref.isChecked();
            UserChangeTracker.markChangedByUser(autoCompletePref.getKey());

            if(isNextWord) {
                autoCompletePref.setChecked(true);
            }else {
                autoCompletePref.setChecked(false);
            }
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_WORD_SUGGESTIONS_CHANGE,
                    EventParams.of("Item","nextWordPrediction","IsChecked",String.valueOf(isNextWord)),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_NEXT_WORD_PREDICTION));
        }
    }

    private void onAutoCorrectionChanged()
    {
        // Partial-word completion is enabled only while auto-correction is on. For example,
        // unticking auto-correction greys out the completion box but leaves its saved value as it
        // is.
        boolean isAutoCorrectionOn = autoCorrectionPref.isChecked();
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                    EventParams.of("Item",
                            "AutoCorrection",
                            "IsChecked",String.valueOf(autoCorrectionPref.isChecked())),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_AUTO_CORRECTION));
        }
            // This marking also happens on the call from onCreate, not only after a user tap.
            UserChangeTracker.markChangedByUser(autoCorrectionPref.getKey());
            autoCompletionPref.setEnabled(isAutoCorrectionOn);
    }

    /**
     * Like the auto-capitalization, auto-spacing and auto-punctuation handlers below, this tracks
     * the new state and then marks its own key through UserChangeTracker. The value itself is
     * saved by the checkbox.
     */
    private void onAutoCompletionChanged(){
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                    EventParams.of("Item",
                            "AutoCompletion",
                            "IsChecked",
                            String.valueOf(autoCompletionPref.isChecked())),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_AUTO_COMPLETION));
        }
        UserChangeTracker.markChangedByUser(autoCompletionPref.getKey());
    }

    private void onAutoCapChanged(){
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                    EventParams.of("Item",
                            "AutoCapitalization",
                            "IsChecked",
                            String.valueOf(autoCapitalizationPref.isChecked())),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_AUTO_CAPITALIZATION));
        }
        UserChangeTracker.markChangedByUser(autoCapitalizationPref.getKey());
    }

    private void onAutoSpacingChanged(){
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                    EventParams.of("Item",
                            "AutoSpacing",
                            "IsChecked",
                            String.valueOf(autoSpacingPref.isChecked())),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_AUTO_SPACING));
        }
        UserChangeTracker.markChangedByUser(autoSpacingPref.getKey());
    }

    private void onAutoPunctuationChanged(){
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_KEY_BEHAVIOR,
                    EventParams.of("Item",
                            "AutoPunctuation",
                            "IsChecked",
                            String.valueOf(autoPunctuationPref.isChecked())),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_AUTO_PUNCTUATION));
        }
        UserChangeTracker.markChangedByUser(autoPunctuationPref.getKey());
    }

    private void openTutorial()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_SUPPORT_ITEM_CLICK,
                    EventParams.of("Item",
                            "Tutorial"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_TUTORIAL));
        }
        // The extra tutorialOpenedFrom tells ActTutorial that it was opened from settings.
        Intent howto = new Intent(this, ActTutorial.class);
        howto.putExtra("tutorialOpenedFrom", "fromSettings");
        startActivity(howto);
    }

    /**
     * Only records the event: no page or activity is opened. The how_to_video entry is also
     * removed from the support screen in updateVisibility.
     */
    private void openHowToVideos()
    {
        analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                AnalyticsAction.GA_ACT_IME_SETTINGS_SUPPORT_ITEM_CLICK,
                EventParams.of("Action",
                        "settingsSupportHowToVideos"),
                EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SUPPORT_HOW_TO_VIDEOS));
    }




    private void openFaq()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_SUPPORT_ITEM_CLICK,
                    EventParams.of("Item",
                            "FAQ"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_ITEM_FAQ));
        }
        // Unlike the other support links, the FAQ address comes from SystemUtils.getFaqUrl()
        // instead of a string resource.
        viewIntent.setData(Uri.parse(SystemUtils.getFaqUrl()));
        startActivity(viewIntent);
    }

    private void openFeedback()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_SUPPORT_ITEM_CLICK,
                    EventParams.of("Item",
                            "tellUsWhatYouThink"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SETTINGS_FEEDBACK));
        }
        viewIntent.setData(Uri.parse(getString(ResString.web_addr_send_feedback)));
        startActivity(viewIntent);
    }

    private void openWebsite()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item",
                            "VisitWebsite"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_VISIT_WEBSITE));
        }
        // This re-reads the website resource instead of using websiteUrl. When that string is
        // empty, updateVisibility has already removed the entry.
        viewIntent.setData(Uri.parse(getString(ResString.web_addr_visit_website)));
        startActivity(viewIntent);
    }

    private void rateUs()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item",
                            "shareTheApp"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_RATE_US_ON_GOOGLE_PLAY));
        }
        // Opens the store listing URL from the web_addr_rate_us_on_google_play string resource.
        viewIntent.setData(Uri.parse(getString(ResString.web_addr_rate_us_on_google_play)));
        startActivity(viewIntent);
    }

    private void shareApp()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item",
                            "shareTheApp"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_SHARE_THE_APP));
        }
        // The shared text is the share body, one space, then the store listing address. The app
        // name is the subject, and the chooser is titled with the share_the_app string.
        String body =  getResources().getString(ResString.share_the_app_body)+ " "
                + getResources().getString(ResString.web_addr_rate_us_on_google_play);

        String title =  getResources().getString(ResString.share_the_app);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(ResString.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent,title));
    }

    private void openFacebook()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item",
                            "Facebook"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_FIND_IN_FACEBOOK));
        }
        // Each social and video opener skips the launch when its link is empty. This matches
        // updateVisibility, which already hides those entries, so the check matters only if an
        // entry is reached another way.
        if(!facebookUrl.isEmpty() ){
            viewIntent.setData(Uri.parse(facebookUrl));
            startActivity(viewIntent);
        }

    }

    private void openVideos()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item",
                            "Videos"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_WATCH_OUR_VIDEOS));
        }

        if(!videosUrl.isEmpty() ){
            viewIntent.setData(Uri.parse(videosUrl));
            startActivity(viewIntent);
        }
    }

    private void openInstagram()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item",
                            "Instagram"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_IN_INSTAGRAM));
        }
        if(!instagramUrl.isEmpty() ){
            viewIntent.setData(Uri.parse(instagramUrl));
            startActivity(viewIntent);
        }
    }

    private void openGooglePlus()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item",
                            "GooglePlus"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_IN_GOOGLE_PLUS));
        }

        if(!googlePlusUrl.isEmpty() ){
            viewIntent.setData(Uri.parse(googlePlusUrl));
            startActivity(viewIntent);
        }
    }

    private void openTwitter()
    {
        if(analytics!=null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_IME_SETTINGS,
                    AnalyticsAction.GA_ACT_IME_SETTINGS_ABOUT_ITEM_CLICK,
                    EventParams.of("Item",
                            "Twitter"),
                    EventParams.ofScore(AnalyticsLabel.SCORE_SETTINGS_IN_TWEETER));
        }

        if(!twitterUrl.isEmpty() ){
            viewIntent.setData(Uri.parse(twitterUrl));
            startActivity(viewIntent);
        }
    }

    private void updateLogoVersion()
    {
        // Finds logo_version_settings each time it runs and sets its title, so the key must exist
        // in the XML.
        Preference logoVersionPref = getPreferenceManager().findPreference("logo_version_settings");
        String caption = getString(ResString.version);
        // n/a stays as the version text when the package lookup throws NameNotFoundException.
        // Otherwise the title reads the caption, a space, then the versionName with the
        // versionCode in parentheses.
        String version = "n/a";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
            }
        } catch(PackageManager.NameNotFoundException e) {
            ErrorLogger.log("LatinIMESettings",e);
        }

        logoVersionPref.setTitle(caption +" " +version);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * initAnalytics must come first: logSettingsOpened and most click handlers skip tracking while
     * analytics is null. updateVisibility runs again here so that links and search entries follow
     * the current config.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initAnalytics();
        logSettingsOpened();
        updateVisibility();
        refreshState();
        // The compact mode flag is only read and logged here. It changes nothing on this screen.
        boolean compactModeEnabled = Preferences.INSTANCE.getBoolean("pref_compact_mode_enabled", Defaults.COMPACT_MODE_ENABLED);
        Log.i("LatinIMESettings", "compactModeEnabled=" + compactModeEnabled);
        updateVersionSummary();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate, so no
        // preference change is delivered after the activity is gone.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every changed key, of any kind, asks the backup service to schedule a backup of this
        // app's data.
        BackupManager backupManager = new BackupManager(this);
        backupManager.dataChanged();

        // Turning suggestions_in_landscape off calls showConfirmDialog. Turning it on does not.
        if (key.equals("suggestions_in_landscape")){
            boolean enabled = sharedPreferences.getBoolean("suggestions_in_landscape", suggestionsInLandscapeDefault);
            if (!enabled){
                showConfirmDialog();
            }
        }
        // After any key change, the orientation is reset from the landscape suggestions box. The
        // null check covers changes that arrive before onCreate has found that preference.
        if (suggestionsInLandscapePref != null){
            updateOrientation();
        }

    }

    /**
     * Gets the tracker for this activity, sets the current screen name to the settings category,
     * and reports the screen view. Called on every resume.
     */
    private void initAnalytics() {
        analytics = AnalyticsTracker.getInstance(this);
        analytics.setScreen(AnalyticsCategory.GA_CAT_IME_SETTINGS.getName());
        AnalyticsTracker.reportScreen(this);
    }

    /**
     * Locks the activity to landscape while the landscape suggestions box is ticked and to
     * portrait otherwise. It never goes back to following the sensor.
     */
    private void updateOrientation(){
        if (suggestionsInLandscapePref.isChecked()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Hands the create_activity_install flag on to ActInstallManager as create_activity_settings,
     * then finishes this activity.
     */
    protected void startInstallManager() {
        Intent i = new Intent(this, ActInstallManager.class);
        i.putExtra("create_activity_settings", createActivityInstall);
        startActivity(i);
        finish();
    }

    /**
     * Replaces this activity with FullLatinIMESettings. It is reached through the seventh About
     * tap.
     */
    protected void openFullSettings() {
        Intent i = new Intent(this, FullLatinIMESettings.class);
        startActivity(i);
        finish();
    }


    private void refreshState(){
    }

    private void showConfirmDialog(){
        // Resets the flag before the dialog is shown, so a dismissal without confirmation makes
        // onDismiss restore pendingValue.
        dialogConfirmed = false;
        showDialog(DIALOG_VOICE_INPUT_CONFIRM);
    }

    private static final int DIALOG_VOICE_INPUT_CONFIRM = 0;
    /**
     * Returns null for every id, including DIALOG_VOICE_INPUT_CONFIRM, and logs it as unknown. The
     * framework then shows no dialog for that id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.e("LatinIMESettings", "unknown dialog " + id);
        return null;
    }

    /**
     * This activity is the dismiss listener of any dialog it is registered on. An unconfirmed
     * dismissal puts pendingValue back into the voice mode list.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogConfirmed == false) {
            voiceModePref.setValue(pendingValue);
        }
    }

    /**
     * Sets the label_version summary to versionName alone, without the code. Nothing is done when
     * that key is absent, and a failed package lookup is only logged.
     */
    private void updateVersionSummary(){
        String versionName = null;
        Preference summaryPref    = getPreferenceManager().findPreference("label_version");
        if (summaryPref != null){
            String packageName = getPackageName();

            try {
                PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
                versionName = info.versionName;
                summaryPref.setSummary(versionName);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log("LatinIMESettings", e);
            }
        }

    }

    @Override
    protected void onStart() {
        // The activity is about to become visible.
        super.onStart();
    }
    @Override
    protected void onStop() {
        // The activity is no longer visible (it is now "stopped")
        super.onStop();
    }

}
