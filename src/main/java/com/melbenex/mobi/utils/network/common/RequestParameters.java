package com.melbenex.mobi.utils.network.common;

import org.json.JSONObject;

/**
 * The JSON body of a request to the content server.
 */
public interface RequestParameters {

    JSONObject getParameters();
}
