/*
 * Asks for the passphrase twice and whether the program should keep it. Both password fields
 * notify the page on every edit, so the buttons follow whether the passphrase is non-empty and
 * both entries match. The check box does not affect completeness. getProperties hands the
 * passphrase out as a String under its field's name, together with the state of the check box.
 */
package com.lf.commons.wizard.keychooser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

/**
 * The passphrase that protects the new key's secret key, typed twice, and whether the program
 * keeps it.
 */
public class KeyOutputPage extends WizardPage {
	private final JPasswordField passphrase = new JPasswordField();
	private final JPasswordField confirm = new JPasswordField();
	private final JCheckBox save = new JCheckBox();

	@I18nBundle(entries = {
		@I18nEntry(key = "TITLE", text = "Please enter the passphrase of the new key"),
		@I18nEntry(key = "OVERVIEW_TEXT", text = "Passphrase"),
		@I18nEntry(key = "PASSPHRASE", text = "Passphrase"),
		@I18nEntry(key = "CONFIRM", text = "Confirm passphrase"),
		@I18nEntry(key = "SAVE", text = "Remember the passphrase"),
	})
	public KeyOutputPage() {
		super(Localizer.getString(KeyOutputPage.class, "TITLE"), Localizer.getString(KeyOutputPage.class, "OVERVIEW_TEXT"));
		addRow(Localizer.getString(KeyOutputPage.class, "PASSPHRASE"), "passwordField", passphrase).getDocument().addDocumentListener(this);
		addRow(Localizer.getString(KeyOutputPage.class, "CONFIRM"), "passwordFieldConfirm", confirm).getDocument().addDocumentListener(this);
		addRow(Localizer.getString(KeyOutputPage.class, "SAVE"), "checkBoxSave", save);
	}

	@Override
	boolean isComplete() {
		// For example, "ab" and "ab" complete the page, while "ab" and "abc" do not, nor do two
		// empty fields. Arrays.equals compares the two char arrays element by element.
		return passphrase.getPassword().length > 0 && Arrays.equals(passphrase.getPassword(), confirm.getPassword());
	}

	public String getPassphrase() {
		// Builds a new String from the field's characters on each call.
		return new String(passphrase.getPassword());
	}

	@Override
	public Configuration getProperties() {
		Configuration properties = new Configuration();
		properties.setObject("passwordField", getPassphrase());
		properties.setBoolean("checkBoxSave", save.isSelected());
		return properties;
	}
}
