/*
 * Keeps the app's settings in the Preferences.INSTANCE store, which every static member here
 * shares. It moves values in from an older preferences file and from defaults inflated out of the
 * prefs XML, and it tracks which keys the user has changed. Migration runs in a fixed order:
 * loadDefaults, then loadPrefsIntoCache, then syncChangedByUserMap. The changed-by-user map is
 * kept as a JSON string in the store. applyGtmValues reads many remote config values and writes
 * each one only if the user has not changed that key. It then starts services, refreshes data,
 * updates upload and download alarms and toggles widget components. Smaller helpers read clamped
 * heights and durations, and an enum groups preference keys.
 */
package com.melbenex.mobi.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melbenex.mobi.AppResources;
import com.melbenex.mobi.KiboWidgetProvider;
import com.melbenex.mobi.KiboWidgetProvider43;
import com.melbenex.mobi.SeekBarPreference;
import com.melbenex.mobi.SeekBarPreferenceString;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.DataFiles;
import com.melbenex.mobi.core.Logger;
import com.melbenex.mobi.flavor.FlavorConfig;
import com.melbenex.mobi.gtm.RemoteConfig;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

	/**
	 * The same object that getStore returns. Some methods use this field and others use
	 * Preferences.INSTANCE directly, but both reach one store.
	 */
	private static Preferences store = Preferences.INSTANCE;

	/**
	 * Only these two keys get convertValue's string-to-float conversion. Every other key passes
	 * through unchanged.
	 */
	private static String[] durationPrefKeys = new String[] {
			"pref_key_behavior_long_press_duration",
			"pref_key_behavior_press_vibration_duration" };
	/**
	 * A copy of the array taken into a list so that convertValue can call contains on it.
	 */
	private static ArrayList<String> durationPrefKeyList = new ArrayList<>(
			Arrays.asList(durationPrefKeys));

	/**
	 * Used with matches(), so the pattern must cover the whole string: group 1 takes the leading
	 * run of digits and ".*" swallows any suffix. "300ms" gives group 1 = "300", while "ms300" or
	 * "-5" do not match at all.
	 */
	private static Pattern leadingIntPattern = Pattern.compile("(\\d+).*");

	// override values for the durations; negative means read from the store
	private static int cachedVibrationDuration = -1;
	private static int cachedLongPressDuration = -1;

	/**
	 * For package "a.b" this gives "a.b_preferences", the same name Android uses for an app's
	 * default shared preferences file.
	 */
	private static String getPrefsName(Context context) {
		return context.getPackageName() + "_preferences";
	}

	/**
	 * There is no separator: package "a.b" gives "a.bdefault_preferences". loadDefaults and
	 * syncChangedByUserMap inflate the XML defaults into this file, and syncChangedByUserMap
	 * empties it afterwards.
	 */
	private static String getDefaultPrefsName(Context context) {
		return context.getPackageName() + "default_preferences";
	}

	/**
	 * The old preferences file, opened with MODE_MULTI_PROCESS. The migration reads user values
	 * and the terms state from it.
	 */
	public static SharedPreferences getPrefs() {
		Context context = AppContext.get();
		return context.getSharedPreferences(getPrefsName(context),
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * A scratch file that holds the XML defaults between setDefaultValues and the copy into the
	 * store.
	 */
	public static SharedPreferences getDefaultPrefs() {
		Context context = AppContext.get();
		return context.getSharedPreferences(getDefaultPrefsName(context),
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences getStore() {
		Context context = AppContext.get();
		return Preferences.INSTANCE;
	}

	/**
	 * Any positive long counts as accepted. A missing key reads as 0 and so counts as not
	 * accepted.
	 */
	public static boolean hasAcceptedTermsInStore() {
		return getStore().getLong("kibo_terms_of_use_accepted_state", 0) > 0;
	}

	/**
	 * The same test against the old file. migrateSettings compares the two results to decide
	 * whether to copy anything.
	 */
	public static boolean hasAcceptedTerms() {
		return getPrefs().getLong("kibo_terms_of_use_accepted_state", 0) > 0;
	}

	/**
	 * Read from the old file. migrateSettings uses it to pick which install-step key receives the
	 * terms state.
	 */
	public static boolean isKeepInTouchPressed() {
		return getPrefs().getLong("kibo_install_settings_keep_in_touch_pressed", 0) > 0;
	}

	/**
	 * Copies the terms-of-use and install-step state into the store when only
	 * the old preferences hold it, then loads the defaults and syncs the
	 * changed-by-user map.
	 */
	public static void migrateSettings()
	{
		// All flags are read before anything is written, so the branch below is chosen from the
		// state as it was on entry.
		long t0 = System.currentTimeMillis();
		boolean termsOfUseAccepted = hasAcceptedTerms();
		boolean termsAcceptedInStore = hasAcceptedTermsInStore();
		boolean keepInTouchPressed = isKeepInTouchPressed();
		// A brand resource flag. When it is false the keep-in-touch step is skipped and the
		// install is recorded as done instead.
		boolean allowKeepInTouchStep = AppContext
				.get()
				.getResources()
				.getBoolean(
						AppResources.ResBool.config_brand_support_install_step_keep_in_touch);

		long step1 = System.currentTimeMillis() - t0;

		// Terms are accepted in the old file but not in the store. Example: the old file holds 5
		// and the store holds 0, so 5 is copied under the terms key and reused as the value of the
		// install-step key.
		if (termsOfUseAccepted && !termsAcceptedInStore) {
			long term_accept_state = getPrefs().getLong(
					"kibo_terms_of_use_accepted_state", 0);
			getStore().edit().putLong("kibo_terms_of_use_accepted_state",
					term_accept_state);
			// Each value is written both through the store's editor and through setValue.
			store.setValue("kibo_terms_of_use_accepted_state",
					term_accept_state);
			// The install-step key is copied only while the keyboard is enabled; otherwise only
			// the terms state moves.
			if (SystemUtils.isKeyboardEnabled(AppContext.get())) {
				if (allowKeepInTouchStep) {
					// If keep-in-touch was pressed, the state goes under the keep-in-touch key
					// rather than the install-done key.
					if (keepInTouchPressed) {
						getStore()
								.edit()
								.putLong(
										"kibo_install_settings_keep_in_touch_pressed",
										term_accept_state);
						store.setValue(
										"kibo_install_settings_keep_in_touch_pressed",
										term_accept_state);
					} else {
						getStore().edit().putLong(
								"kibo_install_settings_done",
								term_accept_state);
						store.setValue("kibo_install_settings_done",
								term_accept_state);
					}
				} else {
					getStore().edit().putLong("kibo_install_settings_done",
							term_accept_state);
					store.setValue("kibo_install_settings_done",
							term_accept_state);
				}
			}
			// The order matters. Defaults go in first, then the user's old values are copied over
			// them. syncChangedByUserMap runs last because it ends by wiping the defaults file
			// that loadDefaults reads.
			loadDefaults();
			loadPrefsIntoCache();
			syncChangedByUserMap();
		} else if (!termsAcceptedInStore && !termsOfUseAccepted) {
			loadDefaults();
			syncChangedByUserMap();
		}
		long step2 = System.currentTimeMillis() - t0;
	}

	/**
	 * commit writes synchronously, so both files are empty on disk when this returns.
	 */
	public static void clearPrefs() {
		getPrefs().edit().clear().commit();
		getDefaultPrefs().edit().clear().commit();
	}

	/**
	 * Fills the defaults file from the prefs XML, then puts each of its entries into the store's
	 * editor. It does not clear that file; syncChangedByUserMap does that later.
	 */
	public static void loadDefaults() {

		long t0 = System.currentTimeMillis();
		AppContext context = AppContext.get();
		// create the custom preference types before the defaults are inflated
		new SeekBarPreference(AppContext.get(), null);
		new SeekBarPreferenceString(AppContext.get(), null);
		// readAgain is true, so the XML defaults are applied again even if this file was filled
		// before. Keys already in the file keep their values.
		PreferenceManager.setDefaultValues(context,
				getDefaultPrefsName(context), Context.MODE_PRIVATE,
				AppResources.ResXml.prefs, true);

		// copy the defaults into the store's editor; the converted value is not used here
		PrefsEditor editor = Preferences.INSTANCE.getEditor();
		for (Map.Entry<String, ?> e : getDefaultPrefs().getAll().entrySet()) {
			String key = e.getKey();
			Object val = e.getValue();
			convertValue(key, val);
			editor.put(key, val);
		}
		long t1 = System.currentTimeMillis() - t0;
	}

	/**
	 * Copies every entry of the old preferences file into the store, converting duration strings
	 * to floats. Example: "500" under the long-press key is stored as 500.0. It writes through
	 * both the editor and setValue and takes every key in the file, not only those the defaults
	 * know.
	 */
	public static void loadPrefsIntoCache() {
		long t0 = System.currentTimeMillis();
		final PrefsEditor editor = Preferences.INSTANCE.getEditor();
		for (Map.Entry<String, ?> e : getPrefs().getAll().entrySet()) {

			String key = e.getKey();
			Object val = convertValue(key, e.getValue());
			editor.put(key, val);

			store.setValue(key, val);
		}
		long t1 = System.currentTimeMillis() - t0;
	}

	/**
	 * Gives every default key an entry in the changed-by-user map, then clears the defaults
	 * file.
	 */
	public static void syncChangedByUserMap() {
		// On the first run the map key is missing and the empty string fails to parse. The
		// exception is caught and the map stays empty, so every default key in the loop below gets
		// recorded.
		String hashMapStr = store.getString(
				"prefs_changed_by_user_map_json_key",
				"");
		Map map = new HashMap<String, Boolean>();
		try {
			map = parseChangedByUserMap(new JSONObject(hashMapStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AppContext context = AppContext.get();
		// Refills the defaults file so that the loop below sees every XML default even when this
		// public method is called on its own.
		PreferenceManager.setDefaultValues(context,
				getDefaultPrefsName(context), Context.MODE_PRIVATE,
				AppResources.ResXml.prefs, true);

		final PrefsEditor editor = Preferences.INSTANCE.getEditor();
		// Example: with an empty map and defaults {a, b} where the store already holds a, a keeps
		// its stored value, b gets its default, and the saved map becomes {a:false, b:false}.
		for (Map.Entry<String, ?> e : getDefaultPrefs().getAll().entrySet()) {
			String key = e.getKey();
			Object val = e.getValue();
			// Keys already in the map are left untouched, so an entry the user changed (true)
			// survives every sync. Only keys not yet in the map are written and recorded as false:
			// a value the store already holds (one loadPrefsIntoCache copied) is kept, and the
			// default fills only a key the store lacks.
			if (!map.containsKey(key)) {
				val = convertValue(key, store.contains(key) ? store.getAll().get(key) : val);
				editor.put(key, val);
				//this is not really changed by the user, so set it to false.
				map.put(key,false);
			}
		}
		// The map is saved on every call, even when no key was added.
		saveChangedByUserMap(map);
		// The old preferences file is the store's own file (getPrefsName), so only the defaults
		// file is wiped.
		getDefaultPrefs().edit().clear().commit();
	}

	public static void saveChangedByUserMap(Map<String,Boolean> map)
	{
		// new JSONObject(map) turns each Boolean into a JSON boolean, which parseChangedByUserMap
		// reads back with getBoolean.
		JSONObject mapJson = toJson(map);
		store.getEditor().putString(
				"prefs_changed_by_user_map_json_key",
				mapJson.toString());

		store.setValue(
				"prefs_changed_by_user_map_json_key",
				mapJson.toString());
	}

	/**
	 * Returns an empty map when the stored string is missing or is not valid JSON; the error is
	 * logged, not thrown. With an empty map, applyGtmValues treats every key as not user-changed.
	 */
	public static Map<String,Boolean> getChangedByUserMap() {
		Map map = new HashMap<String, Boolean>();
		String hashMapStr = store.getString(
				"prefs_changed_by_user_map_json_key",
				"");
		try {
			map = parseChangedByUserMap(new JSONObject(hashMapStr));
		} catch (JSONException e) {
			ErrorLogger.log("KiboTrayPreferenceManager", e);
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Only flips an existing entry from false to true. A key missing from the map stays missing,
	 * so isNotUserChanged keeps treating it as unchanged. An entry that is already true is not
	 * saved again.
	 */
	public static void markChangedByUser(String key)
	{

		try {
			String hashMapStr = store
					.getString(
							"prefs_changed_by_user_map_json_key",
							"");
			Map<String,Boolean>  map = parseChangedByUserMap(new JSONObject(hashMapStr));
			// containsKey is checked first, so the unboxing in map.get(key) == false never sees a
			// missing key.
			if (map.containsKey(key) && map.get(key) == false) {
				map.put(key, true);
				saveChangedByUserMap(map);
			}
		} catch (JSONException e) {
			ErrorLogger.log("KiboTrayPreferenceManager", e);
			e.printStackTrace();
		}
	}

	/**
	 * Reads each key with getBoolean. A value it cannot read as a boolean, such as a number, is
	 * logged and left out, so one bad entry does not drop the rest.
	 */
	public static Map parseChangedByUserMap(JSONObject jsonObject)
	{
		Map map = new HashMap<String, Boolean>();
		Iterator<String> itr = jsonObject.keys();
		while(itr.hasNext())
		{
			String key = itr.next();
			try {
				map.put(key,jsonObject.getBoolean(key));
			} catch (JSONException e) {
				ErrorLogger.log("KiboTrayPreferenceManager", e);
			}
		}
		return  map;
	}

	public static JSONObject toJson (Map map)
	{
		return new JSONObject(map);
	}

	/**
	 * Only string values under the two duration keys change: "500" becomes 500.0f and "fast"
	 * becomes 0.0f. Any other key, or a value that is already a number, is returned as given.
	 */
	public static Object convertValue(String key, Object val) {
		if (durationPrefKeyList.contains(key) && val instanceof String) {
			// convert to float
			val = parseFloatPrefix((String) val);
		}
		return val;
	}

	/**
	 * Returns at once, and applyGtmValues runs later on the app's executor. Callers cannot rely on
	 * the remote values being in the store when this returns.
	 */
	public static void syncInBackground() {
		AppContext.get().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				applyGtmValues();
			}
		});
	}

	/**
	 * Does nothing until RemoteConfig reports ready. All remote values are read first and then
	 * written key by key unless the user changed that key. Only after that are services started,
	 * data refreshed, alarms updated and widget components toggled, so those steps see the new
	 * values.
	 */
	public static void applyGtmValues() {
		if (RemoteConfig.isReady()) {

			// Keys passed through resolveInstallModeKey get the install or upgrade suffix; the
			// remaining keys are looked up by their plain names.
			String gtmEnableCompletionPrediction = RemoteConfig.get(resolveInstallModeKey("enableCompletionPrediction"));
			String gtmAutoComplete = RemoteConfig.get(resolveInstallModeKey("check_box_key_behavior_auto_completion"));
			String gtmAutoCorrect = RemoteConfig.get(resolveInstallModeKey("check_box_key_behavior_auto_correction"));
			String gtmAutoCap = RemoteConfig.get(resolveInstallModeKey("check_box_key_behavior_auto_cap"));
			String gtmAutoSpacing = RemoteConfig.get(resolveInstallModeKey("check_box_key_behavior_auto_spacing"));
			String gtmAutoPunctuation = RemoteConfig.get(resolveInstallModeKey("check_box_key_behavior_auto_punctuation"));
			String gtmUseDeviceVibrate = RemoteConfig.get(resolveInstallModeKey("check_box_use_device_vibration_settings"));
			String gtmKeyPopupPreview = RemoteConfig.get(resolveInstallModeKey("pref_check_box_key_behavior_popup_preview"));
			String gtmEnableSwipeInput = RemoteConfig.get(resolveInstallModeKey("enableSwipeInput"));
			String gtmEnableStore = RemoteConfig.get(resolveInstallModeKey("enableStore"));

			// Devices in the test list always get the store enabled, whatever the remote value
			// says.
			if (SystemUtils.isInTestList()) {
				gtmEnableStore = "true";
			}

			// Read before enableStore is written below, so it holds the previous value. The
			// notification flag is set only when the store goes from off to on and
			// gtm_already_received is true. Example: remote "true", stored false and the received
			// flag set give should_show_theme_store_notification = true.
			boolean existingStoreEnabled = store.getBoolean("enableStore", Defaults.ENABLE_STORE);
			if (!gtmEnableStore.isEmpty() && Boolean.valueOf(gtmEnableStore) && !existingStoreEnabled && store.getBoolean("gtm_already_received", false))
			{
				putBoolean("should_show_theme_store_notification", true);
			}

			String gtmStratappCandidateAdVisibility = RemoteConfig.get("stratappCandidateAdVisibility");
			String gtmStratappAdDirectionLeft = RemoteConfig.get("stratappAdDirectionLeft");

			String gtmInstallManagerEvents = RemoteConfig.get("installManagerEvents");
			String gtmAppEvents = RemoteConfig.get("kiboAppEvents");
			String gtmAppNewsItemEvents = RemoteConfig.get("kiboAppNewsItemEvents");
			String gtmTutorialEvents = RemoteConfig.get("tutorialEvents");
			String gtmSettingEvents = RemoteConfig.get("settingsEvents");
			String gtmKeyboardEvents = RemoteConfig.get("keyboardEvents");
			String gtmShareAndWinEvents = RemoteConfig.get("ShareAndWinEvents");
			String gtmStoreEvents = RemoteConfig.get("storeEvents");
			String gtmKeyboardMenuEvents = RemoteConfig.get("keyboardMenuEvents");
			String gtmYahooSearchBarEvents = RemoteConfig.get("yahooSearchBarEvents");
			String gtmMarketingModelEvents = RemoteConfig.get("MarketingModelEvents");

			String gtmEventsScoresList = RemoteConfig.get("eventsScoresList");

			String gtmWidgetEvents = RemoteConfig.get("widgetEvents");

			String gtmShowFeedBannerInterval = RemoteConfig.get("feedBannerTimeTillNextAppearanceInterval");

			String gtmEnableYahoo = RemoteConfig.get(resolveInstallModeKey("config_should_enable_yahoo"));
			String gtmEnableSearchBar = RemoteConfig.get(resolveInstallModeKey("switch_preference_enable_search_bar"));

			String gtmEnableYahooFeed = RemoteConfig.get(resolveInstallModeKey("config_should_enable_yahoo_feed"));
			String gtmEnableSearchBarFeed = RemoteConfig.get(resolveInstallModeKey("switch_preference_enable_search_bar_feed"));

			String gtmEnableYahooWidget = RemoteConfig.get(resolveInstallModeKey("config_should_enable_yahoo_widget"));

			RemoteConfig.get("feedNavigationConfig");
			String gtmEnableGryphonet = RemoteConfig.get("enableGryphonet");
			String gtmFeedNavigationEnabled = RemoteConfig.get("gtmFeedNavagationEnabled");
			String gtmMopubEnabled = RemoteConfig.get("gtmMopubEnabled");
			String gtmDelSystemsUrl = RemoteConfig.get("delSystemsUrl");
			String gtmDelSystemsUploadUserModelUrl = RemoteConfig.get("delSystemsUploadUserModelUrl");
			String gtmYahooSupportedCountries = RemoteConfig.get("yahooSupportedCountries");
			String gtmEnableSimilarWeb = RemoteConfig.get("enableSimilarWeb");

			String gtmIsSpecialBackgroundStore = RemoteConfig.get("isSpecialBackgroundStore");

			String gtmEnableSendingGCMIDKey = RemoteConfig.get("enableSendingGcmRegistration");

			String gtmEnableWidget = RemoteConfig.get("enableWidget");
			String gtmEnableWidget43 = RemoteConfig.get("enableWidget43");
			String gtmNumOfWidgetNewsItems = RemoteConfig.get("numOfWidgetNewsItems");
			String gtmMinsTillNextWidgetNewsUpdate = RemoteConfig.get("minsTillNextWidgetNewsUpdate");
			String gtmHowManyTimesToAnimateWidget = RemoteConfig.get("howManyTimesToAnimateWidget");
			String gtmWidgetAnimationTimeInterval = RemoteConfig.get("widgetAnimationIntervalInSeconds");

			String gtmUrlNewsBase = RemoteConfig.get("urlNewsBase");
			String gtmUrlRegistrationBase = RemoteConfig.get("urlRegistrationBase");
			String gtmApiVersion = RemoteConfig.get("apiVersion");

			String gtmStoreMenuCategories = RemoteConfig.get("storeMenuCategories");

			// The remote key name itself comes from FlavorConfig, while the value is stored under
			// the fixed key keyboardMenuItems.
			String gtmKeyboardMenuItems = RemoteConfig.get(FlavorConfig.get("keyboardMenuItems"));

			String gtmMinsTimeIntervalToUploadUserModel = RemoteConfig.get("minsTimeIntervalToUploadUserModel");
			String gtmEnableUploadUserModel = RemoteConfig.get("enableUploadUserModel");

			// compared with the stored value before the new values are written,
			// to know whether the upload alarm has to be rescheduled; an empty value is not set
			boolean isUploadUserModelIntervalChanged = !gtmMinsTimeIntervalToUploadUserModel.isEmpty() && hasValueChanged("minsTimeIntervalToUploadUserModel", Long.class);

			String gtmMinsTimeIntervalToUploadMarketingModel = RemoteConfig.get("minsTimeIntervalToUploadMarketingModel");
			String gtmEnableUploadMarketingModelSearchField = RemoteConfig.get("enableUploadMarketingModelSearchField");

			String gtmMinsTimeIntervalToGetMarketingModel = RemoteConfig.get("minsTimeIntervalToGetMarketingModel");
			String gtmEnableGetMarketingModel = RemoteConfig.get("enableGetMarketingModel");

			String gtmMinsTimeIntervalRetryGetScheduleMarketingModel = RemoteConfig.get("minsTimeIntervalRetryScheduleGetMarketingModel");
			String gtmMinsTimeIntervalRetryUploadScheduleMarketingModel = RemoteConfig.get("minsTimeIntervalRetryScheduleUploadMarketingModel");

			String gtmMinsTimeIntervalRetryGetMarketingModel = RemoteConfig.get("minsTimeIntervalRetryGetMarketingModel");
			String gtmMinsTimeIntervalRetryUploadMarketingModel = RemoteConfig.get("minsTimeIntervalRetryUploadMarketingModel");

			String gtmUrlGetMarketingModel = RemoteConfig.get("urlGetMarketingModel");
			String gtmUrlUploadMarketingModel = RemoteConfig.get("urlUploadMarketingModel");

			String gtmShowStoreWelcomeScreen = RemoteConfig.get("showStoreWelcomeScreen");

			String gtmGlideCacheSizeFeed = RemoteConfig.get("glideCacheSizeFeed");

			String gtmIsAdsOnlyBrand =  RemoteConfig.get(("isAdsOnlyBrand"));

			String gtmEventFileSize = RemoteConfig.get("eventFileSize");
			String gtmMinsTillNextAnalyticsSend = RemoteConfig.get("minsTillNextAnalyticsSend");

			String gtmEventCacheSize = RemoteConfig.get("eventCacheSize");

			// Fetched once. Every put call below checks this same snapshot.
			Map<String, Boolean> listOfChangedUserPrefs = getChangedByUserMap();

			String gtmEnableEmojiSuggestion = RemoteConfig.get("show_emoji_suggestions");

			String gtmMinsTimeIntervalRetryUploadUserModel = RemoteConfig.get("minsIntervalRetryUploadUserModel");
			String gtmMinsTimeIntervalRetryScheduleUploadUserModel = RemoteConfig.get("minsIntervalRetryScheduleUploadUserModel");



			putBooleanIfNotChanged(!gtmEnableCompletionPrediction.isEmpty(), listOfChangedUserPrefs, "enableCompletionPrediction", Boolean.valueOf(gtmEnableCompletionPrediction));
			// The remote key check_box_key_behavior_auto_completion is stored under a different
			// key, the one ending in _partial_word.
			putBooleanIfNotChanged(!gtmAutoComplete.isEmpty(), listOfChangedUserPrefs, "check_box_key_behavior_auto_completion_partial_word", Boolean.valueOf(gtmAutoComplete));
			putBooleanIfNotChanged(!gtmAutoCorrect.isEmpty(), listOfChangedUserPrefs, "check_box_key_behavior_auto_correction", Boolean.valueOf(gtmAutoCorrect));
			putBooleanIfNotChanged(!gtmAutoCap.isEmpty(), listOfChangedUserPrefs, "check_box_key_behavior_auto_cap", Boolean.valueOf(gtmAutoCap));
			putBooleanIfNotChanged(!gtmAutoSpacing.isEmpty(), listOfChangedUserPrefs, "check_box_key_behavior_auto_spacing", Boolean.valueOf(gtmAutoSpacing));
			putBooleanIfNotChanged(!gtmAutoPunctuation.isEmpty(), listOfChangedUserPrefs, "check_box_key_behavior_auto_punctuation", Boolean.valueOf(gtmAutoPunctuation));
			putBooleanIfNotChanged(!gtmUseDeviceVibrate.isEmpty(), listOfChangedUserPrefs, "check_box_use_device_vibration_settings", Boolean.valueOf(gtmUseDeviceVibrate));
			putBooleanIfNotChanged(!gtmKeyPopupPreview.isEmpty(), listOfChangedUserPrefs, "pref_check_box_key_behavior_popup_preview", Boolean.valueOf(gtmKeyPopupPreview));

			putBooleanIfNotChanged(!gtmStratappCandidateAdVisibility.isEmpty(), listOfChangedUserPrefs, "stratappCandidateAdVisibility", Boolean.valueOf(gtmStratappCandidateAdVisibility));
			putBooleanIfNotChanged(!gtmStratappAdDirectionLeft.isEmpty(), listOfChangedUserPrefs, "stratappAdDirectionLeft", Boolean.valueOf(gtmStratappAdDirectionLeft));

			putStringIfNotChanged(!gtmInstallManagerEvents.isEmpty(), listOfChangedUserPrefs, "installManagerEvents", gtmInstallManagerEvents);
			putStringIfNotChanged(!gtmAppEvents.isEmpty(), listOfChangedUserPrefs, "kiboAppEvents", gtmAppEvents);
			putStringIfNotChanged(!gtmAppNewsItemEvents.isEmpty(), listOfChangedUserPrefs, "kiboAppNewsItemEvents", gtmAppNewsItemEvents);
			putStringIfNotChanged(!gtmTutorialEvents.isEmpty(), listOfChangedUserPrefs, "tutorialEvents", gtmTutorialEvents);
			putStringIfNotChanged(!gtmYahooSearchBarEvents.isEmpty(), listOfChangedUserPrefs, "yahooSearchBarEvents", gtmYahooSearchBarEvents);
			putStringIfNotChanged(!gtmMarketingModelEvents.isEmpty(), listOfChangedUserPrefs, "MarketingModelEvents", gtmMarketingModelEvents);

			putStringIfNotChanged(!gtmEventsScoresList.isEmpty(), listOfChangedUserPrefs, "eventsScoresList", gtmEventsScoresList);
			putStringIfNotChanged(!gtmSettingEvents.isEmpty(), listOfChangedUserPrefs, "settingsEvents", gtmSettingEvents);
			putStringIfNotChanged(!gtmKeyboardEvents.isEmpty(), listOfChangedUserPrefs, "keyboardEvents", gtmKeyboardEvents);
			putStringIfNotChanged(!gtmShareAndWinEvents.isEmpty(), listOfChangedUserPrefs, "ShareAndWinEvents", gtmShareAndWinEvents);
			putStringIfNotChanged(!gtmStoreEvents.isEmpty(), listOfChangedUserPrefs, "storeEvents", gtmStoreEvents);
			putStringIfNotChanged(!gtmKeyboardMenuEvents.isEmpty(), listOfChangedUserPrefs, "keyboardMenuEvents", gtmKeyboardMenuEvents);

			putStringIfNotChanged(!gtmWidgetEvents.isEmpty(), listOfChangedUserPrefs, "widgetEvents", gtmWidgetEvents);

			putStringIfNotChanged(!gtmShowFeedBannerInterval.isEmpty(), listOfChangedUserPrefs, "feedBannerTimeTillNextAppearanceInterval", gtmShowFeedBannerInterval);

			putBooleanIfNotChanged(!gtmEnableSwipeInput.isEmpty(), listOfChangedUserPrefs, "enableSwipeInput", Boolean.valueOf(gtmEnableSwipeInput));
			putBooleanIfNotChanged(!gtmEnableYahoo.isEmpty(), listOfChangedUserPrefs, "config_should_enable_yahoo", Boolean.valueOf(gtmEnableYahoo));
			putBooleanIfNotChanged(!gtmEnableYahooWidget.isEmpty(), listOfChangedUserPrefs, "config_should_enable_yahoo_widget", Boolean.valueOf(gtmEnableYahooWidget));
			putBooleanIfNotChanged(!gtmEnableSearchBar.isEmpty(), listOfChangedUserPrefs, "switch_preference_enable_search_bar", Boolean.valueOf(gtmEnableSearchBar));

			putBooleanIfNotChanged(!gtmEnableYahooFeed.isEmpty(), listOfChangedUserPrefs, "config_should_enable_yahoo_feed", Boolean.valueOf(gtmEnableYahooFeed));
			putBooleanIfNotChanged(!gtmEnableSearchBarFeed.isEmpty(), listOfChangedUserPrefs, "switch_preference_enable_search_bar_feed", Boolean.valueOf(gtmEnableSearchBarFeed));

			putBooleanIfNotChanged(!gtmEnableStore.isEmpty(), listOfChangedUserPrefs, "enableStore", Boolean.valueOf(gtmEnableStore));
			putBooleanIfNotChanged(!gtmEnableGryphonet.isEmpty(), listOfChangedUserPrefs, "enableGryphonet", Boolean.valueOf(gtmEnableGryphonet));
			putStringIfNotChanged(!gtmDelSystemsUrl.isEmpty(), listOfChangedUserPrefs, "delSystemsUrl", gtmDelSystemsUrl);
			putStringIfNotChanged(!gtmDelSystemsUploadUserModelUrl.isEmpty(), listOfChangedUserPrefs, "delSystemsUploadUserModelUrl", gtmDelSystemsUploadUserModelUrl);
			putStringIfNotChanged(!gtmYahooSupportedCountries.isEmpty(), listOfChangedUserPrefs, "yahooSupportedCountries", gtmYahooSupportedCountries);

			putBooleanIfNotChanged(!gtmEnableSimilarWeb.isEmpty(), listOfChangedUserPrefs, "enableSimilarWeb", Boolean.valueOf(gtmEnableSimilarWeb));
			putBooleanIfNotChanged(!gtmEnableUploadUserModel.isEmpty(), listOfChangedUserPrefs, "enableUploadUserModel", Boolean.valueOf(gtmEnableUploadUserModel));
			putBooleanIfNotChanged(!gtmIsSpecialBackgroundStore.isEmpty(), listOfChangedUserPrefs, "isSpecialBackgroundStore", Boolean.valueOf(gtmIsSpecialBackgroundStore));

			putStringIfNotChanged(!gtmEnableSendingGCMIDKey.isEmpty(), listOfChangedUserPrefs, "enableSendingGcmRegistration", gtmEnableSendingGCMIDKey);

			putBooleanIfNotChanged(!gtmEnableWidget.isEmpty(), listOfChangedUserPrefs, "enableWidget", Boolean.valueOf(gtmEnableWidget));
			putBooleanIfNotChanged(!gtmEnableWidget43.isEmpty(), listOfChangedUserPrefs, "enableWidget43", Boolean.valueOf(gtmEnableWidget43));
			// putTypedIfNotChanged parses the string into the given type. A non-numeric remote
			// value throws NumberFormatException out of applyGtmValues after the earlier writes,
			// and the steps that follow are skipped.
			putTypedIfNotChanged(!gtmNumOfWidgetNewsItems.isEmpty(), listOfChangedUserPrefs, "numOfWidgetNewsItems", gtmNumOfWidgetNewsItems, Integer.class);
			putTypedIfNotChanged(!gtmMinsTillNextWidgetNewsUpdate.isEmpty(), listOfChangedUserPrefs, "minsTillNextWidgetNewsUpdate", gtmMinsTillNextWidgetNewsUpdate, Long.class);
			putTypedIfNotChanged(!gtmWidgetAnimationTimeInterval.isEmpty(), listOfChangedUserPrefs, "widgetAnimationIntervalInSeconds", gtmWidgetAnimationTimeInterval, Long.class);
			putTypedIfNotChanged(!gtmHowManyTimesToAnimateWidget.isEmpty(), listOfChangedUserPrefs, "howManyTimesToAnimateWidget", gtmHowManyTimesToAnimateWidget, Integer.class);

			putStringIfNotChanged(!gtmUrlNewsBase.isEmpty(), listOfChangedUserPrefs, "urlNewsBase", gtmUrlNewsBase);
			putStringIfNotChanged(!gtmUrlRegistrationBase.isEmpty(), listOfChangedUserPrefs, "urlRegistrationBase", gtmUrlRegistrationBase);
			putStringIfNotChanged(!gtmApiVersion.isEmpty(), listOfChangedUserPrefs, "apiVersion", gtmApiVersion);

			putStringIfNotChanged(!gtmStoreMenuCategories.isEmpty(), listOfChangedUserPrefs, "storeMenuCategories", gtmStoreMenuCategories);

			putStringIfNotChanged(!gtmKeyboardMenuItems.isEmpty(), listOfChangedUserPrefs, "keyboardMenuItems", gtmKeyboardMenuItems);

			// This write comes after isUploadUserModelIntervalChanged was computed. Computing the
			// flag after this line would compare the new value with itself and always give false.
			putTypedIfNotChanged(!gtmMinsTimeIntervalToUploadUserModel.isEmpty(), listOfChangedUserPrefs, "minsTimeIntervalToUploadUserModel", gtmMinsTimeIntervalToUploadUserModel, Long.class);

			putTypedIfNotChanged(!gtmUrlGetMarketingModel.isEmpty(), listOfChangedUserPrefs, "urlGetMarketingModel", gtmUrlGetMarketingModel, String.class);
			putTypedIfNotChanged(!gtmUrlUploadMarketingModel.isEmpty(), listOfChangedUserPrefs, "urlUploadMarketingModel", gtmUrlUploadMarketingModel, String.class);
			putTypedIfNotChanged(!gtmMinsTimeIntervalToUploadMarketingModel.isEmpty(), listOfChangedUserPrefs, "minsTimeIntervalToUploadMarketingModel", gtmMinsTimeIntervalToUploadMarketingModel, Long.class);
			putTypedIfNotChanged(!gtmEnableUploadMarketingModelSearchField.isEmpty(), listOfChangedUserPrefs, "enableUploadMarketingModelSearchField", gtmEnableUploadMarketingModelSearchField, Boolean.class);
			putTypedIfNotChanged(!gtmMinsTimeIntervalToGetMarketingModel.isEmpty(), listOfChangedUserPrefs, "minsTimeIntervalToGetMarketingModel", gtmMinsTimeIntervalToGetMarketingModel, Long.class);
			putTypedIfNotChanged(!gtmEnableGetMarketingModel.isEmpty(), listOfChangedUserPrefs, "enableGetMarketingModel", gtmEnableGetMarketingModel, Boolean.class);
			putTypedIfNotChanged(!gtmMinsTimeIntervalRetryGetMarketingModel.isEmpty(), listOfChangedUserPrefs, "minsTimeIntervalRetryGetMarketingModel", gtmMinsTimeIntervalRetryGetMarketingModel, Long.class);
			putTypedIfNotChanged(!gtmMinsTimeIntervalRetryUploadMarketingModel.isEmpty(), listOfChangedUserPrefs, "minsTimeIntervalRetryUploadMarketingModel", gtmMinsTimeIntervalRetryUploadMarketingModel, Long.class);
			putTypedIfNotChanged(!gtmMinsTimeIntervalRetryGetScheduleMarketingModel.isEmpty(), listOfChangedUserPrefs, "minsTimeIntervalRetryScheduleGetMarketingModel", gtmMinsTimeIntervalRetryGetScheduleMarketingModel, Long.class);
			putTypedIfNotChanged(!gtmMinsTimeIntervalRetryUploadScheduleMarketingModel.isEmpty(), listOfChangedUserPrefs, "minsTimeIntervalRetryScheduleUploadMarketingModel", gtmMinsTimeIntervalRetryUploadScheduleMarketingModel, Long.class);
			putTypedIfNotChanged(!gtmShowStoreWelcomeScreen.isEmpty(), listOfChangedUserPrefs, "showStoreWelcomeScreen", gtmShowStoreWelcomeScreen, Boolean.class);
			putStringIfNotChanged(!gtmGlideCacheSizeFeed.isEmpty(), listOfChangedUserPrefs, "glideCacheSizeFeed", gtmGlideCacheSizeFeed);
			putTypedIfNotChanged(!gtmIsAdsOnlyBrand.isEmpty(), listOfChangedUserPrefs, "isAdsOnlyBrand", gtmIsAdsOnlyBrand, Boolean.class);
			putTypedIfNotChanged(!gtmFeedNavigationEnabled.isEmpty(), listOfChangedUserPrefs, "gtmFeedNavagationEnabled", gtmFeedNavigationEnabled, Boolean.class);
			putTypedIfNotChanged(!gtmMopubEnabled.isEmpty(), listOfChangedUserPrefs, "gtmMopubEnabled", gtmMopubEnabled, Boolean.class);

			putTypedIfNotChanged(!gtmEventFileSize.isEmpty(), listOfChangedUserPrefs, "eventFileSize", gtmEventFileSize, Long.class);
			putTypedIfNotChanged(!gtmEventCacheSize.isEmpty(), listOfChangedUserPrefs, "eventCacheSize", gtmEventCacheSize, Integer.class);
			putTypedIfNotChanged(!gtmMinsTillNextAnalyticsSend.isEmpty(), listOfChangedUserPrefs, "minsTillNextAnalyticsSend", gtmMinsTillNextAnalyticsSend, Long.class);

			putTypedIfNotChanged(!gtmEnableEmojiSuggestion.isEmpty(), listOfChangedUserPrefs, "show_emoji_suggestions", gtmEnableEmojiSuggestion, Boolean.class);
			putTypedIfNotChanged(!gtmMinsTimeIntervalRetryUploadUserModel.isEmpty(), listOfChangedUserPrefs, "minsIntervalRetryUploadUserModel", gtmMinsTimeIntervalRetryUploadUserModel, Long.class);
			putTypedIfNotChanged(!gtmMinsTimeIntervalRetryScheduleUploadUserModel.isEmpty(), listOfChangedUserPrefs, "minsIntervalRetryScheduleUploadUserModel", gtmMinsTimeIntervalRetryScheduleUploadUserModel, Long.class);

			// Services start only on a remote "true". An empty or "false" value leaves them as
			// they are; it does not stop them.
			if (!gtmEnableGryphonet.isEmpty() && Boolean.valueOf(gtmEnableGryphonet)) {
				AppContext.get().initGryphonet();
			}
			FlavorConfig.sync();

			if (!gtmEnableSimilarWeb.isEmpty() && Boolean.valueOf(gtmEnableSimilarWeb)) {
				AppContext.get().initSimilarWeb();
			}

			// Each data refresh runs only when its remote value was non-empty, which is the same
			// condition its write above used.
			if (!gtmUrlNewsBase.isEmpty()) {
				DataFiles.refreshNews();
			}
			if (!gtmUrlRegistrationBase.isEmpty()) {
				DataFiles.refreshRegistration();
			}
			if (!gtmApiVersion.isEmpty()) {
				DataFiles.refreshApi();
			}

			// Passes the change flag that was computed before the writes, so a new interval
			// reschedules an alarm that already exists.
			updateUploadAlarm(gtmEnableUploadUserModel, isUploadUserModelIntervalChanged);

			updateGetMarketingModelAlarm(gtmEnableGetMarketingModel);
			updateUploadMarketingModelAlarm(gtmEnableUploadMarketingModelSearchField);

			initBackgroundServices();
			handleUpgrade();
			// Uses the stored flag, which holds the remote value only if the user had not changed
			// it. The brand resource is the default when the key is absent.
			SystemUtils.setComponentEnabled(Preferences.INSTANCE.getBoolean("enableWidget", AppContext.get().getResources().getBoolean(AppResources.ResBool.enable_widget)), KiboWidgetProvider.class);
			SystemUtils.setComponentEnabled(Preferences.INSTANCE.getBoolean("enableWidget43", AppContext.get().getResources().getBoolean(AppResources.ResBool.enable_widget43)), KiboWidgetProvider43.class);
		}
	}

	/**
	 * Compares the current remote value for gtmKey with what the store holds, parsed as the given
	 * type. Missing stored numbers default to -1, so the first value received counts as a change.
	 * For Long, stored 60 and remote "120" give true. Numeric types parse the remote string, so
	 * the caller checks that it is non-empty first. An unlisted type returns false.
	 */
	private static boolean hasValueChanged(String gtmKey, Class<?> valueType)
	{
		boolean isGTMVaraibleChanged = false;
		Logger.getInstance().debug("user_model_uploading", "isGTMVaraibleChanged 1");
		String newReceivedValue = RemoteConfig.get(gtmKey);

		if (valueType == Boolean.class) {
			boolean previousValueSaved = Preferences.INSTANCE.getBoolean(gtmKey,false);
			// Boolean.valueOf gives true only for "true" in any case, so "yes" compares as false.
			isGTMVaraibleChanged = Boolean.valueOf(newReceivedValue) != previousValueSaved;

		}
		else if (valueType == String.class) {
			String previousValueSaved = Preferences.INSTANCE.getString(gtmKey,"");
			isGTMVaraibleChanged = !previousValueSaved.equals(newReceivedValue);
		}
		else if (valueType == Integer.class) {
			int previousValueSaved = Preferences.INSTANCE.getInt(gtmKey,-1);
			// Integer.valueOf returns a boxed value, but != against an int unboxes it, so this is
			// a numeric comparison, not a reference one; the same holds for Long and Float below.
			isGTMVaraibleChanged = Integer.valueOf(newReceivedValue) != previousValueSaved;
		}
		else if (valueType == Long.class) {
			long previousValueSaved = Preferences.INSTANCE.getLong(gtmKey,-1L);
			isGTMVaraibleChanged = Long.valueOf(newReceivedValue) != previousValueSaved;
		}
		else if(valueType == Float.class)
		{
			float previousValueSaved = Preferences.INSTANCE.getFloat(gtmKey, -1.0F);
			isGTMVaraibleChanged = Float.valueOf(newReceivedValue) != previousValueSaved;
		}

		return isGTMVaraibleChanged;
	}

	/**
	 * An empty remote value leaves the alarm as it is. "true" schedules the upload when no alarm
	 * exists, or reschedules it when the interval changed. Any other value, such as "false",
	 * cancels the alarm.
	 */
	private static void updateUploadAlarm(String gtmEnableUploadUserModel, boolean isGTMValueChanged) {
		//Check if user model uploading should be scheduled or canceled
		if (!gtmEnableUploadUserModel.isEmpty()) {
			if (Boolean.valueOf(gtmEnableUploadUserModel))
			{
				// Check if a schedule alarm exists - if not set it now
				// Else then check if isGTMValueChanged == true, it means the time interval user model uploading needs to be changed, so create a new one immediately
				if (!SystemUtils.isUploadUserModelAlarmSet())
				{
					Logger.getInstance().debug("user_model_uploading","!SystemUtils.isScheduleAlarmSet(); SystemUtils.setScheduleAlarmUploadFiles(false);");
					SystemUtils.scheduleUploadUserModel(false);
				}
				else if(isGTMValueChanged)
				{
					Logger.getInstance().debug("user_model_uploading","isGTMValueChanged == true; SystemUtils.setScheduleAlarmUploadFiles(false);");
					SystemUtils.scheduleUploadUserModel(false);
				}
				else
				{
					Logger.getInstance().debug("user_model_uploading","isGTMValueChanged == false; Not scheduling new alarm");
				}
			}
			else
			{
				Logger.getInstance().debug("user_model_uploading","SystemUtils.cancelAlarmUploadFiles();");
				SystemUtils.cancelUploadUserModelAlarm();
			}
		}
		else
		{
			Logger.getInstance().debug("user_model_uploading","gtmEnableUploadUserModel.isEmpty()");
		}
	}

	/**
	 * There is no change flag here: an alarm that already exists is left as it is even if an
	 * interval changed. Only its presence is checked.
	 */
	public static void updateGetMarketingModelAlarm(String gtmEnableGetMarketingModel) {
		//Check if marketing model getting should be scheduled or canceled as set in GTM
		if (!gtmEnableGetMarketingModel.isEmpty()) {
			if (Boolean.valueOf(gtmEnableGetMarketingModel))
			{
				//Check if a marketing model get alarm exists, if not start a new one
				if (!SystemUtils.isGetMarketingModelAlarmSet())
					SystemUtils.startScheduleMarketingModelFiles("fire_get_marketing_model",false);
			}
			else
			{
				SystemUtils.cancelGetMarketingModelAlarm();
			}
		}
	}

	/**
	 * Same rules as the get alarm, but with its own alarm check and the
	 * fire_upload_marketing_model action.
	 */
	public static void updateUploadMarketingModelAlarm(String gtmEnableUploadMarketingModelSearchField)
	{
		//Check if marketing model uploading should be scheduled or canceled
		if (!gtmEnableUploadMarketingModelSearchField.isEmpty()) {
			if (Boolean.valueOf(gtmEnableUploadMarketingModelSearchField)) {
				//Check if a marketing model upload alarm exists, if not start a new one
				if (!SystemUtils.isUploadMarketingModelAlarmSet())
					SystemUtils.startScheduleMarketingModelFiles("fire_upload_marketing_model",false);
			}
			else {
				SystemUtils.cancelUploadMarketingModelAlarm();
			}
		}
	}

	// Returns the GTM key with the suffix of the current installation mode (install or upgrade),
	// or an empty string when the key does not apply to that mode.
	public static String resolveInstallModeKey(String gtmKey) {
		// A missing mode counts as upgrade. Example for "enableStore": in upgrade mode the result
		// is "enableStore_upgrade" only when remote "enableStore_is_upgrade_relevant" is "true",
		// and "" otherwise. In install mode it is "enableStore_install", and any other mode gives
		// "".
		String modeSuffix = Preferences.INSTANCE
				.getString(
						"InstallationProcessMode",
						"_upgrade");
		if (modeSuffix.equals("_upgrade")) {
			String upgradeGtmKeyIsRelevant = gtmKey + "_is_upgrade_relevant";
			boolean upgradeModeEnabled = Boolean.valueOf(RemoteConfig.get(upgradeGtmKeyIsRelevant));
			if (upgradeModeEnabled) {
				return gtmKey
						+ "_upgrade";
			}
		} else if (modeSuffix
				.equals("_install")) {
			return gtmKey + "_install";
		}
		return "";
	}

	/**
	 * Acts only while app_upgraded is true. The flag is cleared at the end, after the notification
	 * flag, the configuration fetch and the volume fix have returned.
	 */
	public static void handleUpgrade() {
		if (store.getBoolean("app_upgraded",
				false)) {

			putBoolean("should_show_theme_store_notification", true);

			SystemUtils.startGetConfiguration(AppContext.get());

			fixSoundVolumePref();

			putBoolean("app_upgraded", false);
		}
	}

	/**
	 * Called from applyGtmValues after should_show_theme_store_notification may have been set
	 * there or in the store check.
	 */
	public static void initBackgroundServices()
	{
		SystemUtils.showThemeStoreNotification(AppContext.get());
	}

	/**
	 * A stored float is left as it is. When the key holds another type, getFloat throws
	 * ClassCastException; that is logged and the value is replaced with 0.1f. A missing key also
	 * reads as 0.1f, but nothing is written.
	 */
	public static void fixSoundVolumePref() {
		float value = 0.1F;
		try {
			value = store.getFloat("pref_key_behavior_sound_volume", value);
		} catch (ClassCastException e) {
			ErrorLogger
					.logMessage("ClassCastException when trying to get pref_key_behavior_sound_volume as a float. e = "
							+ e.toString());
			Logger.getInstance()
					.error("KiboPrefsManager",
							"ClassCastException when trying to get pref_key_behavior_sound_volume as a float. e = "
									+ e.toString());
			store.getEditor().putFloat("pref_key_behavior_sound_volume", value);
		}
	}

	/**
	 * These helpers write through the store's editor only, whereas the migration code also calls
	 * setValue.
	 */
	public static void putString(String key, String str) {
		store.getEditor().putString(key, str);
	}

	public static void putInt(String key, int i) {
		store.getEditor().putInt(key, i);
	}

	public static void putLong(String key, long l) {
		store.getEditor().putLong(key, l);
	}

	public static void putBoolean(String key, boolean b) {
		store.getEditor().putBoolean(key, b);
	}
	public static void putFloat(String key, float value)
	{
		store.getEditor().putFloat(key, value);
	}

	/**
	 * hasValue is the caller's "remote value present" flag. When it is false, nothing is written.
	 */
	public static void putStringIfNotChanged(boolean hasValue, Map<String,Boolean> listOfChangedUserPrefs, String key, String value)
	{
		// Writes only when a remote value exists and the key is not marked true in the map. A key
		// missing from the map counts as unchanged.
		if (hasValue && isNotUserChanged(listOfChangedUserPrefs,key)) {
			putString(key, value);
		}
	}

	/**
	 * Callers parse with Boolean.valueOf, so any remote text other than "true" (ignoring case) is
	 * stored as false.
	 */
	public static void putBooleanIfNotChanged(boolean hasValue, Map<String,Boolean> listOfChangedUserPrefs, String key, boolean value)
	{
		if (hasValue && isNotUserChanged(listOfChangedUserPrefs,key)) {
			putBoolean(key, value);
		}
	}

	/**
	 * Parses gtmvalue into the given class before writing; for example, "30" with Long.class is
	 * stored as 30L. A class other than the five handled writes nothing. A value that does not
	 * parse as the number type throws NumberFormatException to the caller.
	 */
	public static void putTypedIfNotChanged(boolean hasValue, Map<String,Boolean> listOfChangedUserPrefs, String key, String gtmvalue, Class<?> classOfType)
	{
		if (hasValue && isNotUserChanged(listOfChangedUserPrefs,key)) {
			if (classOfType == Boolean.class)
				putBoolean(key, Boolean.valueOf(gtmvalue));
			else if (classOfType == String.class)
				putString(key, gtmvalue);
			else if (classOfType == Integer.class)
				putInt(key, Integer.valueOf(gtmvalue));
			else if (classOfType == Long.class)
				putLong(key, Long.valueOf(gtmvalue));
			else if(classOfType == Float.class)
				putFloat(key, Float.valueOf(gtmvalue));
		}
	}

	/**
	 * False only when the map holds true for the key; a missing key or a false entry both give
	 * true.
	 */
	public static boolean isNotUserChanged(Map<String,Boolean> listOfChangedUserPrefs, String key)
	{
		return ((listOfChangedUserPrefs.containsKey(key) && listOfChangedUserPrefs.get(key) == true) == false);
	}

	/**
	 * Takes the leading digits and clamps them to 15..75. "40%" gives 40, "5" gives 15 and "100"
	 * gives 75. Text with no leading digits gives 0, which is raised to 15. A digit run too long
	 * for an int makes parseInt throw NumberFormatException.
	 */
	private static int readClampedHeight(String key, String def) {
		String heightStr = Preferences.INSTANCE.getString(key, def);
		int height = 0;
		Matcher m = leadingIntPattern.matcher(heightStr);
		if (m.matches()) {
			String intStr = m.group(1);
			height = Integer.parseInt(intStr);
		}
		if (height < 15) {
			height = 15;
		}
		if (height > 75) {
			height = 75;
		}
		return height;
	}

	/**
	 * Both height getters use readClampedHeight, so portrait and landscape heights share the same
	 * 15..75 bounds.
	 */
	public static int getPortraitSettingsHeight() {
		return readClampedHeight("settings_height_portrait",
				Defaults.SETTINGS_HEIGHT_PORTRAIT);
	}

	public static int getLandscapeSettingsHeight() {
		return readClampedHeight("settings_height_landscape",
				Defaults.SETTINGS_HEIGHT_LANDSCAPE);
	}

	/**
	 * See if the preference starts with an int number, parse and return it.
	 * Returns 0 otherwise.
	 */
	public static float parseFloatPrefix(String pref) {
		// "250ms" gives 250.0. "0.5" gives 0.0, because only the leading digits are taken and ".5"
		// falls into ".*". "-3" gives 0.0 since there is no match.
		float result = 0;
		Matcher m = leadingIntPattern.matcher(pref);
		if (m.matches()) {
			String intStr = m.group(1);
			result = Float.parseFloat(intStr);
		}
		return result;
	}

	/**
	 * The cast truncates toward zero, so a stored 12.9 becomes 12.
	 */
	private static int readFloatAsInt(String key, float def) {
		return (int) store.getFloat(key, def);
	}

	/**
	 * While cachedVibrationDuration is negative, as initialised, the stored float is read on each
	 * call. Zero or above returns the cached value without touching the store.
	 */
	public static int getVibrationDuration() {
		return cachedVibrationDuration >= 0 ? cachedVibrationDuration
				: readFloatAsInt("pref_key_behavior_press_vibration_duration",
						Defaults.PRESS_VIBRATION_DURATION);
	}

	/**
	 * Same rule as getVibrationDuration, using cachedLongPressDuration and the long-press key.
	 */
	public static int getLongPressDuration() {
		return cachedLongPressDuration >= 0 ? cachedLongPressDuration
				: readFloatAsInt("pref_key_behavior_long_press_duration",
						Defaults.LONG_PRESS_DURATION);
	}


	// which preferences to put in each group
	public enum ResetGroup {
		/**
		 * pref_keyboard_mode_portrait appears in both RESET_KEYBOARDS and RESET_MODE_OVERRIDE, so
		 * a key can belong to more than one group.
		 */
		NEED_RELOAD("fullscreen_override", "force_keyboard_on",
				"settings_height_portrait", "settings_height_landscape",
				"pref_hint_mode", "pref_render_mode", "show_suggestions"),

				RESET_KEYBOARDS("pref_keyboard_mode_portrait", "pref_popup_content",
						"pref_top_row_scale", "pref_chording_ctrl_key",
						"pref_chording_alt_key", "pref_chording_meta_key"),

						RESET_MODE_OVERRIDE("pref_compact_mode_enabled",
								"pref_keyboard_mode_portrait");

		// set of keys for current group
		private Set<String> keys;

		/**
		 * The names go into a set, so a duplicate name collapses into one entry.
		 */
		ResetGroup(String... keyNames) {
			this.keys = new HashSet<String>(Arrays.asList(keyNames));
		}

		/**
		 * An exact, case-sensitive string match against this group's keys.
		 */
		public boolean isInGroup(String key) {
			return keys.contains(key);
		}
	}
}
