package com.lf.commons.chooser;

import com.lf.commons.filebrowser.FileBrowserPanel;
import com.lf.commons.wizard.WizardDialog;

import java.net.URL;

/**
 * The network counterpart of {@link FileChooserPanel}: its icon, its wizard and its network file
 * browser, as the network chooser step and its table listener use them.
 */
public class VfsFileChooserPanel {
	/**
	 * getResource returns null when the icon is not on the class path, and users of the field then
	 * get null.
	 */
	public static final URL VFS_ICON_URL = VfsFileChooserPanel.class.getResource("/com/lf/commons/resource/client_network_16.png");

	/** The wizard whose buttons a double click presses. */
	WizardDialog listener;
	FileBrowserPanel fileSystemPanel;
}
