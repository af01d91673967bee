package com.melbenex.mobi.utils.network.common;

import com.melbenex.mobi.R;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the app's content server. A path is taken relative to getBaseUrl(); an absolute
 * address is used as it is. Each call blocks, so callers run it off the main thread. An error
 * answer (4xx, 5xx) throws IOException.
 */
public class ServerRequest {

    /**
     * The preference content_server_url, by default the string of that name; it ends with "/".
     */
    public static String getBaseUrl() {
        return Preferences.INSTANCE.getString("content_server_url",
                AppContext.get().getString(R.string.content_server_url));
    }

    /**
     * The stored remote value of baseKey (urlNewsBase, urlRegistrationBase) when set, else
     * getBaseUrl().
     */
    public static String getBaseUrl(String baseKey) {
        String base = Preferences.INSTANCE.getString(baseKey, "");
        return base.isEmpty() ? getBaseUrl() : base;
    }

    public static String get(String path) throws IOException {
        return new String(getBytes(path), StandardCharsets.UTF_8);
    }

    public static byte[] getBytes(String path) throws IOException {
        return send(path, null);
    }

    /**
     * POSTs the JSON of body.
     */
    public static String post(String path, RequestParameters body) throws IOException {
        byte[] json = body.getParameters().toString().getBytes(StandardCharsets.UTF_8);
        return new String(send(path, json), StandardCharsets.UTF_8);
    }

    private static byte[] send(String path, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(getBaseUrl()), path).openConnection();
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
