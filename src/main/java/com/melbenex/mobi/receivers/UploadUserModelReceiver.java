package com.melbenex.mobi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.SystemUtils;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Fired by the user-model upload alarm: sends the engine's user model with the advertising id to
 * delSystemsUploadUserModelUrl (the content server's upload/user_model when unset), then schedules
 * the next upload, or a retry when this one failed.
 */
public class UploadUserModelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppContext.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SystemUtils.scheduleUploadUserModel(!upload());
            }
        });
    }

    private static boolean upload() {
        try {
            File file = InputApiHolder.getApi().getUserModelFile();
            JSONObject body = new JSONObject();
            body.put("user_model", file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "");
            String url = Preferences.INSTANCE.getString("delSystemsUploadUserModelUrl", "");
            SystemUtils.postWithAdvertisingId(url.isEmpty() ? "upload/user_model" : url, body);
            return true;
        } catch (Exception e) {
            ErrorLogger.log("UploadUserModelReceiver", e);
            return false;
        }
    }
}
