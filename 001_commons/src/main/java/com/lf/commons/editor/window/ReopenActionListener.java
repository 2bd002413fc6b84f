/*
 * Handles clicks on the reopen-history menu items by either clearing the history or reopening one
 * entry. The reset item clears owner.history and rebuilds the window synchronously. Every other
 * item carries an action command of the form "<index>_<filter>". A BackgroundTask resolves the
 * history key at that index, which may be a VFS URI or a plain File. It then passes the file to
 * the owner's session listeners, using the open, edit or hex-edit filter chosen by the code 1, 2
 * or 3.
 */
package com.lf.commons.editor.window;

import com.lf.commons.core.Localizer;
import com.lf.commons.filecopy.EntryFilter;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.swing.status.MessageType;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

class ReopenActionListener implements ActionListener {

	/**
	 * Window whose history, resetItem, sessionListeners, auto-show flag and docking panel this
	 * listener reads and changes.
	 */
	final EditorWindow owner;

	ReopenActionListener(final EditorWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		final JMenuItem source = (JMenuItem) event.getSource();
		// Reset is matched by identity against the owner's resetItem, so no action command is
		// parsed for it.
		if (source == owner.resetItem) {
			owner.history.clear();
			owner.initComponents();
		} else {
			// Resolving and filtering are passed to a BackgroundTask as the first lambda; the
			// second, empty lambda is the other task callback.
			final BackgroundTask task = BackgroundTask.create(1, null, () -> {
				Object file = null;
				try {
					// The part before "_" indexes the ordered history keys; for example "2_1"
					// selects the third key with filter 1. A malformed command or a bad index
					// throws here, leaving file null so nothing is reopened.
					final Object obj = owner.history.getOrderedKeys().elementAt(Integer.parseInt(source.getActionCommand().split("_")[0]));
					if (obj instanceof VFSURI) {
						// History entries that are URIs are resolved through the network manager
						// into a FileObject first, with the options of the connection they belong to.
						final String uri = String.valueOf(obj);
						file = VFSLibSettings.getManagerNetwork().resolveFile(uri, VFSLibSettings.getManagerNetwork().getBestConnection(uri));
					} else {
						file = obj;
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				if (file != null) {
					try {
						final int filter = Integer.parseInt(source.getActionCommand().split("_")[1]);
						boolean valid = true;
						if (file instanceof FileObject) {
							final FileObject[] fileArray = new FileObject[] { (FileObject) file };
							// Listeners are asked in order, and the loop stops at the first whose
							// filtered result holds exactly one entry, so later listeners are not
							// called.
							if (filter==1) {
								for (final EntryFilter efl : owner.sessionListeners) {
									if (efl.filterOpen(fileArray, false).length==1) break;
								}
							} else if (filter==2) {
								for (final EntryFilter efl : owner.sessionListeners) {
									if (efl.filterEdit(fileArray, false).length==1) break;
								}
							} else if (filter==3) {
								for (final EntryFilter efl : owner.sessionListeners) {
									if (efl.filterHexEdit(fileArray).length==1) break;
								}
							} else {
								// Any filter code other than 1, 2 or 3 reports ERROR_REOPEN in the
								// status bar for 15000 ms and keeps valid false, so the window is
								// not shown.
								valid = false;
								final String uri = VFSUtils.getDisplayURIWithoutCredentials(((FileObject) file), null);
								final String localizedMessage = Localizer.getString(EditorWindow.class, "ERROR_REOPEN", new String[] { "(%file%)" }, new String[] { uri });
								owner.getDockingPanel().getStatusBar().showMessage(localizedMessage, MessageType.ERROR, 15000);
							}
						} else {
							final File[] fileArray = new File[] { (File) file };
							if (filter==1) {
								for (final EntryFilter efl : owner.sessionListeners) {
									if (efl.filterOpen(fileArray, false).length==1) break;
								}
							} else if (filter==2) {
								for (final EntryFilter efl : owner.sessionListeners) {
									if (efl.filterEdit(fileArray, false).length==1) break;
								}
							} else if (filter==3) {
								for (final EntryFilter efl : owner.sessionListeners) {
									if (efl.filterHexEdit(fileArray).length==1) break;
								}
							} else {
								valid = false;
								// Each backslash is doubled before being substituted into the
								// message, so C:\a\b becomes C:\\a\\b.
								final String uri = ((File) file).getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");
								final String localizedMessage = Localizer.getString(EditorWindow.class, "ERROR_REOPEN", new String[] { "(%file%)" }, new String[] { uri });
								owner.getDockingPanel().getStatusBar().showMessage(localizedMessage, MessageType.ERROR, 15000);
							}
						}
						// The window is shown only after a valid filter ran, and only if it shows
						// itself and is not showing.
						if (valid && !owner.isShowing() && owner.isAutoShow()) {
							owner.getDockingPanel().showWindow(owner);
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}, () -> {
			});
			task.start();
		}
	}

}
