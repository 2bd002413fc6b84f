/*
 * Provides a labeled text field for entering a numeric range, with a hint label to its right, and
 * checks its text through a RangeFormatter on every edit. The formatter supplies the hint text,
 * validates the input and parses the min and max values, and failed validation turns on the
 * field's error highlight. A RangePanel hosts one of these fields and reaches it through the
 * protected clear, validate and parent methods.
 */
package com.lf.commons.ui.collapsible.range;

import com.lf.commons.core.Localizer;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.swing.format.RangeFormatter;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.beans.Beans;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class RangeField extends javax.swing.JPanel {
	protected RangeFormatter formatter = null;
	protected RangePanel parent = null;
	private JLabel label;
	private JTextField textField_I18N;
	private JLabel behindLabel;

	/**
	 * Exists only for GUI builders: outside design time it throws after building the components.
	 */
	public RangeField() throws InstantiationException {
		initComponents();
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public RangeField(RangeFormatter formatter) {
		initComponents();
		// At design time no formatter is needed and no listeners are attached.
		if (Beans.isDesignTime()) {
			return;
		}

		if (formatter == null) {
			throw new NullPointerException();
		}
		this.formatter = formatter;

		// The hint starts with the formatter's range text, replacing the placeholder set in
		// initComponents.
		behindLabel.setText(this.formatter.getRangeText());
		textField_I18N.getDocument().addDocumentListener(new RangeDocumentListener(this));
		ComponentUtils.installContextMenu((JTextComponent) textField_I18N);
		Localizer.localize(this, RangeField.class);

		// Cleared after localization; because this bypasses setLabel, the gap column before the
		// text field stays at 0.
		label.setText("");
	}

	public void setLabel(String text) {
		label.setText(text);
		// Any non-null text, even an empty one, gets a 5-pixel gap column, while null shrinks it
		// to 0. The whole column spec is rebuilt although only the gap differs.
		int gap = text != null ? 5 : 0;
		TableLayout layout = (TableLayout) getLayout();
		layout.setColumn(new double[] { TableLayout.PREFERRED, gap, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL });
		layout.layoutContainer(this);
		repaint();
	}

	public void setBehindEnabled(boolean enabled) {
		behindLabel.setEnabled(enabled);
		if (enabled) {
			// The range text is refreshed only when enabling; disabling keeps the current text,
			// shown greyed.
			behindLabel.setText(formatter.getRangeText());
		}
	}

	public JTextField getTextField() {
		return textField_I18N;
	}

	public Number getMin() {
		// Parsed by the formatter from the field's current text, and the formatter decides the
		// runtime type of the result.
		return formatter.getMin(textField_I18N);
	}

	public Number getMax() {
		return formatter.getMax(textField_I18N);
	}

	public RangeFormatter getFormatter() {
		return formatter;
	}

	protected boolean validateInput() {
		// The highlight is set on failure and cleared on success, so each call reflects the
		// current text.
		boolean isValid = formatter.validate(textField_I18N);
		ComponentUtils.setErrorHighlight(textField_I18N, !isValid);
		return isValid;
	}

	protected void clearText() {
		textField_I18N.setText("");
	}

	public boolean isTextEmpty() {
		return textField_I18N.getText().isEmpty();
	}

	protected void setParent(RangePanel parent) {
		this.parent = parent;
	}

	@Override
	public void requestFocus() {
		// Redirects focus from the panel to its text field.
		textField_I18N.requestFocus();
	}

	private void initComponents() {
		label = new JLabel();
		textField_I18N = new JTextField();
		behindLabel = new JLabel();

		setName("this");
		// Seven columns: label, gap, text field, 5-pixel gap, hint, 5-pixel gap, and a filler that
		// takes the spare width.
		setLayout(new TableLayout(new double[][] { {TableLayout.PREFERRED, 0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
				TableLayout.FILL }, { TableLayout.PREFERRED } }));

		label.setText("Text");
		label.setName("label");
		add(label, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		textField_I18N.setToolTipText("Please enter range in the format [minval]-[maxval], minval/maxval may be omitted, negative numbers need to be surrounded with round brackets");
		textField_I18N.setColumns(6);
		textField_I18N.setName("textField_I18N");
		add(textField_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		behindLabel.setText("0 - 255");
		behindLabel.setName("labelBehind");
		// The hint spans columns 4 and 5, so it also covers the gap after it.
		add(behindLabel, new TableLayoutConstraints(4, 0, 5, 0, TableLayout.FULL, TableLayout.FULL));
	}

	/** Checks the range as it is typed. */
	static class RangeDocumentListener implements javax.swing.event.DocumentListener {
		private final RangeField field;

		RangeDocumentListener(RangeField field) {
			this.field = field;
		}

		@Override
		public void insertUpdate(javax.swing.event.DocumentEvent e) {
			// Revalidates on each inserted or removed character, so the highlight follows typing.
			field.validateInput();
		}

		@Override
		public void removeUpdate(javax.swing.event.DocumentEvent e) {
			field.validateInput();
		}

		/**
		 * Attribute changes do not alter the text, so no check is made.
		 */
		@Override
		public void changedUpdate(javax.swing.event.DocumentEvent e) {
		}
	}
}
