package com.lf.commons.vfs.session;

import com.lf.commons.docking.vfs.VFSSession;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogConfigurator;
import com.lf.commons.dialog.FileChooser;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.NetworkFileDialog;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.Dockable;
import com.lf.commons.filecopy.EntryFilter;
import com.lf.commons.filecopy.FileDeleteTask;
import com.lf.commons.docking.search.SearchCriteria;
import com.lf.commons.gui.finder.SearcherTab;
import com.lf.commons.h.logtab.TabListener;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.laf.LookAndFeelManager;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;

/**
 * Helper class to aggregate functions and private fields used inside a VFSSessionTab that are
 * not related to GUI creation and layout.
 */
public class FileBrowserActions implements ActionListener, 
								  		   ListSelectionListener, 
								  		   TreeExpansionListener, 
								  		   TreeSelectionListener {

	/**
	 * Constructor for design time only; also carries the localized texts of this class.
	 * @throws InstantiationException if not used at design time
	 */
	@I18nBundle({
		@I18nEntry(key = "EMPTY", text = "(empty)"),
		@I18nEntry(key = "ENTRY", text = "(1 entry)"),
		@I18nEntry(key = "ENTRIES", text = "entries)"),
		@I18nEntry(key = "DIRS_SELECTED", text = "directories selected"),
		@I18nEntry(key = "FILE", text = "File"),
		@I18nEntry(key = "DIRECTORY", text = "Directory"),
		@I18nEntry(key = "NETWORK_FILE", text = "Network file"),
		@I18nEntry(key = "NETWORK_DIRECTORY", text = "Network directory"),
		@I18nEntry(key = "BYTES", text = "Bytes"),
		@I18nEntry(key = "ENTRIES_SELECTED", text = "entries selected"),
		@I18nEntry(key = "TOTALLY", text = "Totally"),
		@I18nEntry(key = "COMPUTER_NODE", text = "Computer Node"),
		@I18nEntry(key = "DRIVE", text = "Drive"),
		@I18nEntry(key = "FILE_SYSTEM", text = "File System"),
		@I18nEntry(key = "FILE_SYSTEM_ROOT", text = "File System Root"),
		@I18nEntry(key = "FLOPPY_DRIVE", text = "Floppy Drive"),
		@I18nEntry(key = "HIDDEN_FILE", text = "Hidden File"),
		@I18nEntry(key = "FILE", text = "File"),
		@I18nEntry(key = "PATTERN_INVALID", text = "The pattern is not a valid regular expression"),
		@I18nEntry(key = "PATH_INVALID", text = "This path does not exist"),
		@I18nEntry(key = "ASK_ENTER_DIR", text = "Please enter directory name"),
		@I18nEntry(key = "UNALLOWED_CHARS", text = "<html><i>The following characters are often not allowed:&nbsp;&nbsp;&nbsp;\\ / : * ? \" &lt; &gt; |</i></html>"),
		@I18nEntry(key = "DIR_ERROR", text = "<html>The following directory could not be created:<br>&nbsp;<br>%dir%</html>"),
		@I18nEntry(key = "DIR_CREATED_SINGLE", text = "Successfully created %count% directory"),
		@I18nEntry(key = "DIR_CREATED_MULTI", text = "Successfully created %count% directories"),
		@I18nEntry(key = "FAILED", text = "failed"),
		@I18nEntry(key = "ASK_DELETE", text = "<html>Shall the directory and its contents be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%dir%</html>"),
		@I18nEntry(key = "BUTTON_DELETE", text = "Delete"),
		@I18nEntry(key = "BUTTON_DELETE_ALL", text = "Delete All"),
		@I18nEntry(key = "BUTTON_KEEP", text = "Keep"),
		@I18nEntry(key = "ERROR_DELETE", text = "<html>The following directory could not be deleted:<br>&nbsp;<br>%dir%</html>"),
		@I18nEntry(key = "ASK_DELETE_ENTRY", text = "<html>Shall the entry and its contents be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%entry%<br>"),
		@I18nEntry(key = "ERROR_DELETE_ENTRY", text = "<html>The following entry could not be deleted:<br>&nbsp;<br>%entry%</html>"),
		@I18nEntry(key = "ENTRY_DELETED_SINGLE", text = "Successfully deleted %count% entry"),
		@I18nEntry(key = "ENTRY_DELETED_MULTI", text = "Successfully deleted %count% entries"),
		@I18nEntry(key = "ASK_ENTER_ENTRY", text = "Please enter new name"),
		@I18nEntry(key = "ERROR_RENAME_ENTRY", text = "<html>The following entry could not be renamed:<br>&nbsp;<br>%entry%<br>New name: <i>%newentry%</i></html>"),
		@I18nEntry(key = "RENAME_SUCCESS", text = "Successfully renamed entry"),
		@I18nEntry(key = "SPECIFY_DIRS", text = "Please specify directories to be searched"),
		@I18nEntry(key = "ITEM_PARENT_DIR", text = "Parent Directory"),
		@I18nEntry(key = "ITEM_HOME_DIR", text = "Home Directory"),
		@I18nEntry(key = "ITEM_RESET_VIEW", text = "Reset View"),
		@I18nEntry(key = "ITEM_SYSTEM_OPEN", text = "Open"),
		@I18nEntry(key = "ITEM_SYSTEM_EDIT", text = "Edit"),
		@I18nEntry(key = "ITEM_SYSTEM_HEXEDIT", text = "Hexedit"),
		@I18nEntry(key = "ITEM_CREATE_DIR", text = "Create Directory..."),
		@I18nEntry(key = "ITEM_CREATE_FILE", text = "Create File..."),
		@I18nEntry(key = "ITEM_DELETE", text = "Delete..."),
		@I18nEntry(key = "ITEM_CUT", text = "Cut..."),
		@I18nEntry(key = "ITEM_COPY", text = "Copy"),
		@I18nEntry(key = "ITEM_PASTE", text = "Paste"),
		@I18nEntry(key = "ITEM_MOVE", text = "Move"),
		@I18nEntry(key = "ITEM_RENAME", text = "Rename..."),
		@I18nEntry(key = "ITEM_SEARCH", text = "Search"),
		@I18nEntry(key = "BUTTON_SEARCH", text = "Search"),
		@I18nEntry(key = "ITEM_CLOSE_SEARCH", text = "Close Search"),
		@I18nEntry(key = "MSG_READING_FILE_SYSTEM", text = "Reading network file system..."),
		@I18nEntry(key = "MSG_READ_ERROR_FILE_SYSTEM", text = "Error reading file system"),
		@I18nEntry(key = "MSG_READING", text = "Reading directory %dir%..."),
		@I18nEntry(key = "MSG_READ_ERROR", text = "Error reading directory %dir%"),
		@I18nEntry(key = "ASK_ENTER_FILE", text = "Please enter file name"),
		@I18nEntry(key = "FILE_ERROR", text = "<html>The following network file could not be created:<br>&nbsp;<br>%dir%</html>"),
		@I18nEntry(key = "FILE_CREATED_SINGLE", text = "Successfully created %count% network file"),
		@I18nEntry(key = "FILE_CREATED_MULTI", text = "Successfully created %count% network files"),
		@I18nEntry(key = "ITEM_USE_SYSTEM", text = "(System)")
	})
	public FileBrowserActions() throws InstantiationException {
		// Outside design tools this constructor always throws, so runtime code must use the
		// constructor that takes a session.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Creates a new instance of FileBrowserActions
	 * @param session The session this instance belongs to. Will be used to
	 *        access the UI elements of the session.
	 */
	public FileBrowserActions(VFSSessionTab session) {
		super();
		this.session					= session;
		
	}
	/**
	 * Every method reads its components from this session. It is set only by the session
	 * constructor and stays null for the design-time instance.
	 */
	protected VFSSessionTab	session				= null;	

	/**
	 * Updates the colors of the selection in the tree and the table to make clear
	 * which component is active / has focus.
	 * A check is made if there are any elements to work on and if it makes sense
	 * to show the selection shaded or in normal colors. 
	 */
	protected void updateActiveView() {
		// 1) Look for something selected
		if (session.fileTable.getSelectedRowCount()>0) {
			// has the tree the focus or not?
			if (!session.folderTree.hasFocus()) {
				// With rows selected in the table, the active view follows the tree's focus: the
				// tree if it has focus, otherwise the table.
				session.focusedComponent = session.fileTable;
			} else {
				session.focusedComponent = session.folderTree;
			}
		} else if (session.getTreeSelection().length>0) {
			session.focusedComponent = session.folderTree;
		} else {
			session.focusedComponent = null;
		}
		// Update view to show which is the active component and which nots
		if (session.focusedComponent==session.folderTree) {
			((DefaultTreeCellRenderer)session.folderTree.getCellRenderer()).setBackgroundSelectionColor(
																			UIManager.getColor("Tree.selectionBackground"));
			// The inactive view's selection is painted light gray so that only the active view
			// shows the normal selection color.
			session.fileTable.setSelectionBackground(Color.LIGHT_GRAY);
		} else if (session.focusedComponent==session.fileTable) {
			if ("Nimbus".equals(UIManager.getLookAndFeel().getName())) {
				// In Nimbus, we need to do it this way - just hand over the color to the setter
				session.fileTable.setSelectionBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
			} else {
				// other LAFs are likely to understand and assume the simple form
				session.fileTable.setSelectionBackground(UIManager.getColor("Table.selectionBackground"));
			}
			((DefaultTreeCellRenderer)session.folderTree.getCellRenderer()).setBackgroundSelectionColor(Color.LIGHT_GRAY);
		}
		// Need to repaint for changes to take effect
		session.fileTable.repaint();
		// Both views are repainted because changed selection colors are not repainted
		// automatically.
		session.folderTree.repaint();
	}	
	
	/**
	 * Sets the status bar message to display information about the current selection,
	 * if any.
	 * @param task when use in a thread, wait for this task before updating status
	 */
	protected void refreshStatus(final BackgroundTask task) {
		// The work runs off the EDT because VFSUtils may query the remote file system for type and
		// length. A non-null task is awaited first, so the status describes the table after it has
		// finished loading.
		BackgroundTask.create( 1, null, 
		() -> { // runs in background
			if (task!=null) {
				task.waitFor();
			}
			if (session.focusedComponent==session.fileTable) {
				FileObject[] objects = session.getTableSelection();
				if (objects.length==1) {
					String entryType = "";
					if (VFSUtils.isFile(objects[0], false)) {
						entryType = Localizer.get(FileBrowserActions.class, "NETWORK_FILE")+" ";
					} else if (VFSUtils.isDirectory(objects[0], false)) {
						// This branch compares against VFSSessionTab.parentPlaceholder by
						// reference. A match clears the status fields and returns before any type
						// or path text is written.
						if (objects[0]==VFSSessionTab.parentPlaceholder) {
							session.statusBar.showText(" ");
							session.loadingHandler.setEntry((Object) null);
							session.sizeLabel.setText(" ");
							session.sizeLabel.setToolTipText(null);
							return;
						}
						entryType = Localizer.get(FileBrowserActions.class, "NETWORK_DIRECTORY")+" ";
					}						
					session.statusBar.showText(entryType+
										   VFSUtils.getDisplayPath(objects[0], session.connection));
					session.loadingHandler.setEntry(objects[0]);
					if (VFSUtils.isFile(objects[0], false)) {
						String bytesName = Localizer.get(FileBrowserActions.class, "BYTES")+" ";
						String length = ArrayUtil.formatExact(VFSUtils.getLength(objects[0], 0L));
						session.sizeLabel.setText(length+" "+bytesName);
						session.sizeLabel.setToolTipText(session.sizeLabel.getText());
					} else {
						session.sizeLabel.setText("");
						session.sizeLabel.setToolTipText(null);
					}
				} else if (objects.length>1) {
					// Determine the size, if possible
					long size = 0;
					// Summing stops at the first entry that is not a file, and size is set to -1
					// as a marker. The label then shows no total instead of a partial sum. For
					// example, two files of 100 and 250 bytes give 350, while a file plus a
					// directory gives -1.
					for (int i = 0; i < objects.length; i++) {
						if (!VFSUtils.isFile(objects[i], false)) {
							size = -1;
							break;
						}
						// A length that cannot be read adds 0, so the total can come out lower
						// than the real size without signalling an error.
						size += VFSUtils.getLength(objects[i], 0L);
					}
					// Have size or not
					String name = Localizer.get(FileBrowserActions.class, "ENTRIES_SELECTED");
					session.statusBar.showText(objects.length+" "+name);
					session.loadingHandler.setEntry((Object) null);
					if (size!=-1) {
						// Have size
						String str_totally = Localizer.get(FileBrowserActions.class, "TOTALLY");
						session.sizeLabel.setText(str_totally+" "+ArrayUtil.formatSize(size));
						String length = ArrayUtil.formatExact(size);
						String bytesName = Localizer.get(getClass(), "BYTES")+" ";
						session.sizeLabel.setToolTipText(length+" "+bytesName);
						return;
					}
					// Don't have size
					session.sizeLabel.setText("");
					session.sizeLabel.setToolTipText(null);
				} else {
					// no selection
					session.statusBar.showText(" ");
					session.loadingHandler.setEntry((Object) null);
					session.sizeLabel.setText(" ");
					session.sizeLabel.setToolTipText(null);
				}
			} else if (session.focusedComponent!=session.folderTree) {
				session.statusBar.showText(" ");
				session.loadingHandler.setEntry((Object) null);
				session.sizeLabel.setText(" ");
				session.sizeLabel.setToolTipText(null);
			}
		}, () -> { // finally-runnable: nothing
		}).execute();
	}
	
	/**
	 * Populates the header of the tab which is supposed to
	 * show the path of the shown folder and it's number of children.
	 * @param children the absolute files or folders displayed for the selected directory
	 */
	protected void showSelectionInfo(FileObject[] children) {
		TreePath[] paths = session.folderTree.getSelectionPaths();
		// Entry counts need both a cached folder and a children array; a null array from a tree
		// selection falls through to the plain count of selected directories.
		if (session.cachedFolder!=null && children!=null) {
			String count = null;
			if (children.length==0) {
				count = Localizer.get(FileBrowserActions.class, "EMPTY");
			} else if (children.length==1) {
				count = Localizer.get(FileBrowserActions.class, "ENTRY");
			} else {
				// The opening parenthesis is added here because the ENTRIES text holds only the
				// closing one. Three children give "(3 entries)".
				count = "("+children.length+" "+
						Localizer.get(FileBrowserActions.class, "ENTRIES");
			}
			String dir = Localizer.get(FileBrowserActions.class, "NETWORK_DIRECTORY");
			session.statusBar.showText(dir+
									   " "+
									   VFSUtils.getDisplayPath(session.cachedFolder, session.connection)+
									   "  "+count);
			session.loadingHandler.setEntry(session.cachedFolder);
			session.sizeLabel.setText(" ");
			session.sizeLabel.setToolTipText(null);
		} else if (paths!=null) {
			String dlgs = Localizer.get(FileBrowserActions.class, "DIRS_SELECTED");
			session.statusBar.showText(paths.length+" "+dlgs);
			session.loadingHandler.setEntry((Object) null);
			session.sizeLabel.setText(" ");
			session.sizeLabel.setToolTipText(null);
		}
	}

	/**
	 * Static helper for result dialogs.
	 * @param object the file or directory to determine the type for
	 * @return the type name of the object, or empty string for unknown
	 */
	public static String getEntryTypeName(FileObject object) {
		String name = "";
		if (VFSUtils.isFile(object, false)) {
			name = Localizer.get(FileBrowserActions.class, "FILE");
		} else if (VFSUtils.isDirectory(object, false)) {
			name = Localizer.get(FileBrowserActions.class, "DIRECTORY");
		}
		return name;
	}

	/**
	 * Updates the state for the pattern field for searches,
	 * and the 'search' button correspondingly, for the specified search options.
	 * This avoids starting searches with empty pattern fields.
	 * @param triggeredByButton true to validate a regular expression even if
	 *        the filter does not ask for immediate validation
	 * @return Whether the current filter expression / combination is valid.
	 */
	protected boolean validateFilter(boolean triggeredByButton) {
		if (session.searchOptions == null) {
			return false;
		}
		String pattern = session.searchField.getText();
		SearchCriteria fileFilter		= session.searchOptions.getCriteria();
		int selection = fileFilter.getMatchMode();
		Color defaultColor = UIManager.getDefaults().getColor("TextField.background");
		// Is the search pattern invalid? If it used, validate it! (mode 2: regular expression)
		if (selection==2 &&
			!pattern.isEmpty() && 
			(triggeredByButton || fileFilter.isAutoValidate())) {
			if (!StringUtils.isValidPattern(pattern)) {
				session.searchField.getTextField().setOpaque(true);
				session.searchField.getTextField().setBackground(Color.PINK);
				String tooltip = Localizer.get(FileBrowserActions.class, 
										  				"PATTERN_INVALID"/*NOI18N*/);
				session.searchField.setToolTipText(tooltip);
				return false;
			} else {
				session.searchField.getTextField().setBackground(defaultColor);
				session.searchField.setToolTipText(null);
				// A valid expression returns true at once, before the non-empty check at the end
				// of the method.
				return true;
			}
		} else {
			session.searchField.getTextField().setBackground(defaultColor);
			session.searchField.setToolTipText(null);
			
		}
		// Every other mode counts as valid whenever some text has been entered.
		return ! session.searchField.getText().isEmpty();
	}
	
	/**
	 * Invoked each time the content of the path field is modified.
	 * Depending on the content, the field will be colorized in a
	 * reasonable way.
	 * @return false if the entered path does not exist, true otherwise
	 */
	protected boolean validatePath() {
		String path = session.pathField.getText().trim();
		Color defaultColor = UIManager.getDefaults().getColor("TextField.background");
		if (!path.isEmpty()) {
			// Try to create a file object for the string.
			boolean isExisting = false;
			// Any failure to resolve the path or query its existence is treated as non-existing.
			// The field is then coloured and the Go button disabled, and no error is shown.
			try {
				FileObject object = session.getConnection().getFileSystemManager().
													resolveFile(path, 
																session.connection
													);
				// Boolean.TRUE.equals means a null answer from VFSUtils.exists is treated as "does
				// not exist".
				if (Boolean.TRUE.equals(VFSUtils.exists(object))) {
					isExisting = true;					
				}
			} catch (Exception exc) {
				// nothing to do here
			}
			session.buttonGo_I18N.setEnabled(isExisting);
			
			// Cannot go there, it does not exist :-(
			if (!isExisting) {
				session.pathField.getTextField().setOpaque(true);
				session.pathField.getTextField().setBackground(Color.PINK);
				String tooltip = Localizer.get(FileBrowserActions.class, 
										  				"PATH_INVALID"/*NOI18N*/);
				session.pathField.setToolTipText(tooltip);
				return false;
			}
			session.pathField.getTextField().setBackground(defaultColor);
			session.pathField.setToolTipText(null);
		} else {
			// An empty field disables Go but still returns true, so callers must not read true as
			// "path exists".
			session.buttonGo_I18N.setEnabled(false);
			session.pathField.getTextField().setBackground(defaultColor);
			session.pathField.setToolTipText(null);
		}
		return true;
	}	

	/**
	 * Method to create a new folder (directory) on the server.
	 * Will not return before the operation has finished.
	 */
	protected void createDirectory() {
		// Don't block the GUI!
		if (SwingUtilities.isEventDispatchThread()) {
			// Dialogs and remote calls follow, so a call on the EDT restarts the method on a new
			// thread and returns at once. Only the second pass, off the EDT, does the work.
			new Thread(this::createDirectory, 
					   "[commons] VFS Session Tab").start();
			return;
		}
		
		TreePath[] trp = session.folderTree.getSelectionPaths();
		String message = 
				Localizer.get(FileBrowserActions.class, 
							"ASK_ENTER_DIR"/*NOI18N*/);
		String information = 
				Localizer.get(FileBrowserActions.class, 
							"UNALLOWED_CHARS"/*NOI18N*/);
		InputDialog inputDialog = 
						InputDialog.create(
														session,
														session.buttonNewDirectory_I18N.getIcon(),
														message,
														information
						);
		inputDialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FOLDER"));
		inputDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getHelpBroker().enableHelpKey((JDialog)inputDialog);
		
		String name = "Commons_FileSystemFolder";
		Localizer.registerDialog(name, inputDialog);
		int result = inputDialog.showAndGetResult();
		Localizer.unregisterDialog(name);
		
		if (result!=1) {
			return;
		}
	
		int createdCount = 0; // keep track of directories created
		// requireNonNull throws a NullPointerException here when the tree has no selection; it
		// happens after the dialog has already been confirmed.
		for (int i=0; i<Objects.requireNonNull(trp).length; i++) {
			try {
				DefaultMutableTreeNode node = 
						(DefaultMutableTreeNode) trp[i].getLastPathComponent();
				
				// Determine the path in which the new directory should appear
				FileRow fileRow = (FileRow)node.getUserObject();
				FileObject fileObject = (FileObject)fileRow.userObject;
				// The new path is the parent object's string form plus "/" plus the typed name, so
				// the name is taken as is, separators and all.
				String dirName = fileObject.getName().getURI()+"/"+inputDialog.getInputText();
				FileObject newFileObject = 
							session.connection.getFileSystemManager().resolveFile(
															dirName, 
															session.connection);
				
				// Try to create this new directory, if possible
				try {
					// A failed createFolder is only printed. Success is decided below by checking
					// that a directory now exists at that path.
					newFileObject.createFolder();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Success?
				if (VFSUtils.exists(newFileObject, false) && VFSUtils.isDirectory(newFileObject, false)) {
					createdCount++;
					// Update tree (only for single creation)
					if (trp.length==1) {
						// Make sure that this node has a dummy child so it can be expanded
						node.removeAllChildren();
						// Resetting the node to the single placeholder child makes isExpandable
						// true again, so the expansion or reload below reads the children freshly.
						node.add(new DefaultMutableTreeNode(FileRow.create(VFSSessionTab.readingPlaceholder)));
						session.treeModel.nodeStructureChanged(node);
						// The structure change drops the node's own selection, which would empty the table.
						session.folderTree.setSelectionPath(trp[i]);
						
						// Give the GUI a moment to 'breathe'
						SwingUtilities.invokeLater(() -> {
							// Expanding or reloading the node shows the new child
							TreePath path = new TreePath(node.getPath());
							if (!session.folderTree.isExpanded(path)) {
								session.cachedFolder = null;
								session.folderTree.expandPath(path);
							} else {
								session.loadNodeChildren(node);
							}
						});
					}
				} else {
					// Seems to be an error - ask the user what to do next
					ChoiceDialog dialog = ChoiceDialog.showError(session);
					dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					dialog.setMessage(
										Localizer.format(FileBrowserActions.class, 
														"DIR_ERROR"/*NOI18N*/, 
														new String[] { "(%dir%)"/*NOI18N*/ }, 
														new String[] { 
															VFSUtils.getDisplayURIUsernameOnly(newFileObject, session.connection)
                 										 }
										   )
									 );
					dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getHelpBroker().enableHelpKey((JDialog)dialog);
					// On the retry dialog, button 9 is Retry, 8 is Continue and 2 is Cancel.
					// Continue is enabled only if another parent follows.
					JButton btn = dialog.addStandardButton(9);
					btn.setName("BUTTON_RETRY");
					btn = dialog.addStandardButton(8);
					btn.setName("BUTTON_CONTINUE");
					if (i+1<trp.length) {
						btn.setEnabled(true);
					} else {
						// There is no 'continue' because this is the last node
						btn.setEnabled(false);
					}
					btn = dialog.addStandardButton(2);
					btn.setName("BUTTON_CANCEL");
					dialog.focusButton(0);
					name = "Commons_FileSystemFolderError";
					Localizer.registerDialog(name, dialog);
					int choice = dialog.showAndGetChoice();
					Localizer.unregisterDialog(name);
					if (choice==0) {
						// Decrementing i makes the loop's increment revisit the same parent, which
						// retries it. Choice 2 or closing the dialog (-1) stops the remaining
						// parents.
						i--; // needs to be repeated
					} else if (choice==2 ||
							   choice==-1) {
						break;
					}
				}
			} catch (Exception e) {
				// continue with the other directories, if there are any
				e.printStackTrace();
			}
		}

		// Need to update the GUI?
		if (createdCount>0) {
			// Display what happened
			String messg = null;
			if (createdCount==1) {
				messg = Localizer.get(FileBrowserActions.class, 
										  "DIR_CREATED_SINGLE"/*NOI18N*/);
			} else {
				messg = Localizer.get(FileBrowserActions.class, 
										  "DIR_CREATED_MULTI"/*NOI18N*/);
			}
			// The pattern "(%count%)" is a regex group that matches the literal %count%, so the
			// number replaces the placeholder.
			messg = messg.replaceAll("(%count%)", String.valueOf(createdCount));
			URL icon = MessageType.SUCCESS;
			// The failed count is the number of selected parents minus the successes. For example,
			// 5 parents with 3 created gives ", 2 failed" and a warning icon. Parents skipped by
			// Cancel also count as failed.
			if (createdCount<trp.length) {
				// Some creations failed
				String entry = Localizer.get(FileBrowserActions.class, 
										   "FAILED"/*NOI18N*/);
				messg += ", "+(trp.length-createdCount)+" "+entry;
				icon = MessageType.WARNING;
			}
			session.owner.getHost().getDockingLayout().showMessage(messg, icon, 5000/*msec*/);

			// Make sure the contained file is not displayed from cache when reading directory
			updateActiveView();
			session.cachedFolder = null;
			session.cachedChildren = null;
			
			// Display the contents of the current directory
			session.savedVerticalScroll = session.tableScrollPane.getVerticalScrollBar().getValue();
			session.savedHorizontalScroll = session.tableScrollPane.getHorizontalScrollBar().getValue();
			refreshStatus(session.loadTable((TreeMap)null, true));
		}
	}

	/**
	 * Method to create a new file on the server.
	 * Will not return before the operation has finished.
	 */
	protected void createFile() {
		// Don't block the GUI!
		if (SwingUtilities.isEventDispatchThread()) {
			// Same EDT hand-off as in createDirectory. The real work happens only on the worker
			// thread.
			new Thread(this::createFile, 
					   "[commons] VFS Session Tab").start();
			return;
		}
		
		TreePath[] trp = session.folderTree.getSelectionPaths();
		String message = 
				Localizer.get(FileBrowserActions.class, 
							"ASK_ENTER_FILE"/*NOI18N*/);
		String information = 
				Localizer.get(FileBrowserActions.class, 
							"UNALLOWED_CHARS"/*NOI18N*/);
		InputDialog inputDialog = 
						InputDialog.create(
														session,
														session.buttonNewFile_I18N.getIcon(),
														message,
														information
						);
		inputDialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FILE"));

		inputDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getHelpBroker().enableHelpKey((JDialog)inputDialog);
		
		String name = "Commons_FileSystemFileCreate";
		Localizer.registerDialog(name, inputDialog);
		int result = inputDialog.showAndGetResult();
		Localizer.unregisterDialog(name);

		if (result!=1) {
			return;
		}
	
		int createdCount = 0; // keep track of files created
		for (int i=0; i<Objects.requireNonNull(trp).length; i++) {
			try {
				DefaultMutableTreeNode node = 
						(DefaultMutableTreeNode) trp[i].getLastPathComponent();
				
				// Determine the path in which the new file should appear
				FileRow fileRow = (FileRow)node.getUserObject();
				FileObject fileObject = (FileObject)fileRow.userObject;
				String dirName = fileObject.getName().getURI()+"/"+inputDialog.getInputText();
				FileObject newFileObject = 
							session.connection.getFileSystemManager().resolveFile(
															dirName, 
															session.connection);
				
				// Try to create this new file, if possible
				try {
					// Creation errors are ignored here because the existence check that follows
					// decides success.
					newFileObject.createFile();
				} catch (Exception e) {
					// checked below
				}
				
				// Success?
				if (VFSUtils.exists(newFileObject, false)) {
					createdCount++;
				} else {
					// Seems to be an error - ask the user what to do next
					ChoiceDialog dialog = ChoiceDialog.showError(session);
					dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					dialog.setMessage(
										Localizer.format(FileBrowserActions.class, 
														"FILE_ERROR"/*NOI18N*/, 
														new String[] { "(%dir%)"/*NOI18N*/ }, 
														new String[] { 
															VFSUtils.getDisplayURIUsernameOnly(fileObject, 
																						session.connection)
                 										 }
										   )
									 );
					dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getHelpBroker().enableHelpKey((JDialog)dialog);
					JButton btn = dialog.addStandardButton(9);
					btn.setName("BUTTON_RETRY");
					btn = dialog.addStandardButton(8);
					if (i+1<trp.length) {
						btn.setEnabled(true);
					} else {
						// There is no 'continue' because this is the last node
						btn.setEnabled(false);
					}
					btn.setName("BUTTON_CONTINUE");
					btn = dialog.addStandardButton(2);
					btn.setName("BUTTON_CANCEL");
					dialog.focusButton(0);
					name = "Commons_FileSystemFileCreateError";
					Localizer.registerDialog(name, dialog);
					int choice = dialog.showAndGetChoice();
					Localizer.unregisterDialog(name);
					if (choice==0) {
						// Repeats the same parent, like Retry when creating directories.
						i--; // needs to be repeated
					} else if (choice==2 ||
							   choice==-1) {
						break;
					}
				}
			} catch (Exception e) {
				// continue with the other directories, if there are any
				e.printStackTrace();
			}
		}

		// Need to update the GUI?
		if (createdCount>0) {
			// Display what happened
			String messg = null;
			if (createdCount==1) {
				messg = Localizer.get(FileBrowserActions.class, 
										  "FILE_CREATED_SINGLE"/*NOI18N*/);
			} else {
				messg = Localizer.get(FileBrowserActions.class, 
										  "FILE_CREATED_MULTI"/*NOI18N*/);
			}
			messg = messg.replaceAll("(%count%)", String.valueOf(createdCount));
			URL icon = MessageType.SUCCESS;
			if (createdCount<trp.length) {
				// Some creations failed
				String entry = Localizer.get(FileBrowserActions.class, 
										   "FAILED"/*NOI18N*/);
				messg += ", "+(trp.length-createdCount)+" "+entry;
				icon = MessageType.WARNING;
			}
			session.owner.getHost().getDockingLayout().showMessage(messg, icon, 5000/*msec*/);

			// Make sure the contained file is not displayed from cache when reading directory
			updateActiveView();
			session.cachedFolder = null;
			session.cachedChildren = null;
			
			// Display the contents of the current directory
			session.savedVerticalScroll = session.tableScrollPane.getVerticalScrollBar().getValue();
			session.savedHorizontalScroll = session.tableScrollPane.getHorizontalScrollBar().getValue();
			refreshStatus(session.loadTable((TreeMap)null, true));
		}
	}
	
	/**
	 * Method to delete one or more items (files/directories)
	 * from the VFS. The user is asked for a confirmation for
	 * each item until 'Delete All' is chosen; after that, the
	 * remaining items will be deleted without further interaction.
	 * A FileDeleteTask will then be executed, and this method will
	 * immediately return so that the GUI does not block.
	 * Once the FileDeleteTask returns, the GUI will be updated.
	 * @param fileObjects the file objects (files or folders)
	 * 		  which are to be removed from the item list
	 */
	protected void deleteEntries(FileObject[] fileObjects) {
		boolean deleteAll = false;
		FileObject[] todo = FileObject.EMPTY_ARRAY;
		// Each entry is confirmed on its own until Delete All is chosen. After that, the remaining
		// entries are collected without further dialogs.
		for (int i=0; i<fileObjects.length; i++) {
			try {
				if (!deleteAll) {
					ChoiceDialog dialog = ChoiceDialog.showQuestion(session);
					dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
					dialog.setMessage(
										Localizer.get(FileBrowserActions.class, 
														"ASK_DELETE_ENTRY"/*NOI18N*/
										   ).replaceAll(
										   				"(%entry%)", 
														Matcher.quoteReplacement(
															VFSUtils.getDisplayURIUsernameOnly(fileObjects[i],
														 							session.connection))
										  ));
					dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getHelpBroker().enableHelpKey((JDialog)dialog);
					// The size is set before the buttons are added. The three added buttons take
					// answers 0 (Delete), 1 (Delete All) and 2 (Keep); Cancel is renamed at index
					// 2 and is checked as answer 3.
					dialog.setSize(new Dimension(440, 220));
					dialog.addButton(
						Localizer.get(FileBrowserActions.class, 
														"BUTTON_DELETE"/*NOI18N*/
										   )
						).setName("BUTTON_DELETE");
					JButton btn = dialog.addButton(
								Localizer.get(FileBrowserActions.class, 
														"BUTTON_DELETE_ALL"/*NOI18N*/
										   ));
					btn.setName("BUTTON_DELETE_ALL");
					// Delete All is offered only if more entries follow the current one.
					if (i+1<fileObjects.length) {
						btn.setEnabled(true);
					} else {
						// There is no 'delete all' because this is the last node
						btn.setEnabled(false);
					}
					btn = dialog.addButton(
								Localizer.get(FileBrowserActions.class, 
														"BUTTON_KEEP"/*NOI18N*/
										   ));
					btn.setName("BUTTON_KEEP");
					dialog.addStandardButton(2).setName("BUTTON_CANCEL");
					// Keep is the default button, so pressing Enter does not delete.
					dialog.focusButton(2);
					String name = "Commons_FileSystemFileDelete";
					Localizer.registerDialog(name, dialog);
					int answer = dialog.showAndGetChoice();
					Localizer.unregisterDialog(name);
				
					// Answer 0 (Delete) and any answer not listed fall through and queue the
					// entry. Cancel or closing the dialog returns before anything is deleted, even
					// entries already confirmed.
					if (answer==1) {
						// DELETE ALL
						deleteAll = true;
					} else if (answer==2) {
						// KEEP
						continue;
					} else if (answer==3) {
						// CANCEL
						return;
					} else if (answer==-1) {
						// CLOSE_VALUE
						return; // stop deleting
					}
				}

				// No exception so far -> file can be deleted 
				todo = (FileObject[])ArrayUtil.append(todo, fileObjects[i]);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Nothing to do? return...
		if (todo.length==0) {
			return;
		}

		// Start a task dialog which deletes the selected entries
		final FileObject[] finalTodo = todo;
		final Icon icon = session.getIcon();
		String help = Localizer.getHelpId("COMMONS_HELP_ID_TASK_DIALOG_DELETE");
		final TaskMonitor task = FileDeleteTask.create(finalTodo, 
															          	  icon, 
																		  session.owner,		
																		  help,
																		  true, 
																		  null);
		// This runs after the task ends. It removes the tree nodes of the deleted objects whether
		// the task finished or was cancelled; the status message and table reload happen only for
		// result 2 with at least one deletion.
		task.addCompletionListener( t -> {
				// Got a result -> update the GUI to show the change(s)
				Object[] result = ((FileDeleteTask)task.getTask()).getDeletedEntries();
				if (result.length>0) {
					// There was some success -> remove it from GUI
					for (int i=0; i<result.length; i++) {
						DefaultMutableTreeNode child = session.findNode((FileObject)result[i]);
						try {
							if (child!=null) {
								DefaultMutableTreeNode parent = (DefaultMutableTreeNode)child.getParent();
								child.removeFromParent();
								session.treeModel.nodeStructureChanged(parent);
								--i;
							}
						} catch(Exception exception) {
							// ignored
						}
					}
				}
				// Don't make a big scene if canceled or failed
				if (task.getStatus()==2 && result.length>0) {
					String name = Localizer.get(FileBrowserActions.class, 
											  "ENTRY_DELETED_SINGLE"/*NOI18N*/);
					if (result.length>=2) {
						name = Localizer.get(FileBrowserActions.class, 
												  "ENTRY_DELETED_MULTI"/*NOI18N*/);
					}
					name = name.replaceAll("(%count%)", String.valueOf(result.length));
					URL iconUrl = MessageType.SUCCESS;
					// For example, 4 queued and 3 deleted shows ", 1 failed" with a warning icon.
					if (result.length<finalTodo.length) {
						String entry = Localizer.get(FileBrowserActions.class, 
												   "FAILED"/*NOI18N*/);
						name += ", "+(finalTodo.length-result.length)+" "+entry;
						iconUrl = MessageType.WARNING;
					}
					session.owner.getHost().getDockingLayout().showMessage(name, iconUrl, 5000/*msec*/);

					// Make sure the contained file is not displayed from cache when reading directory
					updateActiveView();
					session.cachedFolder = null;
					session.cachedChildren = null;
					// Display the contents of the current parent directory
					session.savedVerticalScroll = session.tableScrollPane.getVerticalScrollBar().getValue();
					session.savedHorizontalScroll = session.tableScrollPane.getHorizontalScrollBar().getValue();
					refreshStatus(session.loadTable((TreeMap)null, true));
				}
		});
		// showTask starts the deletion and this method returns without waiting. All GUI updates
		// happen in the finished listener.
		session.owner.getHost().showTaskDialog(task, icon, "Commons_DeleteTaskDialog", null);
	}
	
	/**
	 * Method to rename an entry on the VFS Server.
	 * If several files / directories are selected, a stop is made.
	 * Works on the currently focused component. If none has focus,
	 * the method returns without doing anything.
	 */
	protected void renameEntry() {
		// Don't block the GUI!
		if (SwingUtilities.isEventDispatchThread()) {
			// Same EDT hand-off as the other dialog-driven operations.
			new Thread(this::renameEntry, 
					   "[commons] VFS Session Tab").start();
			return;
		}
		
		FileObject[] selection = null;
		if (session.focusedComponent==session.folderTree) {
			selection = session.getTreeSelection();
		} else if (session.focusedComponent==session.fileTable) {
			selection = session.getTableSelection();
		}
		// Renaming works only with exactly one selected entry in the focused component. No focus,
		// an empty selection or several entries return silently.
		if (selection==null || selection.length!=1) {
			return;
		}
		// The entry type is read before the move, because the old object may no longer exist
		// afterwards.
		boolean isDir = VFSUtils.isDirectory(selection[0], false);
		String message = 
				Localizer.get(FileBrowserActions.class, 
							"ASK_ENTER_ENTRY"/*NOI18N*/);
		String information = 
				Localizer.get(FileBrowserActions.class, 
							"UNALLOWED_CHARS"/*NOI18N*/);
		InputDialog inputDialog = 
												InputDialog.create(
																		session,
																		session.buttonRename_I18N.getIcon(),
																		message,
																		information
																);
		inputDialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
		inputDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getHelpBroker().enableHelpKey((JDialog)inputDialog);
		// The current base name is preset in the dialog, so the user edits the existing name
		// rather than typing it from scratch.
		inputDialog.setInputText(VFSUtils.getDisplayBaseName(selection[0], session.connection), true);
		
		String name = "Commons_FileSystemRename";
		Localizer.registerDialog(name, inputDialog);
		int result = inputDialog.showAndGetResult();
		Localizer.unregisterDialog(name);

		if (result!=1) {
			return;
		}
		
		boolean success = false;
		boolean finished = false;
		FileObject newFileObject = null;
		while (! finished) {
			try {
				// Determine the new path of the entry
				String newName = selection[0].getParent().getName().getURI()+"/"+inputDialog.getInputText();
				newFileObject = 
						session.connection.getFileSystemManager().resolveFile(
														newName, 
														session.connection);
				
				// Try to rename the entry, if possible
				try {
					selection[0].moveTo(newFileObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Success?
				if (VFSUtils.exists(newFileObject, false)) {
					success = true;
					finished = true;
				} else {
					// Seems to be an error - ask the user what to do next
					ChoiceDialog dialog = ChoiceDialog.showError(session);
					dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
					dialog.setMessage(
										Localizer.format(FileBrowserActions.class, 
														"ERROR_RENAME_ENTRY"/*NOI18N*/, 
														new String[] { "(%entry%)"/*NOI18N*/,
																	   "(%newentry%)"/*NOI18N*/
														}, 
														new String[] { 
																	   VFSUtils.getDisplayURIWithoutCredentials(selection[0], session.connection),
														               inputDialog.getInputText()
                 										 }
										   )
									 );
					dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getHelpBroker().enableHelpKey((JDialog)dialog);
					dialog.setSize(new Dimension(400, 220));
					dialog.addStandardButton(9).setName("BUTTON_RETRY");
					dialog.addStandardButton(2).setName("BUTTON_CANCEL");
					dialog.focusButton(0);
					name = "Commons_FileSystemDialogRenameRetry";
					Localizer.registerDialog(name, dialog);
					int choice = dialog.showAndGetChoice();
					Localizer.unregisterDialog(name);
					// Choice 1 (Cancel) or closing the dialog ends the loop without success.
					// Choice 0 loops back and retries the move with the same input.
					if (choice==-1 ||
						choice==1) {
						finished = true;
					} 
				}
			} catch (Exception e) {
				// cannot be resolved, stop here
				finished = true;
				e.printStackTrace();
			}
		}

		// Need to update the GUI?
		if (success) {
			// Display what happened	
			String messg = Localizer.get(FileBrowserActions.class, 
									  "RENAME_SUCCESS"/*NOI18N*/);
			session.owner.getHost().getDockingLayout().showMessage(messg, MessageType.SUCCESS/*iconUrl*/, 5000/*msec*/);

			if (session.focusedComponent==session.folderTree) {
				// Retrieve the selected node in the tree
				TreePath[] selection2 = session.folderTree.getSelectionPaths();
				if (selection2!=null) {
					// Update the node in the tree and refresh correspondingly
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection2[0].getLastPathComponent();
					FileRow newUserObject = FileRow.create(newFileObject);
					node.setUserObject(newUserObject);
					session.treeModel.nodeStructureChanged(node);
				}
			} else if (session.focusedComponent==session.fileTable) {
				// Remember the scroll positions of the table
				session.savedVerticalScroll = session.tableScrollPane.getVerticalScrollBar().getValue();
				session.savedHorizontalScroll = session.tableScrollPane.getHorizontalScrollBar().getValue();
				// Retrieve the selected node in the tree
				TreePath[] selection2 = session.folderTree.getSelectionPaths();
				// A renamed directory in the table also appears under the selected tree node. That
				// node is reset to the placeholder so its children are reloaded with the new name.
				if (selection2!=null && isDir) {
					// Reset the children of the selected node to the placeholder
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection2[0].getLastPathComponent();
					node.removeAllChildren();
					node.add(new DefaultMutableTreeNode(FileRow.create(VFSSessionTab.readingPlaceholder)));
					session.treeModel.nodeStructureChanged(node);
					
					// Expanding or reloading the node shows the renamed child
					TreePath path = new TreePath(node.getPath());
					if (!session.folderTree.isExpanded(path)) {
						session.folderTree.expandPath(path);
					} else {
						session.loadNodeChildren(node);
					}
				}
				// Repaint view to show the modified selection
				updateActiveView();
				// Display the contents of the new selection & refresh view
				session.cachedFolder = null;
				session.cachedChildren = null;
				refreshStatus(session.loadTable((TreeMap)null, true));
			}
		}
	}

	/**
	 * Selects the parent (and probably scrolls to it)
	 */
	protected void selectParent() {
		// A parent is selected only when exactly one node is selected. The root has no parent and
		// is left unchanged.
		TreePath[] paths = session.folderTree.getSelectionPaths();
		if (paths!=null && paths.length==1) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
			TreeNode pnode = node.getParent();
			if (pnode!=null) {
				TreePath path = new TreePath(((DefaultMutableTreeNode)pnode).getPath());
				session.folderTree.setSelectionPath(path);
				session.folderTree.scrollPathToVisible(path);
			}
		}
	}
	
	/**
	 * Method to search the current remote file system for file names.
	 * Will not return before the operation has finished.
	 */	
	protected void search() {
		// Don't block the GUI!
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::search, 
					   "[commons] VFS Session Tab").start();
			return;
		}
		
		// With a focused component, we can just find out what's selected
		// and work with it. Otherwise, we need to ask the user for
		// the directories to be searched.
		FileObject[] directories = null;
		if (session.focusedComponent==session.folderTree) {
			directories = session.getTreeSelection();
		} else if (session.focusedComponent==session.fileTable) {
			directories = session.getTableSelection();
		}
		// remove all selected which are not directories
		if (directories!=null && directories.length>0) {
			Vector dirs = new Vector(0);
			for (int i=0; i<directories.length; i++) {
				if (VFSUtils.isDirectory(directories[i], false)) {
					dirs.addElement(directories[i]);
				}
			}
			int count = dirs.size();
			directories = new FileObject[count];
			for (int i=0; i<count; i++) {
				directories[i] = (FileObject)dirs.elementAt(i);
			}
			dirs.removeAllElements(); // tidy-up memory
		}

		// Ask the user for some dirs to search in
		DockingPanel dp = session.owner.getHost();
		if (directories==null || directories.length==0) {
			boolean isValidDir = false;
			while (!isValidDir) {
				DialogConfigurator configurator = new DialogConfigurator() {
					public void configure(Component parentDialog) {
						String text = Localizer.get(FileBrowserActions.class, 
											      "BUTTON_SEARCH"/*NOI18N*/);
						if (parentDialog instanceof NetworkFileDialog) {
							((NetworkFileDialog)parentDialog).setApproveText(text);
						} else if (parentDialog instanceof JFileChooser) {
							((JFileChooser)parentDialog).setApproveButtonText(text);
						}
					}
				};
				Vector connections = new Vector(1);
				connections.addElement(session.connection);
				directories = NetworkFileDialog.showNetworkFileDialog(
												session, 
												Localizer.get(FileBrowserActions.class, 
															"SPECIFY_DIRS"/*NOI18N*/),
												Localizer.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_NOSELECT"),
												null, 
												true, 
												null, 
												1, 
												true, 
												null, 
												null, 
												"Commons_FileSystemSearchDirs", 
												JFileChooser.DIRECTORIES_ONLY, 
												null, 
												null, 
												configurator, 
												connections, 
												session.connection, 
												dp, 
												false
									);
				connections.removeAllElements(); // tidy-up memory
					
				// Dialog gone -> what did the user want?
				if (directories==null) {
					session.searchField.requestFocus();
					return;
				}
				isValidDir = true;
				for (int i = 0; i < directories.length; i++) {
					if (!VFSUtils.exists(directories[i], false) ||
					    !VFSUtils.isDirectory(directories[i], false)) {
						// Ooops, we got either a non-existent or a non-dir object,
						// and this is not allowed!
						isValidDir = false;
						break;
					}
				}
			}
		}

		// Always remove the searcher tab, if already present
		Dockable[] searcherTabs = dp.findItemsByClass(SearcherTab.class);
		// Only the first SearcherTab is removed, and only while search options exist. The new
		// search then opens its own tab.
		if (searcherTabs.length>=1) {
			SearcherTab tab = (SearcherTab)searcherTabs[0];
			if (session.searchOptions!=null && dp.isItemShown(tab)) {
				try {
					dp.removeItem((Dockable)tab);
				} catch (Exception exc) {
					 // not a big deal (can happen if closed manually in the meantime)
				}
			}
		}
		// Without a session listener there is nobody to receive results, so the search is not
		// started, although any old searcher tab has already been closed.
		if (session.sessionListener == null) {
			return;
		}
		
		// Start a task dialog to perform the search
		String pattern = session.searchField.getText();
		Icon icon = session.buttonSearch_I18N.getIcon();
		SearchCriteria parameters = session.searchOptions.getCriteria();
		String help = Localizer.getHelpId("COMMONS_HELP_ID_TASK_DIALOG_SEARCHER");
		TaskMonitor task = FileSearcher.create(pattern,
										    icon,
										    directories,
										    parameters,
										    session.sessionListener,
										    help,
										    true, 
										    session.connection,
										    session
								);
		Vector listeners = session.tabListeners;
		// Every tab listener of the session is copied onto the searcher before it is shown, so
		// they see the result tab it opens.
		for (int index = 0; index < listeners.size(); index++) {
			TabListener tabListener = (TabListener)listeners.elementAt(index);
			((FileSearcher)task.getTask()).addTabListener(tabListener);
		}
		dp.showTaskDialog(task, icon, "Commons_SearchTaskDialog", null);
	}
	
	/**
	 * Invoked when a node in the tree is collapsed; nothing to do here.
	 * @param event the collapse event
	 */
	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
	}

	/**
	 * Invoked when a node in the tree is 'opened' by that
	 * clicking (or pressing on) the node's handle to load
	 * the subfolders (if any) for the child node.
	 * @param event the expansion event (containing path to the new node)
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent event)  {
		// Load the children of this node into the tree, if there are any
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)
									  event.getPath().getLastPathComponent();
		// The remote read happens only for nodes still holding the placeholder. Re-expanding a
		// loaded node just shows its existing children.
		if (isExpandable(node)) {
			session.loadNodeChildren(node);
		}
	}
	
	/**
	 * Whenever a node in the tree gets selected, update the view
	 * and notify the listeners.
	 * @param evt the selection event (not used here)
	 */
	@Override
	public void valueChanged(TreeSelectionEvent evt) {
		fireTreeSelectionChanged();
	}
	
	/**
	 * Helper method to fire off the same actions whenever the
	 * tree selection is changed. They have been extracted in
	 * this method to make the valueChanged method shorter.
	 */
	protected void fireTreeSelectionChanged() {		
		// Update which component is shown as the active one
		updateActiveView();

		// Display the contents of the new selection & refresh view
		BackgroundTask task = session.loadTable((TreeMap)null, true);
		// The table is reloaded in every case. When the tree has focus the child count is not
		// known yet, so only the selected-directory info is shown.
		if (session.focusedComponent==session.folderTree) {
			// Cannot tell how many children a tree node has,
			// so just show an illustrative message.
			showSelectionInfo((FileObject[])null);
		} else {
			// Display information about the new selection
			refreshStatus(task);
		}
		session.updateButtons();
		// A ClassCastException for an owner that is not a SessionOwner, or any listener failure,
		// is swallowed so the selection change itself still completes.
		try {
			VFSSession owner = (VFSSession)session.owner;
			ChangeEvent evt = new ChangeEvent(session);
			for (int i = 0; i < owner.stateListeners.size(); i++) {
				((ChangeListener)owner.stateListeners.elementAt(i)).stateChanged(evt);
			}
		} catch (Exception exc) {
			// Cannot do anything here (most likely not in owner)
		}		
	}
	
	/**
	 * Whenever a file (list) selection in the table has been updated,
	 * and the change event is not adjusting (repeated changes), the
	 * UI is updated and the listeners are notified.
	 * @param lse the list selection event (inspected for adjustment)
	 */
	@Override
	public void valueChanged(ListSelectionEvent lse) {
		// Events during a drag are skipped, so the remote lookups in refreshStatus run once per
		// final selection.
		if (lse.getValueIsAdjusting()) {
			return; // means we get more events anyway, wait until the selection stays constant
		}
		fireListSelectionChanged();
	}
	
	/**
	 * Helper method to fire off the same actions whenever the
	 * list selection is changed. They have been extracted in
	 * this method to make the valueChanged method shorter.
	 */
	protected void fireListSelectionChanged() {		
		// Update which component is shown as the active one
		updateActiveView();
		
		// Display information about the new selection
		refreshStatus((BackgroundTask)null);
		session.updateButtons();
		try {
			VFSSession owner = (VFSSession)session.owner;
			ChangeEvent evt = new ChangeEvent(session);
			for (int i = 0; i < owner.stateListeners.size(); i++) {
				((ChangeListener)owner.stateListeners.elementAt(i)).stateChanged(evt);
			}
		} catch (Exception exc) {
			// Cannot do anything here (most likely not in owner)
		}		
	}

	/**
	 * Invoked when certain actions have to be performed.
	 * May trigger many things from creating a new folder
	 * up to searching.
	 * @param evt the action that has been triggered
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Handling is deferred to a later EDT cycle. Long operations then start their own threads,
		// and updateButtons runs at the end unless a branch returns early.
		SwingUtilities.invokeLater(() -> {
			DockingPanel dp = session.owner.getHost();
			String action = evt.getActionCommand();
			
			// If action == 'Search', then we should check if there
			// is data in the pattern field. If not, we should not launch
			// the search
			if (action.equals(session.buttonSearch_I18N.getActionCommand())) {
				if (!session.searchPanel.isShowing()) {
					// Show the search panel
					session.searchPanel.setVisible(true);
					session.searchField.requestFocus();
				} else {
					// check entry
					if (!validateFilter(true)) {
						return;
					}
					// Start the search process
					search();
				}
			} else if (action.equals(session.buttonClose_I18N.getActionCommand())) {
				// Hide the search panel
				session.searchPanel.setVisible(false);
				// Make sure that the user is able to click again
				session.buttonSearch_I18N.setEnabled(true);
				// Close any searcher tab, if any
				if (dp!=null) {
					Dockable[] searcherTabs = dp.findItemsByClass(SearcherTab.class);
					if (searcherTabs.length>=1) {
						SearcherTab tab = (SearcherTab)searcherTabs[0];
						if (session.searchOptions!=null && dp.isItemShown(tab)) {
							try {
								dp.removeItem((Dockable)tab);
							} catch (Exception exc) {
								 // not a big deal (can happen if closed manually in the meantime)
							}
						}
					}
				}
			// Create a new directory
			} else if (action.equals(session.buttonNewDirectory_I18N.getActionCommand())) {
				createDirectory();
			// Add a new file
			} else if (action.equals(session.buttonNewFile_I18N.getActionCommand())) {
				createFile();
			// Remove one or more entries
			} else if (action.equals(session.buttonDelete_I18N.getActionCommand())) {
				if (session.focusedComponent==session.folderTree) {
					deleteEntries(session.getTreeSelection());
				} else if (session.focusedComponent==session.fileTable) {
					deleteEntries(session.getTableSelection());
				}
			} else if (action.equals(session.buttonRename_I18N.getActionCommand())) {
				renameEntry();
			} else if (action.equals(session.buttonUp_I18N.getActionCommand())) {
				selectParent();
			// Open the home directory again, which will reload most elements...
			} else if (action.equals(session.buttonReset_I18N.getActionCommand()) ||
					   action.equals(session.buttonHome_I18N.getActionCommand())) {
				// Reset and Home resolve the connection URI remotely, so they run on a separate
				// thread. Reset also clears the selection and collapses nodes first.
				new Thread(() -> {
				
					// On reset, clear the selection and collapse the expanded nodes
					if (action.equals(session.buttonReset_I18N.getActionCommand())) {
						session.folderTree.setSelectionPaths(null);
						Vector nodes = new Vector(0);
						ComponentUtils.collectExpandedNodes(nodes, 
									          (DefaultMutableTreeNode)session.treeModel.getRoot(), 
									          session.folderTree);
						// Collapse from the last node backwards
						for (int i=nodes.size()-1; i>=0; i--) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.elementAt(i);
							TreePath path = new TreePath(node.getPath());
							session.folderTree.collapsePath(path);
						}
					}
					
					// Select the home directory again
					try {
						// The home folder is rebuilt from the connection URI with its user and
						// password. Resolution errors are ignored, so a failed reset only
						// refreshes the buttons.
						FileObject fo = session.connection.getFileSystemManager().resolveFile(
							session.connection.getURI(session.connection.getUser(null), 
										   session.connection.getPassword(null)),
										   session.connection);
						if (VFSUtils.isDirectory(fo, false)) {
							session.showFolder(fo, true, true);
						}
					} catch (Exception exc) {
						// ignored
					}
					session.updateButtons();
				}, "[commons] VFS Session Tab").start();
				return; // buttons are updated by the thread
			//------------------------------------------------------------------
			// The following actions return immediately and run in
			// their own threads.
			//------------------------------------------------------------------
			} else if (action.equals(session.buttonSystemOpen_I18N.getActionCommand())) {
				openWithSystem();
			} else if (action.equals(session.buttonSystemEdit_I18N.getActionCommand())) {
				editWithSystem();
			} else if (action.equals(session.buttonSystemHexEdit_I18N.getActionCommand())) {
				hexEditWithSystem();
			// Validate path and try to navigate to item under URL
			} else if (action.equals(session.buttonGo_I18N.getActionCommand())) {
				// Validation and resolution touch the remote file system, so they run off the EDT.
				// An invalid path returns before updateButtons is reached.
				new Thread(() -> {
					try {
						if (!validatePath()) {
							return;
						}
						// We could have a directory or a file
						FileObject fo = session.connection.getFileSystemManager().resolveFile(session.pathField.getText(), session.connection);
						// A directory is shown in the tree; anything else, including a null answer
						// from isDirectory, is shown as a file.
						if (Boolean.TRUE.equals(VFSUtils.isDirectory(fo, false))) {
							session.showFolder(fo, true, true);
						} else {
							session.showFile(fo, true);
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					session.updateButtons();
				}, "[commons] VFS Session Tab").start();
				return; // buttons are updated by the thread
			// Some functions are mapped to the VFSSessionTab, too
			} else if (action.equals("copy")) {
				session.copySelection();
			} else if (action.equals("paste")) {
				session.paste(false);
			} else if (action.equals("move")) {
				session.paste(true);
			}
			
			// General purpose - refresh button states
			session.updateButtons();			
		});
	}
	
	/**
	 * Builds the structure of the local pop-up menu again, if possible, and then runs shown (on
	 * the EDT), which shows the menu once its items are in.
	 */
	protected void buildPopupMenu(Runnable shown) {
		// Need to check if elements can be pasted, and switch on or off
		// the corresponding buttons correspondingly.
		// This is expensive (remote access), so this should be
		// executed in background.
		final boolean[] pasteOK		= new boolean[1];
		final boolean[] moveOK		= new boolean[1];
		final boolean[] openOK		= new boolean[1];
		final boolean[] editOK		= new boolean[1];
		
		// To access the files, we may enter a (long) timeout
		// situation. So, run it in background, then update
		// the pop-up on the EDT
		BackgroundTask.create( 1, null, 
		() -> { // => Thread / Runnable (not EDT!)			
			// Clipboard checks and listener lookups can block on remote access, so this part runs
			// in the background. The four flags carry the results to the EDT part through
			// one-element arrays.
			pasteOK[0] 					= canPaste(false /*forMove*/);
			moveOK[0] 					= canPaste(true /*forMove*/);
			openOK[0]					= isSystemOpenSupported();
			editOK[0]					= isSystemEditSupported();
			
			// First step: remove all elements from the pop-up menu
			session.popupMenu.removeAll();

			// Second step: user menu items (i.e. viewer etc.)
			FileObject[] selection = FileObject.EMPTY_ARRAY;
			if (session.focusedComponent==session.folderTree) {
				// Something selected? Then, we can act on the selected elements
				selection = session.getTreeSelection();
			} else if (session.focusedComponent==session.fileTable) {
				// Something selected? Then, we can act on the selected elements
				selection = session.getTableSelection();
			}
			
			// give listeners chance to add their pop-up menu entries
			int count = session.statusListeners.size();
			for (int i = 0; i < count; i++) {
				EntryFilter pml = (EntryFilter)session.statusListeners.elementAt(i);
				JMenuItem[] items = pml.getMenuItems(selection);
				if (items!=null) {
					for (int k = 0; k < items.length; k++) {
						if (items[k]!=null) {
							session.popupMenu.add(items[k]);
						} else {
							// A null item from a listener stands for a separator.
							session.popupMenu.addSeparator(); // null means separator
						}
					}
				}
			}
			// add separator only if there are listeners
			if (count>0) {
				session.popupMenu.addSeparator();
			}
		}, () -> { // => do the remaining lines on the EDT!			
			// Clipboard operations
			JMenuItem menuCutItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																				  "ITEM_CUT"/*NOI18N*/));
			// Cut reuses the Delete command, so it deletes the selection. It and Copy are enabled
			// together with the Delete button.
			menuCutItem.setEnabled(session.buttonDelete_I18N.isEnabled());
			menuCutItem.setActionCommand(session.buttonDelete_I18N.getActionCommand());
			menuCutItem.addActionListener(this);
			session.popupMenu.add(menuCutItem);
			
			JMenuItem menuCopyItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																					"ITEM_COPY"/*NOI18N*/));
			menuCopyItem.setEnabled(session.buttonDelete_I18N.isEnabled());
			menuCopyItem.setActionCommand("copy");
			menuCopyItem.addActionListener(this);
			session.popupMenu.add(menuCopyItem);
			
			JMenuItem menuPasteItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																				  "ITEM_PASTE"/*NOI18N*/));
			menuPasteItem.setEnabled(pasteOK[0]);
			menuPasteItem.setActionCommand("paste");
			menuPasteItem.addActionListener(this);
			session.popupMenu.add(menuPasteItem);
			
			JMenuItem menuMoveItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																				   "ITEM_MOVE"/*NOI18N*/));
			menuMoveItem.setEnabled(moveOK[0]);
			menuMoveItem.setActionCommand("move");
			menuMoveItem.addActionListener(this);
			session.popupMenu.add(menuMoveItem);
			
			session.popupMenu.addSeparator();
			
			// Usual operations on files
			String useSystem = openOK[0]?" "+
				Localizer.get(FileBrowserActions.class, 
										   "ITEM_USE_SYSTEM"/*NOI18N*/):
				""				;
			menuCutItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
					  											  "ITEM_SYSTEM_OPEN"/*NOI18N*/)+
					  							useSystem);
			menuCutItem.setEnabled(session.buttonSystemOpen_I18N.isEnabled());
			menuCutItem.setActionCommand(session.buttonSystemOpen_I18N.getActionCommand());
			menuCutItem.addActionListener(this);
			session.popupMenu.add(menuCutItem);
			
			useSystem = editOK[0]?" "+
				Localizer.get(FileBrowserActions.class, 
										   "ITEM_USE_SYSTEM"/*NOI18N*/):
				""				;
			menuCopyItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
					  											  "ITEM_SYSTEM_EDIT"/*NOI18N*/)+
					  							useSystem);
			menuCopyItem.setEnabled(session.buttonSystemEdit_I18N.isEnabled());
			menuCopyItem.setActionCommand(session.buttonSystemEdit_I18N.getActionCommand());
			menuCopyItem.addActionListener(this);
			session.popupMenu.add(menuCopyItem);
			
			menuPasteItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																				  "ITEM_SYSTEM_HEXEDIT"/*NOI18N*/));
			menuPasteItem.setEnabled(session.buttonSystemHexEdit_I18N.isEnabled());
			menuPasteItem.setActionCommand(session.buttonSystemHexEdit_I18N.getActionCommand());
			menuPasteItem.addActionListener(this);
			session.popupMenu.add(menuPasteItem);
			
			session.popupMenu.addSeparator();

			// Generic stuff like delete files and create folders, or search...
			menuCutItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
					                    						 "ITEM_CREATE_DIR"/*NOI18N*/)
					                    );
			menuCutItem.setEnabled(session.buttonNewDirectory_I18N.isEnabled());
			menuCutItem.setActionCommand(session.buttonNewDirectory_I18N.getActionCommand());
			menuCutItem.addActionListener(this);
			session.popupMenu.add(menuCutItem);
			
			menuCopyItem =  new JMenuItem(Localizer.get(FileBrowserActions.class, 
																				  "ITEM_CREATE_FILE"/*NOI18N*/)
																				);
			menuCopyItem.setEnabled(session.buttonNewFile_I18N.isEnabled());
			menuCopyItem.setActionCommand(session.buttonNewFile_I18N.getActionCommand());
			menuCopyItem.addActionListener(this);
			session.popupMenu.add(menuCopyItem);
			
			menuPasteItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																				  "ITEM_DELETE"/*NOI18N*/));
			menuPasteItem.setEnabled(session.buttonDelete_I18N.isEnabled());
			menuPasteItem.setActionCommand(session.buttonDelete_I18N.getActionCommand());
			menuPasteItem.addActionListener(this);
			session.popupMenu.add(menuPasteItem);
			
			menuPasteItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																						 "ITEM_RENAME"/*NOI18N*/));
			menuPasteItem.setEnabled(session.buttonRename_I18N.isEnabled());
			menuPasteItem.setActionCommand(session.buttonRename_I18N.getActionCommand());
			menuPasteItem.addActionListener(this);
			session.popupMenu.add(menuPasteItem);
			
			session.popupMenu.addSeparator();
			
			menuCutItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																				"ITEM_SEARCH"/*NOI18N*/));
			menuCutItem.setEnabled(session.buttonSearch_I18N.isEnabled());
			menuCutItem.setActionCommand(session.buttonSearch_I18N.getActionCommand());
			menuCutItem.addActionListener(this);
			session.popupMenu.add(menuCutItem);
			
			menuCutItem = new JMenuItem(Localizer.get(FileBrowserActions.class, 
																				"ITEM_CLOSE_SEARCH"/*NOI18N*/));
			menuCutItem.setEnabled(session.buttonClose_I18N.isEnabled());
			menuCutItem.setActionCommand(session.buttonClose_I18N.getActionCommand());
			menuCutItem.addActionListener(this);
			session.popupMenu.add(menuCutItem);
			shown.run();
		}).execute();
	}
	
	/**
	 * Calls the default system program to show the selected
	 * object that can be shown locally.
	 * Best used with mouse listeners to detect double-clicks.
	 */
	protected void openWithSystem() {
		// Don't block the GUI!
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::openWithSystem, "[commons] VFS Session Tab").start();
			return;
		}
		// Works only with files on table
		if (session.focusedComponent==session.folderTree) {
			return;
		}
		// Retrieve items, and remove those which are handled
		// by the listeners
		FileObject[] files = session.getTableSelection();
		if (files==null || files.length == 0) {
			return;
		}
		int count = session.statusListeners.size();
		for (int i = 0; i < count; i++) {
			EntryFilter pml = (EntryFilter)session.statusListeners.elementAt(i);
			// Each listener gets the files left over from the previous ones and returns those it
			// has handled itself. Only files that no listener claimed are passed to the system
			// program.
			FileObject[] skip = pml.filterOpen(files, false);
			FileObject[] actual = FileObject.EMPTY_ARRAY;
			for (int k = 0; k < files.length; k++) {
				if (!ArrayUtil.contains(files[k], skip)) {
					actual = (FileObject[])ArrayUtil.append(actual, files[k]);
				}
			}
			files = actual;
		}		
		// Still something to do?
		for (int i = 0; i < files.length; i++) {
			StatusBar status = session.owner.getHost().getDockingLayout();
			ComponentUtils.openWithSystem(files[i], session, status);	
		}
	}

	/**
	 * This function checks if opening a selection of items 
	 * with the system is supported or not for those items that can 
	 * be opened by the system.
	 * @return Returns true if no selected item is handled by a listener; false otherwise.
	 */
	protected boolean isSystemOpenSupported() {
		// Op works only with files
		if (session.focusedComponent==session.folderTree) {
			return false;
		}
		
		// Retrieve all items and ask the listeners
		FileObject[] selection = session.getTableSelection();
		if (selection==null || selection.length == 0) {
			return false;
		}
		for (EntryFilter listener : (Vector<EntryFilter>) session.statusListeners) {
			FileObject[] skip = listener.filterOpen(selection, 
																			   true /* report only*/);
			// A report-only query that any listener would handle makes the system action count as
			// unsupported for the whole selection.
			if (skip!=null && skip.length>=1) {
				return false;
			}
		}
		
		// If we reach this, it is supported
		return true;
	}	

	/**
	 * Calls the default system program to edit to the selected
	 * object that can be edited locally.
	 * Best used with mouse listeners to detect double-clicks.
	 */
	protected void editWithSystem() {
		// Don't block the GUI!
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::editWithSystem, 
					   "[commons] VFS Session Tab").start();
			return;
		}
		// Works only with files on table
		if (session.focusedComponent==session.folderTree) {
			return;
		}
		
		// Retrieve all items, and remove those which are handled
		// by the listeners
		FileObject[] files = session.getTableSelection();
		if (files==null || files.length == 0) {
			return;
		}
		for (EntryFilter listener : (Vector<EntryFilter>) session.statusListeners) {
			FileObject[] skip = listener.filterEdit(files, false /* no report */);
			FileObject[] actual = FileObject.EMPTY_ARRAY;
			for (int k = 0; k < files.length; k++) {
				if (!ArrayUtil.contains(files[k], skip)) {
					actual = (FileObject[])ArrayUtil.append(actual, files[k]);
				}
			}
			files = actual;
		}
		for (int i = 0; i < files.length; i++) {
			StatusBar status = session.owner.getHost().getDockingLayout();
			ComponentUtils.editWithSystem(files[i], session, status);	
		}
	}

	/**
	 * This function checks if opening a selection of items 
	 * with the system for editing is supported or not for those 
	 * items that can be opened by the system for editing.
	 * @return Returns true if no selected item is handled by a listener; false otherwise.
	 */
	protected boolean isSystemEditSupported() {
		// Op works only with files
		if (session.focusedComponent==session.folderTree) {
			return false;
		}
		
		// Retrieve all items and ask the listeners
		FileObject[] selection = session.getTableSelection();
		if (selection==null || selection.length == 0) {
			return false;
		}
		for (EntryFilter listener : (Vector<EntryFilter>) session.statusListeners) {
			FileObject[] skip = listener.filterEdit(selection, 
																				true /* report only*/);
			if (skip!=null && skip.length>=1) {
				return false;
			}
		}
		
		// If we reach this, it is supported
		return true;
	}	

	/**
	 * Hands the selected objects over to the listeners for
	 * display in HEX representation.
	 */
	protected void hexEditWithSystem() {
		// Don't block the GUI!
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::hexEditWithSystem, 
					   "[commons] VFS Session Tab").start();
			return;
		}
		// Works only with files on table
		if (session.focusedComponent==session.folderTree) {
			return;
		}
		
		// Retrieve all items, and remove those which are handled
		// by the listeners
		FileObject[] files = session.getTableSelection();
		if (files==null || files.length == 0) {
			return;
		}
		// Listeners take their share, but the files left over are not opened by any other means
		// here.
		for (EntryFilter listener : (Vector<EntryFilter>) session.statusListeners) {
			FileObject[] skip = listener.filterHexEdit(files);
			// we need to recreate the array now
			FileObject[] actual = FileObject.EMPTY_ARRAY;
			for (int k = 0; k < files.length; k++) {
				if (!ArrayUtil.contains(files[k], skip)) {
					actual = (FileObject[])ArrayUtil.append(actual, files[k]);
				}
			}
			files = actual;
		}
	}	
	
	/**
	 * Checks if data can be pasted into the selected elements.
	 * The test is rather simple:
	 * 1. Clipboard contains files or vectors as files content
	 * 2. only writable directories are selected
	 * If these requirements are fulfilled, this method will return
	 * true, otherwise false.
	 * @param forMove true to take care of extra rules for move operations
	 * @return True if copying files is possible.
	 */
	protected boolean canPaste(boolean forMove) {
		// Retrieve the clipboard contents
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    // An inaccessible clipboard, or one without a file list or FileObject flavor, means paste
	    // is off.
	    if (!ComponentUtils.hasClipboardContent(clipboard)) {
	    	return false;
	    }
	    if (!clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor) &&
	    	!clipboard.isDataFlavorAvailable(ComponentUtils.FILE_FLAVOR)) {
	    	return false;
	    }
	    
	    // Clipboard contains the right data type ... 
	    try {
	    	Object objects = null;
	    	// The FileObject flavor takes precedence over a plain Java file list when both are
	    	// offered.
	    	if (clipboard.isDataFlavorAvailable(ComponentUtils.FILE_FLAVOR)) {
	    		objects = clipboard.getData(ComponentUtils.FILE_FLAVOR);
	    	} else {
	    		objects = clipboard.getData(DataFlavor.javaFileListFlavor);
	    	}
	    	// Any List is accepted, a Vector as well as a plain system file list. Other types
	    	// reach the final return false.
	    	if (objects instanceof java.util.List<?>) {
	    		java.util.List<?> files = (java.util.List<?>)objects;
	    		if (files.isEmpty()) {
	    			return false;
	    		}
	    		// Check if all entries are files and can be read
	    		for (Object object : files) {
	    			if (object instanceof File) {
	    				File file = (File)object;
	    				if (!file.exists() ||
	    				    !file.canRead()) {
	    				    return false; // not available, or not readable
	    				} else if (forMove && !file.canWrite()) {
	    					return false; // cannot move without deleting the original
	    				}
	    			} else if (object instanceof FileObject) {
	    				FileObject fileObject = (FileObject)object;
	    				if (!VFSUtils.exists(fileObject, false) ||
	    					!VFSUtils.canRead(fileObject, false)) {
	    					return false; // not available, or not readable
	    				} else if (forMove && !VFSUtils.canWrite(fileObject, false)) {
	    					return false; // cannot move without deleting the original
	    				}
	    			} else {
	    				return false;
	    			}
	    		}
				
				// Data is OK, do the currently selected objects 
				// allow for writes into them?
	    		FileObject[] parent = null;
				if (session.focusedComponent==session.folderTree) {
					parent = session.getTreeSelection();
				} else if (session.focusedComponent==session.fileTable) {
					parent = session.getTableSelection();
				}
				if (parent==null || parent.length==0) {
					return false;
				}
				// A move needs exactly one target, while a copy may go into several selected
				// directories.
				if (forMove && parent.length>=2) {
					return false; // a move can only have one target
				}
	    		for (int i = 0; i < parent.length; i++) {
		    		// Every selected target must be an existing, writable directory; one file or
		    		// read-only folder disables pasting.
		    		if (VFSUtils.exists(parent[i], false) &&
		    			VFSUtils.isDirectory(parent[i], false) && 
		    			VFSUtils.canWrite(parent[i], false)) {
		    			// continue, check other objects if selection
		    		} else {
		    			return false;
		    		}
				}
	    		return true; // can paste to it
	    	}
	    } catch (Exception exception) {
	    	// something went wrong, so it's not possible
	    	return false;
	    }
	    
	    // default: data cannot be pasted
	    return false;
	}
	
	/**
	 * Helper method to check if a node in the tree qualifies for expansion,
	 * i.e. whether it still holds the placeholder child.
	 * @param node The tree node to inspect for expansion
	 * @return True if this node qualifies for loading children, or false if it doesn't.
	 */
	protected boolean isExpandable(DefaultMutableTreeNode node) {
		// Expansion loads children only while the placeholder is still the only child, so
		// expanding an already loaded node does not read the remote directory again.
		return getPlaceholderNode(node)!=null;
	}
	
	/**
	 * Helper method to retrieve the placeholder child of the specified node.
	 * @param node The tree node to inspect for expansion
	 * @return The <code>DefaultMutableTreeNode</code> instance which is currently the
	 * 		   child in the given node object, or if there is no such node, null. 
	 */
	protected DefaultMutableTreeNode getPlaceholderNode(DefaultMutableTreeNode node) {
		// If this node has only one child, and that one is the placeholder,
		// then we can assume that this node may be expanded.
		DefaultMutableTreeNode placeholder = null;
		if (node.getChildCount()==1) {
			try {
				// The node counts as unloaded only when its single child carries the placeholder
				// entry created from VFSSessionTab.connectedIconUrl; any other single child means
				// the children are already real entries.
				placeholder = (DefaultMutableTreeNode) node.getChildAt(0);
				if (((FileObject)((FileRow)placeholder.getUserObject()).userObject).
					equals(VFSSessionTab.readingPlaceholder)) {
					return placeholder;
				} else {
					return null; // seems to be no longer the placeholder object node
				}
			} catch (Exception exc) {
				return null;
			}
		}
		
		// default: no placeholder found
		return null;
	}
	
	/**
	 * Expands the specified node (if possible) and waits until
	 * this operation has finished. Must not be invoked from the EDT.
	 * @param node the node to expand
	 */
	protected void expandAndWait(DefaultMutableTreeNode node) {
		if (isExpandable(node)) {
			// waitFor would block the event dispatch thread, and with it the painting the
			// background load relies on, so this call is refused there and a stack trace is
			// logged.
			if (SwingUtilities.isEventDispatchThread()) {
				Localizer.log(Level.WARNING, "Do not call expandAndWait() from EDT (GUI may block)!");
				Thread.dumpStack();
				return;
			}
			try {
				// Remove this listener while loading the children
				session.folderTree.removeTreeExpansionListener(this);
				// Initiate the update of the tree with the new+updated children
				BackgroundTask task = session.loadNodeChildren(node);
				// Blocks until the children are in the model, so the expansion below shows real
				// entries rather than the placeholder.
				task.waitFor();
				TreePath nodePath = new TreePath(node.getPath());
				// Open this node so the new entries become visible
				session.folderTree.expandPath(nodePath);
			} catch (Exception exc) {
				// ignored
			} finally {
				// Re-attached in finally so that a failed load or an exception still leaves the
				// tree reacting to later expansions.
				session.folderTree.addTreeExpansionListener(this);
			}
		} else {
			TreePath nodePath = new TreePath(node.getPath());
			// Reached when the children are already loaded, so the node only needs to be opened.
			session.folderTree.expandPath(nodePath); // just to be sure
		}
	}

	/**
	 * Searches network folders and their subfolders for the entries whose names match the
	 * pattern of the search criteria, as a task; the entries found go to the session listener in
	 * a results tab.
	 */
	static class FileSearcher implements Runnable {
		private TaskMonitor task;
		private java.util.regex.Pattern pattern;
		private FileObject[] directories;
		private com.lf.commons.vfs.tabs.SessionListener listener;
		private VFSSessionTab session;
		private Icon icon;
		private String criteria;
		private final Vector found = new Vector(0);
		private final Vector<TabListener> tabListeners = new Vector<>(0);

		@I18nBundle(entries = { @I18nEntry(key = "TITLE", text = "Search"),
				@I18nEntry(key = "SEARCHING", text = "Searching %dir%"),
				@I18nEntry(key = "FOUND_COUNT", text = "%count% entries found") })
		static TaskMonitor create(String criteria, Icon icon, FileObject[] directories, SearchCriteria parameters,
				com.lf.commons.vfs.tabs.SessionListener listener, String helpId, boolean threaded,
				com.lf.vfslib.net.VFSConnection connection, VFSSessionTab session) {
			FileSearcher searcher = new FileSearcher();
			searcher.pattern = com.lf.commons.filecopy.FileSearchTask.compile(criteria, parameters.getMatchMode());
			searcher.directories = directories;
			searcher.listener = listener;
			searcher.session = session;
			searcher.icon = icon;
			searcher.criteria = criteria;
			searcher.task = new TaskMonitor(searcher, Localizer.getString(FileSearcher.class, "TITLE"), true, true, true);
			return searcher.task;
		}

		void addTabListener(TabListener listener) {
			tabListeners.addElement(listener);
		}

		@Override
		public void run() {
			for (FileObject directory : directories)
				search(directory);
			task.setStatus(task.isCancelled() ? TaskMonitor.STATE_CANCELLED : TaskMonitor.STATE_DONE,
					Localizer.getString(FileSearcher.class, "FOUND_COUNT").replace("%count%", String.valueOf(found.size())));
			if (!task.isCancelled())
				listener.resultsFound(new com.lf.commons.docking.session.FindResultsPanel(found, criteria, icon, null, session));
		}

		private void search(FileObject directory) {
			if (task.isCancelled())
				return;
			task.setMessage(Localizer.getString(FileSearcher.class, "SEARCHING").replace("%dir%",
					VFSUtils.getDisplayPath(directory, session.connection)));
			try {
				for (FileObject entry : com.lf.commons.io.FileUtils.sortEntries(directory.getChildren(), false)) {
					if (pattern.matcher(entry.getName().getBaseName()).matches())
						found.addElement(entry);
					if (VFSUtils.isDirectory(entry, false))
						search(entry);
				}
			} catch (Exception e) {
				Localizer.log(Level.WARNING, "Search: " + VFSUtils.getDisplayURIObfuscated(directory, session.connection) + ": " + e);
			}
		}
	}

	/** The tree shows the current task's end; the selection's details follow. */
	protected BackgroundTask task = null;

	protected void setTask(BackgroundTask task) {
		this.task = task;
	}

	protected void finishTask() {
		refreshStatus(task);
	}
}
