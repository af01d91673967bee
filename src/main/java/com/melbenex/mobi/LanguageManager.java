/*
 * Keeps the keyboard's ordered list of input locales, parsed from the comma-separated
 * selected_languages preference, and a cursor on the current one. reloadLanguages rebuilds the
 * list only when the preference string differs from the cached copy, and places the cursor on the
 * input_language tag. nextLanguage and previousLanguage move the cursor with wrap-around.
 * applyCurrentLocale pushes the selected locale to the LatinIME instance, falling back to the
 * stored default, or the system default when none is set, while the list is empty.
 */
package com.melbenex.mobi;

import android.text.TextUtils;

import com.melbenex.mobi.activities.preferences.InputLanguageSelection;
import com.melbenex.mobi.prefs.Preferences;

import java.util.Locale;

public class LanguageManager {
	/**
	 * Raw tags from the preference, index-aligned with locales.
	 */
	private String[] languageTags;

	/**
	 * Last parsed preference string; an equal string skips rebuilding, and setting it to empty
	 * forces the next reload to rebuild.
	 */
	private String selectedLanguagesPref;
	private Locale[] locales;
	private Locale defaultLocale;
	private String defaultLanguageTag;
	/**
	 * Index into both languageTags and locales; meaningful only while locales is non-empty.
	 */
	private int selectedIndex = 0;
	private Locale overrideLocale;

	private LatinIME ime;

	public LanguageManager(LatinIME ime) {
		this.ime = ime;
		locales = new Locale[0];
	}

	/**
	 * Uppercases only the first character: "english" → "English"; an empty string comes back
	 * unchanged.
	 */
	public static String capitalize(String s) {
		if (s.length() == 0) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public int getLocaleCount() {
		return locales.length;
	}

	public Locale[] getLocales() {
		return locales;
	}

	/**
	 * Returns true when the list was rebuilt or emptied. A preference of "en,fr_FR" with
	 * input_language "fr_FR" builds two locales and selects index 1; an unmatched input_language
	 * leaves index 0.
	 */
	public boolean reloadLanguages() {
		boolean changed = false;

		Preferences pref = Preferences.INSTANCE;

		String languagesPref = pref.getString("selected_languages", "en");
		String inputLanguagePref = pref.getString("input_language", "en");

		// An empty preference sets en_US as the default, clears the cache and empties the list,
		// and reports a change only if there was a list to drop.
		if (languagesPref != null && languagesPref.length() >= 1) {
			if (languagesPref.equals(selectedLanguagesPref)) {
				// get same language nothing changed
				changed = false;
			} else {
				languageTags = languagesPref.split(",");
				selectedLanguagesPref = languagesPref;
				buildLocales();

				changed = true;
				selectedIndex = 0;

				if (inputLanguagePref != null) {
					for (int i = 0; i < locales.length; i++) {
						if (languageTags[i].equals(inputLanguagePref)) {
							selectedIndex = i;
							break;
						}
						// return default if we cannot find the selectedIndex
						selectedIndex = 0;
					}
				}

			}
		} else {
			// unexpected situation
			setDefaultLocale();
			// the next list is rebuilt, even when it equals the one before
			selectedLanguagesPref = "";
			if (locales.length != 0) {
				locales = new Locale[0];
				changed = true;
			}
		}

		return changed;
	}

	private void setDefaultLocale() {
		defaultLocale = new Locale("en", "US");
		// Joins language and country with an underscore, giving "en_US".
		defaultLanguageTag = defaultLocale.getLanguage() + (TextUtils.isEmpty("US") ? "" : "_" + "US");
	}

	/**
	 * Reads each tag by position: characters 0-1 are the language and, when the tag is longer than
	 * four characters, 3-4 are the country, so "pt_BR" → pt/BR and "de" → de with no country. A
	 * tag shorter than two characters throws StringIndexOutOfBoundsException.
	 */
	private void buildLocales() {
		locales = new Locale[languageTags.length];

		for (int i = 0; i < locales.length; i++) {
			String langCountry = languageTags[i];

			locales[i] = new Locale(langCountry.substring(0, 2), langCountry.length() > 4 ? langCountry.substring(3, 5) : "");
		}
	}

	/**
	 * With no locales this returns defaultLanguageTag, which stays null until an empty preference
	 * has been seen.
	 */
	public String getCurrentLanguageTag() {
		return this.getLocaleCount() == 0 ? defaultLanguageTag : languageTags[selectedIndex];
	}

	/**
	 * Only the two-letter language is compared, so "sr_RS" is checked as "sr"; true for any
	 * language not in complexLanguages.
	 */
	public boolean needsLatinFallback() {
		String lang = this.getCurrentLanguageTag();
		if (lang.length() > 2) {
			lang = lang.substring(0, 2);
		}

		return !InputLanguageSelection.complexLanguages.contains(lang);
	}

	/**
	 * The IME receives Locale.getDefault() when the chosen locale is null, while the caller gets
	 * the null itself.
	 */
	public Locale applyCurrentLocale() {
		Locale locale = this.getLocaleCount() == 0 ? defaultLocale : locales[selectedIndex];

		LatinIME.getInstance().setInputLocale(locale == null ? Locale.getDefault() : locale);
		return locale;
	}

	/**
	 * Peeks without moving the cursor: with 3 locales at index 2, (2 + 1) % 3 gives 0.
	 */
	public Locale getNextLocale() {
		return this.getLocaleCount() == 0 ? defaultLocale : locales[(selectedIndex + 1) % locales.length];
	}

	public Locale getOverrideLocale() {
		return overrideLocale;
	}

	public void setOverrideLocale(Locale value) {
		overrideLocale = value;
	}

	/**
	 * Adding the length keeps the operand non-negative: index 0 of 3 gives (0 - 1 + 3) % 3 = 2.
	 */
	public Locale getPreviousLocale() {
		return this.getLocaleCount() == 0 ? defaultLocale : locales[(selectedIndex - 1 + locales.length) % locales.length];
	}

	/**
	 * Clearing the cached string makes reloadLanguages rebuild even when the preference is
	 * unchanged.
	 */
	public void resetLanguages() {
		selectedIndex = 0;
		selectedLanguagesPref = "";
		reloadLanguages();
	}

	public void nextLanguage() {
		selectedIndex++;
		if (selectedIndex >= locales.length) {
			selectedIndex = 0;
		}
	}

	public void previousLanguage() {
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = locales.length - 1;
		}
	}

	/**
	 * Puts the current tag under input_language, the key reloadLanguages reads to place the
	 * cursor.
	 */
	public void saveInputLanguage() {
		Preferences.INSTANCE.edit().putString("input_language", this.getCurrentLanguageTag());
	}
}
