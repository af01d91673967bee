/*
 * Checks Language.fromString: a region picks a variant (en_GB, es_ES, pt_BR), a bare "es" gives
 * Latin American Spanish while a bare "pt" gives European Portuguese, the old Java codes in and iw
 * and the code nb map to their languages, and unknown codes or full names give NONE.
 */
package com.melrizo.textinput;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void fromStringSplitsRegionsMapsLegacyCodesAndGivesNoneForUnknownInput() {
        assertEquals(Language.ENGLISH_UK, Language.fromString("en_GB"));
        assertEquals(Language.ENGLISH, Language.fromString("en_US"));
        assertEquals(Language.SPANISH_SP, Language.fromString("es_ES"));
        assertEquals(Language.SPANISH_LA, Language.fromString("es"));
        assertEquals(Language.PORTUGUESE_BR, Language.fromString("pt_BR"));
        assertEquals(Language.PORTUGUESE_PT, Language.fromString("pt"));

        assertEquals(Language.INDONESIAN, Language.fromString("in"));
        assertEquals(Language.HEBREW, Language.fromString("iw_IL"));
        assertEquals(Language.NORWEGIAN, Language.fromString("nb"));
        // Case is ignored and only the first part is used: "DE_de_x" gives GERMAN.
        assertEquals(Language.GERMAN, Language.fromString("DE_de_x"));

        assertEquals(Language.NONE, Language.fromString("xx"));
        assertEquals(Language.NONE, Language.fromString("English"));
    }
}
