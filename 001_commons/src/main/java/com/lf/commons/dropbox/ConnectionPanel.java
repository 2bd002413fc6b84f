package com.lf.commons.dropbox;

import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.util.Properties;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * The panel of one protocol in the network connection dialog: it shows a connection's settings and
 * gives back what the user entered.
 */
public interface ConnectionPanel {
	/**
	 * The component the dialog shows for this protocol.
	 */
	Component getComponent();

	/** Fills the fields from the connection; the dialog is told of changes. */
	void loadConnection(VFSConnection connection, NetworkConnectionDialog callback);

	/**
	 * Turns all entry fields on or off together.
	 */
	void setFieldsEnabled(boolean enabled);

	/** The connection shown, or null. */
	VFSConnection getConnection();

	/** The protocol settings entered (PARAM_HOST, PARAM_USER, ...). */
	Properties getProperties();

	/** The file system options entered; the argument is the file system encoding. */
	FileSystemOptions createFileSystemOptions(String encoding);

	/** Puts the focus on the secret field (password, token, key) when the dialog is shown. */
	PasswordFieldWrapper getPasswordWrapper();
}
