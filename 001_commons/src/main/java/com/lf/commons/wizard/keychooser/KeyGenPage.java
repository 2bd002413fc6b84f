/*
 * Collects the new key's owner and parameters in labelled rows. Only the name and e-mail fields
 * have the page as a document listener, so only edits there re-check completeness and the Next or
 * Finish buttons. The other fields are read only when getProperties is called. Every value is a
 * trimmed string except the key type, stored as the selected item, and the key size, stored as an
 * int.
 */
package com.lf.commons.wizard.keychooser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The new key's user id (name, comment, e-mail), type, size and expiry date (yyyy-MM-dd, empty
 * for none).
 */
public class KeyGenPage extends WizardPage {
	private final JTextField realName = new JTextField();
	private final JTextField comment = new JTextField();
	private final JTextField email = new JTextField();
	private final JComboBox<String> keyType = new JComboBox<>(new String[] {"RSA"});
	private final JComboBox<Integer> keySize = new JComboBox<>(new Integer[] {2048, 3072, 4096});
	private final JTextField expireDate = new JTextField();

	@I18nBundle(entries = {
		@I18nEntry(key = "TITLE", text = "Please enter the owner and the kind of the new key"),
		@I18nEntry(key = "OVERVIEW_TEXT", text = "New key"),
		@I18nEntry(key = "NAME", text = "Name"),
		@I18nEntry(key = "COMMENT", text = "Comment"),
		@I18nEntry(key = "EMAIL", text = "eMail"),
		@I18nEntry(key = "TYPE", text = "Key type"),
		@I18nEntry(key = "SIZE", text = "Key size (bits)"),
		@I18nEntry(key = "EXPIRE", text = "Expires (yyyy-MM-dd, empty: never)"),
	})
	public KeyGenPage() {
		super(Localizer.getString(KeyGenPage.class, "TITLE"), Localizer.getString(KeyGenPage.class, "OVERVIEW_TEXT"));
		// addRow returns the field itself, so the listener can be attached to its document in the
		// same expression.
		addRow(Localizer.getString(KeyGenPage.class, "NAME"), "textFieldRealName", realName).getDocument().addDocumentListener(this);
		addRow(Localizer.getString(KeyGenPage.class, "COMMENT"), "textFieldComment", comment);
		addRow(Localizer.getString(KeyGenPage.class, "EMAIL"), "textFieldEmail", email).getDocument().addDocumentListener(this);
		addRow(Localizer.getString(KeyGenPage.class, "TYPE"), "comboBoxKeyType", keyType);
		addRow(Localizer.getString(KeyGenPage.class, "SIZE"), "comboBoxKeySize", keySize);
		addRow(Localizer.getString(KeyGenPage.class, "EXPIRE"), "dateFieldExpireDate", expireDate);
	}

	@Override
	boolean isComplete() {
		// For example, a name of "  " trims to empty and fails. A name of "x" with an e-mail of
		// "x@y" passes. The e-mail check looks only for an at sign, on the untrimmed text.
		return !realName.getText().trim().isEmpty() && email.getText().contains("@");
	}

	@Override
	public Configuration getProperties() {
		Configuration properties = new Configuration();
		properties.setObject("textFieldRealName", realName.getText().trim());
		properties.setObject("textFieldComment", comment.getText().trim());
		properties.setObject("textFieldEmail", email.getText().trim());
		properties.setObject("comboBoxKeyType", keyType.getSelectedItem());
		// The cast holds because the combo box has only Integer items, and a non-empty JComboBox
		// selects its first item by default.
		properties.setInt("comboBoxKeySize", (Integer) keySize.getSelectedItem());
		// The expiry text is passed on unchecked. Following the label's rule, an empty value means
		// the key never expires.
		properties.setObject("dateFieldExpireDate", expireDate.getText().trim());
		return properties;
	}
}
