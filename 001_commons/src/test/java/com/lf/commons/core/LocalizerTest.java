/*
 * Checks how Localizer finds texts: from @I18nBundle annotations on the constructors of a class
 * and its superclasses, with the nearer class winning, from the JVM's default locale, with
 * placeholders replaced, and by filling an object's _I18N fields. The annotations use several
 * attribute spellings (key with text, name with value, key with defaultValue), and the tests
 * expect every one of them to be read.
 */
package com.lf.commons.core;

import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.LocaleCode;
import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LocalizerTest {
    static class Panel {
        JButton buttonSave_I18N = new JButton();

        @I18nBundle(entries = { @I18nEntry(key = "buttonSave", text = "Save"), @I18nEntry(name = "buttonSave_TOOLTIP", value = "Saves it"),
                @I18nEntry(key = "COPIED", text = "Copied %count% files to %dir%") })
        Panel() {
        }
    }

    static class SubPanel extends Panel {
        /**
         * SubPanel overrides only COPIED; buttonSave still resolves from Panel's annotation.
         */
        @I18nBundle(@I18nEntry(key = "COPIED", defaultValue = "Moved %count% files"))
        SubPanel() {
        }
    }

    @Test
    void stringsComeFromTheAnnotationsOfTheClassAndItsSuperclasses() {
        assertEquals("Save", Localizer.getString(Panel.class, "buttonSave"));
        assertEquals("Save", Localizer.getString(SubPanel.class, "buttonSave"));
        assertEquals("Moved %count% files", Localizer.getString(SubPanel.class, "COPIED"));
        // A key that no annotation defines comes back as the key itself.
        assertEquals("UNKNOWN", Localizer.getString(Panel.class, "UNKNOWN"));
    }

    @Test
    void aGermanJvmGetsTheGermanTexts() {
        Locale jvm = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in the finally block to keep other
        // tests unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(LocaleCode.parse("ger_DE"), new Localizer().getLocale());
        } finally {
            Locale.setDefault(jvm);
        }
    }

    @Test
    void placeholdersAreReplacedLiterally() {
        // The replacement value holds a backslash and a dollar sign, which a regex replacement
        // would treat as escapes or group references; the expected text keeps both unchanged.
        assertEquals("Copied 3 files to C:\\$tmp", Localizer.getString(Panel.class, "COPIED",
                new String[] { "(%count%)", "(%dir%)" }, new String[] { "3", "C:\\$tmp" }));
    }

    @Test
    void localizeSetsTheTextsOfTheI18nFields() {
        Panel panel = new Panel();
        Localizer.localize(panel, Panel.class);
        assertEquals("Save", panel.buttonSave_I18N.getText());
        // The tooltip comes from the buttonSave_TOOLTIP entry, matched to the field by its name
        // without the _I18N suffix.
        assertEquals("Saves it", panel.buttonSave_I18N.getToolTipText());
    }
}
