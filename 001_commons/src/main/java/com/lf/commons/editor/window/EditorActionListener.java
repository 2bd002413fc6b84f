/*
 * Runs the editor window's commands by their action command string: the two edit commands hand off
 * to the owner's session manager, and the three save commands work on the editor of the selected
 * tab. Save As and Save As Network File both follow one order: choose a target, replace the
 * editor's data source with one for that target, then start the save. When no editor tab is
 * selected, or a dialog returns nothing, nothing is changed.
 */
package com.lf.commons.editor.window;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.FileChooser;
import com.lf.commons.dialog.NetworkFileDialog;
import com.lf.commons.editor.VfsSessions;
import com.lf.commons.editor.vfs.VfsSession;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.editor.Editor;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.apache.commons.vfs2.FileObject;

/**
 * The commands of the editor window's menu items and tool bar: edit files and network files (by
 * their file types), save the selected document, save it as another file or network file.
 */
class EditorActionListener implements ActionListener {
	final EditorWindow owner;

	@I18nBundle({
			@I18nEntry(key = "SAVE_AS_TITLE", text = "Save As"),
			@I18nEntry(key = "SAVE_AS_URL_TITLE", text = "Save As Network File"),
			@I18nEntry(key = "NO_CONNECTION", text = "There is no network connection: add one in Network > Connections...") })
	EditorActionListener(EditorWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// One status bar, from the host's docking layout, is handed to every command, so their
		// messages and progress show in the same place.
		StatusBar status = owner.getHost().getDockingLayout();
		// An action command that matches no case is ignored.
		switch (event.getActionCommand()) {
		case "actionEditFile":
			owner.sessionManager.showOpenDialog(2, owner, status);
			break;
		case "actionEditURL":
			// the network file dialog checks its files off the event thread, so it is shown from one,
			// owned by the main window, as the documents window may be hidden
			new Thread(() -> owner.sessionManager.showUrlOpenDialog(2, owner.getDockingPanel(), status), "[commons] Edit Network Files").start();
			break;
		case "actionSave":
			// With no editor tab selected, Save does nothing.
			if (getEditor() != null) getEditor().startSave(status);
			break;
		case "actionSaveAs":
			saveAs(status);
			break;
		case "actionSaveAsURL":
			// Like the network edit command, this runs on a thread of its own, so the network file
			// dialog is shown off the event thread.
			new Thread(() -> saveAsUrl(status), "[commons] Save As Network File").start();
			break;
		}
	}

	/** The editor of the selected document, or null. */
	Editor getEditor() {
		// Any selected item that is not an EditorTab gives null, which each save command takes as
		// nothing to save.
		return owner.getSelectedItem() instanceof EditorTab tab ? tab.getEditor() : null;
	}

	void saveAs(StatusBar status) {
		Editor editor = getEditor();
		if (editor == null) return;
		File[] files = FileChooser.chooseFiles(owner, Localizer.getString(EditorActionListener.class, "SAVE_AS_TITLE"),
				Localizer.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_SAVE_FILE"), editor.getFilters(), true, editor.getDefaultFilter(),
				JFileChooser.FILES_ONLY, false, null, Localizer.getContext().getApplication().getRegistry(), "Commons_SaveFile",
				FileChooser.MODE_SAVE, editor.getSource().getName(), null, null, null);
		// A null array means the dialog was closed without a file; only the first file is used.
		if (files == null) return;
		// The source is replaced before startSave, so the save writes to the chosen file; the
		// content type is carried over from the old source.
		editor.changeSource(new FileDataSource(editor.getSource().getContentType(), files[0], DataSourceUnit.ACTION_FILE_EDIT));
		editor.startSave(status);
	}

	void saveAsUrl(StatusBar status) {
		Editor editor = getEditor();
		if (editor == null) return;
		VfsSession session = VfsSessions.getSession(owner.getHost());
		Vector connections = VFSLibSettings.getManagerNetwork().getConnections();
		// The target connection is the selected network session's connection, else the first
		// stored connection, else none. For example, with no session selected and stored
		// connections A and B, A is used.
		VFSConnection connection = session != null ? session.getConnection() : connections.isEmpty() ? null : (VFSConnection) connections.firstElement();
		if (connection == null) {
			status.showMessage(Localizer.getString(EditorActionListener.class, "NO_CONNECTION"), MessageType.ERROR, 15000);
			return;
		}
		FileObject[] objects = NetworkFileDialog.showNetworkFileDialog(owner, Localizer.getString(EditorActionListener.class, "SAVE_AS_URL_TITLE"),
				Localizer.getHelpId("COMMONS_HELP_ID_VFS_DIALOG_SAVE_FILE"), editor.getFilters(), false, editor.getDefaultFilter(),
				JFileChooser.FILES_ONLY, false, null, Localizer.getContext().getApplication().getRegistry(), "Commons_SaveURL",
				FileChooser.MODE_SAVE, null, null, null, connections, connection, owner.getHost(), true);
		// A null array or a null first entry means no network file was chosen.
		if (objects == null || objects[0] == null) return;
		// Unlike the local Save As, the old source's encoding is kept as well as its content type.
		editor.changeSource(new URLDataSource(editor.getSource().getContentType(), objects[0], editor.getSource().getEncoding(), DataSourceUnit.ACTION_URL_EDIT));
		editor.startSave(status);
	}
}
