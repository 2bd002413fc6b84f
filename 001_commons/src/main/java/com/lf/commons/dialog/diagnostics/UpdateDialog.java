package com.lf.commons.dialog.diagnostics;

import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

/**
 * The texts of the update check: the column titles and link texts of the release list.
 */
@I18nBundle({
        @I18nEntry(key = "RELEASE", text = "Release"),
        @I18nEntry(key = "DATE", text = "Date"),
        @I18nEntry(key = "UPDATE", text = "Update"),
        @I18nEntry(key = "HOMEPAGE", text = "Homepage"),
        @I18nEntry(key = "DOWNLOAD", text = "Download"),
        @I18nEntry(key = "BUY", text = "Buy") })
public class UpdateDialog {
    // Never instantiated; the class only carries the bundle of texts.
    private UpdateDialog() {
    }
}
