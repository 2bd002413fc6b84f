package com.lf.commons.messages;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.LocaleCode;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's numbered messages (such as "0016" or "COMMONS-0021"), one catalog a locale: the
 * resource {@code <locale>.properties} beside this class.
 */
public class Messages {
    private final Map<LocaleCode, Configuration> catalogs = new ConcurrentHashMap<>();

    /**
     * The text of the message in the locale; where the locale has no text for it and fallback is
     * set, the text in the default locale; else the message id itself.
     */
    public String getMessage(String id, LocaleCode locale, boolean fallback) {
        // A locale's catalog is read once and then kept, even when it is empty or failed to load.
        // A missing resource is therefore not looked up again.
        String text = catalogs.computeIfAbsent(locale, this::load).getObject(id, String.class, null);
        // The default locale is tried once, without fallback, so the lookup cannot loop. An id
        // found nowhere comes back as itself.
        if (text == null && fallback && !locale.equals(Localizer.DEFAULT_LOCALE)) return getMessage(id, Localizer.DEFAULT_LOCALE, false);
        return text != null ? text : id;
    }

    private Configuration load(LocaleCode locale) {
        Configuration catalog = new Configuration();
        // The resource name is the locale's text plus ".properties", beside this class. A missing
        // resource leaves the catalog empty.
        try (InputStream in = Messages.class.getResourceAsStream(locale + ".properties")) {
            if (in != null) catalog.loadProperties(in);
        } catch (Exception e) {
            Localizer.log(java.util.logging.Level.WARNING, "Messages of " + locale + " could not be read: " + e);
        }
        return catalog;
    }
}
