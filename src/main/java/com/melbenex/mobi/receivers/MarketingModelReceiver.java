package com.melbenex.mobi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.utils.network.common.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Fired by the marketing-model alarms. The get fetches the model from urlGetMarketingModel (the
 * content server's marketing_model when unset) and keeps it in MODEL_FILE; the upload sends, for
 * each keyword the model names, how often the user typed it (from the engine's user model) to
 * urlUploadMarketingModel (upload/marketing_model when unset). Each then schedules its next run,
 * or a retry when it failed.
 */
public class MarketingModelReceiver extends BroadcastReceiver {

    public static final String MODEL_FILE = "marketing_model.json";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppContext.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean get = SystemUtils.ACTION_GET_MARKETING_MODEL.equals(intent.getAction());
                boolean done = get ? getModel(context) : uploadModel(context);
                SystemUtils.startScheduleMarketingModelFiles(intent.getAction(), !done);
            }
        });
    }

    private static boolean getModel(Context context) {
        try {
            String model = ServerRequest.get(url("urlGetMarketingModel", "marketing_model"));
            Files.write(new File(context.getFilesDir(), MODEL_FILE).toPath(), model.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            ErrorLogger.log("MarketingModelReceiver", e);
            return false;
        }
    }

    private static boolean uploadModel(Context context) {
        try {
            JSONObject model = new JSONObject(read(new File(context.getFilesDir(), MODEL_FILE)));
            Map<String, Integer> typed = typedWords();
            JSONArray keywords = model.getJSONArray("keywords");
            final Map<String, Object> counts = new HashMap<>();
            for (int i = 0; i < keywords.length(); i++) {
                Integer count = typed.get(keywords.getString(i));
                counts.put(keywords.getString(i), count == null ? 0 : count);
            }
            JSONObject body = new JSONObject();
            body.put("version", model.optString("version"));
            body.put("keywords", new JSONObject(counts));
            SystemUtils.postWithAdvertisingId(url("urlUploadMarketingModel", "upload/marketing_model"), body);
            return true;
        } catch (Exception e) {
            ErrorLogger.log("MarketingModelReceiver", e);
            return false;
        }
    }

    /**
     * The words of the user model's "w TAB word TAB count" lines, with their counts.
     */
    private static Map<String, Integer> typedWords() throws Exception {
        Map<String, Integer> words = new HashMap<>();
        File file = InputApiHolder.getApi().getUserModelFile();
        for (String line : (file.isFile() ? read(file) : "").split("\n")) {
            String[] fields = line.split("\t");
            if (fields.length == 3 && fields[0].equals("w")) {
                words.put(fields[1], Integer.parseInt(fields[2]));
            }
        }
        return words;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String url(String key, String path) {
        String url = Preferences.INSTANCE.getString(key, "");
        return url.isEmpty() ? path : url;
    }
}
