/*
 * Maps language identifiers to a fixed set of language constants, each carrying a numeric id, a
 * display name, a short code and a Latin-script flag. fromString parses locale-style strings such
 * as "en_GB", first applying special cases for English, Spanish, Portuguese and a few alternate
 * codes, then falling back to a scan of all constants. fromStringName matches display names only,
 * ignoring case. isLatinBased and isRTL give per-constant script properties; no state is shared
 * beyond the immutable constants.
 */
package com.melrizo.textinput;

public enum Language {

  /**
   * NONE is the fallback both lookups return when nothing matches. The values run from 0 to 184 in
   * declaration order, so each value equals the constant's ordinal, and inserting a constant
   * mid-list would break that correspondence.
   */
  NONE(0, "None", "NONE", false),
  ENGLISH(1, "English", "en", true),
  SPANISH(2, "Spanish", "es", true),
  FRENCH(3, "French", "fr", true),
  PORTUGUESE(4, "Portuguese", "pt", true),
  ITALIAN(5, "Italian", "it", true),
  GERMAN(6, "German", "de", true),
  DANISH(7, "Danish", "da", true),
  NORWEGIAN(8, "Norwegian", "no", true),
  SWEDISH(9, "Swedish", "sv", true),
  DUTCH(10, "Dutch", "nl", true),
  FINNISH(11, "Finnish", "fi", true),
  ARABIC(12, "Arabic", "ar", false),
  HEBREW(13, "Hebrew", "he", false),
  RUSSIAN(14, "Russian", "ru", false),
  ENGLISH_UK(15, "English_UK", "en_uk", true),
  TURKISH(16, "Turkish", "tr", true),
  KOREAN(17, "Korean", "ko", false),
  THAI(18, "Thai", "th", false),
  INDONESIAN(19, "Indonesian", "id", true),
  FILIPINO(20, "Filipino", "tl", true),
  VIETNAMESE(21, "Vietnamese", "vi", true),
  CATALAN(22, "Catalan", "ca", true),
  HINDI(23, "Hindi", "hi", false),
  BENGALI(24, "Bengali", "bn", false),
  MALAY(25, "Malay", "ms", true),
  SPANISH_SP(26, "Spanish_SP", "es_es", true),
  SPANISH_LA(27, "Spanish_LA", "es_la", true),
  PORTUGUESE_PT(28, "Portuguese_PT", "pt_pt", true),
  PORTUGUESE_BR(29, "Portuguese_BR", "pt_br", true),
  CHINESE(30, "Chinese", "zh", false),
  ABKHAZ(31, "Abkhaz", "ab", false),
  AFAR(32, "Afar", "aa", false),
  AFRIKAANS(33, "Afrikaans", "af", true),
  AKAN(34, "Akan", "ak", false),
  ALBANIAN(35, "Albanian", "sq", true),
  AMHARIC(36, "Amharic", "am", false),
  ARAGONESE(37, "Aragonese", "an", true),
  ARMENIAN(38, "Armenian", "hy", false),
  ASSAMESE(39, "Assamese", "as", false),
  AVARIC(40, "Avaric", "av", false),
  AVESTAN(41, "Avestan", "ae", false),
  AYMARA(42, "Aymara", "ay", false),
  AZERBAIJANI(43, "Azerbaijani", "az", true),
  BAMBARA(44, "Bambara", "bm", false),
  BASHKIR(45, "Bashkir", "ba", false),
  BASQUE(46, "Basque", "eu", false),
  BELARUSIAN(47, "Belarusian", "be", false),
  BIHARI(48, "Bihari", "bh", false),
  BISLAMA(49, "Bislama", "bi", false),
  BOSNIAN(50, "Bosnian", "bs", false),
  BRETON(51, "Breton", "br", false),
  BULGARIAN(52, "Bulgarian", "bg", false),
  BURMESE(53, "Burmese", "my", false),
  CHAMORRO(54, "Chamorro", "ch", false),
  CHECHEN(55, "Chechen", "ce", false),
  CHICHEWA(56, "Chichewa", "ny", false),
  CHUVASH(57, "Chuvash", "cv", false),
  CORNISH(58, "Cornish", "kw", false),
  CORSICAN(59, "Corsican", "co", false),
  CREE(60, "Cree", "cr", false),
  CROATIAN(61, "Croatian", "hr", true),
  CZECH(62, "Czech", "cs", true),
  MALDIVIAN(63, "Maldivian", "dv", false),
  DZONGKHA(64, "Dzongkha", "dz", false),
  ESTONIAN(65, "Estonian", "et", false),
  EWE(66, "Ewe", "ee", false),
  FAROESE(67, "Faroese", "fo", true),
  FIJIAN(68, "Fijian", "fj", false),
  FULA(69, "Fula", "ff", false),
  GALICIAN(70, "Galician", "gl", true),
  GEORGIAN(71, "Georgian", "ka", false),
  GREEK(72, "Greek", "el", false),
  GUARANI(73, "Guarani", "gn", false),
  GUJARATI(74, "Gujarati", "gu", false),
  HAITIAN(75, "Haitian", "ht", false),
  HAUSA(76, "Hausa", "ha", false),
  HERERO(77, "Herero", "hz", false),
  HIRI_MOTU(78, "Hiri_Motu", "ho", false),
  HUNGARIAN(79, "Hungarian", "hu", false),
  IRISH(80, "Irish", "ga", true),
  IGBO(81, "Igbo", "ig", false),
  INUPIAQ(82, "Inupiaq", "ik", false),
  ICELANDIC(83, "Icelandic", "is", true),
  INUKTITUT(84, "Inuktitut", "iu", false),
  JAPANESE(85, "Japanese", "ja", false),
  JAVANESE(86, "Javanese", "jv", false),
  GREENLANDIC(87, "Greenlandic", "kl", false),
  KANNADA(88, "Kannada", "kn", false),
  KANURI(89, "Kanuri", "kr", false),
  KASHMIRI(90, "Kashmiri", "ks", false),
  KAZAKH(91, "Kazakh", "kk", false),
  KHMER(92, "Khmer", "km", false),
  KIKUYU(93, "Kikuyu", "ki", false),
  KINYARWANDA(94, "Kinyarwanda", "rw", false),
  KYRGYZ(95, "Kyrgyz", "ky", false),
  KOMI(96, "Komi", "kv", false),
  KONGO(97, "Kongo", "kg", false),
  KURDISH(98, "Kurdish", "ku", false),
  KUANYAMA(99, "Kuanyama", "kj", false),
  LATIN(100, "Latin", "la", true),
  LUXEMBOURGISH(101, "Luxembourgish", "lb", true),
  GANDA(102, "Ganda", "lg", false),
  LIMBURGISH(103, "Limburgish", "li", false),
  LINGALA(104, "Lingala", "ln", false),
  LAO(105, "Lao", "lo", false),
  LITHUANIAN(106, "Lithuanian", "lt", true),
  LUBA_KATANGA(107, "Luba_Katanga", "lu", false),
  LATVIAN(108, "Latvian", "lv", true),
  MANX(109, "Manx", "gv", false),
  MACEDONIAN(110, "Macedonian", "mk", false),
  MALAGASY(111, "Malagasy", "mg", false),
  MALAYALAM(112, "Malayalam", "ml", false),
  MALTESE(113, "Maltese", "mt", true),
  MAORI(114, "Maori", "mi", false),
  MARATHI(115, "Marathi", "mr", false),
  MARSHALLESE(116, "Marshallese", "mh", false),
  MONGOLIAN(117, "Mongolian", "mn", false),
  NAURU(118, "Nauru", "na", false),
  NAVAJO(119, "Navajo", "nv", false),
  NORTHERN_NDEBELE(120, "Northern_Ndebele", "nd", false),
  NEPALI(121, "Nepali", "ne", false),
  NDONGA(122, "Ndonga", "ng", false),
  BOKMAL(123, "Bokmal", "nb", false),
  NYNORSK(124, "Nynorsk", "nn", false),
  NUOSU(125, "Nuosu", "ii", false),
  SOUTHERN_NDEBELE(126, "Southern_Ndebele", "nr", false),
  OCCITAN(127, "Occitan", "oc", true),
  OJIBWE(128, "Ojibwe", "oj", false),
  OROMO(129, "Oromo", "om", false),
  ORIYA(130, "Oriya", "or", false),
  OSSETIAN(131, "Ossetian", "os", false),
  PUNJABI(132, "Punjabi", "pa", false),
  PALI(133, "Pali", "pi", false),
  PERSIAN(134, "Persian", "fa", false),
  POLISH(135, "Polish", "pl", true),
  PASHTO(136, "Pashto", "ps", false),
  QUECHUA(137, "Quechua", "qu", false),
  ROMANSH(138, "Romansh", "rm", true),
  KIRUNDI(139, "Kirundi", "rn", false),
  ROMANIAN(140, "Romanian", "ro", false),
  SANSKRIT(141, "Sanskrit", "sa", false),
  SARDINIAN(142, "Sardinian", "sc", true),
  SINDHI(143, "Sindhi", "sd", false),
  NORTHERN_SAMI(144, "Northern_Sami", "se", false),
  SAMOAN(145, "Samoan", "sm", false),
  SANGO(146, "Sango", "sg", false),
  SARAIKI(147, "Saraiki", "skr", false),
  SERBIAN(148, "Serbian", "sr", false),
  GAELIC(149, "Gaelic", "gd", false),
  SHONA(150, "Shona", "sn", false),
  SINHALA(151, "Sinhala", "si", false),
  SLOVAK(152, "Slovak", "sk", true),
  SLOVENE(153, "Slovene", "sl", false),
  SOMALI(154, "Somali", "so", false),
  SOUTHERN_SOTHO(155, "Southern_Sotho", "st", false),
  SUNDANESE(156, "Sundanese", "su", false),
  SWAHILI(157, "Swahili", "sw", false),
  SWATI(158, "Swati", "ss", false),
  TAMIL(159, "Tamil", "ta", false),
  TELUGU(160, "Telugu", "te", false),
  TAJIK(161, "Tajik", "tg", false),
  TIGRINYA(162, "Tigrinya", "ti", false),
  TIBETAN(163, "Tibetan", "bo", false),
  TURKMEN(164, "Turkmen", "tk", false),
  TSWANA(165, "Tswana", "tn", false),
  TONGA(166, "Tonga", "to", false),
  TSONGA(167, "Tsonga", "ts", false),
  TATAR(168, "Tatar", "tt", false),
  TWI(169, "Twi", "tw", false),
  TAHITIAN(170, "Tahitian", "ty", false),
  UYGHUR(171, "Uyghur", "ug", false),
  UKRAINIAN(172, "Ukrainian", "uk", false),
  URDU(173, "Urdu", "ur", false),
  UZBEK(174, "Uzbek", "uz", false),
  VENDA(175, "Venda", "ve", false),
  WALLOON(176, "Walloon", "wa", false),
  WELSH(177, "Welsh", "cy", false),
  WOLOF(178, "Wolof", "wo", false),
  WESTERN_FRISIAN(179, "Western_Frisian", "fy", false),
  XHOSA(180, "Xhosa", "xh", false),
  YIDDISH(181, "Yiddish", "yi", false),
  YORUBA(182, "Yoruba", "yo", false),
  ZHUANG(183, "Zhuang", "za", false),
  ZULU(184, "Zulu", "zu", false);

  public final int     value;
  /**
   * This public field is separate from Enum.name(): l.name gives the display text, e.g.
   * "English_UK", while l.name() gives the constant identifier "ENGLISH_UK".
   */
  public final String  name;
  /**
   * Codes containing an underscore, such as "en_uk" or "es_la", can never match in fromString's
   * fallback scan, because the input is split on "_" first. Those variants are reached only
   * through the special-case branches.
   */
  public final String  code;
  public final boolean isLanguageWithLatinLetters;

  Language(int value, String name, String code, boolean isLatinLetters) {
    this.value = value;
    this.name = name;
    this.code = code;
    this.isLanguageWithLatinLetters = isLatinLetters;
  }

  /**
   * A null argument throws NullPointerException at toLowerCase. An empty string splits to a single
   * "" element and ends as NONE.
   */
  public static Language fromString(String languageAndLocale) {
    languageAndLocale = languageAndLocale.toLowerCase();
    // Only the first two pieces are used, so "en_gb_x" behaves like "en_gb". A leading underscore,
    // as in "_gb", leaves languageString empty, which resolves to NONE.
    String[] split = languageAndLocale.split("_");
    String languageString = split[0];
    // The locale defaults to empty so the equals checks below need no null test. A bare language
    // code therefore takes each ternary's else branch.
    String localeString = "";
    if (split.length > 1) {
      localeString = split[1];
    }

    Language languageEnum;
    if (languageString.equals("en")) {
      // Any locale other than the five listed, including none at all, yields plain ENGLISH. For
      // example, "en_US" lowercases to "en","us" and returns ENGLISH, while "en_AU" returns
      // ENGLISH_UK.
      languageEnum = localeString.equals("gb") || localeString.equals("uk") || localeString.equals("ie") || localeString.equals("au")
          || localeString.equals("nz") ? Language.ENGLISH_UK : Language.ENGLISH;
    } else if (languageString.equals("es")) {
      // Only the "es" locale selects SPANISH_SP; a bare "es" or "es_MX" gives SPANISH_LA. Because
      // this branch always catches "es", the generic SPANISH constant is never returned by
      // fromString.
      languageEnum = localeString.equals("es") ? Language.SPANISH_SP : Language.SPANISH_LA;
    } else if (languageString.equals("pt")) {
      // Only "br" selects PORTUGUESE_BR, so a bare "pt" gives PORTUGUESE_PT and PORTUGUESE is
      // never returned here.
      languageEnum = localeString.equals("br") ? Language.PORTUGUESE_BR : Language.PORTUGUESE_PT;
    } else if (languageString.equals("in")) {
      // The alternate codes "in" and "iw" are handled here because no constant carries them as its
      // code, so the fallback scan would otherwise give NONE.
      languageEnum = Language.INDONESIAN;
    } else if (languageString.equals("iw")) {
      languageEnum = Language.HEBREW;
    } else if (languageString.equals("nb")) {
      // "nb" resolves to NORWEGIAN before the scan runs, so BOKMAL, whose code is "nb", is never
      // returned by fromString.
      languageEnum = Language.NORWEGIAN;
    } else {
      languageEnum = Language.NONE;
      // The scan goes in declaration order and keeps the first match; NONE stays if nothing
      // matches. For example, "zh_TW" splits to "zh" and finds CHINESE, while "xx" returns NONE.
      for (Language l : Language.values()) {
        if (languageString.equals(l.name) || languageString.equals(l.code)) {
          languageEnum = l;
          break;
        }
      }
    }
    return languageEnum;
  }

  /**
   * Unlike fromString, this compares only the display name, case-insensitively, so "english_uk"
   * gives ENGLISH_UK but "en" gives NONE. A null argument throws NullPointerException.
   */
  public static Language fromStringName(String name) {
    Language language = Language.NONE;
    for (Language l : Language.values()) {
      if (name.equalsIgnoreCase(l.name)) {
        language = l;
        break;
      }
    }
    return language;
  }

  /**
   * Returns the flag fixed at construction; NONE and non-Latin scripts such as Russian or Greek
   * report false.
   */
  public boolean isLatinBased() {
    return isLanguageWithLatinLetters;
  }

  /**
   * Exactly eight constants report right-to-left; every other constant, NONE included, returns
   * false.
   */
  public boolean isRTL() {
    return (this == HEBREW || this == YIDDISH || this == ARABIC || this == PERSIAN || this == URDU || this == KASHMIRI || this == PASHTO
        || this == SINDHI);
  }
}
