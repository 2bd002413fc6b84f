package com.lf.commons.wizard;

import com.lf.commons.chooser.FileChooserPanel;

import java.io.File;

/**
 * The backup wizard as its format page sees it: the file page, the file proposed for each
 * format and the password of an encrypted backup.
 */
public interface BackupContext {

	FileChooserPanel getFileChooserPanel();

	File getXmlFile();

	File getZipFile();

	File getPgpFile();

	/**
	 * A char array, which the caller can overwrite once the password has been used.
	 */
	char[] getPassword();
}
