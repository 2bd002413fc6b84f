package com.lf.commons.wizard;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.chooser.FileChooserPanel;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileEntry;
import com.lf.commons.keychooser.KeyChooserPanel;
import com.lf.commons.wizard.keychooser.ExportOptionsPage;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The wizard of a key export: the keys (skipped where they are preset), how they are written,
 * then the file.
 */
public class KeyExportWizard extends WizardDialog {
	private final KeyChooserPanel keySetPage = new KeyChooserPanel();
	private final ExportOptionsPage exportOptionsPage = new ExportOptionsPage();
	private final FileChooserPanel fileOutputPage = new FileChooserPanel();
	/**
	 * Set only by setSelectedKeys; when it is not null, buildLayout starts past the key page.
	 */
	private KeyPairInformation[] selectedKeys;

	@I18nBundle(entries = {
		@I18nEntry(key = "TITLE", text = "Key Export Wizard"),
		@I18nEntry(key = "TITLE_KEY_PAGE", text = "Please choose the keys to be exported"),
		@I18nEntry(key = "KEYSET_NAME_ALL", text = "All keys"),
		@I18nEntry(key = "TITLE_FILE_PAGE", text = "Please specify the keyring file to be written"),
		@I18nEntry(key = "OVERVIEW_FILE_PAGE", text = "Keyring file"),
	})
	public KeyExportWizard(Frame parent) {
		super(parent);
		setTitle(Localizer.getString(KeyExportWizard.class, "TITLE"));
		keySetPage.setTitle(Localizer.getString(KeyExportWizard.class, "TITLE_KEY_PAGE"));
		// Several keys can go into one export.
		keySetPage.setAllowMultiple(true);
		fileOutputPage.setTitle(Localizer.getString(KeyExportWizard.class, "TITLE_FILE_PAGE"));
		fileOutputPage.setOverviewText(Localizer.getString(KeyExportWizard.class, "OVERVIEW_FILE_PAGE"));
		fileOutputPage.setCurrentDirectory(new File(System.getProperty("user.home")));
		fileOutputPage.setSelectionMode(JFileChooser.FILES_ONLY);
		// One output file, and only files can be chosen, not directories.
		fileOutputPage.setMultiple(false);
		fileOutputPage.setInvertSelection(true);
	}

	public KeyChooserPanel getKeySetPage() {
		return keySetPage;
	}

	public ExportOptionsPage getExportOptionsPage() {
		return exportOptionsPage;
	}

	public FileChooserPanel getFileOutputPage() {
		return fileOutputPage;
	}

	/** The keys to export: the key page is skipped. */
	public void setSelectedKeys(KeyPairInformation[] keys) {
		// Must be called before buildLayout, where the start page is decided.
		selectedKeys = keys;
	}

	/** The keys the key page offers, all selected. */
	public void setKeys(KeyPairInformation[] keys) {
		String name = Localizer.getString(KeyExportWizard.class, "KEYSET_NAME_ALL");
		keySetPage.addKeySet(name, name, null, keys);
		// Every offered key starts selected, so Next exports them all unless the user deselects
		// some.
		keySetPage.setSelectedKeys(keys);
	}

	public void setFileFilter(FileEntry filter) {
		fileOutputPage.addItem(filter);
	}

	/** Links the pages and starts with the key page, or with the options where keys are preset. */
	public void buildLayout() {
		// The key page stays linked even when it is skipped; only the start page differs.
		keySetPage.setNextStep(exportOptionsPage);
		exportOptionsPage.setNextStep(fileOutputPage);
		// With preset keys the options page comes first, and the key page is not reached from it.
		setStartPage(selectedKeys != null ? exportOptionsPage : keySetPage);
	}
}
