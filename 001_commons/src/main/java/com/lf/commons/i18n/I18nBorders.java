package com.lf.commons.i18n;

import com.lf.commons.core.Localizer;

import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/**
 * Static helpers for localized resources.
 */
public class I18nBorders {
    private I18nBorders() {
    }

    /**
     * The locales to try, in order, when a resource is missing for the given one: the program's
     * locales of the same language, then the program's default locale.
     */
    public static Vector getFallbackLocales(LocaleCode locale) {
        Vector<LocaleCode> fallbacks = new Vector<>();
        for (Object candidate : Localizer.getInstance().listLocales(true)) {
            LocaleCode code = (LocaleCode) candidate;
            // For de_AT, this collects the program's other German locales, such as de_DE, but not
            // de_AT itself.
            if (!code.equals(locale) && code.getLanguage().equals(locale.getLanguage())) fallbacks.add(code);
        }
        // The default locale goes last, only once, and never for itself.
        if (!locale.equals(Localizer.DEFAULT_LOCALE) && !fallbacks.contains(Localizer.DEFAULT_LOCALE)) fallbacks.add(Localizer.DEFAULT_LOCALE);
        return fallbacks;
    }

    /** The flag icon of the locale's country, or null where the program has none. */
    public static java.net.URL getFlagUrl(LocaleCode locale) {
        // The country is lower-cased: DE looks for flag_de_16.png. A locale without a country
        // looks for flag__16.png.
        return I18nBorders.class.getResource("/com/lf/commons/resource/flag_" + locale.getCountry().toLowerCase() + "_16.png");
    }

    /** Gives the panel a titled border with the text, or sets the text of its titled border. */
    public static void setTitle(JComponent panel, String title) {
        // An existing titled border is kept and repainted, since setTitle alone does not repaint.
        // Any other border is replaced.
        if (panel.getBorder() instanceof TitledBorder border) {
            border.setTitle(title);
            panel.repaint();
        } else {
            panel.setBorder(new TitledBorder(title));
        }
    }

    public static void setBorderTitle(JComponent panel, String title) {
        setTitle(panel, title);
    }

    /**
     * The locale to load of those the source has: the wanted one, else its first fallback there.
     *
     * @throws IllegalArgumentException if the source has neither.
     */
    public static LocaleCode loadBundle(Vector source, LocaleCode locale) {
        // An exact match wins over every fallback.
        if (source.contains(locale)) return locale;
        for (Object fallback : getFallbackLocales(locale)) {
            if (source.contains(fallback)) return (LocaleCode) fallback;
        }
        throw new IllegalArgumentException("No bundle for " + locale);
    }

    /** The text of the key for the class. */
    public static String getString(Class<?> type, String key) {
        return Localizer.getString(type, key);
    }

    /** Whether the JVM knows the encoding (charset) of that name. */
    public static boolean isEncodingSupported(String encoding) {
        try {
            // Null gives false. A malformed name throws IllegalCharsetNameException, which is read
            // as false.
            return encoding != null && java.nio.charset.Charset.isSupported(encoding);
        } catch (java.nio.charset.IllegalCharsetNameException e) {
            return false;
        }
    }
}
