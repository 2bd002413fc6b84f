package com.lf.commons.i18n;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's shared name lists, each made once on first use: COUNTRIES (CountryNames) and
 * LANGUAGES (LanguageNames).
 */
public class I18nManager {
    public static final String COUNTRIES = "countries";
    public static final String LANGUAGES = "languages";
    private static final I18nManager instance = new I18nManager();
    private final Map<String, Object> bundles = new HashMap<>();

    public static I18nManager getInstance() {
        return instance;
    }

    public synchronized Object getBundle(String name) {
        // Any name other than COUNTRIES gives LanguageNames. Each name is made once; synchronized
        // keeps two callers from making it twice.
        return bundles.computeIfAbsent(name, n -> COUNTRIES.equals(n) ? new CountryNames() : new LanguageNames());
    }
}
