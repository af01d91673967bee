package com.melbenex.mobi.utils.network.request;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.network.common.ServerRequest;
import com.melbenex.mobi.utils.network.request.params.GetLanguagesParameters;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the content server for the languages it has packs for (POST languages with
 * GetLanguagesParameters, the app's package name as the brand) on the app's executor, and stores
 * each one's code, flags and names in LanguageDatabase.
 */
public class GetLanguagesRequest {

    public void execute(final String format) {
        AppContext.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetch(format);
            }
        });
    }

    private void fetch(String format) {
        try {
            JSONArray languages = new JSONArray(ServerRequest.post("languages",
                    new GetLanguagesParameters(format, AppContext.get().getPackageName())));
            for (int i = 0; i < languages.length(); i++) {
                JSONObject language = languages.getJSONObject(i);
                LanguageDatabase.getInstance().storeLanguage(language.getString("code"), language.getInt("flags"),
                        language.optString("name"), language.optString("display_name"));
            }
        } catch (Exception e) {
            ErrorLogger.log("GetLanguagesRequest", e);
        }
    }
}
