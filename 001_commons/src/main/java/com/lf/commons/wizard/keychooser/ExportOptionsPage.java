/*
 * Offers three check boxes for how exported keys are written: armored and textual start selected,
 * and compressed does not. The page is always complete, so whether Next or Finish is enabled
 * depends only on whether a next page is linked. getProperties reports each box under the name its
 * field was given, so the settings map back to the components.
 */
package com.lf.commons.wizard.keychooser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

import javax.swing.JCheckBox;

/**
 * How exported keys are written: ASCII-armored, with their user ids as text, compressed.
 */
public class ExportOptionsPage extends WizardPage {
	/**
	 * The second constructor argument, true, makes the box start out selected.
	 */
	private final JCheckBox armored = new JCheckBox("", true);
	private final JCheckBox textual = new JCheckBox("", true);
	private final JCheckBox compressed = new JCheckBox();

	@I18nBundle(entries = {
		@I18nEntry(key = "TITLE", text = "Please choose how the keys are written"),
		@I18nEntry(key = "OVERVIEW_TEXT", text = "Export options"),
		@I18nEntry(key = "ARMORED", text = "ASCII armored"),
		@I18nEntry(key = "TEXTUAL", text = "User ids as comments"),
		@I18nEntry(key = "COMPRESSED", text = "Compressed"),
	})
	public ExportOptionsPage() {
		super(Localizer.getString(ExportOptionsPage.class, "TITLE"), Localizer.getString(ExportOptionsPage.class, "OVERVIEW_TEXT"));
		addRow(Localizer.getString(ExportOptionsPage.class, "ARMORED"), "checkBoxArmored", armored);
		addRow(Localizer.getString(ExportOptionsPage.class, "TEXTUAL"), "checkBoxTextual", textual);
		addRow(Localizer.getString(ExportOptionsPage.class, "COMPRESSED"), "checkBoxCompressed", compressed);
	}

	/**
	 * Every combination of boxes is acceptable, and with no text fields the page needs no document
	 * listeners to re-check this.
	 */
	@Override
	boolean isComplete() {
		return true;
	}

	public boolean isArmoredOutput() {
		return armored.isSelected();
	}

	public boolean isTextualOutput() {
		return textual.isSelected();
	}

	public boolean isCompressedOutput() {
		return compressed.isSelected();
	}

	@Override
	public Configuration getProperties() {
		Configuration properties = new Configuration();
		// The keys match the names passed to addRow in the constructor.
		properties.setBoolean("checkBoxArmored", isArmoredOutput());
		properties.setBoolean("checkBoxTextual", isTextualOutput());
		properties.setBoolean("checkBoxCompressed", isCompressedOutput());
		return properties;
	}
}
