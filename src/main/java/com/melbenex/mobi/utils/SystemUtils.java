package com.melbenex.mobi.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melbenex.mobi.R;
import com.melbenex.mobi.activities.ActStore;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.receivers.GetConfigurationReceiver;
import com.melbenex.mobi.receivers.MarketingModelReceiver;
import com.melbenex.mobi.receivers.UploadUserModelReceiver;
import com.melbenex.mobi.utils.network.common.RequestParameters;
import com.melbenex.mobi.utils.network.common.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Static helpers over the device, the system services and the preference store.
 */
public class SystemUtils {

    public static final String ACTION_GET_CONFIGURATION = "com.melbenex.mobi.GET_CONFIGURATION";
    public static final String ACTION_UPLOAD_USER_MODEL = "fire_upload_user_model";
    public static final String ACTION_GET_MARKETING_MODEL = "fire_get_marketing_model";
    public static final String ACTION_UPLOAD_MARKETING_MODEL = "fire_upload_marketing_model";
    private static final int STORE_NOTIFICATION_ID = 1;
    private static ContentObserver inputMethodObserver;
    private static ContentObserver defaultInputMethodObserver;

    /**
     * The folder the language packs are extracted into.
     */
    public static String getLanguagePacksPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/langpacks";
    }

    public static String getLangDir(Context context) {
        return getLanguagePacksPath(context);
    }

    /**
     * Extracts the language pack read from in into dir (PackExtractor); a failure is thrown.
     */
    public static void unzipToDirectory(String dir, InputStream in) throws IOException {
        final Exception[] failure = new Exception[1];
        PackExtractor.extract(in, dir, 0, 0, 0, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0] instanceof IOException ? (IOException) failure[0] : new IOException(failure[0]);
        }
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

    public static boolean getBoolean(String key, boolean defValue) {
        return Preferences.INSTANCE.getBoolean(key, defValue);
    }

    public static boolean getConfigBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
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
     * The id of the default input method ("package/service"), "" when none is set.
     */
    public static String getDefaultInputMethod(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return id == null ? "" : id;
    }

    /**
     * Whether the default input method is this app's keyboard.
     */
    public static boolean isDefaultKeyboard(Context context) {
        return getDefaultInputMethod(context).startsWith(context.getPackageName() + "/");
    }

    /**
     * Calls listener.onKeyboardSetDefault whenever the enabled input methods change; it replaces
     * the listener registered before.
     */
    public static void registerInputMethodObserver(Context context, final KeyboardStateListener listener) {
        inputMethodObserver = observeSecureSetting(context, Settings.Secure.ENABLED_INPUT_METHODS, inputMethodObserver,
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeyboardSetDefault();
                    }
                });
    }

    /**
     * Calls listener.onKeyboardSelected whenever the default input method changes; it replaces the
     * listener registered before.
     */
    public static void registerDefaultInputMethodObserver(Context context, final KeyboardSelectionListener listener) {
        defaultInputMethodObserver = observeSecureSetting(context, Settings.Secure.DEFAULT_INPUT_METHOD,
                defaultInputMethodObserver, new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeyboardSelected();
                    }
                });
    }

    private static ContentObserver observeSecureSetting(Context context, String setting, ContentObserver previous,
                                                        final Runnable onChange) {
        ContentResolver resolver = context.getContentResolver();
        if (previous != null) {
            resolver.unregisterContentObserver(previous);
        }
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onChange.run();
            }
        };
        resolver.registerContentObserver(Settings.Secure.getUriFor(setting), false, observer);
        return observer;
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

    /**
     * Arms the periodic broadcast GetConfigurationReceiver answers, twice a day, unless it is
     * armed already.
     */
    public static void startGetConfiguration(Context context) {
        Intent intent = new Intent(context, GetConfigurationReceiver.class).setAction(ACTION_GET_CONFIGURATION);
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
            alarmManager().setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                    AlarmManager.INTERVAL_HALF_DAY,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /**
     * The device's advertising id, "" when it has none.
     */
    public static String getAdvertisingId() {
        String id = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.get()).getId();
        return id == null ? "" : id;
    }

    public static void setComponentEnabled(boolean enabled, Class<?> component) {
        AppContext.get().getPackageManager().setComponentEnabledSetting(new ComponentName(AppContext.get(), component),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isUploadUserModelAlarmSet() {
        return alarmIntent(ACTION_UPLOAD_USER_MODEL, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * The upload runs after minsTimeIntervalToUploadUserModel minutes, or after
     * minsIntervalRetryUploadUserModel when it retries a failed one.
     */
    public static void scheduleUploadUserModel(boolean retry) {
        scheduleAlarm(ACTION_UPLOAD_USER_MODEL, retry ? "minsIntervalRetryUploadUserModel" : "minsTimeIntervalToUploadUserModel", retry);
    }

    public static void cancelUploadUserModelAlarm() {
        cancelAlarm(ACTION_UPLOAD_USER_MODEL);
    }

    public static boolean isGetMarketingModelAlarmSet() {
        return alarmIntent(ACTION_GET_MARKETING_MODEL, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void cancelGetMarketingModelAlarm() {
        cancelAlarm(ACTION_GET_MARKETING_MODEL);
    }

    public static boolean isUploadMarketingModelAlarmSet() {
        return alarmIntent(ACTION_UPLOAD_MARKETING_MODEL, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void cancelUploadMarketingModelAlarm() {
        cancelAlarm(ACTION_UPLOAD_MARKETING_MODEL);
    }

    /**
     * Schedules the marketing-model get or upload (action) after its interval,
     * minsTimeIntervalToGetMarketingModel or minsTimeIntervalToUploadMarketingModel, or after
     * its retry interval when it retries a failed one.
     */
    public static void startScheduleMarketingModelFiles(String action, boolean retry) {
        String name = action.equals(ACTION_GET_MARKETING_MODEL) ? "GetMarketingModel" : "UploadMarketingModel";
        scheduleAlarm(action, (retry ? "minsTimeIntervalRetry" : "minsTimeIntervalTo") + name, retry);
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent alarmIntent(String action, int flags) {
        Context context = AppContext.get();
        Class<?> receiver = action.equals(ACTION_UPLOAD_USER_MODEL) ? UploadUserModelReceiver.class : MarketingModelReceiver.class;
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver).setAction(action), flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void scheduleAlarm(String action, String minutesKey, boolean retry) {
        long minutes = Preferences.INSTANCE.getLong(minutesKey, retry ? Defaults.RETRY_INTERVAL_MINUTES : Defaults.ALARM_INTERVAL_MINUTES);
        alarmManager().set(AlarmManager.RTC, System.currentTimeMillis() + minutes * DateUtils.MINUTE_IN_MILLIS,
                alarmIntent(action, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static void cancelAlarm(String action) {
        PendingIntent intent = alarmIntent(action, PendingIntent.FLAG_NO_CREATE);
        if (intent != null) {
            alarmManager().cancel(intent);
            intent.cancel();
        }
    }

    /**
     * Shows the notification that opens the theme store, once, when
     * should_show_theme_store_notification is set and the store is enabled.
     */
    public static void showThemeStoreNotification(Context context) {
        if (!getBoolean("should_show_theme_store_notification", false) || !getBoolean("enableStore", Defaults.ENABLE_STORE)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("store", context.getString(R.string.preference_screen_themes_and_layouts),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "store");
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, ActStore.class).putExtra("storeOpenFrom", "fromNotification")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(STORE_NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.theme_store_notification_title))
                .setContentText(context.getString(R.string.theme_store_notification_text))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true).build());
        Preferences.INSTANCE.edit().putBoolean("should_show_theme_store_notification", false);
    }

    /**
     * Registers the device with the content server (urlRegistrationBase when set): POSTs its
     * advertising id and the app's package to "registration", on the app's executor.
     */
    public static void startRegistration(Context context) {
        postInBackground("registration", new JSONObject(Collections.singletonMap("package", context.getPackageName())));
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sends the keep-in-touch address with the advertising id to "keepintouch" on the content
     * server (urlRegistrationBase when set), on the app's executor.
     */
    public static void startAddUserDetails(Context context, KeepInTouchEmailStore store) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", store.getEmail());
        } catch (Exception e) {
            ErrorLogger.log("SystemUtils", e);
        }
        postInBackground("keepintouch", body);
    }

    /**
     * Sends the packages of the launchable apps, with the advertising id, to "launchable_apps" on
     * the content server (urlRegistrationBase when set), on the app's executor.
     */
    public static void sendLaunchableAppsData(Context context) {
        JSONArray apps = new JSONArray();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            apps.put(info.activityInfo.packageName);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("apps", apps);
        } catch (Exception e) {
            ErrorLogger.log("SystemUtils", e);
        }
        postInBackground("launchable_apps", body);
    }

    private static void postInBackground(final String path, final JSONObject body) {
        AppContext.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postWithAdvertisingId(ServerRequest.getBaseUrl("urlRegistrationBase") + path, body);
                } catch (Exception e) {
                    ErrorLogger.log("SystemUtils", e);
                }
            }
        });
    }

    /**
     * POSTs body with the device's advertising id added to url (a path on the content server, or
     * an address). It blocks; a failure is thrown.
     */
    public static void postWithAdvertisingId(String url, final JSONObject body) throws Exception {
        body.put("adv_id", getAdvertisingId());
        ServerRequest.post(url, new RequestParameters() {
            @Override
            public JSONObject getParameters() {
                return body;
            }
        });
    }
}
