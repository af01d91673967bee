package com.melbenex.mobi.core;

import com.melrizo.textinput.TextInputAPI;

/**
 * Holds the app's text engine, which AppContext creates at start. getApi, get and getInstance
 * are one getter; the engine is null until AppContext.onCreate has run.
 */
public class InputApiHolder {

    private static TextInputAPI api;

    public static void set(TextInputAPI textInputAPI) {
        api = textInputAPI;
    }

    public static TextInputAPI getApi() {
        return api;
    }

    public static TextInputAPI get() {
        return api;
    }

    public static TextInputAPI getInstance() {
        return api;
    }
}
