package com.melbenex.mobi.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.melbenex.mobi.analytics.AnalyticsScore;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.score.AnalyticsLabel;

import org.json.JSONObject;

/**
 * Builds the parameters and the score of analytics events. of, create and format with Strings are
 * one operation: alternating keys and values become "key=value" pairs joined by "&". The forms
 * taking a label are one operation too: the label's score from the remote "eventsScoresList" (a
 * JSON object of label names to scores), or 1 when it names none.
 */
public class EventParams {

    public static String of(String... keysAndValues) {
        StringBuilder params = new StringBuilder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        return params.toString();
    }

    public static String create(String... keysAndValues) {
        return of(keysAndValues);
    }

    public static String format(String... keysAndValues) {
        return of(keysAndValues);
    }

    /**
     * The ids of the input methods installed on the device, joined by ",".
     */
    public static String installedKeyboards() {
        StringBuilder ids = new StringBuilder();
        InputMethodManager manager = (InputMethodManager) AppContext.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : manager.getInputMethodList()) {
            ids.append(ids.length() > 0 ? "," : "").append(info.getId());
        }
        return ids.toString();
    }

    public static int of(AnalyticsLabel label) {
        return scoreOf(label.name());
    }

    public static int ofScore(AnalyticsLabel label) {
        return of(label);
    }

    public static int score(AnalyticsLabel label) {
        return of(label);
    }

    public static int scoreOf(AnalyticsLabel label) {
        return of(label);
    }

    public static int create(AnalyticsLabel label) {
        return of(label);
    }

    public static int fromLabel(AnalyticsLabel label) {
        return of(label);
    }

    public static int getScore(AnalyticsScore score) {
        return scoreOf(score.name());
    }

    private static int scoreOf(String name) {
        String scores = Preferences.INSTANCE.getString("eventsScoresList", "");
        try {
            return new JSONObject(scores).optInt(name, 1);
        } catch (Exception e) {
            return 1;
        }
    }
}
