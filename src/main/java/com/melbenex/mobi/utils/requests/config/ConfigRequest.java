package com.melbenex.mobi.utils.requests.config;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.gtm.RemoteConfig;
import com.melbenex.mobi.prefs.AppPreferences;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.network.common.ServerRequest;

import org.json.JSONObject;

/**
 * Fetches the remote configuration of the installation's mode (InstallationProcessMode, upgrade
 * when unset, as AppPreferences resolves keys) from the content server on the app's executor, and
 * applies it through AppPreferences.syncInBackground. Once it is applied, gtm_already_received is
 * set.
 */
public class ConfigRequest {

    public void execute() {
        AppContext.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    private void fetch() {
        String mode = Preferences.INSTANCE.getString("InstallationProcessMode", "_upgrade");
        try {
            RemoteConfig.set(new JSONObject(ServerRequest.get("config/" + mode.substring(1))), mode);
        } catch (Exception e) {
            ErrorLogger.log("ConfigRequest", e);
            return;
        }
        AppPreferences.syncInBackground();
        // The executor runs one task at a time, so this runs after the values are applied.
        AppContext.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppPreferences.putBoolean("gtm_already_received", true);
            }
        });
    }
}
