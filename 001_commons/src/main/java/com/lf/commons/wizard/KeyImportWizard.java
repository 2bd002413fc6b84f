package com.lf.commons.wizard;

import com.didisoft.pgp.KeyStore;
import com.lf.commons.chooser.FileChooserPanel;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.keychooser.KeyChooserPanel;
import com.lf.commons.unit.UnitRegistry;

import java.awt.Frame;
import java.beans.Beans;
import java.io.File;
import java.util.UUID;

/**
 * Provides a wizard which allows to import keyring files and
 * select keys from a selection of keys.
 * <p>
 * Depending on the initial state of this wizard, the first page (file chooser panel) can be skipped.
 *
 *
 */
public class KeyImportWizard extends WizardDialog
{
	protected FileChooserPanel filePage = null;
	protected KeyChooserPanel keyPage = null;
	protected boolean reuseKeys = true;
	protected File[] keyringFiles = null;
	protected boolean keysEnabled = true;
	protected KeyStore keyStore = null;

	@I18nBundle(entries =
	{
	  @I18nEntry(key = "TITLE", text = "Key Import Wizard"),
	  @I18nEntry(key = "TITLE_FILE_PAGE", text = "Please specify keyring files to be imported"),
	  @I18nEntry(key = "OVERVIEW_FILE_PAGE", text = "Keyring files"),
	  @I18nEntry(key = "KEYSET_NAME_ALL", text = "All keys"),

	})
	public KeyImportWizard () throws InstantiationException
	{
		super();

		// if we are called in a design time situation this
		// constructor has to be used
		//
		if (!Beans.isDesignTime ()) throw new InstantiationException("Do not use this constructor!");
	}
	public KeyImportWizard (Frame parent)
	{
		super(parent);
		super.setTitle(Localizer.getString(KeyImportWizard.class, "TITLE"));

		// create page
		//
		filePage = new FileChooserPanel();
		String title = Localizer.getString(KeyImportWizard.class, "TITLE_FILE_PAGE");
		String overview = Localizer.getString(KeyImportWizard.class, "OVERVIEW_FILE_PAGE");
		filePage.setTitle(title);
		filePage.setOverviewText(overview);
		filePage.setCurrentDirectory(new File(System.getProperty("user.home")));
		filePage.setSelectionMode(0);
		filePage.setInvertSelection(false);
		setReuseKeys(true);

		keyPage = new KeyChooserPanel();
		keyPage.setAllowMultiple(true);
		setKeysEnabled(true);
	}

	@Override
	protected void finalize() throws Throwable
	{
		// call super
		//
		super.finalize();

		return;
	}

	/**
	 * Returns the current internal configuration of this wizard.
	 * <p>
	 * If the wizard was not confirmed, <code>null</code> is returned.
	 */
	public Configuration getConfig ()
	{
		// nothing to return unless the wizard was confirmed
		//
		if (super.getResult () != 1) return (null);

		// create configuration
		//
		Configuration config = new Configuration ();

		// file page
		//
		if (keyringFiles == null) ConfigurationHelper.putAll  (filePage.getState (), config, "pageFileSystem.");

		// key page
		//
		ConfigurationHelper.putAll (keyPage.getState (), config, "pageKeys.");

		return (config);
	}

	@Override
	public void configureUnit (String prefix, Configuration config)
	{
		// call super
		//
		super.configureUnit (prefix, config);

		// configure units
		//
		filePage.configureUnit (prefix, config);

		//  key page
		//
		keyPage.configureUnit(prefix + ".keys", config);

		return;
	}
	@Override
	public void storeUnit (String prefix, Configuration config)
	{
		// call super
		//
		super.storeUnit (prefix, config);

		// store from units
		//
		filePage.storeUnit (prefix, config);

		// store key page
		//
		keyPage.storeUnit (prefix + ".keys", config);

		return;
	}
	@Override
	public void unitRegistered(UnitRegistry source, String id)
	{
	}
	@Override
	public void unitUnregistered(UnitRegistry source, String id)
	{
	}
/**
	 * Returns a reference to the file page as used by this wizard.
	 *
	 */
	public FileChooserPanel getFilePage()
	{
		return (filePage);
	}

	/**
	 * Returns a reference to the key page as used by this wizard.
	 *
	 */
	public KeyChooserPanel getKeyPage()
	{
		return (keyPage);
	}
	/**
	 * Sets the reuse flag and passes it on to the file page.
	 * <p>
	 * Default value for this field is <code>true</code>.
	 *
	 * @param  reuse  the new value of the reuse flag.
	 */
	public void setReuseKeys (boolean reuse)
	{
		// store
		//
		reuseKeys = reuse;

		// update
		//
		filePage.setShowHidden (reuseKeys);
		filePage.setNextStep(keyPage);
	}
	/**
	 * Sets files to be imported.
	 * <p>
	 * Added files must exist and be readable, otherwise an exception will be raised.
	 * An empty array is rejected as well.
	 * <p>
	 * If this attribute is set, file page will be skipped.
	 *
	 */
	public void setKeyringFiles(File[] files)
	{
		if (files != null)
		{
			for (int i  = 0; i < files.length; i++)
			{
				// Each entry must be a regular, existing, readable file; the first one failing
				// this rejects the whole array and leaves keyringFiles unchanged.
				if (files[i].isFile() && files[i].exists() && files[i].canRead()) continue;
				throw new IllegalArgumentException("Given target files are invalid");
			}
			// Checked after the loop, which never runs for an empty array; null is still accepted
			// and brings back the file page.
			if (files.length == 0) throw new IllegalArgumentException("Given target files are invalid");
		}
		keyringFiles = files;
	}


	/**
	 * Enables or disables key selection on the key page. Default value is
	 * <code>true</code>.
	 *
	 * @param	show		<code>true</code> to enable the key selection
	 */
	public void setKeysEnabled(boolean show)
	{
		keysEnabled = show;
	}
	/**
	 * Adds a file filter to the <i>filePage</i> of this wizard.
	 *
	 * @param  entry  the new file filter
	 * @see    FileChooserPanel#addItem
	 */
	public void setFileFilter (FileEntry entry)
	{
		// update
		//
		filePage.addItem(entry);
	}
	/**
	 * Resets the internal state of this wizard.
	 * <p>
	 * This is useful if a closed wizard needs to be opened again.
	 */
	public void reset()
	{
		// reset attributes
		//
		reuseKeys = true;
		// Clearing the files makes the next buildLayout show the file page again.
		keyringFiles = null;
		keysEnabled = true;
		keyPage.clear();
	}
	public void buildLayout()
	{
		// check if we should add the file page
		//
		WizardStep first = null;
		WizardStep fp = null;
		String keySetNameAll = Localizer.getString(KeyImportWizard.class, "KEYSET_NAME_ALL");
		// With no preset files the file page comes first, and the listener fills the key page once
		// the user moves on from it.
		if (keyringFiles == null)
		{
			filePage.setShowHidden(reuseKeys);
			filePage.setNextStep(keyPage);
			first = filePage;
			fp = filePage;

			super.addPageListener(keyPage, new KeySetAction(this, keySetNameAll));
		}

		// now setup the key page
		//
		keyPage.setSelectionEnabled(keysEnabled);
		if (first == null)
		{
			first = keyPage;
			keyPage.clear();

			// Runs only when keyringFiles was set, so the file page is skipped and the key page is
			// filled directly from the given files.
			keyStore = importKeyrings(keyringFiles);
			// importKeyrings returns null when nothing could be imported or no key was found, in
			// which case the key page stays empty.
			if (keyStore != null)
			{
				keyPage.addKeySet(keySetNameAll, keySetNameAll, null, keyStore.getKeys());
				keyPage.setSelectedKeys(keyStore.getKeys  ());
			}
		}
		// Only links the pages when the file page is in use; otherwise the key page is the only
		// step.
		if (fp != null) fp.setNextStep(keyPage);

		super.setStartPage (first);
	}
	final KeyStore importKeyrings(File[] keyringFiles)
	{
		KeyStore keyStore = null;
		try
		{
			File targetDirectory = FileUtils.createTempFile(Localizer.getInstance().getContext().getSettings().getTempDirectory(), null, ".keystore");
			// The store lives in a fresh temp file with a random password, so each import starts
			// empty and nothing is shared between runs.
			keyStore = new KeyStore(targetDirectory.getAbsolutePath(), UUID.randomUUID().toString());
			// Autosave and backups are off, so the temp store only exists in memory unless saved
			// explicitly.
			keyStore.setAutoSave(false);
			keyStore.setBackupOnSave(false);
			keyStore.setFastElGamalGeneration(true);

			for (File keyringFile : keyringFiles)
			{
				// A file that fails to import is only logged; the remaining files are still
				// imported into the same store.
				try {keyStore.importKeyRing(keyringFile.getAbsolutePath());} catch (Exception ex) {ex.printStackTrace();}
			}
		}
		catch (Exception ex) {ex.printStackTrace();}
		// A store that exists but holds no keys is reported as null, the same as a failed
		// creation, so callers cannot tell the two apart.
		return keyStore != null && keyStore.getKeys().length >=1 ? keyStore : null;
	}
	public KeyStore getKeyStore()
	{
		return keyStore;
	}

	/**
	 * Returns a reference to the file page as used by this wizard.
	 */
	public FileChooserPanel getFileInputPage()
	{
		return getFilePage();
	}

	/**
	 * Returns a reference to the key page as used by this wizard.
	 */
	public KeyChooserPanel getKeySelectionPage()
	{
		return getKeyPage();
	}

	/**
	 * Fills the key page with the keys of the key ring files chosen on the file page when the key
	 * page is entered, or reports that the files hold no keys.
	 */
	static class KeySetAction implements WizardDialog.WizardListener
	{
		private final KeyImportWizard wizard;
		private final String keySetName;

		@I18nBundle(entries =
		{
		  @I18nEntry(key = "NO_KEYS", text = "The chosen files hold no keys"),
		})
		KeySetAction(KeyImportWizard wizard, String keySetName)
		{
			this.wizard = wizard;
			this.keySetName = keySetName;
		}
		@Override
		public void pageEntering(WizardStep page)
		{
			wizard.keyPage.clear();
			wizard.keyStore = wizard.importKeyrings(wizard.filePage.getSelectedFiles());
			if (wizard.keyStore == null)
			{
				wizard.statusBar.setTextShown(true);
				wizard.statusBar.showMessage(Localizer.getString(KeySetAction.class, "NO_KEYS"), MessageType.ERROR);
				return;
			}
			wizard.keyPage.addKeySet(keySetName, keySetName, null, wizard.keyStore.getKeys());
			wizard.keyPage.setSelectedKeys(wizard.keyStore.getKeys());
		}
		@Override
		public void pageHiding(WizardStep page)
		{
		}
		@Override
		public void pageHidden(WizardStep page)
		{
		}
		@Override
		public void pagePrepared(WizardStep page)
		{
		}
		@Override
		public void pageShown(WizardStep page)
		{
		}
	}
}
