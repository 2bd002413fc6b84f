package com.lf.commons.filebrowser;

import com.lf.commons.core.Localizer;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.swing.status.MessageType;
import com.lf.vfslib.net.VFSConnection;

import org.apache.commons.vfs2.FileObject;

/**
 * This task will perform the actual connecting logic.
 */
class ConnectTask extends BackgroundTask {
	/* required objects */
	final FileBrowserPanel panel;

	/* the managed progress handle to be finished when the task is finished */
	final ProgressHandle progress;
	
	/* the connection to connect to */
	final VFSConnection connection;

	/* whether or not the connection was successful */
	private boolean connected = false;
	
	ConnectTask(FileBrowserPanel panel, int delay, ProgressHandle progress, VFSConnection connection) {
		super(delay);
		this.panel = panel;
		this.progress = progress;
		this.connection = connection;
	}

	@Override
	public Object doInBackground() {
		try {
			// The panel is put into its not-connected state before any connect attempt starts.
			panel.setConnectionState(false, false);
			
			/* set progress handle */
			if (progress != null) {
				progress.start();

				/* reconfigure the handle for the new operation */
				progress.getProgressBar().setIndeterminate(true);

				/* move forward with the other events. */
				String msg = Localizer.getString(FileBrowserPanel.class, "MSG_READING");
				panel.statusBar.showMessage(msg, MessageType.PROGRESS);
			}

			/* empty the current shown file */
			panel.fileSystemPanel.clearCurrentFolder();
			
			/* disable the navigation panel */
			panel.navigationPanel.setNavigationEnabled(false);

			if (connection != null) {
				// Only a connection whose validity check returns null (no problem found) is used;
				// otherwise connected stays false.
				if (connection.isValid(panel.validationContext) == null) {
					try {
						/* set the connection */
						panel.fileSystemPanel.setConnection(connection, connection.getUser(""), connection.getPassword(""));
					} catch (Exception e) {
						e.printStackTrace();
					}

					/* set connected status */
					connected = connection.isConnected();
				}
			}
			
		} catch (Exception fsex) {
			fsex.printStackTrace();
		}

		return null;
	}

	@Override
	public void done() {
		try {
			if (progress != null) {
				progress.getProgressBar().setIndeterminate(false);
				progress.finish();

				// The progress message is cleared only when a progress handle was given, matching
				// the message shown in runInBackground.
				panel.statusBar.setMessage((String) null);
			}

			/* in case setting the connection parameters succeeded,
			 * we're almost fine already */
			if (connected) {
				panel.onConnected();
				
				/* modify state of the buttons */
				panel.buttonEdit_I18N.setEnabled(false);
				panel.buttonConnect_I18N.setEnabled(false);
				panel.buttonDisconnect_I18N.setEnabled(true);
				panel.textFieldUser_I18N.setEnabled(false);
				panel.textFieldPassword_I18N.setEnabled(false);
				
				/* initialize the navigation panel */
				panel.navigationPanel.initialize();
				
				// Resolving the root of the connection may go over the network, so it runs on its
				// own thread rather than in onFinished.
				new Thread(() -> {
					/* compare the selected folder with the root of the connection */
					ComboItem selectedItem = (ComboItem) panel.fileSystemPanel.getSelectedItem();
					Object objects[] = selectedItem != null ? (Object[]) selectedItem.getValue() : null;
					FileObject original = objects != null ? (FileObject) objects[0] : null;
					FileObject newFile = null;
					String selectedURI = connection.getURI();
					
					try {
						newFile = connection.getFileSystemManager().resolveFile(selectedURI, connection);
					} catch (Exception | Error ex) {
						newFile = null;
					}
					
					// Only a root that differs from the folder already shown switches the parent
					// folder; otherwise navigation is just turned back on.
					if (newFile != null && !newFile.equals(original))
						panel.navigationPanel.switchParentFolder();
					else
						panel.navigationPanel.setNavigationEnabled(true);
				}, "[commons] VFS Panel").start();
			} else {
				panel.setConnectionState(true, true);
			}
		} catch (Exception ex) {
			// An exception here ends the task quietly, but finally still clears currentTask so a
			// new task can start.
			return;
		} finally {
			/* mark the task as completed */
			panel.currentTask = null;
		}
	}
}
