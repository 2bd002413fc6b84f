/*
 * A panel lays out a label, a password field and a check box in one row. Ticking the box sets the
 * field's echo character to zero so the passphrase shows as typed; unticking restores the echo
 * character the field had when built. Each insertion or removal in the field's document calls
 * check, which asks the validator, if one is set, and sets or clears the error highlight. Getters
 * hand out the label, field and check box so callers can add tool tips and listeners.
 */
package com.lf.commons.swing.field;

import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.TextValidator;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A labelled passphrase field with a check box that shows the passphrase as typed. A validator,
 * where set, marks the field while it refuses the passphrase.
 */
public class PassphraseField extends JPanel {
	private final JLabel label = new JLabel("Passphrase");
	private final JPasswordField field = new JPasswordField();
	private final JCheckBox cleartext = new JCheckBox();
	/**
	 * Read from the fresh field before any change, so unticking brings back the look and feel's
	 * own echo character rather than a fixed one.
	 */
	private final char echoChar = field.getEchoChar();
	private TextValidator validator;

	public PassphraseField() {
		super(new BorderLayout(5, 0));
		label.setLabelFor(field);
		field.setName("passphrase");
		cleartext.setName("cleartext");
		// For a JPasswordField, an echo character of zero shows the text as typed.
		cleartext.addItemListener(e -> field.setEchoChar(cleartext.isSelected() ? (char) 0 : echoChar));
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				check();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				check();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		add(label, BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		add(cleartext, BorderLayout.EAST);
	}

	/** Marks the field while the validator refuses its passphrase. */
	public void check() {
		// Without a validator the highlight is cleared. A validator set after typing takes effect
		// only at the next edit or the next call to check.
		ComponentUtils.setErrorHighlight(field, validator != null && !validator.validate(field));
	}

	public void setLabelText(String text) {
		label.setText(text);
	}

	public void setLabel(String text) {
		setLabelText(text);
	}

	public JLabel getLabel() {
		return label;
	}

	@Override
	public void setToolTipText(String text) {
		field.setToolTipText(text);
	}

	public void setCleartextToolTipText(String text) {
		cleartext.setToolTipText(text);
	}

	public void setCleartextTooltip(String text) {
		setCleartextToolTipText(text);
	}

	public JCheckBox getCleartextCheckBox() {
		return cleartext;
	}

	/** Sets the passphrase, null for none. */
	public void setPassphrase(char[] passphrase) {
		// Null empties the field; setting text fires document events, so check runs here too.
		field.setText(passphrase == null ? null : new String(passphrase));
	}

	public char[] getPassphrase() {
		return field.getPassword();
	}

	public boolean hasPassphrase() {
		// Counts the characters without copying the passphrase out, as getPassword would.
		return field.getDocument().getLength() > 0;
	}

	public void addDocumentListener(DocumentListener listener) {
		field.getDocument().addDocumentListener(listener);
	}

	public JTextField getTextField() {
		return field;
	}

	public void setValidator(TextValidator validator) {
		this.validator = validator;
	}

	@Override
	public void requestFocus() {
		field.requestFocus();
	}
}
