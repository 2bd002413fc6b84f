/*
 * Connects a file browser panel's buttons, path and filter combo boxes, file table and popup menu
 * to operations on VFS file objects. Choosing a path or filter calls refreshListing, which reads
 * the directory in three steps (prepare, load, apply) and swaps the result into the panel's row
 * array; apply ends by calling updateButtons, which works out which buttons are enabled from the
 * current selection. Create, delete, rename, go up and go home restart themselves on a new thread
 * when called on the event dispatch thread, so their modal dialogs and file system calls run off
 * it. A successful change triggers an asynchronous refresh and a five-second status bar message.
 * The popup menu copies the buttons' enabled states and action commands, so its items go through
 * the same branches of actionPerformed.
 */
package com.lf.commons.filebrowser;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.util.Joiner;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.vfs.session.ConnectionDialogProvider;
import com.lf.commons.vfs.session.VFSSessionTab;
import com.lf.vfslib.net.ClientPool;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;

/**
 * One instance serves as all four listener kinds for a single panel; each handler tells events
 * apart by their source component or their action command.
 */
public class FileBrowserController implements ActionListener, ItemListener, ListSelectionListener, PopupMenuListener {

	/**
	 * The panel whose components, row array and helpers this controller reads and changes
	 * directly; every handler assumes it is set.
	 */
	protected FileBrowserPanel panel = null;
	/**
	 * Set from the path combo at the start of each refresh, to null when nothing is selected; the
	 * rescan command also clears it before refreshing.
	 */
	protected FileObject currentDir = null;
	/**
	 * Holds the running asynchronous listing; it is assigned before the task starts and reset to
	 * null in apply's finally block.
	 */
	protected BackgroundTask listingTask = null;

	/**
	 * Texts looked up through Localizer with this class as key; placeholders such as %dir%,
	 * %entry% and %count% are replaced by getFormattedText or replaceAll, whose patterns are
	 * regular expressions like "(%dir%)", where the parentheses only form a group.
	 */
	@I18nBundle(entries = {
			@I18nEntry(key = "ASK_ENTER_DIR", text = "Please enter directory name"),
			@I18nEntry(key = "UNALLOWED_CHARS", text = "<html><i>The following characters are often not allowed:&nbsp;&nbsp;&nbsp;\\ / : * ? \" &lt; &gt; |</i></html>"),
			@I18nEntry(key = "ASK_DELETE_ENTRY", text = "<html>Shall the entry and its contents be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%entry%<br>"),
			@I18nEntry(key = "BUTTON_DELETE", text = "Delete"),
			@I18nEntry(key = "BUTTON_DELETE_ALL", text = "Delete All"),
			@I18nEntry(key = "BUTTON_KEEP", text = "Keep"),
			@I18nEntry(key = "ERROR_DELETE_ENTRY", text = "<html>The following entry could not be deleted:<br>&nbsp;<br>%entry%</html>"),
			@I18nEntry(key = "ASK_ENTER_ENTRY", text = "Please enter new name"),
			@I18nEntry(key = "ERROR_RENAME_ENTRY", text = "<html>The following entry could not be renamed:<br>&nbsp;<br>%entry%<br>New name: <i>%newentry%</i></html>"),
			@I18nEntry(key = "ITEM_CREATE_DIR", text = "Create Directory..."),
			@I18nEntry(key = "ITEM_DELETE", text = "Delete..."),
			@I18nEntry(key = "ITEM_RENAME", text = "Rename..."),
			@I18nEntry(key = "ITEM_RESCAN", text = "Rescan Directory"),
			@I18nEntry(key = "DIR_ERROR", text = "<html>The following directory could not be created:<br>&nbsp;<br>%dir%</html>"),
			@I18nEntry(key = "RENAME_SUCCESS", text = "Successfully renamed entry"),
			@I18nEntry(key = "CREATE_SUCCESS", text = "Successfully created directory"),
			@I18nEntry(key = "ENTRY_DELETED_SINGLE", text = "Successfully deleted %count% entry"),
			@I18nEntry(key = "ENTRY_DELETED_MULTI", text = "Successfully deleted %count% entries"),
			@I18nEntry(key = "FAILED", text = "failed"),
			@I18nEntry(key = "MSG_READING", text = "Reading %dir%..."),
			@I18nEntry(key = "MSG_READ_ERROR", text = "Error reading %dir%")
	})
	public FileBrowserController() throws InstantiationException {
		// Only a design-time tool may build a controller without a panel; at runtime this
		// constructor always throws.
		if(!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	public FileBrowserController(FileBrowserPanel panel) {
		this.panel = panel;
	}

	protected void updateButtons() {
		// While the path combo is disabled or listing is off, the buttons keep whatever state they
		// already have.
		if(!panel.pathComboBox.isEnabled() || !panel.listingEnabled) return;

		// The selection is read once on the calling thread, so the task below works on that fixed
		// snapshot even if the selection changes meanwhile.
		FileObject[] anyChildSelected = panel.getSelectedFiles();

		// The write and capability checks call into VFSUtils for each selected entry, so they run
		// as the work step of a task; the finishing step does nothing.
		BackgroundTask.create(1, null, () -> {
				// Both flags start true only for a non-empty selection and any entry that fails a
				// check, or the parent placeholder row, clears them; with the rows ".." and a.txt
				// selected, Delete and Rename are both disabled.
				boolean allRowsWritable = anyChildSelected.length != 0;
				boolean allRowsRenamable = anyChildSelected.length != 0;
				for(FileObject selected : anyChildSelected) {
					if(!VFSUtils.canWrite(selected, false) || selected.equals(VFSSessionTab.parentPlaceholder)) allRowsWritable = false;
					if(!VFSUtils.hasCapability(selected, Capability.RENAME, false) || selected.equals(VFSSessionTab.parentPlaceholder)) allRowsRenamable = false;
				}

				FileObject curDir = panel.getCurrentFolder();

				// Up needs a current folder that has a parent, New needs a writable current
				// folder, and Home is always enabled.
				panel.buttonUp_I18N.setEnabled(curDir != null && VFSUtils.getParent(curDir) != null);
				panel.buttonHome_I18N.setEnabled(true);
				panel.buttonNew_I18N.setEnabled(curDir != null && VFSUtils.canWrite(curDir, false));
				panel.buttonDelete_I18N.setEnabled(allRowsWritable);
				// Rename also needs exactly one entry, so a selection of two writable, renamable
				// files leaves it disabled while Delete stays enabled.
				panel.buttonRename_I18N.setEnabled(allRowsRenamable && allRowsWritable && anyChildSelected.length == 1);
		}, () -> {} ).start();
	}

	@SuppressWarnings("unchecked")
	protected void refreshListing(boolean async) {
		// Path combo items carry an Object[] whose element 0 is the directory to list; a missing
		// item or value yields a null directory.
		ComboItem pathItem = (ComboItem)panel.pathComboBox.getSelectedItem();
		Object[] pathData = pathItem != null ? (Object[])pathItem.getValue() : null;
		FileObject dir = pathData != null ? (FileObject)pathData[0] : null;
		currentDir = dir;

		// With no directory the table is emptied but keeps its column count; the Swing changes run
		// at once on the event dispatch thread and are queued there otherwise.
		if(dir == null) {
			Runnable clearTable = () -> {
				panel.fileTable.clearSelection();
				panel.rows = new Object[0][panel.columns.length];
				((AbstractTableModel)panel.fileTable.getModel()).fireTableDataChanged();
				panel.fileTable.invalidate();
				panel.fileTable.repaint();
			};
			
			if(SwingUtilities.isEventDispatchThread()) clearTable.run();
			else SwingUtilities.invokeLater(clearTable);
			
			return;
		}

		// The directory is logged at CONFIG level before any reading starts.
		Localizer.log(Level.CONFIG, "Listing directory "+VFSUtils.getDisplayURIObfuscated(dir, null));

		// Remember the enabled state of the elements
		boolean tempButtonEdit = panel.buttonEdit_I18N.isEnabled();
		boolean tempButtonConnect = panel.buttonConnect_I18N.isEnabled();
		boolean tempButtonDisconnect = panel.buttonDisconnect_I18N.isEnabled();
		boolean tempTextFieldUser = panel.textFieldUser_I18N.isEnabled();
		boolean tempTextFieldPassword = panel.textFieldPassword_I18N.isEnabled();

		// Single-slot holder shared by load and apply: load adds one row array on success and
		// leaves it empty on failure, which is how apply tells the two apart.
		Vector newRows = new Vector(0);
		// A progress handle is used only for asynchronous listings on a panel that has a loading
		// panel; otherwise no progress is shown.
		ProgressHandle progress = panel.loadingPanel != null && async ? panel.loadingPanel.getProgressHandle() : null;

		// First step: shows the wait cursor and, when there is a progress handle, starts an
		// indeterminate bar with a "Reading ..." message naming the directory.
		Runnable prepare = () -> {
			try {
				ComponentUtils.setBusy(panel, false);
				panel.setEnabled(true);
				panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				if(progress != null) {
					progress.start();
					progress.getProgressBar().setIndeterminate(true);

					String msg = Localizer.getFormattedText(FileBrowserController.class, "MSG_READING", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIObfuscated(dir,panel.getConnection())});
					panel.loadingPanel.setMessage(msg);
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
		};

		// Second step: reads the directory and builds the complete row array without touching the
		// table, so the table keeps its old rows until apply runs.
		Runnable load = () -> {
			try {
				panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
				// A null parent means the directory is a root, and no ".." row is added.
				FileObject parent = VFSUtils.getParent(dir);

				// Catch files in the folder if a file filter is set
				com.lf.commons.io.FileEntry fileFilter = panel.getFileFilter();
				FileObject[] children = null;
				// With a filter set, folders are always kept and only files are checked against
				// it; see filterChildren.
				if(fileFilter != null) children = filterChildren(dir, fileFilter);
				else children = VFSUtils.getChildren(dir);

				children = com.lf.commons.io.FileUtils.filterFiles(children,false);

				Object unknownTypeIcon = null;
				if((Boolean)Localizer.getSetting("URLLocalData", false)) {
					com.lf.commons.io.SystemFileInfoProvider.getInstance();
				}

				// Create rows

				int offset = parent == null ? 0 : 1;
				// One row per child plus one for the parent when there is one; three children of a
				// non-root folder give four rows, with the parent at row 0 and child i at row i+1.
				final Object[][] newrows = new Object[children.length + offset][panel.columns.length];

				if(parent != null) {
					Date lastModified = null;
					// If the modification time cannot be read, column 4 holds null for that row.
					try { lastModified = new Date(VFSUtils.lastModified(parent)); } catch(Exception ignored) {}

					String size = "";
					long sizeNUM = 0;

					// Column 2 holds the numeric length, falling back to 0 when VFSUtils cannot
					// supply it, while column 3 holds the size string set just above.
					sizeNUM = VFSUtils.getLength(parent, 0L);

					// Name
					newrows[0][0] = FileRow.create(VFSSessionTab.parentPlaceholder, panel.getConnection());

					// Attribs
					newrows[0][1] = VFSUtils.getDRWX(parent);

					// Size
					newrows[0][2] = sizeNUM;

					newrows[0][3] = size;

					// Last changed
					newrows[0][4] = lastModified;
				}

				// Same five columns as the parent row: name cell, DRWX attributes, numeric size,
				// size string, and modification date.
				for(int i = 0; i < children.length; i++) {
					Date lastModified = null;
					try { lastModified = new Date(VFSUtils.lastModified(children[i])); } catch(Exception ignored) {}

					String size = "";
					long sizeNUM = 0;

					sizeNUM = VFSUtils.getLength(children[i], 0L);

					// Name
					newrows[i+offset][0] = FileRow.create(children[i], panel.getConnection());

					// Attribs
					newrows[i+offset][1] = VFSUtils.getDRWX(children[i]);

					// Size
					newrows[i+offset][2] = sizeNUM;

					newrows[i+offset][3] = size;

					// Last changed
					newrows[i+offset][4] = lastModified;
				}

				// Published only once every row is built, so a failure part-way adds nothing.
				newRows.addElement(newrows);

			} catch(Exception e) {
				e.printStackTrace();
				// Empties the holder after any failure, so apply shows the read error instead of a
				// half-built listing.
				newRows.removeAllElements();
			}
		};

		// Third step: swaps the new rows into the panel and resets the controls, whether loading
		// worked or not.
		Runnable apply = () -> {
			try {
				// An empty holder means load failed: the error message is shown and an empty table
				// with the right column count is used instead.
				if(newRows.isEmpty()) {
					String msg = Localizer.getFormattedText(FileBrowserController.class, "MSG_READ_ERROR", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIObfuscated(dir, panel.getConnection())});
					if(panel.loadingPanel != null) panel.loadingPanel.setMessage(msg);
					newRows.addElement(new Object[0][panel.columns.length]);
				}

				panel.fileTable.clearSelection();
				// The whole row array is replaced and the model is then told that all data
				// changed; the selection is cleared first so no stale row index survives.
				panel.rows = (Object[][])newRows.elementAt(0);
				((AbstractTableModel)panel.fileTable.getModel()).fireTableDataChanged();
				panel.fileTable.invalidate();
				panel.fileTable.repaint();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block restores scroll position, the five enabled states saved before
				// loading, progress and cursor, then recomputes the buttons, even if applying the
				// rows threw.
				panel.restoreScroll();

				// Restore elements
				panel.buttonEdit_I18N.setEnabled(tempButtonEdit);
				panel.buttonConnect_I18N.setEnabled(tempButtonConnect);
				panel.buttonDisconnect_I18N.setEnabled(tempButtonDisconnect);
				panel.textFieldUser_I18N.setEnabled(tempTextFieldUser);
				panel.textFieldPassword_I18N.setEnabled(tempTextFieldPassword);

				if(progress != null) {
					progress.getProgressBar().setIndeterminate(false);
					progress.finish();
					panel.loadingPanel.setMessage((String)null);
				}
				panel.setCursor(Cursor.getDefaultCursor());

				updateButtons();

				listingTask = null;
				newRows.removeAllElements();
			}
		};

		// Asynchronous mode hands all three steps to one BackgroundTask and keeps it in
		// listingTask.
		if(async) {
			listingTask = BackgroundTask.createDelayed(1, prepare, 500, load, apply);
			listingTask.start();
		} else {
			// Synchronous mode runs load on the calling thread; prepare and apply run directly on
			// the event dispatch thread or are queued there in that order, so apply still sees the
			// rows load stored.
			if(!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(prepare);
			else prepare.run();
			
			load.run();
			
			if(!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(apply);
			else apply.run();
		}
	}

	/**
	 * Returns the children of dir with every file the filter rejects removed, keeping folders;
	 * given docs/, a.txt and b.log and a filter that accepts only a.txt, the result is docs/ and
	 * a.txt in that order.
	 */
	private static FileObject[] filterChildren(FileObject dir, com.lf.commons.io.FileEntry fileFilter) {
		try {
			FileObject[] result, children;
			children = VFSUtils.getChildren(dir);
			
			// No children and any exception while reading both give an empty array, never null.
			if(children == null) return FileObject.EMPTY_ARRAY;

			Vector structHelper = new Vector(0);

			for(FileObject child : children) {
				boolean add = !VFSUtils.isFile(child, false) || fileFilter.accept(child);
				if(add) structHelper.addElement(child);
			}

			final int numResults = structHelper.size();
			result = new FileObject[numResults];
			for(int j = 0; j < numResults; j++) result[j] = (FileObject)structHelper.elementAt(j);
			structHelper.removeAllElements();

			return result;

		} catch(Exception e) {
			return FileObject.EMPTY_ARRAY;
		}
	}

	@SuppressWarnings("unchecked")
	protected void goUp() {
		// Called on the event dispatch thread, the method starts itself again on a new thread and
		// returns at once.
		if(SwingUtilities.isEventDispatchThread()){ new Thread(this::goUp, "[commons] VFS Controller").start(); return; }

		ComboItem pathItem = (ComboItem)panel.pathComboBox.getSelectedItem();
		Object[] pathData = pathItem != null ? (Object[])pathItem.getValue() : null;
		FileObject dir = pathData != null ? (FileObject)pathData[0] : null;

		try {
			// Moves the path combo to the parent only when the current directory is known and its
			// parent exists; any exception leaves the selection unchanged.
			if(dir != null && VFSUtils.exists(dir.getParent(), false)) {
				panel.pathComboBox.select(dir.getParent());
			}
		} catch(Exception ignored) {}
	}

	// ListSelectionListener
	@Override
	public void valueChanged(ListSelectionEvent e){
		// Only the final event of a selection gesture is handled.
		if(e.getValueIsAdjusting()) return;

		updateButtons();

		FileObject[] allSelected = panel.getSelectedFiles();
		String selectionText = "";

		try {
			// One selected entry shows its base name, or nothing for the parent placeholder;
			// several show each quoted name separated by spaces, skipping the placeholder, so
			// a.txt and b.txt give "a.txt" "b.txt" with quotes.
			if(allSelected.length == 1) {
				selectionText = allSelected[0].equals(VFSSessionTab.parentPlaceholder) ? "" : allSelected[0].getName().getBaseName();
			} else {
				Joiner joiner = new Joiner(" ");
				for(int i = 0; i < allSelected.length; i++) {
					if(allSelected[i].equals(VFSSessionTab.parentPlaceholder)) continue;

					selectionText = allSelected[i].getName().getBaseName();
					joiner.append("\""+selectionText+"\"");
				}

				selectionText = joiner.toString();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		panel.selectionLabel.setText(selectionText);
	}

	// ActionListener
	@Override
	public void actionPerformed(ActionEvent e) {
		// All handling is queued on the event dispatch thread; the long-running actions then move
		// to their own threads, and updateButtons runs after every command.
		SwingUtilities.invokeLater(() -> {

		if(e.getActionCommand().equals(panel.buttonEdit_I18N.getActionCommand())) {

			// Show dialog to edit connections
			ConnectionDialogProvider dialogFactory = Dialogs.forOwner(panel.ownerWindow);
			if(dialogFactory != null) {
				// The dialog edits the panel's current connection; a null provider for the owner
				// window skips the edit entirely.
				NetworkConnectionDialog dialog = dialogFactory.open(panel.getConnection(), null, false);
				
				// 1: approved, 2: approved and connect
				if(dialog.getResult() == 1 || dialog.getResult() == 2) {
					// On approval the panel's connection list is replaced and the first selected
					// connection becomes the current one.
					panel.setConnections(dialog.getConnections());

					VFSConnection[] selectedConnections = dialog.getSelectedConnections();
					if(selectedConnections != null && selectedConnections.length >= 1) {
						panel.setConnection(selectedConnections[0]);
					}

					if(dialog.getResult() == 2) {
						// Result 2 clicks Connect, which runs actionPerformed again with the
						// connect command.
						panel.buttonConnect_I18N.doClick();
					}
				}
			}

		} else if(e.getActionCommand().equals(panel.buttonConnect_I18N.getActionCommand())) {
			VFSConnection con = panel.getConnection();
			String enteredUser = panel.textFieldUser_I18N.getText();
			String enteredPw = new String(panel.textFieldPassword_I18N.getPassword());

			try {
				// If the typed user or password differs from the connection's stored values (empty
				// when unset), the shared client pool is released by force before reconnecting.
				boolean enteredDataIsNewForSureAfterOfflineMode = !enteredUser.equals(con.getUser("")) || !enteredPw.equals(con.getPassword(""));
				if(enteredDataIsNewForSureAfterOfflineMode) {
					ClientPool.getSharedInstance().releaseForced();
				}

				// The typed credentials go onto a clone, so the connection object the panel holds
				// keeps its stored values; if any of this throws, reconnect gets whichever
				// connection con points to at that moment.
				con = con.clone();
				con.setUser(enteredUser);
				con.setPassword(enteredPw);

			} catch(Exception ex) {}


			panel.reconnect(con);

		} else if(e.getActionCommand().equals(panel.buttonDisconnect_I18N.getActionCommand())) {
			// The path selection is cleared before the panel disconnects.
			panel.pathComboBox.clearSelection();
			panel.disconnect(false, true);
			
		} else if(e.getActionCommand().equals(panel.buttonUp_I18N.getActionCommand())) {
			goUp();

		} else if(e.getActionCommand().equals(panel.buttonHome_I18N.getActionCommand())) {
			goHome();

		} else if(e.getActionCommand().equals(panel.buttonNew_I18N.getActionCommand())) {
			createDirectory();

		} else if(e.getActionCommand().equals(panel.buttonDelete_I18N.getActionCommand())) {
			deleteSelected();

		} else if(e.getActionCommand().equals(panel.buttonRename_I18N.getActionCommand())) {
			renameSelected();

		} else if(e.getActionCommand().equals("rescan")) {
			// Clearing currentDir first makes the rescan list the selected path afresh.
			currentDir = null;
			refreshListing(true);
		}

		updateButtons();

		});
	}

	// ItemListener
	@Override
	public void itemStateChanged(ItemEvent e)  {
		// Deselection events are skipped, so a switch from one item to another refreshes only
		// once, on the selection event.
		if(e.getStateChange() == ItemEvent.DESELECTED) return;
		Object src = e.getSource();

		// An index of -1 means no item is selected, and then no refresh is made.
		if(src == panel.pathComboBox && panel.pathComboBox.getSelectedIndex() != -1) {
			refreshListing(true);
		} else if(src == panel.filterComboBox && panel.filterComboBox.getSelectedIndex() != -1) {
			refreshListing(true);
		}
	}

	protected void goHome() {
		// Like the other actions, it leaves the event dispatch thread before any file system call.
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> goHome(), "[commons] VFS Go Home").start();
			return;
		}
		
		try {
			VFSConnection con = panel.getConnection();
			// The home folder is the connection's own URI, resolved through that connection's file
			// system manager; any error is printed and the view stays where it is.
			String homePathURI = con.getURI();
			FileObject newDir = con.getFileSystemManager().resolveFile(homePathURI, panel.getConnection());
			panel.navigateTo(newDir);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void createDirectory() {
		// The input dialog and retry dialogs below are modal, so they are shown from this worker
		// thread, not from the event dispatch thread.
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(this::createDirectory,"[commons] VFS Controller").start();
			return;
		}
		
		FileObject parent = panel.getCurrentFolder();
		// Only an existing directory can receive a new folder; otherwise the method returns
		// without asking for a name.
		if(!VFSUtils.isDirectory(parent, false) || !VFSUtils.exists(parent, false)) return;

		// Request new name
		String enterDirText = Localizer.getText(FileBrowserController.class, "ASK_ENTER_DIR");
		String unallowedCharsText = Localizer.getText(FileBrowserController.class, "UNALLOWED_CHARS");
		InputDialog dialog = InputDialog.create(panel, panel.buttonNew_I18N.getIcon(), enterDirText, unallowedCharsText);
		dialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FOLDER"));
		dialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getWindowManager().centerOn((JDialog)dialog);
		String dialogID = "Commons_FileSystemFolder";
		// The dialog is registered under a fixed ID only while it is shown, and unregistered right
		// after it closes.
		Localizer.registerDialog(dialogID, dialog);
		int result = dialog.showAndGetResult();
		Localizer.unregisterDialog(dialogID);
		// Any dialog result other than 1 ends the method without creating anything.
		if(result != 1) return;

		boolean success = false;

		try {
			// Create dir and check if it was successful
			while(true) {
				// Each pass rebuilds the path from the current folder and the same typed name, so
				// Retry repeats the same request; the current folder /data and the name reports
				// give /data/reports.
				VFSConnection con = panel.getConnection();
				String newDirPath = parent.toString()+"/"+dialog.getInputText();
				FileObject newDir = con.getFileSystemManager().resolveFile(newDirPath, panel.getConnection());

				// Errors from createFolder are ignored and success is judged only by whether the
				// folder exists afterwards, so a folder that already has that name also counts as
				// created.
				try { newDir.createFolder(); } catch(Exception ignored) {}

				if(VFSUtils.exists(newDir, false)) {
					success = true;
					break;

				} else {
					ChoiceDialog choiceDialog = ChoiceDialog.showError(panel);
					choiceDialog.setMessage(
							Localizer.getFormattedText(FileBrowserController.class, "DIR_ERROR",
									new String[]{"(%dir%)"},
									new String[]{VFSUtils.getDisplayURIObfuscated(newDir, panel.getConnection())}
							)
					);

					choiceDialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getWindowManager().centerOn((JDialog)choiceDialog);
					choiceDialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					// Retry is added first and focused; results 1 and -1 stop the loop and any
					// other result tries again.
					choiceDialog.addStandardButton(9).setName("BUTTON_RETRY");
					choiceDialog.addStandardButton(2).setName("BUTTON_CANCEL");

					choiceDialog.focusButton(0);
					String choiceDialogID = "Commons_FileSystemFolderCreateRetry";
					Localizer.registerDialog(choiceDialogID, choiceDialog);
					int choiceDialogResult = choiceDialog.showAndGetChoice();
					Localizer.unregisterDialog(choiceDialogID);

					// Cancelled or closed: stop retrying
					if(choiceDialogResult == 1 || choiceDialogResult == -1) break;
				}
			}
		} catch(Exception e) {}

		// A refresh and a five-second status message follow only a confirmed creation.
		if(success) {
			refreshListing(true);

			// Success message
			if(panel.getStatusBar() != null){
				String successMessage = Localizer.getText(FileBrowserController.class, "CREATE_SUCCESS");
				panel.getStatusBar().showMessage(successMessage, 5000);
			}
		}
	}

	protected void deleteSelected() {
		// Confirmation and error dialogs are modal and run once per entry, so the whole loop runs
		// on a worker thread.
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(this::deleteSelected, "[commons] VFS Controller").start();
			return;
		}
		
		FileObject[] entries = panel.getSelectedFiles();

		// confirmedDeleteAll stops the question for the remaining entries, retryDelete skips it
		// when the same entry is tried again, and numSuccessDeleted feeds the final message.
		boolean confirmedDeleteAll = false;
		boolean retryDelete = false;
		int numSuccessDeleted = 0;

		for(int i = 0; i < entries.length; i++) {
			try {
				// Confirm delete
				if(!confirmedDeleteAll && !retryDelete) {
					ChoiceDialog choiceDialog = ChoiceDialog.showWarning(panel);
					choiceDialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
					choiceDialog.setMessage(
							Localizer.getFormattedText(FileBrowserController.class, "ASK_DELETE_ENTRY",
									new String[]{"(%entry%)"},
									new String[]{VFSUtils.getDisplayURIUsernameOnly(entries[i], panel.getConnection())}
							)
					);

					choiceDialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getWindowManager().centerOn((JDialog)choiceDialog);
					choiceDialog.setSize(new Dimension(440,220));
					choiceDialog.addButton(Localizer.getText(FileBrowserController.class, "BUTTON_DELETE")).setName("BUTTON_DELETE");
					JButton btnDA = choiceDialog.addButton(Localizer.getText(FileBrowserController.class, "BUTTON_DELETE_ALL"));
					// Delete All is offered only while later entries remain: with three entries it
					// is disabled at index 2, since 3 < 3 is false.
					btnDA.setName("BUTTON_DELETE_ALL"); btnDA.setEnabled(i+1 < entries.length);
					choiceDialog.addButton(Localizer.getText(FileBrowserController.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
					choiceDialog.addStandardButton(2).setName("BUTTON_CANCEL");

					choiceDialog.focusButton(2);
					String choiceDialogID = "Commons_FileSystemDialogFileDelete";
					Localizer.registerDialog(choiceDialogID, choiceDialog);
					int choiceDialogResult = choiceDialog.showAndGetChoice();
					Localizer.unregisterDialog(choiceDialogID);

					// Result 1 (Delete All) confirms this and every later entry, 2 (Keep) skips
					// this entry, 3 or -1 (Cancel or closed) ends the loop, and any other result
					// deletes just this entry.
					if(choiceDialogResult == 1) {
						// Delete all, do not ask again
						confirmedDeleteAll = true;
					} else {
						// Keep, continue loop for next entry
						if(choiceDialogResult == 2) continue;

						// Cancel. Abort loop
						if(choiceDialogResult == 3 || choiceDialogResult == -1) break;
					}
				}

				// Cleared before deleting, so the next entry is asked about again unless Delete
				// All was chosen.
				retryDelete = false;

				// Delete
				{
					try {
						// Folders are deleted with their contents and files alone; errors are
						// ignored because the existence check after this decides success.
						if(entries[i].isFolder()) entries[i].deleteAll();
						else entries[i].delete();
					} catch(Exception ignored) {}
				};

				// Check delete
				if(VFSUtils.exists(entries[i], false)) {
					// Deletion failed
					ChoiceDialog choiceDialog = ChoiceDialog.showError(panel);
					choiceDialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY"));
					choiceDialog.setMessage(
							Localizer.getFormattedText(FileBrowserController.class, "ERROR_DELETE_ENTRY",
									new String[]{"(%entry%)"},
									new String[]{VFSUtils.getDisplayURIUsernameOnly(entries[i], panel.getConnection())}
							)
					);

					choiceDialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getWindowManager().centerOn((JDialog)choiceDialog);
					choiceDialog.addStandardButton(9).setName("BUTTON_RETRY");
					JButton addStandardButton = choiceDialog.addStandardButton(8);
					// Continue is disabled on the last entry, where it would have nothing to move
					// on to.
					addStandardButton.setName("BUTTON_CONTINUE"); addStandardButton.setEnabled(i+1 < entries.length);
					choiceDialog.addStandardButton(2).setName("BUTTON_CANCEL");

					choiceDialog.focusButton(0);
					String choiceDialogID = "Commons_FileSystemDialogDeleteRetry";
					Localizer.registerDialog(choiceDialogID, choiceDialog);
					int choiceDialogResult = choiceDialog.showAndGetChoice();
					Localizer.unregisterDialog(choiceDialogID);

					// Retry steps i back so the loop's increment returns to the same entry, and
					// retryDelete skips the confirmation on that pass; 2 or -1 stops, any other
					// choice moves to the next entry.
					if(choiceDialogResult == 0) {
						// Try again
						i--;
						retryDelete = true;

					} else if(choiceDialogResult == 2 || choiceDialogResult == -1) {
						// Cancel
						break;
					}

					// Continue to next entry...

				} else {
					// Counted only when the entry is really gone after the delete.
					numSuccessDeleted++;
				}

			} catch(Exception ignored) {}
		}

		// Refresh and message only when at least one entry was deleted; with five selected and
		// three deleted the message reads "Successfully deleted 3 entries, 2 failed", and entries
		// the user kept are part of that failed count.
		if(numSuccessDeleted > 0) {
			refreshListing(true);

			// Success message
			if(panel.getStatusBar() != null){
				String successMessage = numSuccessDeleted == 1 ? Localizer.getText(FileBrowserController.class, "ENTRY_DELETED_SINGLE") : Localizer.getText(FileBrowserController.class, "ENTRY_DELETED_MULTI");
				// The "(%count%)" pattern matches the literal %count% placeholder, so "%count%
				// entry" with a count of 1 becomes "1 entry".
				successMessage = successMessage.replaceAll("(%count%)", String.valueOf(numSuccessDeleted));

				// Failed message
				if(numSuccessDeleted < entries.length) successMessage += ", "+(entries.length - numSuccessDeleted)+" "+Localizer.getText(FileBrowserController.class, "FAILED");

				panel.getStatusBar().showMessage(successMessage, 5000);
			}
		}
	}

	protected void renameSelected() {
		// Rename dialogs are modal, so this work also moves off the event dispatch thread.
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(this::renameSelected, "[commons] VFS Renamer").start();
			return;
		}
		
		FileObject[] entries = panel.getSelectedFiles();
		// Only a single selected entry is renamed; a null or multi-entry selection returns at
		// once.
		if(entries == null || entries.length != 1) return;

		// Request new name
		String enterDirText = Localizer.getText(FileBrowserController.class, "ASK_ENTER_ENTRY");
		String unallowedCharsText = Localizer.getText(FileBrowserController.class, "UNALLOWED_CHARS");
		InputDialog dialog = InputDialog.create(panel, panel.buttonRename_I18N.getIcon(), enterDirText, unallowedCharsText);
		dialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
		dialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getWindowManager().centerOn((JDialog)dialog);
		// The input starts with the entry's current base name.
		dialog.setInputText(entries[0].getName().getBaseName(), true);
		String dialogID = "Commons_FileSystemRename";
		Localizer.registerDialog(dialogID, dialog);
		int result = dialog.showAndGetResult();
		Localizer.unregisterDialog(dialogID);
		if(result != 1) return;

		boolean success = false;

		boolean renamed = false;
		while(!renamed) {
			try {
				VFSConnection con = panel.getConnection();
				// The target stays in the entry's parent folder: only the last path segment is
				// replaced by the typed text.
				String newPath = entries[0].getParent().toString() + "/" + dialog.getInputText();
				FileObject newEntry = con.getFileSystemManager().resolveFile(newPath, panel.getConnection());
				// Errors from moveTo are ignored; the rename counts as done only when the target
				// exists afterwards.
				try { entries[0].moveTo(newEntry); } catch(Exception ignored) {}

				if(VFSUtils.exists(newEntry, false)) {
					renamed = true;
					success = true;

				} else {
					// On failure the user may retry the same name; results 1 and -1 stop the loop,
					// while an exception while resolving the target is printed and also ends it.
					ChoiceDialog choiceDialog = ChoiceDialog.showError(panel);
					choiceDialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
					choiceDialog.setMessage(
							Localizer.getFormattedText(FileBrowserController.class, "ERROR_RENAME_ENTRY",
									new String[]{"(%entry%)","(%newentry%)"},
									new String[]{VFSUtils.getDisplayURIObfuscated(entries[0], panel.getConnection()), dialog.getInputText()}
							)
					);

					choiceDialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getWindowManager().centerOn((JDialog)choiceDialog);
					choiceDialog.setSize(new Dimension(400, 220));
					choiceDialog.addStandardButton(9).setName("BUTTON_RETRY");
					choiceDialog.addStandardButton(2).setName("BUTTON_CANCEL");

					choiceDialog.focusButton(0);
					String choiceDialogID = "Commons_FileSystemDialogRenameRetry";
					Localizer.registerDialog(choiceDialogID, choiceDialog);
					int choiceDialogResult = choiceDialog.showAndGetChoice();
					Localizer.unregisterDialog(choiceDialogID);

					// Cancelled or closed: stop retrying
					if(choiceDialogResult == 1 || choiceDialogResult == -1) break;
				}
			} catch(Exception ex) { ex.printStackTrace(); break; }
		}

		// Success leads to an async refresh and a five-second status message, as after creating a
		// folder.
		if(success) {
			refreshListing(true);

			// Success message
			if(panel.getStatusBar() != null){
				String successMessage = Localizer.getText(FileBrowserController.class, "RENAME_SUCCESS");
				panel.getStatusBar().showMessage(successMessage, 5000);
			}
		}
	}

	// PopupMenuListener

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {}
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The menu is rebuilt each time it opens; unless exactly one entry is selected, it stays
		// empty.
		panel.popupMenu.removeAll();

		FileObject[] entries = panel.getSelectedFiles();
		if(entries == null || entries.length != 1) return;

		// Create entry
		JMenuItem menuEntryNew = new JMenuItem(Localizer.getText(FileBrowserController.class,"ITEM_CREATE_DIR"));
		// Each item copies its button's enabled state and action command, so choosing it runs the
		// same branch of actionPerformed as the button.
		menuEntryNew.setEnabled(panel.buttonNew_I18N.isEnabled());
		menuEntryNew.setActionCommand(panel.buttonNew_I18N.getActionCommand());
		menuEntryNew.addActionListener(this);
		panel.popupMenu.add(menuEntryNew);

		// Delete entry
		JMenuItem menuEntryDelete = new JMenuItem(Localizer.getText(FileBrowserController.class,"ITEM_DELETE"));
		menuEntryDelete.setEnabled(panel.buttonDelete_I18N.isEnabled());
		menuEntryDelete.setActionCommand(panel.buttonDelete_I18N.getActionCommand());
		menuEntryDelete.addActionListener(this);
		panel.popupMenu.add(menuEntryDelete);

		// Rename entry
		JMenuItem menuEntryRename = new JMenuItem(Localizer.getText(FileBrowserController.class,"ITEM_RENAME"));
		menuEntryRename.setEnabled(panel.buttonRename_I18N.isEnabled());
		menuEntryRename.setActionCommand(panel.buttonRename_I18N.getActionCommand());
		menuEntryRename.addActionListener(this);
		panel.popupMenu.add(menuEntryRename);

		panel.popupMenu.addSeparator();

		// Rescan dir
		JMenuItem menuEntryRescan = new JMenuItem(Localizer.getText(FileBrowserController.class,"ITEM_RESCAN"));
		// Rescan is always enabled and uses the "rescan" command, which has no matching button.
		menuEntryRescan.setEnabled(true);
		menuEntryRescan.setActionCommand("rescan");
		menuEntryRescan.addActionListener(this);
		panel.popupMenu.add(menuEntryRescan);
	}
}
