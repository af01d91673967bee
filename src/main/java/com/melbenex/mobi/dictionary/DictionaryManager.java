package com.melbenex.mobi.dictionary;

import com.melbenex.mobi.utils.ProgressListener;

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
         * Downloads the pack from the content server; the download comes with the language
         * list, so for now nothing is fetched.
         */
        public void download(ProgressListener listener, boolean force) {
        }
    }
}
