/*
 * Builds the JSON body for a language list request. It holds the caller's format and brand, a
 * fixed api_version of 2, the os string android, and LanguageUtils.isTest as read when
 * getParameters is called, not when the object was built.
 */
package com.melbenex.mobi.utils.network.request.params;

import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.language.LanguageUtils;
import com.melbenex.mobi.utils.network.common.RequestParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLanguagesParameters implements RequestParameters
{
	private String format;
	private String brand;

	public GetLanguagesParameters(String format, String brand)
	{
		this.format = format;
		this.brand = brand;
	}

	@Override
	public JSONObject getParameters()
	{
		JSONObject parameters = new JSONObject();
		try
		{
			parameters.put("format", this.format);
			parameters.put("api_version", 2);
			parameters.put("brand", this.brand);
			parameters.put("isTest", LanguageUtils.isTest);
			parameters.put("os", "android");
		}
		catch (JSONException e)
		{
			// A JSONException is only logged, and the partly filled object is still returned.
			ErrorLogger.log("GetLanguagesParameters", e);
		}
		return parameters;
	}
}
