package com.melbenex.mobi.yahoosearch;

import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.SystemUtils;

import java.util.Locale;

/**
 * Whether the web search can be offered and whether the user has it on.
 */
public class YahooSearchState {

    /**
     * True when the remote list yahooSupportedCountries is empty or names the device's country.
     */
    public static boolean isAvailable() {
        String countries = Preferences.INSTANCE.getString("yahooSupportedCountries", "").toLowerCase();
        return countries.isEmpty() || countries.contains(Locale.getDefault().getCountry().toLowerCase());
    }

    /**
     * True when available and the search-bar switch is on (it is by default).
     */
    public static boolean isEnabled() {
        return isAvailable() && SystemUtils.getBoolean("switch_preference_enable_search_bar", true);
    }
}
