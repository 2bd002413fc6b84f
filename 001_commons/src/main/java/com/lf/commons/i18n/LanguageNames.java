package com.lf.commons.i18n;

import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The languages of the locales that Java knows, named in a given locale, and the locale codes
 * (language_COUNTRY) of each.
 */
public class LanguageNames {
    /** @param withVariants whether languages known only with a variant or script count too */
    public Vector<String> getLanguages(boolean withVariants, LocaleCode locale) {
        TreeSet<String> names = new TreeSet<>();
        for (Locale l : Locale.getAvailableLocales()) {
            // Locales without a language, such as the root locale, are skipped. The TreeSet sorts
            // the names and drops duplicates, so de_DE and de_AT give "German" once.
            if (!l.getLanguage().isEmpty() && (withVariants || (l.getVariant().isEmpty() && l.getScript().isEmpty()))) {
                names.add(l.getDisplayLanguage(LocaleCode.toLocale(locale)));
            }
        }
        return new Vector<>(names);
    }

    /** The codes of the countries where the language of that name is spoken, such as de_AT. */
    public Vector<String> getCountries(String language, LocaleCode locale) {
        TreeSet<String> codes = new TreeSet<>();
        for (Locale l : Locale.getAvailableLocales()) {
            // The name is compared as shown in the given locale. "German" matches only when that
            // locale is English; it then gives codes like de_AT, de_CH and de_DE.
            if (!l.getCountry().isEmpty() && l.getDisplayLanguage(LocaleCode.toLocale(locale)).equals(language)) {
                codes.add(l.getLanguage() + "_" + l.getCountry());
            }
        }
        return new Vector<>(codes);
    }
}
