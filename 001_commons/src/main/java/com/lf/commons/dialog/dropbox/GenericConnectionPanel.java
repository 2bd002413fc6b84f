package com.lf.commons.dialog.dropbox;

import com.lf.commons.dropbox.SftpConnectionPanel;
import com.lf.commons.ui.ComponentUtils;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * The panel of the protocols without one of their own (smb, http, ...): the SFTP panel's server,
 * login and URI fields, without its private key and SFTP options.
 */
public class GenericConnectionPanel extends SftpConnectionPanel {
	public GenericConnectionPanel() {
		// Component names of the SFTP panel's parts; a part renamed there would stay visible here.
		List<String> sftpOnly = Arrays.asList("labelPrivateKey_I18N", "textFieldPrivateKey_I18N", "buttonPrivateKeyChooser_I18N", "panelOptions");
		Vector components = new Vector();
		ComponentUtils.findComponents(this, components, null);
		for (Object component : components) {
			// Only hidden; the fields stay in the panel.
			if (sftpOnly.contains(((Component) component).getName())) ((Component) component).setVisible(false);
		}
	}

	/** The protocol's default options. */
	@Override
	public FileSystemOptions createFileSystemOptions(String encoding) {
		// The options follow the connection's protocol; the encoding is passed on.
		return VFSConnection.getDefaultFileSystemOptions(getConnection().getProtocol(""), encoding);
	}
}
