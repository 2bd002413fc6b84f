package com.lf.commons.i18n;

import java.util.Locale;

/**
 * A locale as the program names it: an ISO 639-2 language code and an optional ISO 3166 country
 * code, written "language_COUNTRY" (for example eng_US or ger_DE).
 */
public class LocaleCode {
    private final String language;
    private final String country;

    public LocaleCode(String language, String country) {
        this.language = language.toLowerCase(Locale.ROOT);
        // A null country becomes empty, so equals, hashCode and toString never meet null. Both
        // parts are case-normalized, so "ENG_us" equals "eng_US".
        this.country = country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /**
     * @throws IllegalArgumentException if the text is not of the form language[_COUNTRY].
     */
    public static LocaleCode parse(String text) {
        // Two or three letters, then an optional underscore and exactly two letters: "eng_USA" and
        // "e" are rejected, while "en" and "de_AT" pass.
        if (!text.matches("[A-Za-z]{2,3}(_[A-Za-z]{2})?")) throw new IllegalArgumentException(text);
        int split = text.indexOf('_');
        return split < 0 ? new LocaleCode(text, "") : new LocaleCode(text.substring(0, split), text.substring(split + 1));
    }

    /** The Java locale of the code; a three-letter language (also the bibliographic "ger") is matched to Java's two-letter one. */
    public static Locale toLocale(LocaleCode code) {
        // Java gives the terminology code "deu" for German, so the bibliographic "ger" is mapped
        // first or it would never match.
        String iso3 = "ger".equals(code.language) ? "deu" : code.language;
        for (String language : Locale.getISOLanguages()) {
            if (new Locale(language).getISO3Language().equals(iso3)) return new Locale(language, code.country);
        }
        // A two-letter code such as "en" matches no three-letter code and ends here unchanged.
        return new Locale(code.language, code.country);
    }

    /** The name of the locale in the language of the display locale. */
    public static String getDisplayName(LocaleCode locale, LocaleCode displayLocale) {
        return toLocale(locale).getDisplayName(toLocale(displayLocale));
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LocaleCode code && code.language.equals(language) && code.country.equals(country);
    }

    @Override
    public int hashCode() {
        // Built from the same two normalized fields as equals, so equal codes get equal hashes.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return country.isEmpty() ? language : language + "_" + country;
    }
}
