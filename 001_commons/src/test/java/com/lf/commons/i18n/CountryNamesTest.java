/*
 * Checks country name lookups by locale: main's printed list, and name to code and back for German
 * and the default locale.
 */
package com.lf.commons.i18n;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class CountryNamesTest {
    @Test
    void mainListsTheGermanCountryNames() {
        // main prints to System.out, so the stream is swapped for a buffer and restored in finally
        // even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            CountryNames.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The printed list holds a line with two names joined by a pipe, here Deutschland twice.
        assertTrue(buffer.toString(StandardCharsets.UTF_8).contains("Deutschland|Deutschland"));
    }

    @Test
    void namesAndCodesOfAnotherLocale() {
        CountryNames names = new CountryNames();
        LocaleCode german = LocaleCode.parse("ger_DE");
        assertEquals("Frankreich", names.getCountryName("FR", german));
        // The reverse lookup turns the German name back into its code.
        assertEquals("FR", names.getIsoCode("Frankreich", german));
        assertEquals("France", names.getCountryName("FR", names.getDefaultLocale()));
        // A different country part of the locale, ger_CH, is accepted and gives the German name of
        // Switzerland.
        assertEquals("Schweiz", names.getCountryName("CH", LocaleCode.parse("ger_CH")));
    }
}
