package com.melbenex.mobi.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.melbenex.mobi.activities.ActInstallManager;
import com.melbenex.mobi.utils.SystemUtils;

/**
 * Runs while the user is in the system's input-method settings: when this keyboard shows up as
 * enabled it brings the install wizard back with the extra keyboard_enabled, then stops.
 */
public class InstallerKeyboardSetEnabledDetectorService extends Service {

    private ContentObserver observer;

    /**
     * The watch needs nothing newer than the lowest level the app installs on (21).
     */
    public static boolean isSupported(int sdkInt) {
        return sdkInt >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, InstallerKeyboardSetEnabledDetectorService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (SystemUtils.isKeyboardEnabled(InstallerKeyboardSetEnabledDetectorService.this)) {
                    // CLEAR_TOP without SINGLE_TOP makes a new wizard, whose onCreate reads the extra.
                    startActivity(new Intent(InstallerKeyboardSetEnabledDetectorService.this, ActInstallManager.class)
                            .putExtra("keyboard_enabled", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    stopSelf();
                }
            }
        };
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, observer);
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
