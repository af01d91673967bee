/*
 * Checks, under Robolectric, that the configuration broadcast fetches the remote configuration
 * from the local content server run by ContentServerRule, and that applying it changes
 * preferences, notifications, the widget's enabled state and alarms. receiveConfiguration sends
 * the broadcast and calls content.settle before any assertion. The alarm and triggerOf helpers
 * find a scheduled alarm in ShadowAlarmManager by its intent's action. The later tests skip the
 * server: they put a configuration straight into RemoteConfig with an install-mode suffix, then
 * call AppPreferences.applyGtmValues.
 */
package com.melbenex.mobi.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melbenex.mobi.ContentServerRule;
import com.melbenex.mobi.KiboWidgetProvider;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.gtm.RemoteConfig;
import com.melbenex.mobi.utils.SystemUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Fetching the remote configuration from the content server stand-in and applying it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private static final String AUTO_CAP = "check_box_key_behavior_auto_cap";

    /**
     * A fresh content server for each test; its server field is read with getPosted in the upload
     * test.
     */
    @Rule
    public final ContentServerRule content = new ContentServerRule();

    private AppContext app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // The shadow lists every alarm the app has scheduled, with its PendingIntent and trigger
        // time.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The configuration broadcast, as the periodic alarm sends it. */
    private void receiveConfiguration() throws Exception {
        // setPackage limits delivery to the app's own receivers.
        app.sendBroadcast(new Intent(SystemUtils.ACTION_GET_CONFIGURATION).setPackage(app.getPackageName()));
        content.settle();
    }

    /** A configuration that names the upload interval. */
    private static JSONObject config() throws Exception {
        // The interval is a string of minutes; 60 is the baseline the rescheduling test compares
        // against.
        return new JSONObject().put("minsTimeIntervalToUploadUserModel", "60");
    }

    private PendingIntent alarm(String action) {
        // Returns the first scheduled alarm whose saved intent has the action, or null when none
        // matches.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.operation;
            }
        }
        return null;
    }

    @Test
    public void broadcastFetchesTheConfiguration() throws Exception {
        // The configuration alarm is already scheduled before any broadcast is sent.
        assertNotNull(alarm(SystemUtils.ACTION_GET_CONFIGURATION));
        receiveConfiguration();
        assertTrue(RemoteConfig.isReady());
        // The served configuration's values are looked up under install-mode-suffixed keys, here
        // "_upgrade".
        assertEquals("false", RemoteConfig.get("enableStore_upgrade"));
        assertTrue(Preferences.INSTANCE.getBoolean("gtm_already_received", false));
    }

    @Test
    public void remoteAutoCapTurnsItOffUnlessTheUserChangedIt() throws Exception {
        assertTrue(Preferences.INSTANCE.getBoolean(AUTO_CAP, false));
        receiveConfiguration();
        // On a first reception the remote value overwrites the default true.
        assertFalse(Preferences.INSTANCE.getBoolean(AUTO_CAP, true));

        Preferences.INSTANCE.edit().putBoolean(AUTO_CAP, true);
        // Once the user has changed it, a second reception leaves the user's true in place.
        UserChangeTracker.markChangedByUser(AUTO_CAP);
        receiveConfiguration();
        assertTrue(Preferences.INSTANCE.getBoolean(AUTO_CAP, false));
    }

    @Test
    public void storeTurningOnAfterAConfigurationShowsTheStoreNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receiveConfiguration();
        assertEquals(0, shadowOf(notifications).size());

        // Only the install mode changes between the two receptions, so the one notification, which
        // opens ActStore, follows from the served configuration's "_install" keys.
        Preferences.INSTANCE.edit().putString("InstallationProcessMode", "_install");
        receiveConfiguration();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("com.melbenex.mobi.activities.ActStore",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void widgetTurnedOffRemotelyIsDisabled() throws Exception {
        receiveConfiguration();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, KiboWidgetProvider.class)));
    }

    @Test
    public void uploadAlarmSendsTheUserModelToTheServer() throws Exception {
        // Learning a word gives the user model content that the upload body can be checked for.
        InputApiHolder.getApi().learnWord("pizza", null);
        receiveConfiguration();
        PendingIntent upload = alarm(SystemUtils.ACTION_UPLOAD_USER_MODEL);
        assertNotNull(upload);

        // Sending the PendingIntent does what the alarm would do when it fires; settle then lets
        // the POST reach the server before getPosted reads its last body.
        upload.send();
        content.settle();
        JSONObject posted = new JSONObject(content.server.getPosted("upload/user_model"));
        assertEquals(SystemUtils.getAdvertisingId(), posted.getString("adv_id"));
        assertTrue(posted.getString("user_model").contains("pizza"));
    }

    @Test
    public void installAndUpgradeModesResolveTheirKeys() throws Exception {
        RemoteConfig.set(new JSONObject().put("enableStore", "true"), "_install");
        Preferences.INSTANCE.edit().putString("InstallationProcessMode", "_install");
        // The configuration was set for "_install" and the preference mode matches, so the key
        // resolves with that suffix.
        assertEquals("enableStore_install", AppPreferences.resolveInstallModeKey("enableStore"));

        Preferences.INSTANCE.edit().putString("InstallationProcessMode", "_upgrade");
        // The preference mode is now "_upgrade" while the configuration was set for "_install", so
        // the key resolves to an empty string.
        assertEquals("", AppPreferences.resolveInstallModeKey("enableStore"));
        RemoteConfig.set(new JSONObject().put("enableStore", "true"), "_upgrade");
        assertEquals("enableStore_upgrade", AppPreferences.resolveInstallModeKey("enableStore"));
        // A key missing from the configuration also resolves to an empty string.
        assertEquals("", AppPreferences.resolveInstallModeKey("unknownKey"));
    }

    @Test
    public void alarmsAreSetRescheduledAndCancelled() throws Exception {
        RemoteConfig.set(config().put("enableUploadUserModel", "true").put("enableGetMarketingModel", "true"), "_upgrade");
        AppPreferences.applyGtmValues();
        long first = triggerOf(SystemUtils.ACTION_UPLOAD_USER_MODEL);
        assertTrue(SystemUtils.isUploadUserModelAlarmSet());
        assertTrue(SystemUtils.isGetMarketingModelAlarmSet());

        AppPreferences.applyGtmValues();
        // Applying an unchanged configuration keeps the alarm's trigger time and does not
        // reschedule it.
        assertEquals(first, triggerOf(SystemUtils.ACTION_UPLOAD_USER_MODEL));
        RemoteConfig.set(config().put("enableUploadUserModel", "true").put("minsTimeIntervalToUploadUserModel", "600"), "_upgrade");
        AppPreferences.applyGtmValues();
        // With 600 minutes the new trigger is about 540 minutes past the old one (now+600 against
        // now+60); the check asks only for 500 × 60000 ms, which leaves slack for the time between
        // the two calls.
        assertTrue(triggerOf(SystemUtils.ACTION_UPLOAD_USER_MODEL) > first + 500 * 60000L);

        RemoteConfig.set(config().put("enableUploadUserModel", "false").put("enableGetMarketingModel", "false"), "_upgrade");
        AppPreferences.applyGtmValues();
        assertFalse(SystemUtils.isUploadUserModelAlarmSet());
        assertFalse(SystemUtils.isGetMarketingModelAlarmSet());
        // Turning upload off also removes its scheduled alarm, not just the flag.
        assertNull(alarm(SystemUtils.ACTION_UPLOAD_USER_MODEL));
    }

    @Test
    public void aConfigurationWithoutTheUploadIntervalSetsEachKeyFromItsOwnValue() throws Exception {
        RemoteConfig.set(new JSONObject().put("check_box_use_device_vibration_settings", "true")
                .put("pref_check_box_key_behavior_popup_preview", "false"), "_upgrade");
        // The configuration carries no upload interval, and each listed key still takes its own
        // value.
        AppPreferences.applyGtmValues();
        assertTrue(Preferences.INSTANCE.getBoolean("check_box_use_device_vibration_settings", false));
        assertFalse(Preferences.INSTANCE.getBoolean("pref_check_box_key_behavior_popup_preview", true));
    }

    /**
     * Gives the trigger time of the first alarm with the action, or -1 when none is scheduled.
     */
    private long triggerOf(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.triggerAtTime;
            }
        }
        return -1;
    }
}
