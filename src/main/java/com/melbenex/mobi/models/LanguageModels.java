package com.melbenex.mobi.models;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.utils.SystemUtils;

import java.io.File;

/**
 * Which language models are on the device.
 */
public class LanguageModels {

    /**
     * The language's pack has been extracted (its word list is in the language-pack folder).
     */
    public static boolean isLanguageAvailable(String code) {
        return new File(SystemUtils.getLanguagePacksPath(AppContext.get()), code + "/words.txt").isFile();
    }
}
