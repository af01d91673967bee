package com.melbenex.mobi.dictionary;

import android.os.Handler;
import android.os.Looper;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.events.EventBus;
import com.melbenex.mobi.events.LanguageChangedEvent;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.PackExtractor;
import com.melbenex.mobi.utils.ProgressListener;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.utils.network.common.ServerRequest;
import com.melrizo.textinput.Language;
import com.melrizo.textinput.TextInputAPI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The languages' dictionaries (language packs), one per language code.
 */
public class DictionaryManager {

    private static final DictionaryManager INSTANCE = new DictionaryManager();
    private final HashMap<String, Dictionary> dictionaries = new HashMap<String, Dictionary>();

    public static DictionaryManager getInstance() {
        return INSTANCE;
    }

    public synchronized Dictionary getDictionary(String languageCode) {
        String code = languageCode.toLowerCase();
        Dictionary dictionary = dictionaries.get(code);
        if (dictionary == null) {
            dictionary = new Dictionary(code);
            dictionaries.put(code, dictionary);
        }
        return dictionary;
    }

    /**
     * A language's pack.
     */
    public static class Dictionary {

        private final String languageCode;

        Dictionary(String languageCode) {
            this.languageCode = languageCode;
        }

        /**
         * Fetches langpacks/CODE.pkg from the content server on the app's executor, extracts it
         * into the language-pack folder and has the engine validate and load it. Meanwhile the
         * language's row is marked downloading; at the end its status is INSTALLED, FAILED_RETRYABLE
         * (the server failed or has no pack) or FAILED (a broken pack), and DONE or FAILED is
         * posted on the main thread. The listener (may be null) hears the extraction's progress
         * and the end. force: the callers always fetch the pack anew.
         */
        public void download(final ProgressListener listener, boolean force) {
            LanguageDatabase.getInstance().setDownloading(languageCode, true);
            AppContext.get().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    fetch(listener);
                }
            });
        }

        private void fetch(final ProgressListener listener) {
            byte[] pack;
            try {
                pack = ServerRequest.getBytes("langpacks/" + languageCode + ".pkg");
            } catch (IOException e) {
                finish(DictionaryStatus.FAILED_RETRYABLE, listener, e);
                return;
            }
            PackExtractor.extract(new ByteArrayInputStream(pack), SystemUtils.getLanguagePacksPath(AppContext.get()),
                    0, pack.length, 0, new ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }

                        @Override
                        public void onComplete() {
                            load(listener);
                        }

                        @Override
                        public void onError(Exception e) {
                            finish(DictionaryStatus.FAILED, listener, e);
                        }
                    });
        }

        private void load(final ProgressListener listener) {
            final TextInputAPI api = InputApiHolder.getApi();
            api.validateLanguagePack(Language.fromString(languageCode), new TextInputAPI.ValidationResultListener() {
                @Override
                public void validationFinished(Language language, boolean ok) {
                    if (ok && api.makeSureModelIsLoadedAndHasPredictions(language)) {
                        finish(DictionaryStatus.INSTALLED, listener, null);
                    } else {
                        finish(DictionaryStatus.FAILED, listener, new IOException("bad pack for " + languageCode));
                    }
                }
            });
        }

        private void finish(final int status, final ProgressListener listener, final Exception error) {
            LanguageDatabase.getInstance().setStatus(languageCode, status);
            LanguageDatabase.getInstance().setDownloading(languageCode, false);
            if (error != null) {
                ErrorLogger.log("Dictionary " + languageCode, error);
            }
            // The language screen refreshes its row in onEvent, which runs on the posting thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().post(new LanguageChangedEvent(languageCode,
                            status == DictionaryStatus.INSTALLED ? LanguageChangedEvent.Action.DONE : LanguageChangedEvent.Action.FAILED));
                    if (listener != null && error == null) {
                        listener.onComplete();
                    } else if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        }
    }
}
