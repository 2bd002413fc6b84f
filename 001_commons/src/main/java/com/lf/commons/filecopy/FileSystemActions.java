package com.lf.commons.filecopy;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.FileChooser;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.h.logtab.TabListener;
import com.lf.commons.docking.search.SearchCriteria;
import com.lf.commons.docking.search.SearchResultsView;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.laf.LookAndFeelManager;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;
import com.lf.vfslib.net.VFSUtils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;

/**
 * Class to handle actions on a {@link FileSystemWindow}.
 */
public class FileSystemActions
implements ActionListener, ListSelectionListener, TreeExpansionListener,
			TreeSelectionListener {

	// Associated file system window:
	protected FileSystemWindow window = null;


	/***************************************************************************
	 * Constructs a <CODE>FileSystemActions</CODE> instance.
	 * <b>Do not call this constructor!</b>
	 * @exception InstantiationException If used at runtime.
	 **************************************************************************/
	@I18nBundle(entries = {
			// Text when a directory is selected which is empty
			@I18nEntry(key = "EMPTY", text = "(empty)"),
			// Text to indicate that a directory has one entry
			@I18nEntry(key = "ENTRY", text = "(1 entry)"),
			// Suffix for a text indicating how many entries a directory has
			@I18nEntry(key = "ENTRIES", text = "entries)"),
			// Text indicating how many directories are selected
			@I18nEntry(key = "DIRS_SELECTED", text = "directories selected"),

			// Type descriptions:
			@I18nEntry(key = "FILE", text = "File"),
			@I18nEntry(key = "DIRECTORY", text = "Directory"),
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

			@I18nEntry(key = "PATTERN_INVALID", text = "The pattern is not a " +
					"valid regular expression"),
			@I18nEntry(key = "PATH_INVALID", text = "This path does not exist"),
			@I18nEntry(key = "ASK_ENTER_DIR", text = "Please enter directory name"),
			@I18nEntry(key = "UNALLOWED_CHARS", text = "<html><i>The following " +
					"characters are often not allowed:&nbsp;&nbsp;&nbsp;" +
					"\\ / : * ? \" &lt; &gt; |</i></html>"),
			// Error message when a directory could not be created. The token
			// "%dir%" is replaced with the path to that directory.
			@I18nEntry(key = "DIR_ERROR", text = "<html>The following directory could not be created:<br>" +
					"&nbsp;<br>%dir%</html>"),
			// Success message when one directory has been created.
			@I18nEntry(key = "DIR_CREATED_SINGLE", text = "Successfully created %count% directory"),
			// Success message when several directories have been created.
			@I18nEntry(key = "DIR_CREATED_MULTI", text = "Successfully created %count% directories"),
			// Appended to a message to tell how many entries failed.
			@I18nEntry(key = "FAILED", text = "failed"),
			// Asks whether a directory and its content shall be deleted. The token
			// "%dir%" is replaced with the path to that directory.
			@I18nEntry(key = "ASK_DELETE", text = "<html>Shall the directory and its contents be deleted?<br>" +
					"You will not be able to restore it, the data will be lost!<br>" +
					"&nbsp;<br>%dir%</html>"),
			// Text for a "Delete" button.
			@I18nEntry(key = "BUTTON_DELETE", text = "Delete"),
			// Text for a "Delete All" button.
			@I18nEntry(key = "BUTTON_DELETE_ALL", text = "Delete All"),
			// Text for a "Keep" button.
			@I18nEntry(key = "BUTTON_KEEP", text = "Keep"),
			// Error message when a directory could not be deleted.
			// The token "%dir%" is replaced with the path to that directory.
			@I18nEntry(key = "ERROR_DELETE", text = "<html>The following directory could not be deleted:<br>" +
					"&nbsp;<br>%dir%</html>"),
			// Asks whether an entry and its content shall be deleted.
			// The token "%entry%" is replaced with the path to that entry.
			@I18nEntry(key = "ASK_DELETE_ENTRY", text = "<html>Shall the entry and its contents be deleted?<br>" +
					"You will not be able to restore it, the data will be lost!<br>" +
					"&nbsp;%entry%<br>"),
			// Error message when an entry could not be deleted.
			// The token "%entry%" is replaced with the path to that entry.
			@I18nEntry(key = "ERROR_DELETE_ENTRY", text = "<html>The following entry could not be deleted:<br>" +
					"&nbsp;<br>%entry%</html>"),
			// Success message when one entry has been deleted.
			@I18nEntry(key = "ENTRY_DELETED_SINGLE", text = "Successfully deleted %count% entry"),
			// Success message when several entries have been deleted.
			@I18nEntry(key = "ENTRY_DELETED_MULTI", text = "Successfully deleted %count% entries"),
			// Asks for the new name of an entry which is about to be renamed.
			@I18nEntry(key = "ASK_ENTER_ENTRY", text = "Please enter new name"),
			// Error message when an entry could not be renamed.
			// The token "%entry%" is replaced with the path to that entry,
			// and "%newentry%" with the new name of the entry.
			@I18nEntry(key = "ERROR_RENAME_ENTRY", text = "<html>The following entry could not be renamed:<br>" +
					"&nbsp;<br>%entry%<br>New name: <i>%newentry%</i></html>"),
			// Success message when an entry has been renamed.
			@I18nEntry(key = "RENAME_SUCCESS", text = "Successfully renamed entry"),
			// Asks for the directories to be searched.
			@I18nEntry(key = "SPECIFY_DIRS", text = "Please specify directories to be searched"),
			// Parent Directory
			@I18nEntry(key = "ITEM_PARENT_DIR", text = "Parent Directory"),
			// Home Directory
			@I18nEntry(key = "ITEM_HOME_DIR", text = "Home Directory"),
			// Reset View
			@I18nEntry(key = "ITEM_RESET_VIEW", text = "Reset View"),
			// Open
			@I18nEntry(key = "ITEM_SYSTEM_OPEN", text = "Open"),
			// Edit
			@I18nEntry(key = "ITEM_SYSTEM_EDIT", text = "Edit"),
			// Hex edit
			@I18nEntry(key = "ITEM_SYSTEM_HEXEDIT", text = "Hexedit"),
			// Create Directory...
			@I18nEntry(key = "ITEM_CREATE_DIR", text = "Create Directory..."),
			// Create File...
			@I18nEntry(key = "ITEM_CREATE_FILE", text = "Create File..."),
			// Delete...
			@I18nEntry(key = "ITEM_DELETE", text = "Delete..."),
			// Cut...
			@I18nEntry(key = "ITEM_CUT", text = "Cut..."),
			// Copy
			@I18nEntry(key = "ITEM_COPY", text = "Copy"),
			// Paste
			@I18nEntry(key = "ITEM_PASTE", text = "Paste"),
			// Move
			@I18nEntry(key = "ITEM_MOVE", text = "Move"),
			// Rename...
			@I18nEntry(key = "ITEM_RENAME", text = "Rename..."),
			// Search
			@I18nEntry(key = "ITEM_SEARCH", text = "Search"),
			// Text for a "Search" button:
			@I18nEntry(key = "BUTTON_SEARCH", text = "Search"),
			// Close Search
			@I18nEntry(key = "ITEM_CLOSE_SEARCH", text = "Close Search"),

			// Status bar message while the tree is initialized:
			@I18nEntry(key = "MSG_READING_FILE_SYSTEM", text = "Reading file system..."),
			// Status bar message when the tree could not be initialized:
			@I18nEntry(key = "MSG_READ_ERROR_FILE_SYSTEM", text = "Error reading file system"),
			// Status bar message while the entries of a directory are read.
			// The token "%dir%" is replaced with the path to that directory.
			@I18nEntry(key = "MSG_READING", text = "Reading directory %dir%..."),
			// Status bar message when the entries of a directory could not be read.
			// The token "%dir%" is replaced with the path to that directory.
			@I18nEntry(key = "MSG_READ_ERROR", text = "Error reading directory %dir%"),

			// Asks for the name of a new file.
			@I18nEntry(key = "ASK_ENTER_FILE", text = "Please enter file name"),
			// Error message when a file could not be created. The token
			// "%dir%" is replaced with the path to that file.
			@I18nEntry(key = "FILE_ERROR", text = "<html>The following file could not be created:<br>" +
					"&nbsp;<br>%dir%</html>"),
			// Success message when one file has been created.
			@I18nEntry(key = "FILE_CREATED_SINGLE", text = "Successfully created %count% file"),
			// Success message when several files have been created.
			@I18nEntry(key = "FILE_CREATED_MULTI", text = "Successfully created %count% files"),
			// Marks a menu item which uses the system's application
			@I18nEntry(key = "ITEM_USE_SYSTEM", text = "(System)"),
			// Shown while the contents of a folder are read
			@I18nEntry(key = "READING_CONTENTS", text = "Reading...")})
	public FileSystemActions() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/***************************************************************************
	 * Constructs a <CODE>FileSystemActions</CODE> instance.
	 * @param window    The corresponding <CODE>FileSystemWindow</CODE>.
	 **************************************************************************/
	public FileSystemActions(FileSystemWindow window) {
		this.window = window;
	}

	/***************************************************************************
	 * Updates the fields which indicate which pane (tree or table) is the
	 * active (focused) entry group.
	 **************************************************************************/
	protected void updateActivePane() {
		DefaultTreeCellRenderer renderer;

		// Update focused component
		int tableRows = window.fileTable.getSelectedRowCount();
		// A table selection makes the table active unless the tree has the focus; otherwise a tree
		// selection makes the tree active, and with no selection no pane is active.
		if (tableRows > 0) {
			if (!window.folderTree.hasFocus())
				window.focusedComponent = window.fileTable;
			else
				window.focusedComponent = window.folderTree;
		} else if (window.getSelectedTreeFiles().length > 0) {
			window.focusedComponent = window.folderTree;
		} else {
			window.focusedComponent = null;
		}

		// Update "active selection color":
		if (window.focusedComponent == window.folderTree) {
			renderer = (DefaultTreeCellRenderer)window.folderTree.getCellRenderer();
			renderer.setBackgroundSelectionColor(
				UIManager.getColor("Tree.selectionBackground"));
			window.fileTable.setSelectionBackground(Color.LIGHT_GRAY);
		} else if (window.focusedComponent == window.fileTable) {
			// Nimbus uses another key for the table selection color.
			if ("Nimbus".equals(UIManager.getLookAndFeel().getName())) {
				window.fileTable.setSelectionBackground(
					UIManager.getColor("Table[Enabled+Selected].textBackground"));
			} else {
				window.fileTable.setSelectionBackground(
					UIManager.getColor("Table.selectionBackground"));
			}

			renderer = (DefaultTreeCellRenderer)window.folderTree.getCellRenderer();
			renderer.setBackgroundSelectionColor(Color.LIGHT_GRAY);
		}

		// Trigger repaint because the state
		// "Table.selectionBackground" possibly switched from active to inactive:
		window.fileTable.repaint();

		// Trigger repaint because the state
		// "Tree.selectionBackground" possibly switched from active to inactive:
		window.folderTree.repaint();
	}

	/***************************************************************************
	 * Updates the status bar which indicates the selected table entries and
	 * the number of bytes they consume.
	 **************************************************************************/
	protected void updateStatusBar() {
		// Update status bar
		if (window.focusedComponent == window.fileTable) {
			File[] files = window.getSelectedTableFiles();
			if (files.length == 1) {
				// Status bar
				String physicalType = "";
				if (files[0].isFile()) {
					physicalType = Localizer.getString(FileSystemActions.class, "FILE") + " ";
				} else if (files[0].isDirectory()) {
					// Parent directory entry ("..")
					if (files[0].toString().trim().equals("..")) {
						window.statusBar.setMessage(" ");
						window.busyIndicator.setTarget((Object)null);
						window.sizeLabel.setText(" ");
						window.sizeLabel.setToolTipText(null);
						return;
					}
					physicalType = Localizer.getString(FileSystemActions.class, "DIRECTORY") + " ";
				}
				window.statusBar.setMessage(physicalType + files[0].toString());
				window.busyIndicator.setTarget(files[0]);

				// Byte label
				if (files[0].isFile()) {
					String bytes = Localizer.getString(FileSystemActions.class, "BYTES") + " ";
					String bytesText = ArrayUtil.formatExact(files[0].length());
					window.sizeLabel.setText(bytesText + " " + bytes);
					window.sizeLabel.setToolTipText(window.sizeLabel.getText());
				} else {
					window.sizeLabel.setText("");
					window.sizeLabel.setToolTipText(null);
				}
			} else if (files.length > 1) {
				// Stays -1 if any entry is not a plain file
				long totalSize = 0;
				for (File file : files) {
					if (!file.isFile()) {
						// Directory, no special size string needed
						totalSize = -1;
						break;
					} else {
						totalSize += file.length();
					}
				}
				String entries = Localizer.getString(FileSystemActions.class, "ENTRIES_SELECTED");
				window.statusBar.setMessage(files.length + " " + entries);
				window.busyIndicator.setTarget((Object)null);

				// Example: two files of 1000 and 24 bytes show "Totally" with 1024 formatted as a
				// size, and the tooltip shows the exact byte count.
				if (totalSize != -1) {
					String totally = Localizer.getString(FileSystemActions.class, "TOTALLY");
					window.sizeLabel.setText(totally + " " + ArrayUtil.formatSize(totalSize));

					String bytesText = ArrayUtil.formatExact(totalSize);
					String bytes = Localizer.getString(getClass(), "BYTES") + " ";
					window.sizeLabel.setToolTipText(bytesText + " " + bytes);
				} else {
					window.sizeLabel.setText("");
					window.sizeLabel.setToolTipText(null);
				}
			} else {
				// Keep the status bar free of any text:
				window.statusBar.setMessage(" ");
				window.busyIndicator.setTarget((Object)null);
				window.sizeLabel.setText(" ");
				window.sizeLabel.setToolTipText(null);
			}
		} else if (window.focusedComponent != window.folderTree) {
			// For the tree, the status is shown by showDirectoryStatus().
			// Otherwise keep the status bar free of any text:
			window.statusBar.setMessage(" ");
			window.busyIndicator.setTarget((Object)null);
			window.sizeLabel.setText(" ");
			window.sizeLabel.setToolTipText(null);
		}
	}

	/***************************************************************************
	 * Updates the status bar which indicates the contents of the currently
	 * selected directory (or directories when <code>files==null</code>).
	 * @param files Entries to indicate the contents of; or <code>null</code>
	 * if multiple directories are selected.
	 **************************************************************************/
	protected void showDirectoryStatus(File[] files) {
		// Get tree selection
		TreePath[] paths = window.folderTree.getSelectionPaths();

		// Status bar
		if ((window.currentDirectory != null) && (files != null)) {
			// Show entry count
			String count;
			if (files.length == 0) {
				count = Localizer.getString(FileSystemActions.class, "EMPTY");
			} else if (files.length == 1) {
				count = Localizer.getString(FileSystemActions.class, "ENTRY");
			} else {
				// The "ENTRIES" text contains the closing parenthesis, so 5 entries becomes "(5
				// entries)".
				count = "(" + files.length + " " + Localizer.getString(FileSystemActions.class, "ENTRIES");
			}

			String dir = Localizer.getString(FileSystemActions.class, "DIRECTORY");
			window.statusBar.setMessage(dir + " " + window.currentDirectory + "  " + count);
			window.busyIndicator.setTarget(window.currentDirectory);

			// Byte label
			window.sizeLabel.setText(" ");
		} else if (paths != null) {
			// Show selected directory count
			String selectedDirs = Localizer.getString(FileSystemActions.class, "DIRS_SELECTED");
			window.statusBar.setMessage(paths.length + " " + selectedDirs);
			window.busyIndicator.setTarget((Object)null);
			window.sizeLabel.setText(" ");
		}
	}

	/***************************************************************************
	 * Creates the <b>reading file system entries</b> task.
	 * @return A <CODE>BackgroundTask</CODE> instance which reads the file
	 * system into the tree.
	 **************************************************************************/
	protected BackgroundTask createReadTask() {
		final ProgressHandle progress = window.statusBar.getProgressHandle();

		// Prepare
		Runnable preActivity = () -> {
			try {
				// Disable components
				ComponentUtils.setEnabledRecursively(window, false);
				// The window is enabled again after the recursive disable so the status bar inside
				// it can show progress.
				window.setEnabled(true);
				ComponentUtils.setEnabledRecursively(window.statusBar, true);

				// Show progress bar
				window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				progress.start();
				progress.getProgressBar().setIndeterminate(true);
				((CardLayout)window.sizeCards.getLayout()).show(window.sizeCards,
						"progress");

				// Show status
				String msg = Localizer.getString(FileSystemActions.class, "MSG_READING_FILE_SYSTEM");
				window.statusBar.setMessage(msg);
				window.busyIndicator.setTarget((Object)null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		// Execute
		Runnable execute = () -> {
			try {
				window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// Create a root node
				File[] roots = FileSystemView.getFileSystemView().getRoots();
				DefaultMutableTreeNode computerNode;
				// With a single file system root the root itself is shown and its entries become
				// the first level; with several roots a hidden placeholder root holds them all.
				if (roots.length == 1) {
					computerNode = new DefaultMutableTreeNode(FileRow.of(roots[0]));

					try {
						// If listing fails, roots still holds the single root, so that root is
						// then shown below itself.
						roots = FileUtils.listFiles(roots[0]);
					} catch (Exception e) {
					}

					// (makes the root node visible)
					window.folderTree.setRootVisible(true);
				} else {
					computerNode = new DefaultMutableTreeNode(FileRow.of(FileSystemWindow.READING_FILE));

					// (makes the root node invisible)
					window.folderTree.setRootVisible(false);
				}

				final DefaultMutableTreeNode root = computerNode;

				try {
					// The model is replaced on the EDT and must exist before populateNodes adds
					// children to it.
					SwingUtilities.invokeAndWait(() -> {
						window.treeModel = new DefaultTreeModel(root);
						window.folderTree.setModel(window.treeModel);
					});
				} catch (Exception e) {
				}

				// Fill the tree below the root node
				populateNodes(roots, computerNode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		// Finish
		Runnable postActivity = () -> {
			try {
				// Enable components
				ComponentUtils.setEnabledRecursively(window, true);

				// Hide progress bar
				progress.getProgressBar().setIndeterminate(false);
				((CardLayout)window.sizeCards.getLayout()).show(window.sizeCards,
						"label");
				progress.finish();

				// Show status
				window.statusBar.setMessage((String)null);
				window.busyIndicator.setTarget((Object)null);

				window.setCursor(Cursor.getDefaultCursor());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared after the components are enabled again, so updateButtons below sees the tree
			// as loaded.
			window.loadingTree = false;

			// Update active pane
			updateActivePane();

			// Update status info
			updateStatusBar();

			// Update toolbar
			window.updateButtons();
		};

		// Create a task
		window.loadingTree = true;
		BackgroundTask readTask = BackgroundTask.create(
				1, preActivity, execute, postActivity);
		window.updateButtons();
		return readTask;
	}

	/***************************************************************************
	 * Creates tree nodes below the specified tree node.
	 * @param files All files to check.
	 * @param root The root node to create child nodes below.
	 **************************************************************************/
	private void populateNodes(File[] files, DefaultMutableTreeNode root) {
		// Null input or a null node ends the recursion quietly.
		if ((files == null) || (root == null))
			return;

		// Recursion stops below level 1: deeper nodes get only a placeholder and are read on
		// expansion, which keeps the start-up read limited to two levels.
		if (root.getLevel() > 1) {
			// Below the first level, only a placeholder node is added;
			// the children are read when the node gets expanded.
			try {
				// Tree nodes are changed on the EDT only; invokeAndWait keeps the insert order
				// equal to the sorted order.
				SwingUtilities.invokeAndWait(
					() -> root.add(new DefaultMutableTreeNode(FileRow.of(FileSystemWindow.READING_FILE))));
			} catch (Exception e) {
			}
			return;
		}
		FileSystemView view = FileSystemView.getFileSystemView();

		for (File f : FileUtils.sortFiles(files, false)) {
			if (f.isDirectory()) {
				// Only show directories
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(FileRow.of(f));
				try {
					SwingUtilities.invokeAndWait(() -> root.add(child));
				} catch (Exception e) {
				}

				// Floppy drives and computer nodes are not listed, since reading them can be slow
				// or fail; they get a placeholder instead.
				if (!view.isFloppyDrive(f) && !view.isComputerNode(f)) {
					File[] entries = null;
					try {
						entries = FileUtils.listFiles(f);
					} catch (Exception e) {
					}

					Localizer.log(Level.CONFIG, "Reading entries for " + f + ": OK");
					if (entries != null) {
						populateNodes(entries, child);
					}
				} else {
					// Do not read floppy drives or computer nodes,
					// only add a placeholder node
					try {
						SwingUtilities.invokeAndWait(
							() -> child.add(new DefaultMutableTreeNode(FileRow.of(FileSystemWindow.READING_FILE))));
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/***************************************************************************
	 * Expands the parents of all drive nodes below the specified node.
	 * @param root The root node which defines the starting point to find the
	 * drives in the hierarchy.
	 **************************************************************************/
	protected void expandDrives(DefaultMutableTreeNode root) {
		FileSystemView fsv = FileSystemView.getFileSystemView();
		Vector<DefaultMutableTreeNode> nodes = new Vector<>(0);
		ComponentUtils.collectNodes(nodes, root);

		// Remove "root" node
		nodes.remove(root);

		// Only process drives:
		for (DefaultMutableTreeNode node : nodes) {
			FileRow fileRow = (FileRow)node.getUserObject();

			// Only drive nodes lead to expansion; the parent is expanded so the drive becomes
			// visible.
			if (!fsv.isDrive((File)fileRow.userObject))
				continue;

			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			if (parent == null) {
				continue;
			}
			TreePath parentPath = new TreePath(parent.getPath());
			window.folderTree.expandPath(parentPath);
			window.folderTree.makeVisible(parentPath);
			window.folderTree.scrollPathToVisible(parentPath);
		}

		// Free temporary vector
		nodes.removeAllElements();
	}

	/**************************************************************************
	 * Returns the description of the specified file.
	 * @param file The file to check.
	 * @return A textual description of the specified file.
	 *************************************************************************/
	public static String describeFile(File file) {
		FileSystemView sys = FileSystemView.getFileSystemView();

		// Type
		String type = sys.getSystemTypeDescription(file);
		// The system description is preferred; the fallback checks run in a fixed order, so a
		// drive that is also a file system is described as a drive.
		if ((type == null) || (type.trim().isEmpty())) {
			if (sys.isComputerNode(file))
				type = Localizer.getString(FileSystemActions.class, "COMPUTER_NODE");
			else if (sys.isDrive(file))
				type = Localizer.getString(FileSystemActions.class, "DRIVE");
			else if (sys.isFileSystem(file))
				type = Localizer.getString(FileSystemActions.class, "FILE_SYSTEM");
			else if (sys.isFileSystemRoot(file))
				type = Localizer.getString(FileSystemActions.class, "FILE_SYSTEM_ROOT");
			else if (sys.isFloppyDrive(file))
				type = Localizer.getString(FileSystemActions.class, "FLOPPY_DRIVE");
			else if (sys.isHiddenFile(file))
				type = Localizer.getString(FileSystemActions.class, "HIDDEN_FILE");
			else if (file.isFile())
				type = Localizer.getString(FileSystemActions.class, "FILE");
			else if (file.isDirectory())
				type = Localizer.getString(FileSystemActions.class, "DIRECTORY");
			else
				type = "";
		}

		return type;
	}

	/***************************************************************************
	 * Checks whether the specified search pattern is a valid regular expression.
	 * @param allTabs Validates the pattern even when the search criteria do
	 * not ask for it.
	 * @return <b>true</b> If a pattern has been entered and, when checked, is
	 * valid; <b>false</b> otherwise.
	 **************************************************************************/
	protected boolean validateSearchPattern(boolean allTabs) {
		// Search feature disabled?
		if (window.searchOptions == null) {
			return false;
		}

		// Check syntax
		final String pattern = window.searchField.getText();
		final SearchCriteria criteria = window.searchOptions.getCriteria();
		int matchMode = criteria.getMatchMode();

		// Backup standard text field background color
		Color backColor = UIManager.getDefaults().getColor("TextField.background");

		// Only check regular expressions (mode 2) with some pattern
		if ((matchMode == 2) && (!pattern.isEmpty()) && (allTabs || criteria.isAutoValidate())) {
			if (!StringUtils.isValidPattern(pattern)) {
				// Pattern is not a regular expression.
				// Change text field background color to indicate that to the user:
				window.searchField.getTextField().setOpaque(true);
				window.searchField.getTextField().setBackground(Color.PINK);

				// Update tooltip
				String cannotUse = Localizer.getString(FileSystemActions.class, "PATTERN_INVALID");
				window.searchField.setToolTipText(cannotUse);

				return false;
			}

			window.searchField.getTextField().setBackground(backColor);
			window.searchField.setToolTipText(null);
			return true;
		}

		// Reset text field
		window.searchField.getTextField().setBackground(backColor);
		window.searchField.setToolTipText(null);

		// Only valid when there is some text input
		return !window.searchField.getText().isEmpty();
	}

	/***************************************************************************
	 * Checks whether the specified path exists.
	 * @param firstTime Indicates that the field is being validated for
	 * the first time.
	 * @return <b>true</b> If the specified path exists or is empty;
	 * <b>false</b> if not.
	 **************************************************************************/
	protected boolean validatePath(boolean firstTime) {
		// Get the path
		String idea = window.pathField.getText().trim();

		// Backup standard text field background color
		Color backColor = UIManager.getDefaults().getColor("TextField.background");

		// Check path
		if (!idea.isEmpty()) {
			// Path existent?
			boolean valid = new File(idea).exists();
			window.buttonGo_I18N.setEnabled(valid);

			if (!valid) {
				// Path does not exist.
				// Change text field background color to indicate that to the user:
				window.pathField.getTextField().setOpaque(true);
				window.pathField.getTextField().setBackground(Color.PINK);

				// Update tooltip
				String doesntExist = Localizer.getString(FileSystemActions.class, "PATH_INVALID");
				window.pathField.setToolTipText(doesntExist);

				return false;
			}

			// Path exists
			window.pathField.getTextField().setBackground(backColor);
			window.pathField.setToolTipText(null);

			return true;
		} else {  // Path is empty
			window.buttonGo_I18N.setEnabled(false);

			// Reset text field background color
			window.pathField.getTextField().setBackground(backColor);

			window.pathField.setToolTipText(null);
			return true;
		}
	}

	/***************************************************************************
	 * Executes the <b>create a directory</b> task.
	 **************************************************************************/
	protected void createDirectory() {
		// Dialogs are shown modally and file system calls may block, so the work is moved off the
		// EDT; the method re-enters itself on the new thread.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> createDirectory(),
					"[commons] File System Creator").start();
			return;
		}

		TreePath[] selection = window.folderTree.getSelectionPaths();

		// Ask for the new entry's name
		String titleMsg = Localizer.getString(FileSystemActions.class, "ASK_ENTER_DIR");
		String unallMsg = Localizer.getString(FileSystemActions.class, "UNALLOWED_CHARS");
		InputDialog askDialog = InputDialog.create(window,
				window.buttonNewDirectory_I18N.getIcon(), titleMsg, unallMsg);
		askDialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FOLDER"));
		askDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getHelpBroker().enableHelpKey((JDialog)askDialog);
		String key = "Commons_FileSystemFolder";
		Localizer.registerDialog(key, askDialog);
		int action = askDialog.showAndGetResult();
		Localizer.unregisterDialog(key);
		if (action != 1)
			return;

		// Loop to create all directories (usually it is only one)
		int created = 0;
		// requireNonNull makes a missing tree selection throw here, after the name dialog, instead
		// of creating nothing silently.
		for (int i = 0; i < Objects.requireNonNull(selection).length; i++) {
			try {
				// First determine selected directory:
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selection[i].getLastPathComponent();
				File selectedDir = (File)((FileRow)selectedNode.getUserObject()).userObject;

				File newDir = new File(selectedDir + File.separator +
						askDialog.getInputText());

				// mkdir() is false when the directory already exists, so an existing name is
				// reported as an error rather than counted as created.
				if (!newDir.mkdir() || !newDir.exists() || !newDir.isDirectory()) {
					ChoiceDialog askContinue = ChoiceDialog.showError(window);
					askContinue.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					String askContinueMsg = Localizer.getString(FileSystemActions.class, "DIR_ERROR");
					askContinue.setMessage(askContinueMsg.replaceAll(
							"(%dir%)",
							Matcher.quoteReplacement(FileUtils.getDisplayPath(newDir))));
					askContinue.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getHelpBroker().enableHelpKey((JDialog)askContinue);
					// Choice indices follow the order of addChoice: 0 Retry, 1 Continue, 2 Cancel;
					// -1 means the dialog was closed. Continue (1) leaves the loop running with
					// the next index.
					askContinue.addStandardButton(9).setName("BUTTON_RETRY");
					JButton continueBtn = askContinue.addStandardButton(8);
					continueBtn.setName("BUTTON_CONTINUE");
					// Continue only makes sense when another selected directory follows; for the
					// last one only Retry or Cancel remain.
					continueBtn.setEnabled(i + 1 < selection.length);
					askContinue.addStandardButton(2).setName("BUTTON_CANCEL");
					askContinue.focusButton(0);
					String key2 = "Commons_FileSystemFolderError";
					Localizer.registerDialog(key2, askContinue);
					int continueResult = askContinue.showAndGetChoice();
					Localizer.unregisterDialog(key2);
					if (continueResult == 0) {
						// Decrementing here makes the for loop's increment land on the same index
						// again, so the same directory is retried with the same name.
						i--;  // Retry: repeat this index
					} else if (continueResult == 2
							|| (continueResult == -1)) {
						break;
					}
				} else {
					created++;

					// The tree node is only refreshed for a single selection; with several
					// selected directories the new subdirectories appear after those nodes are
					// reloaded later.
					if (selection.length == 1) {
						// Remove all subdirectories (will be reloaded then)
						selectedNode.removeAllChildren();
						// And add a placeholder child
						selectedNode.add(new DefaultMutableTreeNode(
								FileRow.of(FileSystemWindow.READING_FILE)));
						// Notify the model of the changes so that the tree view can react on this:
						window.treeModel.nodeStructureChanged(selectedNode);

						// Reload the children of the selected node
						SwingUtilities.invokeLater(() -> {
							TreePath selectedPath = new TreePath(selectedNode.getPath());
							if (!window.folderTree.isExpanded(selectedPath)) {
								// Clearing currentDirectory forces the table to reload when the
								// expansion triggers a new read, instead of treating the directory
								// as already shown.
								window.currentDirectory = null;
								window.folderTree.expandPath(selectedPath);
							} else {
								window.createChildNodes(selectedNode);
							}
						});
					}
				}
			} catch (Exception e) {
			}
		}

		// Display status notification
		if (created > 0) {
			String msg;
			if (created == 1)
				msg = Localizer.getString(FileSystemActions.class, "DIR_CREATED_SINGLE");
			else
				msg = Localizer.getString(FileSystemActions.class, "DIR_CREATED_MULTI");
			msg = msg.replaceAll("(%count%)", String.valueOf(created));
			URL icon = MessageType.INFO;
			// Example: 3 selected directories, 2 created gives "Successfully created 2
			// directories, 1 failed" with a warning icon.
			if (created < selection.length) {
				msg = msg + ", " + (selection.length - created) + " " +
					Localizer.getString(FileSystemActions.class, "FAILED");
				icon = MessageType.WARNING;
			}
			window.state.host.getDockingLayout().showMessage(msg, icon, 5000);

			// Update active pane
			updateActivePane();

			// Update table
			window.currentDirectory = null;
			window.cachedFiles = null;
			// Scroll positions are saved before the table is rebuilt so the view can return to the
			// same place afterwards.
			window.savedVerticalScroll = window.tableScrollPane.getVerticalScrollBar().getValue();
			window.savedHorizontalScroll = window.tableScrollPane.getHorizontalScrollBar().getValue();
			window.updateFilesTable((TreeMap)null, true);

			// Update status bar.
			updateStatusBar();
		}
	}

	/***************************************************************************
	 * Executes the <b>create a file</b> task.
	 **************************************************************************/
	protected void createFile() {
		// Same threading rule as createDirectory: the dialogs and file creation must not run on
		// the EDT.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> createFile(),
					"[commons] File System Creator").start();
			return;
		}

		TreePath[] selection = window.folderTree.getSelectionPaths();

		// Ask for the new entry's name
		String titleMsg = Localizer.getString(FileSystemActions.class, "ASK_ENTER_FILE");
		String unallMsg = Localizer.getString(FileSystemActions.class, "UNALLOWED_CHARS");
		InputDialog askDialog = InputDialog.create(window,
				window.buttonNewFile_I18N.getIcon(), titleMsg, unallMsg);
		askDialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FILE"));
		askDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getHelpBroker().enableHelpKey((JDialog)askDialog);
		String key = "Commons_FileSystemFileCreate";
		Localizer.registerDialog(key, askDialog);
		int action = askDialog.showAndGetResult();
		Localizer.unregisterDialog(key);
		if (action != 1)
			return;

		// Loop to create all files (usually it is only one)
		int created = 0;
		DefaultMutableTreeNode selectedNode;
		File selectedDir, newDir;
		for (int i = 0; i < Objects.requireNonNull(selection).length; i++) {
			try {
				// First determine selected directory:
				selectedNode = (DefaultMutableTreeNode)selection[i].getLastPathComponent();
				selectedDir = (File)((FileRow)selectedNode.getUserObject()).userObject;

				newDir = new File(selectedDir + File.separator +
						askDialog.getInputText());

				// createNewFile() returns false if the file already exists, so an existing name is
				// treated as a failure and offered for retry.
				if (!createNewFileQuietly(newDir) || !newDir.exists()) {
					ChoiceDialog askContinue = ChoiceDialog.showError(window);
					askContinue.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					String askContinueMsg = Localizer.getString(FileSystemActions.class, "FILE_ERROR");
					askContinue.setMessage(askContinueMsg.replaceAll(
							"(%dir%)",
							Matcher.quoteReplacement(FileUtils.getDisplayPath(newDir))));
					askContinue.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getHelpBroker().enableHelpKey((JDialog)askContinue);
					askContinue.addStandardButton(9).setName("BUTTON_RETRY");
					JButton continueBtn = askContinue.addStandardButton(8);
					continueBtn.setName("BUTTON_CONTINUE");
					continueBtn.setEnabled(i + 1 < selection.length);
					askContinue.addStandardButton(2).setName("BUTTON_CANCEL");
					askContinue.focusButton(0);
					String key2 = "Commons_FileSystemFileCreateError";
					Localizer.registerDialog(key2, askContinue);
					int continueResult = askContinue.showAndGetChoice();
					Localizer.unregisterDialog(key2);
					if (continueResult == 0) {
						// Decrementing the index retries the same directory on the next pass of
						// the loop.
						i--;  // Retry: repeat this index
					} else if (continueResult == 2
							|| (continueResult == -1)) {
						break;
					}
				} else {
					created++;
				}
			} catch (Exception e) {
			}
		}

		// Display status notification
		if (created > 0) {
			String msg;
			if (created == 1)
				msg = Localizer.getString(FileSystemActions.class, "FILE_CREATED_SINGLE");
			else
				msg = Localizer.getString(FileSystemActions.class, "FILE_CREATED_MULTI");
			msg = msg.replaceAll("(%count%)", String.valueOf(created));
			URL icon = MessageType.INFO;
			// Example: 4 selected directories, 4 created gives the plain success message; 4
			// selected, 1 created adds ", 3 failed".
			if (created < selection.length) {
				msg = msg + ", " + (selection.length - created) + " " +
					Localizer.getString(FileSystemActions.class, "FAILED");
				icon = MessageType.WARNING;
			}
			window.state.host.getDockingLayout().showMessage(msg, icon, 5000);

			// Update active pane
			updateActivePane();

			// Update table
			window.currentDirectory = null;
			window.cachedFiles = null;
			window.savedVerticalScroll = window.tableScrollPane.getVerticalScrollBar().getValue();
			window.savedHorizontalScroll = window.tableScrollPane.getHorizontalScrollBar().getValue();
			window.updateFilesTable((TreeMap)null, true);

			// Update status bar.
			updateStatusBar();
		}
	}

	/***************************************************************************
	 * Executes the <b>delete entries</b> task.
	 * @param entries The selected files.
	 **************************************************************************/
	protected void deleteEntries(File[] entries) {
		boolean allAsked = false;
		File[] all = new File[0];

		// Go through each selected file/directory
		for (int i = 0; i < entries.length; i++) {
			try {
				if (!allAsked) {
					// Ask to continue
					ChoiceDialog askContinue = ChoiceDialog.showWarning(window);
					askContinue.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
					String spec = FileUtils.getDisplayPath(entries[i]);
					String deleteMsg = Localizer.getString(FileSystemActions.class, "ASK_DELETE_ENTRY");
					deleteMsg = deleteMsg.replaceAll("(%entry%)", Matcher.quoteReplacement(spec));
					askContinue.setMessage(deleteMsg);
					askContinue.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getHelpBroker().enableHelpKey((JDialog)askContinue);
					askContinue.setSize(new Dimension(440, 220));
					askContinue.addButton(Localizer.getString(FileSystemActions.class, "BUTTON_DELETE")).setName("BUTTON_DELETE");
					JButton allBtn = askContinue.addButton(Localizer.getString(FileSystemActions.class, "BUTTON_DELETE_ALL"));
					allBtn.setName("BUTTON_DELETE_ALL");
					// Delete All is only offered when at least one more entry follows, since for
					// the last entry it would act exactly like Delete.
					allBtn.setEnabled(i + 1 < entries.length);
					askContinue.addButton(Localizer.getString(FileSystemActions.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
					askContinue.addStandardButton(2).setName("BUTTON_CANCEL");
					// Keep is the default choice, so confirming with Enter never deletes an entry
					// by accident.
					askContinue.focusButton(2);
					String key = "Commons_FileSystemFileDelete";
					Localizer.registerDialog(key, askContinue);
					int continueResult = askContinue.showAndGetChoice();
					Localizer.unregisterDialog(key);
					// Result indices follow the order the buttons were added: 0 Delete, 1 Delete
					// All, 2 Keep, 3 Cancel; -1 means the dialog was closed. Reordering the
					// addButton calls changes these meanings.
					if (continueResult == 1) {
						// Delete All
						allAsked = true;
					} else if (continueResult == 2) {
						// Keep
						continue;
					} else if (continueResult == 3
							|| (continueResult == -1)) {
						return;
					}
				}

				// Entries are collected first and deleted in one task afterwards, so Cancel (or
				// closing the dialog) during the questions deletes nothing, even for entries
				// already confirmed.
				all = (File[])ArrayUtil.append(all, entries[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Every entry was kept, or an exception skipped it, so no delete task is started.
		if (all.length == 0)
			return;  // nothing to do

		File[] selectedFiles = all;
		ImageIcon titleIcon = window.getIcon();
		String helpId = Localizer.getHelpId("COMMONS_HELP_ID_TASK_DIALOG_DELETE");
		final TaskMonitor monitor = FileDeleteTask.createTask(selectedFiles,
				titleIcon, window, helpId, true, null);
		monitor.addCompletionListener(event -> {
			// Entries that have been deleted
			Object[] objects = ((FileDeleteTask)monitor.getTask()).getDeletedEntries();

			// Update tree
			DefaultMutableTreeNode node, parent;
			if (objects.length > 0) {
				for (int i = 0; i < objects.length; i++) {
					// Remove entry from parent node.
					node = window.findTreeNode((File)objects[i]);
					try {
						// Each deleted entry is looked up again after removal (i-- below), so a
						// file that appears under several tree nodes has every matching node
						// removed before the loop moves on; the loop ends for an entry only once
						// findTreeNode returns null.
						if (node != null) {
							parent = (DefaultMutableTreeNode)node.getParent();
							node.removeFromParent();
							window.treeModel.nodeStructureChanged(parent);
							// Stepping back is required: without it only the first node found for
							// this file would be removed and stale duplicates would stay in the
							// tree.
							i--;  // Check the same entry again
						}
					} catch (Exception e) {
					}
				}
			}

			// Update table
			if ((monitor.getStatus() == 2) && (objects.length > 0)) {
				// Display status notification
				String msg = Localizer.getString(FileSystemActions.class, "ENTRY_DELETED_SINGLE");
				if (objects.length >= 2)
					msg = Localizer.getString(FileSystemActions.class, "ENTRY_DELETED_MULTI");
				msg = msg.replaceAll("(%count%)", String.valueOf(objects.length));
				URL icon = MessageType.INFO;
				// Example: 5 selected, 3 deleted gives "Successfully deleted 3 entries, 2 failed"
				// with a warning icon instead of the info icon.
				if (objects.length < selectedFiles.length) {
					String failed = Localizer.getString(FileSystemActions.class, "FAILED");
					msg = msg + ", " + (selectedFiles.length - objects.length) + " " + failed;
					icon = MessageType.WARNING;
				}
				window.getDockingPanel().getDockingLayout().showMessage(
						msg, icon, 5000);

				// Update active pane
				updateActivePane();

				// Update table
				window.currentDirectory = null;
				window.cachedFiles = null;
				window.savedVerticalScroll = window.tableScrollPane.getVerticalScrollBar().getValue();
				window.savedHorizontalScroll = window.tableScrollPane.getHorizontalScrollBar().getValue();
				window.updateFilesTable((TreeMap)null, true);

				// Update status bar.
				updateStatusBar();
			}
		});

		// Show the task dialog
		window.getDockingPanel().showTaskDialog(monitor, titleIcon,
				"Commons_DeleteTaskDialog", null);
	}

	/***************************************************************************
	 * Executes the <b>rename an entry</b> task.
	 **************************************************************************/
	protected void renameEntry() {
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> renameEntry(),
					"[commons] File System Renamer").start();
			return;
		}

		// Only works when there is just one entry selected:
		File[] selection = null;
		if (window.focusedComponent == window.folderTree)
			selection = window.getSelectedTreeFiles();
		else if (window.focusedComponent == window.fileTable)
			selection = window.getSelectedTableFiles();

		// Renaming only applies to exactly one entry; no selection, or several, leaves the method
		// without any dialog.
		if ((selection == null) || (selection.length != 1))
			return;

		// Avoid repeated access:
		boolean selectionIsDirectory = selection[0].isDirectory();

		// Ask for the new entry's name
		String titleMsg = Localizer.getString(FileSystemActions.class, "ASK_ENTER_ENTRY");
		String unallMsg = Localizer.getString(FileSystemActions.class, "UNALLOWED_CHARS");
		InputDialog askDialog = InputDialog.create(window,
				window.buttonRename_I18N.getIcon(), titleMsg, unallMsg);
		askDialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
		askDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getHelpBroker().enableHelpKey((JDialog)askDialog);
		askDialog.setInputText(selection[0].getName(), true);
		String key = "Commons_FileSystemRename";
		Localizer.registerDialog(key, askDialog);
		int action = askDialog.showAndGetResult();
		Localizer.unregisterDialog(key);
		if (action != 1)
			return;

		// Rename file system entry
		File newName = new File(selection[0].getParent() + File.separator +
				askDialog.getInputText());
		boolean success = false;
		boolean cancel  = false;
		// Repeats until the rename succeeds or the user cancels; an exception is only printed and
		// the loop tries again.
		while (!success && !cancel)
			try {
				// Rename the file; an entry of the new name is never replaced
				success = !newName.exists() && selection[0].renameTo(newName) && newName.exists();
				if (!success) {
					ChoiceDialog askError = ChoiceDialog.showError(window);
					askError.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
					String errorMsg = Localizer.getString(FileSystemActions.class, "ERROR_RENAME_ENTRY");
					errorMsg = errorMsg.replaceAll("(%entry%)",
							Matcher.quoteReplacement(FileUtils.getDisplayPath(
									selection[0])));
					errorMsg = errorMsg.replaceAll("(%newentry%)",
							Matcher.quoteReplacement(askDialog.getInputText()));
					askError.setMessage(errorMsg);
					askError.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getHelpBroker().enableHelpKey((JDialog)askError);
					askError.setSize(new Dimension(400, 220));
					askError.addStandardButton(9).setName("BUTTON_RETRY");
					askError.addStandardButton(2).setName("BUTTON_CANCEL");
					askError.focusButton(0);
					String key2 = "Commons_FileSystemRenameError";
					Localizer.registerDialog(key2, askError);
					int result = askError.showAndGetChoice();
					Localizer.unregisterDialog(key2);
					// Here Cancel is choice 1 because only Retry (0) and Cancel were added; -1
					// means the dialog was closed.
					if ((result == 1) || (result == -1))  // cancel?
						cancel = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		// Display status notification
		if (success) {
			String msg = Localizer.getString(FileSystemActions.class, "RENAME_SUCCESS");
			window.state.host.getDockingLayout().showMessage(msg,
					MessageType.INFO, 5000);

			// Update tree
			if (window.focusedComponent == window.folderTree) {
				// Update selected node.
				TreePath[] selected = window.folderTree.getSelectionPaths();
				// The tree selection is assumed to be the renamed entry, so its first selected
				// node receives the new file.
				if (selected != null) {
					DefaultMutableTreeNode selectedNode =
							(DefaultMutableTreeNode)selected[0].getLastPathComponent();
					selectedNode.setUserObject(FileRow.of(newName));
					window.treeModel.nodeStructureChanged(selectedNode);
				}
			} else if (window.focusedComponent == window.fileTable) {
				window.savedVerticalScroll = window.tableScrollPane.getVerticalScrollBar().getValue();
				window.savedHorizontalScroll = window.tableScrollPane.getHorizontalScrollBar().getValue();

				// Update parent (= selected) node.
				TreePath[] selected = window.folderTree.getSelectionPaths();
				// Only a renamed directory changes the tree, so the children of the selected node
				// are only reloaded in that case.
				if ((selected != null) && (selectionIsDirectory)) {
					DefaultMutableTreeNode selectedNode =
							(DefaultMutableTreeNode)selected[0].getLastPathComponent();
					selectedNode.removeAllChildren();
					selectedNode.add(new DefaultMutableTreeNode(
							FileRow.of(FileSystemWindow.READING_FILE)));
					window.treeModel.nodeStructureChanged(selectedNode);

					// Reload the children of the selected node
					final TreePath selectedPath = new TreePath(selectedNode.getPath());
					if (!window.folderTree.isExpanded(selectedPath))
						window.folderTree.expandPath(selectedPath);
					else
						window.createChildNodes(selectedNode);
				}

				// Update active pane
				updateActivePane();

				// Update table
				window.currentDirectory = null;
				window.cachedFiles = null;
				window.updateFilesTable((TreeMap)null, true);

				// Update status bar.
				updateStatusBar();
			}
		}
	}

	/***************************************************************************
	 * Selects (and thereby loads) the directory above the selected one.
	 **************************************************************************/
	protected void selectParent() {
		TreePath[] paths = window.folderTree.getSelectionPaths();
		if ((paths != null) && (paths.length == 1 )) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
			node = (DefaultMutableTreeNode)node.getParent();
			if (node != null) {
				TreePath newPath = new TreePath(node.getPath());
				window.folderTree.setSelectionPath(newPath);
				window.folderTree.scrollPathToVisible(newPath);
			}
		}
	}

	/***************************************************************************
	 * Executes the <b>file system searcher</b> task.
	 **************************************************************************/
	protected void search() {
		// Choosing directories opens a modal dialog, so the search must not run on the EDT.
		if (SwingUtilities.isEventDispatchThread()) {
			// Run this method from another thread to avoid
			// blocking the event dispatch thread (EDT) which
			// is the case when opening the dialog for
			// selecting directories.
			new Thread(() -> search(),
					"[commons] File System Searcher").start();
			return;
		}

		File[] selection = null;
		if (window.focusedComponent == window.folderTree) {
			selection = window.getSelectedTreeFiles();
		} else if (window.focusedComponent == window.fileTable) {
			selection = window.getSelectedTableFiles();
		}
		if (selection != null && selection.length > 0) {
			// Only directories can be searched.
			Vector<File> dirs = new Vector<>(0);
			for (File f : selection) {
				if (f.isDirectory()) {
					dirs.addElement(f);
				}
			}

			int count = dirs.size();
			selection = new File[count];
			for (int i = 0; i < count; i++) {
				selection[i] = dirs.elementAt(i);
			}

			// Free temporary vector
			dirs.removeAllElements();
		}

		// Where to show results?
		DockingPanel host = window.getDockingPanel();

		// Ask for directories if none are selected
		if ((selection == null) || (selection.length == 0)) {
			boolean empty = false;
			DirectoryChooserHandler chooserHandler;

			while (!empty) {
				// Select the directories
				chooserHandler = new DirectoryChooserHandler(this);
				selection = FileChooser.chooseFiles(
						window,
						Localizer.getString(FileSystemActions.class, "SPECIFY_DIRS"),
						Localizer.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_NOSELECT"),
						null,
						true,
						null,
						1,
						true,
						null,
						null,
						"Commons_FileSystemSearchDirs",
						FileChooser.DEFAULT_OPTIONS,
						null,
						null,
						null,
						chooserHandler);

				empty = true;
				if (selection == null) {
					// User canceled the file choosing
					// Focus search field again
					window.searchField.requestFocus();
					return;
				} else {
					// Ask again unless all entries are existing directories
					for (File file : selection) {
						if (!file.exists() || !file.isDirectory()) {
							empty = false;
							break;
						}
					}
				}
			}
		}

		// Get the search result view
		Dockable[] view = host.findItemsByClass(SearchResultsView.class);
		if (view.length >= 1) {
			SearchResultsView results =
					(SearchResultsView)view[0];
			// An old results view is removed before starting, so the new search shows fresh
			// results.
			if ((window.searchOptions != null) &&
					(host.isItemShown(results))) {
				// Remove the results view
				try {
					host.removeItem(results);
				} catch (Exception e) {
				}
			}
		}

		// Without a host there is nowhere to show results, so the search is not started.
		if (window.host != null) {
			String criteria = window.searchField.getText();

			// Create and show dialog
			Icon dialogIcon = window.buttonSearch_I18N.getIcon();
			Configuration searchConfig = window.searchOptions.getConfiguration();
			String helpId = Localizer.getHelpId("COMMONS_HELP_ID_TASK_DIALOG_SEARCHER");
			TaskMonitor task = FileSearchTask.createTask(criteria, dialogIcon,
					selection, searchConfig, window.host, helpId, true);
			for (TabListener listener : (Vector<TabListener>)window.resultListeners)
				((FileSearchTask)task.getTask()).addTabListener(listener);
			host.showTaskDialog(task, dialogIcon, "Commons_SearchTaskDialog", null);
		}
	}

	/***************************************************************************
	 * Performs an action if a parent node of the directory tree is collapsed.
	 * @param event See corresponding Swing Javadoc.
	 **************************************************************************/
	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
	}

	/***************************************************************************
	 * Performs an action if a parent node of the directory tree is expanded.
	 * @param event See corresponding Swing Javadoc.
	 **************************************************************************/
	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		// Get the expanded tree node
		DefaultMutableTreeNode expandedNode =
				(DefaultMutableTreeNode)event.getPath().getLastPathComponent();

		// Only read the children if they have not been read yet
		if (hasDummyChild(expandedNode)) {
			window.createChildNodes(expandedNode);
		}
	}

	/***************************************************************************
	 * Performs an action if the directory tree selection changes.
	 * @param event See corresponding Swing Javadoc.
	 **************************************************************************/
	@Override
	public void valueChanged(TreeSelectionEvent event) {
		notifyTreeSelectionChanged();
	}

	/***************************************************************************
	 * Redraws the "active entry group" flag and updates the currently
	 * selected files.
	 **************************************************************************/
	protected void notifyTreeSelectionChanged() {
		// Update focused component
		updateActivePane();

		// Update table
		window.updateFilesTable((TreeMap)null, true);

		// Update status bar
		if (window.focusedComponent == window.folderTree) {
			// For the tree the directory count is shown; passing null selects that branch of
			// showDirectoryStatus.
			showDirectoryStatus((File[])null);
		} else {
			updateStatusBar();
		}

		// Update toolbar and menu
		window.updateButtons();

		// Notify that the selection has changed:
		try {
			ChangeEvent ce = new ChangeEvent(window);
			for (ChangeListener cl : (Vector<ChangeListener>)window.changeListeners) {
				cl.stateChanged(ce);
			}
		} catch (Exception e) {
		}
	}

	/***************************************************************************
	 * Performs an action if the directory table selection changes.
	 * @param event See corresponding Swing Javadoc.
	 **************************************************************************/
	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Intermediate states during a drag are skipped; only the final table selection is
		// handled.
		if (event.getValueIsAdjusting())
			return;

		notifyListSelectionChanged();
	}

	/***************************************************************************
	 * Redraws the "active entry group" flag and updates the currently
	 * selected files.
	 **************************************************************************/
	protected void notifyListSelectionChanged() {
		// Update focused component
		updateActivePane();

		// Update status bar
		updateStatusBar();

		// Update toolbar and menu
		window.updateButtons();

		// Notify that the selection has changed:
		try {
			ChangeEvent ce = new ChangeEvent(window);
			for (ChangeListener cl : (Vector<ChangeListener>)window.changeListeners) {
				cl.stateChanged(ce);
			}
		} catch (Exception e) {
		}
	}

	/***************************************************************************
	 * Implements an <code>ActionListener</code> for this class.
	 * The event will be dispatched on the EDT (event dispatch thread).
	 * @param event Action event.
	 **************************************************************************/
	@Override
	public void actionPerformed(ActionEvent event) {
		// The action is always handled later on the EDT, even when the event arrives from another
		// thread.
		SwingUtilities.invokeLater(() -> {

			String action = event.getActionCommand();

			if (action.equals(window.buttonSearch_I18N.getActionCommand())) {
				// The first Search press only opens the search pane; the next press runs the
				// search.
				if (!window.searchPanel.isShowing()) {
					// Show search pane
					window.searchPanel.setVisible(true);
					window.searchField.requestFocus();
				} else {
					// Validate the search pattern before performing the search.
					if (!validateSearchPattern(true)) {
						return;
					}

					// Perform the search
					search();
				}
			} else if (action.equals(window.buttonClose_I18N.getActionCommand())) {
				// Hide search pane
				window.searchPanel.setVisible(false);
				window.buttonSearch_I18N.setEnabled(true);

				// Remove the search results view
				Dockable[] view = window.state.host.findItemsByClass(SearchResultsView.class);
				if (view.length >= 1) {
					SearchResultsView results =
							(SearchResultsView)view[0];
					if ((window.searchOptions != null) &&
							(window.state.host.isItemShown(results))) {
						try {
							window.state.host.removeItem(results);
						} catch (Exception e) {
						}
					}
				}
			} else if (action.equals(window.buttonNewDirectory_I18N.getActionCommand())) {
				// Create directory
				createDirectory();
			} else if (action.equals(window.buttonNewFile_I18N.getActionCommand())) {
				// Create file
				createFile();
			} else if (action.equals(window.buttonDelete_I18N.getActionCommand())) {
				// Delete entries
				if (window.focusedComponent == window.folderTree) {
					deleteEntries(window.getSelectedTreeFiles());
				} else if (window.focusedComponent == window.fileTable) {
					deleteEntries(window.getSelectedTableFiles());
				}
			} else if (action.equals(window.buttonRename_I18N.getActionCommand())) {
				// Rename entry
				renameEntry();
			} else if (action.equals(window.buttonUp_I18N.getActionCommand())) {
				// Go to parent directory
				selectParent();
			} else if (action.equals(window.buttonHome_I18N.getActionCommand())) {
				// Go to user.home directory
				// Work in a non-blocking manner:
				new Thread(() -> {
					window.showFolder(
						new File(System.getProperty("user.home")), true, true);
					window.updateButtons();
				}, "[commons] File System Resetter").start();
				// Returns early because the thread updates the buttons itself after it is done.
				return;
			} else if (action.equals(window.buttonReset_I18N.getActionCommand())) {
				// Reset view to show the drives (non-blocking).
				final BackgroundTask readSequence = createReadTask();
				new Thread(() -> {
					// Execute the task
					readSequence.execute();
					readSequence.waitFor();

					SwingUtilities.invokeLater(() -> {

						DefaultMutableTreeNode root =
								(DefaultMutableTreeNode)window.treeModel.getRoot();

						// Expand the tree.
						TreePath rootPath = new TreePath(root.getPath());
						window.folderTree.expandPath(rootPath);
						window.folderTree.makeVisible(rootPath);
						window.folderTree.scrollPathToVisible(rootPath);

						// Expand all drives below the root
						if (ArrayUtil.hasDrives())
							expandDrives(root);

						window.updateButtons();
					});
				}, "[commons] File System Window Filler").start();
			} else if (action.equals(window.buttonSystemOpen_I18N.getActionCommand())) {
				// Open selected entry
				openWithSystem();
			} else if (action.equals(window.buttonSystemEdit_I18N.getActionCommand())) {
				// Edit selected entry
				editWithSystem();
			} else if (action.equals(window.buttonSystemHexEdit_I18N.getActionCommand())) {
				// Hex edit selected entry
				openWithHexEditor();
			} else if (action.equals(window.buttonGo_I18N.getActionCommand())) {
				// Relocate to a custom directory (non-blocking).
				new Thread(() -> {
					try {
						// Validate the current path:
						if (!validatePath(true)) {
							return;
						}

						// Update file table or show selected file
						File idea = new File(window.pathField.getText());
						if (idea.isDirectory()) {
							window.showFolder(idea, true /* expand */, true /* select */);
						} else {
							window.showFile(idea, true /* open */);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					window.updateButtons();
				}, "[commons] File System Go").start();
				return;
			} else if (action.equals("copy")) {
				// Copy
				window.copySelection();
			} else if (action.equals("paste")) {
				// Paste
				window.pasteFromClipboard(false);
			} else if (action.equals("move")) {
				// Move
				window.pasteFromClipboard(true);
			}

			// Update toolbar
			window.updateButtons();
		});
	}

	/***************************************************************************
	 * Constructs a context menu for this window.
	 **************************************************************************/
	protected void buildPopupMenu() {
		// Remove old entries
		window.popupMenu.removeAll();

		// File(s) to apply popup options
		File[] selection;
		if (window.focusedComponent == window.folderTree) {
			selection = window.getSelectedTreeFiles();
		} else if (window.focusedComponent == window.fileTable) {
			selection = window.getSelectedTableFiles();
		} else {
			selection = new File[0];
		}

		// Allow EntryFilters to customize the context menu:
		int count = window.actionListeners.size();
		JMenuItem[] items;
		for (int i = 0; i < count; i++) {
			items = ((EntryFilter)window.actionListeners.elementAt(i)).getMenuItems(selection);

			// Add menu items
			if (items != null) {
				for (JMenuItem item : items) {
					if (item != null)
						window.popupMenu.add(item);
					else
						window.popupMenu.addSeparator();
				}
			}
		}

		// Separator
		if (count > 0)
			window.popupMenu.addSeparator();

		// Cut
		JMenuItem cutItem = new JMenuItem(Localizer.getString(FileSystemActions.class, "ITEM_CUT"));
		cutItem.setEnabled(window.buttonDelete_I18N.isEnabled());
		// Cut triggers the delete action:
		cutItem.setActionCommand(window.buttonDelete_I18N.getActionCommand());
		cutItem.addActionListener(this);
		window.popupMenu.add(cutItem);

		// Copy
		JMenuItem copyItem = new JMenuItem(Localizer.getString(FileSystemActions.class, "ITEM_COPY"));
		// Copy is enabled together with Delete, since both need an active selection.
		copyItem.setEnabled(window.buttonDelete_I18N.isEnabled());
		copyItem.setActionCommand("copy");
		copyItem.addActionListener(this);
		window.popupMenu.add(copyItem);

		// Paste
		JMenuItem pasteItem = new JMenuItem(Localizer.getString(FileSystemActions.class, "ITEM_PASTE"));
		pasteItem.setEnabled(canPaste(false));
		pasteItem.setActionCommand("paste");
		pasteItem.addActionListener(this);
		window.popupMenu.add(pasteItem);

		// Move
		JMenuItem moveItem = new JMenuItem(Localizer.getString(FileSystemActions.class, "ITEM_MOVE"));
		moveItem.setEnabled(canPaste(true));
		moveItem.setActionCommand("move");
		moveItem.addActionListener(this);
		window.popupMenu.add(moveItem);

		// Separator
		window.popupMenu.addSeparator();

		// Open With System
		String systemOpen = isSystemOpenAvailable() ?
				" " + Localizer.getString(FileSystemActions.class, "ITEM_USE_SYSTEM") :
				"";
		JMenuItem openItem = new JMenuItem(Localizer.getString(FileSystemActions.class,
				"ITEM_SYSTEM_OPEN") + systemOpen);
		openItem.setEnabled(window.buttonSystemOpen_I18N.isEnabled());
		openItem.setActionCommand(window.buttonSystemOpen_I18N.getActionCommand());
		openItem.addActionListener(this);
		window.popupMenu.add(openItem);

		// Edit With System
		String systemEdit = isSystemEditAvailable() ?
				" " + Localizer.getString(FileSystemActions.class, "ITEM_USE_SYSTEM") :
				"";
		JMenuItem editItem = new JMenuItem(Localizer.getString(FileSystemActions.class,
				"ITEM_SYSTEM_EDIT") + systemEdit);
		editItem.setEnabled(window.buttonSystemEdit_I18N.isEnabled());
		editItem.setActionCommand(window.buttonSystemEdit_I18N.getActionCommand());
		editItem.addActionListener(this);
		window.popupMenu.add(editItem);

		// Hex Edit
		JMenuItem hexEditItem = new JMenuItem(Localizer.getString(FileSystemActions.class, "ITEM_SYSTEM_HEXEDIT"));
		hexEditItem.setEnabled(window.buttonSystemHexEdit_I18N.isEnabled());
		hexEditItem.setActionCommand(window.buttonSystemHexEdit_I18N.getActionCommand());
		hexEditItem.addActionListener(this);
		window.popupMenu.add(hexEditItem);

		// Separator
		window.popupMenu.addSeparator();

		// New Directory
		JMenuItem newDirItem = new JMenuItem(Localizer.getString(FileSystemActions.class,
				"ITEM_CREATE_DIR"));
		newDirItem.setEnabled(window.buttonNewDirectory_I18N.isEnabled());
		newDirItem.setActionCommand(window.buttonNewDirectory_I18N.getActionCommand());
		newDirItem.addActionListener(this);
		window.popupMenu.add(newDirItem);

		// New File...
		JMenuItem newFileItem = new JMenuItem(Localizer.getString(FileSystemActions.class,
				"ITEM_CREATE_FILE"));
		newFileItem.setEnabled(window.buttonNewFile_I18N.isEnabled());
		newFileItem.setActionCommand(window.buttonNewFile_I18N.getActionCommand());
		newFileItem.addActionListener(this);
		window.popupMenu.add(newFileItem);

		// Delete...
		JMenuItem delItem = new JMenuItem(Localizer.getString(FileSystemActions.class,
				"ITEM_DELETE"));
		delItem.setEnabled(window.buttonDelete_I18N.isEnabled());
		delItem.setActionCommand(window.buttonDelete_I18N.getActionCommand());
		delItem.addActionListener(this);
		window.popupMenu.add(delItem);

		// Rename...
		JMenuItem renItem = new JMenuItem(Localizer.getString(FileSystemActions.class,
				"ITEM_RENAME"));
		renItem.setEnabled(window.buttonRename_I18N.isEnabled());
		renItem.setActionCommand(window.buttonRename_I18N.getActionCommand());
		renItem.addActionListener(this);
		window.popupMenu.add(renItem);

		// Separator
		window.popupMenu.addSeparator();

		// Search
		JMenuItem searchItem = new JMenuItem(Localizer.getString(FileSystemActions.class,
				"ITEM_SEARCH"));
		searchItem.setEnabled(window.buttonSearch_I18N.isEnabled());
		searchItem.setActionCommand(window.buttonSearch_I18N.getActionCommand());
		searchItem.addActionListener(this);
		window.popupMenu.add(searchItem);

		// Close Search
		JMenuItem closeSearchItem = new JMenuItem(Localizer.getString(FileSystemActions.class,
				"ITEM_CLOSE_SEARCH"));
		closeSearchItem.setEnabled(window.buttonClose_I18N.isEnabled());
		closeSearchItem.setActionCommand(window.buttonClose_I18N.getActionCommand());
		closeSearchItem.addActionListener(this);
		window.popupMenu.add(closeSearchItem);
	}

	/***************************************************************************
	 * Opens all selected files which no entry filter handles with the
	 * system's default application.
	 **************************************************************************/
	protected void openWithSystem() {
		// Do nothing when triggered from the tree
		if (window.focusedComponent == window.folderTree) {
			return;
		}

		// Files to launch in system application
		File[] files = window.getSelectedTableFiles();
		if ((files == null) || (files.length == 0))
			return;

		// Remove the files handled by the entry filters
		for (EntryFilter listener : (Vector<EntryFilter>)window.actionListeners) {
			// Every filter takes its files out of the list, so each file is opened once at most:
			// by the first filter that claims it or by the system.
			File[] filter = listener.filterOpen(files, false);
			File[] remaining = new File[0];
			for (File file : files) {
				if (!ArrayUtil.contains(file, filter)) {
					remaining = (File[])ArrayUtil.append(remaining, file);
				}
			}

			// Update the file list
			files = remaining;
		}

		// Open each file with the system's default application
		for (File file : files) {
			StatusBar status = window.getDockingPanel().getDockingLayout();
			ComponentUtils.openFile(file, window, status);
		}
	}

	/***************************************************************************
	 * Returns whether the selected files may be launched using the system's
	 * default application.
	 * @return <code>true</code> if the files may be launched with the system's
	 *     default application; <code>false</code> otherwise.
	 **************************************************************************/
	protected boolean isSystemOpenAvailable() {
		// Not available for the tree
		if (window.focusedComponent == window.folderTree) {
			return false;
		}

		// Files to launch in system application
		File[] files = window.getSelectedTableFiles();
		if ((files == null) || (files.length == 0))
			return false;

		// Not available if any entry filter handles some of the files
		for (EntryFilter listener : (Vector<EntryFilter>)window.actionListeners) {
			File[] filter = listener.filterOpen(files, true);
			// The system label is left off as soon as any filter would handle one of the files.
			if ((filter != null) && (filter.length >= 1)) {
				return false;
			}
		}

		// System can open files:
		return true;
	}

	/***************************************************************************
	 * Edits all selected files which no entry filter handles with the
	 * system's default editor.
	 **************************************************************************/
	protected void editWithSystem() {
		// Do nothing when triggered from the tree
		if (window.focusedComponent == window.folderTree) {
			return;
		}

		// Files to launch in system application
		File[] files = window.getSelectedTableFiles();
		if ((files == null) || (files.length == 0))
			return;

		// Remove the files handled by the entry filters
		for (EntryFilter listener : (Vector<EntryFilter>)window.actionListeners) {
			File[] filter = listener.filterEdit(files, false);
			File[] remaining = new File[0];
			for (File file : files) {
				if (!ArrayUtil.contains(file, filter)) {
					remaining = (File[])ArrayUtil.append(remaining, file);
				}
			}

			// Update the file list
			files = remaining;
		}

		// Edit each file with the system's default editor
		for (File file : files) {
			StatusBar status = window.getDockingPanel().getDockingLayout();
			ComponentUtils.editFile(file, window, status);
		}
	}

	/***************************************************************************
	 * Returns whether the selected files may be edited using the system's
	 * default editor.
	 * @return <code>true</code> if the files may be edited with the system's
	 *     default editor; <code>false</code> otherwise.
	 **************************************************************************/
	protected boolean isSystemEditAvailable() {
		// Not available for the tree
		if (window.focusedComponent == window.folderTree) {
			return false;
		}

		// Files to launch in system application
		File[] files = window.getSelectedTableFiles();
		if ((files == null) || (files.length == 0))
			return false;

		// Not available if any entry filter handles some of the files
		for (EntryFilter listener : (Vector<EntryFilter>)window.actionListeners) {
			File[] filter = listener.filterEdit(files, true);
			if ((filter != null) && (filter.length >= 1)) {
				return false;
			}
		}

		// System can edit files:
		return true;
	}

	/***************************************************************************
	 * Passes the selected files to the entry filters for hex editing.
	 **************************************************************************/
	protected void openWithHexEditor() {
		// Do nothing when triggered from the tree
		if (window.focusedComponent == window.folderTree) {
			return;
		}

		File[] files = window.getSelectedTableFiles();
		if ((files == null) || (files.length == 0))
			return;

		// Remove the files handled by the entry filters
		for (EntryFilter listener : (Vector<EntryFilter>)window.actionListeners) {
			File[] filter = listener.filterHexEdit(files);
			// Files claimed by filters are removed; files that remain are not opened by any other
			// means.
			File[] remaining = new File[0];
			for (File file : files) {
				if (!ArrayUtil.contains(file, filter)) {
					remaining = (File[])ArrayUtil.append(remaining, file);
				}
			}

			// Update the file list
			files = remaining;
		}
	}

	/***************************************************************************
	 * Returns whether the current file transfer operation (copy/paste or
	 * cut/paste) is possible depending on the system clipboard contents.
	 * @param move Indicates whether the files are moved (cut/paste) or
	 *     copied (copy/paste).
	 * @return <code>true</code> if the file transfer operation can be performed,
	 *     or <code>false</code> otherwise.
	 **************************************************************************/
	protected boolean canPaste(final boolean move) {
		// Check clipboard for file transfer operation
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		if (!ComponentUtils.hasClipboardContent(clipboard))
			return false;
		if (!clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor) &&
			!clipboard.isDataFlavorAvailable(ComponentUtils.FILE_FLAVOR)) {
			return false;
		}

		// Check clipboard contents (a list of files)
		try {
			Object contents;
			// The own file flavor is preferred over the Java file list flavor when both are
			// present.
			if (clipboard.isDataFlavorAvailable(ComponentUtils.FILE_FLAVOR))
				contents = clipboard.getData(ComponentUtils.FILE_FLAVOR);
			else
				contents = clipboard.getData(DataFlavor.javaFileListFlavor);

			// Any list is accepted, a Vector as well as a system file list.
			if (!(contents instanceof java.util.List))
				return false;

			// Not empty?
			java.util.List<?> memo = (java.util.List<?>)contents;
			if (memo.isEmpty())
				return false;

			// Lists with mixed content might occur:
			for (Object fileObject : memo) {
				if (fileObject instanceof File) {
					File file = (File)fileObject;
					if (!file.exists() || !file.canRead() ||
						(move && !file.canWrite()))
						return false;
				} else if (fileObject instanceof FileObject) {
					FileObject vfsFile = (FileObject)fileObject;
					if (!VFSUtils.exists(vfsFile, false) ||
						!VFSUtils.canRead(vfsFile, false) ||
						(move && !VFSUtils.canWrite(vfsFile, false)))
						return false;
				} else {
					return false;
				}
			}

			// Directories are required for destination:
			File[] selection = null;
			if (window.focusedComponent == window.folderTree) {
				selection = window.getSelectedTreeFiles();
			} else if (window.focusedComponent == window.fileTable) {
				selection = window.getSelectedTableFiles();
			}

			if ((selection == null) || (selection.length == 0)) {
				return false;
			}

			// There cannot be any move operation if _more_ than one
			// drop folder is selected.
			if (move && (selection.length >= 2)) {
				return false;
			}

			// All selected entries must be writable directories.
			for (File f : selection) {
				// Every selected target must be an existing, writable directory.
				if (!f.exists() || !f.isDirectory() || !f.canWrite()) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/***************************************************************************
	 * Returns whether the specified tree node contains a dummy child.
	 * @param node The node to search for its dummy child.
	 * @return <b>true</b> if the node contains a dummy child; <b>false</b>
	 * otherwise.
	 **************************************************************************/
	protected boolean hasDummyChild(DefaultMutableTreeNode node) {
		return (getDummyChild(node) != null);
	}

	/***************************************************************************
	 * Returns the dummy child node of the specified node.
	 * @param node The node to get its dummy child node.
	 * @return The dummy child node (whose file is the window's placeholder
	 * file) if the specified node contains a dummy child as its only child;
	 * <b>null</b> otherwise.
	 **************************************************************************/
	protected DefaultMutableTreeNode getDummyChild(DefaultMutableTreeNode node) {
		// Special case: The dummy node...
		if (node.getChildCount() == 1) {
			try {
				DefaultMutableTreeNode child =
					(DefaultMutableTreeNode)node.getChildAt(0);
				if (!((File)((FileRow)child.getUserObject()).userObject).equals(FileSystemWindow.READING_FILE))
					return null;
				return child;
			} catch (Exception e) {
			}
		}

		return null;
	}

	/***************************************************************************
	 * <b>Convenience method</b> that expands the specified node and waits for
	 * its child nodes to be read. Must not be called from the EDT.
	 * @param expandNode The directory tree node which shall be expanded.
	 **************************************************************************/
	protected void expandAndWait(DefaultMutableTreeNode expandNode) {
		// Nodes that have been read are only expanded; the thread check below is only needed when
		// reading.
		if (!hasDummyChild(expandNode)) {
			// Children already read: just expand the node
			TreePath expandPath = new TreePath(expandNode.getPath());
			window.folderTree.expandPath(expandPath);
			return;
		}

		// Invalid to call this method from Event Dispatch Thread
		if (SwingUtilities.isEventDispatchThread()) {
			Localizer.log(Level.WARNING,
				"Do not call expandAndWait() from EDT (GUI may block)!");
			Thread.dumpStack();
			return;
		}

		// Read the children without the expansion listener, then expand
		try {
			// The expansion listener is removed so the expansion below does not start a second
			// read; finally always adds it back.
			window.folderTree.removeTreeExpansionListener(this);
			window.createChildNodes(expandNode).waitFor();

			TreePath expandPath = new TreePath(expandNode.getPath());
			window.folderTree.expandPath(expandPath);
		} catch (Exception e) {
			return;
		} finally {
			window.folderTree.addTreeExpansionListener(this);
		}
	}

	/***************************************************************************
	 * <b>Convenience method</b> that selects the specified node and waits for
	 * the directory table to be updated. Must not be called from the EDT.
	 * @param selectNode The directory tree node which shall be selected.
	 **************************************************************************/
	protected void selectAndWait(DefaultMutableTreeNode selectNode) {
		// Invalid to call this method from Event Dispatch Thread
		if (SwingUtilities.isEventDispatchThread()) {
			Localizer.log(Level.WARNING,
				"Do not call selectAndWait() from EDT (GUI may block)!");
			Thread.dumpStack();
			return;
		}

		// Wait until the directory table has finished its update.
		try {
			// The selection listener is removed so only the table update below runs, whose result
			// can be waited for; finally adds the listener back.
			window.folderTree.removeTreeSelectionListener(this);

			TreePath selectPath = new TreePath(selectNode.getPath());
			window.folderTree.setSelectionPath(selectPath);

			window.folderTree.scrollPathToVisible(selectPath);

			// Waits until the update has been performed:
			window.updateFilesTable((TreeMap)null, true).waitFor();
		} catch (Exception e) {
			return;
		} finally {
			window.folderTree.addTreeSelectionListener(this);
		}
	}

	/***************************************************************************
	 * Creates the specified file.
	 * @param file The file to create.
	 * @return <b>true</b> if the file has been created; <b>false</b> if it
	 * already exists or could not be created.
	 **************************************************************************/
	private static boolean createNewFileQuietly(File file) {
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/***************************************************************************
	 * Shows only folders in the chooser of the folders to be searched.
	 **************************************************************************/
	static class DirectoryChooserHandler extends javax.swing.filechooser.FileFilter {
		DirectoryChooserHandler(FileSystemActions actions) {
		}

		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}

		@Override
		public String getDescription() {
			return Localizer.getString(FileSystemActions.class, "DIRECTORY");
		}
	}
}
