package com.lf.commons.chooser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filebrowser.FileSystemPanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardStep;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.event.KeyAdapter;

/**
 * Multi select file chooser wizard step
 */
public class FileChooserPanel extends JPanel implements ConfigurableUnit, WizardStep, DocumentListener {
	// //////////////////////////////////////////////////////////
	// Definitions
	// //////////////////////////////////////////////////////////
	
	// The URL for the default icon.
	protected static final URL FOLDER_ICON_URL = FileChooserPanel.class.getResource("/com/lf/commons/resource/folder_16.png");
	// The key for storing the selection as wizard state
	public static final String SELECTION_KEY = "SELECTION";
	
	// //////////////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////////////

	// The title of the step
	protected String title = null;
	// The text for the overview
	protected String overviewText = null;
	// The icon
	protected ImageIcon icon = null;
	// The listener
	protected WizardDialog listener = null;
	// The parent unit
	protected WizardStep parentUnit = null;

	// The current directory
	protected File currentDirectory = null;
	// The inversion of selection flag according to selection mode
	protected boolean invertSelection = false;

	// The file panel
	FileSystemPanel fileSystemPanel;

	// //////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////

	/**
	 * Create a WizardStep for retrieving filesystem entries
	 */
	@I18nBundle({
			// Defaults for TITLE and OVERVIEW_TEXT are read in the constructor into title and
			// overviewText. The COLUMN_* entries are declared here but not read in this class.
			@I18nEntry(key = "TITLE", value = "Please specify the options"),
			@I18nEntry(key = "OVERVIEW_TEXT", value = "Options"),
			@I18nEntry(key = "COLUMN_NAME", value = "Name"),
			@I18nEntry(key = "COLUMN_DRWX", value = "drwx"),
			@I18nEntry(key = "COLUMN_SIZE", value = "Size"),
			@I18nEntry(key = "COLUMN_TYPE", value = "Type"),
			@I18nEntry(key = "COLUMN_MODIFIED", value = "Modified")
	})
	public FileChooserPanel() {
		// Create and init the components
		initComponents();
		// Return if on design-time
		if (Beans.isDesignTime()) {
			// At design time only the layout is built, so title and overviewText stay null and no
			// listeners are attached. Code that runs in a designer must not assume either.
			return;
		}
		// Remember the localized default strings
		title = Localizer.getString(FileChooserPanel.class, "TITLE");
		// Both strings are fixed once here. Later locale changes reach them only through setTitle
		// and setOverviewText.
		overviewText = Localizer.getString(FileChooserPanel.class, "OVERVIEW_TEXT");
		// The file table
		final JTable table = fileSystemPanel.getTable();
		// Add the doubleclick listerner to the table
		table.addMouseListener(new FileTableMouseListener(this, table));
		// The document of the path field
		fileSystemPanel.getPathField().getDocument().addDocumentListener(this);
		// Key Adapter for the path field
		fileSystemPanel.getPathField().addKeyListener(new PathFieldKeyListener(this));
		// Register the enter key
		table.registerKeyboardAction(e -> {
            // Simulate pressing the OK button
            if (listener.isButtonEnabled(4)) {
                // Button 4 is tried before button 1, so Enter picks the first enabled one of the
                // two. listener must have been set by setListener before Enter is pressed,
                // otherwise this throws a NullPointerException.
                listener.clickButton(4);
            } else if (listener.isButtonEnabled(1)) {
                listener.clickButton(1);
            }
        }, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle() {
		// This is null at design time unless setTitle was called.
		return title;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStepTitle() {
		return overviewText;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageIcon getIcon() {
		if (icon != null) {
			return icon;
		}
		// The icon key is the URL's string form. If the resource is missing, FOLDER_ICON_URL is
		// null and the key becomes the text "null".
		return (ImageIcon) IconLoader.getInstance().getIcon(String.valueOf(FOLDER_ICON_URL));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void enter(WizardDialog listener) {
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepare() {
		// Refresh the status of the buttons
		updateButtons();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shown() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hiding() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hidden() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardStep getNextPage() {
		return parentUnit;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardStep[] getPossibleNextPages() {
		// The parent step is returned as the only child, and null (not an empty array) when there
		// is none. Callers must handle null.
		return (parentUnit != null ? new WizardStep[] { parentUnit } : null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Configuration getState() {
		// Return the selected items
		Configuration state = new Configuration();
		// The selection is read at call time, so the state reflects the table as it is now, not
		// what it was when the step was activated.
		File[] files = fileSystemPanel.getSelectedFiles();
		// Ensure non null value
		if (files == null) {
			// A null selection is stored as an empty array, so SELECTION_KEY is always present in
			// the state.
			files = new File[0];
		}
		String[] filenames = new String[files.length];
		// Create string constructs for easier serialization
		for (int i = 0; i < files.length; i++) {
			// Paths are stored with File.toString, which keeps them as given: relative paths stay
			// relative. For example, new File("a/b.txt") is stored as "a/b.txt".
			filenames[i] = files[i].toString();
		}
		state.setObject(SELECTION_KEY, filenames);
		return state;
	}

	/**
	 * Set the title of the step
	 * 
	 * @param title The title of the step
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the overview text of the step
	 * 
	 * @param overviewText The overview text of the step
	 */
	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}

	/**
	 * Set the icon of the step
	 * 
	 * @param icon The icon of the step
	 */
	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	/**
	 * Set the parent unit
	 * 
	 * @param parentUnit The parent unit
	 */
	@Override
	public void setNextStep(WizardStep parentUnit) {
		this.parentUnit = parentUnit;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void configureUnit(String prefix, Configuration configuration) {
		fileSystemPanel.configureUnit(prefix, configuration);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storeUnit(String prefix, Configuration configuration) {
		fileSystemPanel.storeUnit(prefix, configuration);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unitRegistered(UnitRegistry source, String name) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unitUnregistered(UnitRegistry source, String name) {
	}

	/**
	 * Get the list of items in the table
	 * 
	 * @return The file entries
	 */
	public FileEntry[] getItems() {
		return fileSystemPanel.getItems();
	}

	/**
	 * Add the given file entry if not exists
	 * 
	 * @param item The file entry to add
	 */
	public void addItem(FileEntry item) {
		fileSystemPanel.addItem(item);
	}

	/**
	 * Check if the table contains the item
	 * 
	 * @param item The file entry to check for
	 * @return true, if the entry exists, otherwise false
	 */
	public boolean containsItem(FileEntry item) {
		return fileSystemPanel.containsItem(item);
	}

	/**
	 * Clear the selection
	 */
	public void clearSelection() {
		fileSystemPanel.clearSelection();
	}

	/**
	 * Get the focused item
	 * 
	 * @return The focused item
	 */
	public FileEntry getFocusedItem() {
		return fileSystemPanel.getFocusedItem();
	}

	/**
	 * Check, if more than one file can be selected
	 * 
	 * @return True, if more than one file can be selected
	 */
	public boolean isMultiple() {
		return fileSystemPanel.isMultiple();
	}

	/**
	 * Set, if multiple entries can be selected
	 * 
	 * @param multiple True, if multiple entries can be selected
	 */
	public void setMultiple(boolean multiple) {
		fileSystemPanel.setMultiple(multiple);
	}

	/**
	 * Remove a file entry from the table
	 * 
	 * @param item The file entry to remove
	 */
	public void removeItem(FileEntry item) {
		fileSystemPanel.removeItem(item);
	}

	/**
	 * Return the last item in the table
	 * 
	 * @return The last item in the table
	 */
	public FileEntry getLastItem() {
		return fileSystemPanel.getLastItem();
	}

	/**
	 * Get the current directory
	 * 
	 * @return the current directory
	 */
	public File getCurrentDirectory() {
		return fileSystemPanel.getCurrentDirectory();
	}

	/**
	 * Set the current directory
	 * 
	 * @param currentDirectory the new current directory
	 */
	public void setCurrentDirectory(File currentDirectory) {
		fileSystemPanel.setCurrentDirectory(currentDirectory);
		// The local field is written after the panel is updated. getCurrentDirectory still reads
		// from the panel, not from this field.
		this.currentDirectory = currentDirectory;
	}

	/**
	 * Set the hidden files flag
	 * 
	 * @param showHidden The flag to set
	 */
	public void setShowHidden(boolean showHidden) {
		fileSystemPanel.setShowHidden(showHidden);
	}

	/**
	 * Is a filter for filenames used
	 * 
	 * @return True, if a filter is used
	 */
	public boolean isFileFilterEnabled() {
		return fileSystemPanel.isFileFilterEnabled();
	}

	/**
	 * Get all selected files
	 * 
	 * @return An array of selected file objects
	 */
	public File[] getSelectedFiles() {
		return fileSystemPanel.getSelectedFiles();
	}

	/**
	 * Get the focused file from the file table
	 * 
	 * @return The file object
	 */
	public File getSelectedFile() {
		return fileSystemPanel.getSelectedFile();
	}

	/**
	 * Set the selected files
	 * 
	 * @param files The files to set
	 */
	public void setSelectedFiles(File[] files) {
		// Select the files in the filesystem panel
		fileSystemPanel.setSelectedFiles(files);
		// A null or empty array is still passed on to the panel first, so the panel can clear its
		// selection. Only the directory bookkeeping is skipped.
		if (files == null || files.length == 0) {
			return;
		}
		File currentdir = getCurrentDirectory();
		// Only the first file's parent is compared. With a mixed selection, the other files'
		// folders are ignored.
		File parentDir = files[0].getParentFile();
		if ((currentdir != null) && currentdir.equals(parentDir)) {
			// The field changes only when the selection lies directly in the panel's current
			// directory. Otherwise it keeps its old value.
			currentDirectory = currentdir;
		}
	}

	/**
	 * Set the selected file
	 * 
	 * @param file The file to set
	 */
	public void setSelectedFile(File file) {
		// Select the file in the filesystem panel
		fileSystemPanel.setSelectedFile(file);
		File currentdir = getCurrentDirectory();
		// file must not be null: the panel call above runs first, and then this line throws.
		File parentDir = file.getParentFile();
		if ((currentdir != null) && currentdir.equals(parentDir)) {
			currentDirectory = currentdir;
		}
	}

	/**
	 * Set the selection mode
	 * 
	 * @param selectionMode The selection mode
	 */
	public void setSelectionMode(int selectionMode) {
		fileSystemPanel.setSelectionMode(selectionMode);
	}

	/**
	 * Get the selection mode
	 * 
	 * @return The selection mode
	 */
	public int getSelectionMode() {
		return fileSystemPanel.getSelectionMode();
	}

	/**
	 * Set the invert selection flag
	 * 
	 * @param invert The invert selection flag
	 */
	public void setInvertSelection(boolean invert) {
		invertSelection = invert;
	}

	/**
	 * Get the invert selection flag
	 * 
	 * @return True, if invert selection is enabled
	 */
	public boolean isInvertSelection() {
		return invertSelection;
	}

	/**
	 * Get the filesystem panel
	 * 
	 * @return The filesystem panel
	 */
	public FileSystemPanel getFileSystemPanel() {
		return fileSystemPanel;
	}

	/**
	 * Updates the wizard buttons according to the current selection
	 */
	protected void updateButtons() {
		// Sets the OK button status
		File[] selectedFiles = fileSystemPanel.getSelectedFiles();
		// Selection mode
		int selectionMode = fileSystemPanel.getSelectionMode();

		// An empty selection always disables the buttons. This line also assumes getSelectedFiles
		// never returns null here, unlike the guard in getState.
		boolean ok = (selectedFiles.length > 0);
		// In inverted mode, paths that do not exist are accepted. Only an existing entry of the
		// excluded kind rejects the selection.
		if (invertSelection) {
			if (selectedFiles.length > 0) {
				if (selectionMode == JFileChooser.FILES_ONLY) {
					for (File file : selectedFiles) {
						// For FILES_ONLY, a single existing directory anywhere in the selection
						// disables the buttons.
						if (file.isDirectory() && file.exists()) {
							ok = false;
							break;
						}
					}
				} else if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
					for (File file : selectedFiles) {
						// For DIRECTORIES_ONLY, a single existing regular file disables the
						// buttons.
						if (file.isFile() && file.exists()) {
							ok = false;
							break;
						}
					}
				}
			}
		} else {
			// In normal mode, every selected entry must exist and be of the allowed kind.
			// FILES_AND_DIRECTORIES accepts any non-empty selection.
			if (selectedFiles.length > 0) {
				if (selectionMode == JFileChooser.FILES_ONLY) {
					for (File file : selectedFiles) {
						// A path that does not exist fails here even when it is not a directory.
						// For example, typing a new file name keeps OK disabled.
						if (file.isDirectory() || !file.exists()) {
							ok = false;
							break;
						}
					}
				} else if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
					for (File file : selectedFiles) {
						// Nonexistent paths fail in directories mode as well.
						if (file.isFile() || !file.exists()) {
							ok = false;
							break;
						}
					}
				}
			}
		}

		// Next and Finish are mutually exclusive: Next when a parent step follows, Finish when
		// this is the last step. This method has no null check on listener, so document events
		// fired before setListener would throw.
		listener.setNextEnabled(ok && (parentUnit != null));
		listener.setFinishEnabled(ok && (parentUnit == null));
	}

	/**
	 * Set the file filter
	 * 
	 * @param filter The file filter to set
	 */
	public void setFileFilter(FileEntry filter) {
		fileSystemPanel.setFileFilter(filter);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		JScrollPane scrollPane = new JScrollPane();
		JPanel panelSurrounder = new JPanel();
		fileSystemPanel = new FileSystemPanel();

		// ======== this ========
		setBorder(new EmptyBorder(10, 10, 10, 10));
		// Component names are set explicitly, so lookups by name (for example by a localizer or
		// configuration code) can find these components.
		setName("this");
		setLayout(new BorderLayout(10, 10));

		// ======== scrollPane ========
		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(null);
		scrollPane.setName("scrollPane");

		// ======== panelSurrounder ========
		panelSurrounder.setBorder(BorderFactory.createEmptyBorder());
		panelSurrounder.setName("panelSurrounder");
		panelSurrounder.setLayout(new BorderLayout());

		// ======== fileSystemPanel ========
		fileSystemPanel.setName("fileSystemPanel");
		panelSurrounder.add(fileSystemPanel, BorderLayout.CENTER);
		scrollPane.setViewportView(panelSurrounder);
		// The file panel is wrapped in a scroll pane inside this panel, which has a 10-pixel empty
		// border and 10-pixel gaps.
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		// Ignore
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		// Update the buttons
		updateButtons();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		// Update the buttons
		updateButtons();
	}

	/**
	 * Enter in the path field opens a typed folder, or else confirms the step like Enter in the
	 * table.
	 */
	static class PathFieldKeyListener extends KeyAdapter {
		// The file chooser instance
		final FileChooserPanel owner;

		PathFieldKeyListener(FileChooserPanel owner) {
			this.owner = owner;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() != KeyEvent.VK_ENTER) {
				return;
			}
			File[] files = owner.getSelectedFiles();
			if ((files.length == 1) && files[0].isDirectory() && (owner.getSelectionMode() == JFileChooser.FILES_ONLY)) {
				owner.setCurrentDirectory(files[0]);
				owner.clearSelection();
			} else if (owner.listener.isButtonEnabled(WizardDialog.NEXT_BUTTON)) {
				owner.listener.clickButton(WizardDialog.NEXT_BUTTON);
			} else if (owner.listener.isButtonEnabled(WizardDialog.FINISH_BUTTON)) {
				owner.listener.clickButton(WizardDialog.FINISH_BUTTON);
			}
		}
	}
}
