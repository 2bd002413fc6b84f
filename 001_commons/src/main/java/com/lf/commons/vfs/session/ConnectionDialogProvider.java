package com.lf.commons.vfs.session;

import com.lf.commons.dialog.NetworkConnectionDialog;

import com.lf.vfslib.net.VFSConnection;

/**
 * Opens the network connection dialog on a connection; the dialog, closed, holds the result and
 * the connections as the user left them.
 */
public interface ConnectionDialogProvider {
	/**
	 * The returned dialog is already closed; the result and connections are read from it.
	 */
	NetworkConnectionDialog open(VFSConnection connection, String protocol, boolean connectButton);
}
