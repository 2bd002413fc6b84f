/*
 * Shows a two-tab wizard page for picking files. Tab 0 holds a local FileSystemPanel and tab 1 a
 * network FileBrowserPanel. Most selection calls either go to both panels or to the panel of the
 * tab that is showing. The dialog passed to enter is kept in actionHandler; the key, mouse and
 * Enter handlers use it to press buttons, and updateEnabledState uses it to switch Next or Finish.
 * Path edits and tab switches rerun updateEnabledState, which checks the selections off the event
 * thread and posts the verdict back. getState reports the active tab's selection under SELECTION.
 */
package com.lf.commons.chooser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.filebrowser.FileBrowserPanel;
import com.lf.commons.filebrowser.FileSystemPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardStep;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;

/**
 * Acts as its own wizard step, configurable unit, tab listener and document listener for both path
 * fields, so a single object receives every event that can change the button state.
 */
public class ComboChooser extends JPanel implements ConfigurableUnit, WizardStep, ChangeListener, DocumentListener {

	/**
	 * Key under which getState stores a String[] of the selected paths; the array is empty, not
	 * absent, when nothing is selected.
	 */
	public static final String SELECTION = "SELECTION";
	
	/**
	 * Filled from the Localizer in the constructor, except at design time; the setters below
	 * replace them.
	 */
	protected String title = null;
	protected String overviewText = null;
	/**
	 * While null, getIcon picks an icon that matches the active tab instead.
	 */
	protected ImageIcon icon = null;
	/**
	 * Null until enter is called, so enter must come before any Enter key, double click, path edit
	 * or prepare; those paths use it without a null check.
	 */
	protected WizardDialog actionHandler = null;
	/**
	 * The step that follows this page; while null this page is the last one, and
	 * updateEnabledState enables Finish instead of Next.
	 */
	protected WizardStep parent = null;
	protected File selectedFile = null;
	/**
	 * Set by setSelectedObject only when the network panel, read back through getCurrentSelection,
	 * prints the same string as the given object.
	 */
	protected FileObject selectedFileObject = null;

	/**
	 * Switches the existence rule in updateEnabledState: normally each selected entry must exist
	 * and match the mode, but inverted only rejects entries that exist with the wrong kind, so
	 * paths not yet created pass.
	 */
	protected boolean inverted = false;

	/**
	 * Raised on the event thread by each updateEnabledState call; a worker's result is applied
	 * only if the counter still equals the value that worker read, so only the newest check sets
	 * the buttons.
	 */
	private volatile int updateGeneration = 0;

	/**
	 * Tab 0 is the local panel and tab 1 the network panel, in the order initComponents adds them;
	 * the index checks throughout the class rely on this.
	 */
	private JTabbedPane tabbedPane;
	/**
	 * Package-private so the click listeners can read the panels' selection modes directly.
	 */
	FileSystemPanel fileSystemPanel; 
	FileBrowserPanel vfsPanel;
	

	/**
	 * Default texts for the Localizer keys: TITLE and OVERVIEW_TEXT become the page titles, and
	 * the TAB keys rename the two tabs by index.
	 */
	@I18nBundle(entries = {
		@I18nEntry(key = "TITLE", value = "Please specify the options"),
		@I18nEntry(key = "OVERVIEW_TEXT", value = "Options"),
		@I18nEntry(key = "COLUMN_NAME", value = "Name"),
		@I18nEntry(key = "COLUMN_DRWX", value = "drwx"),
		@I18nEntry(key = "COLUMN_SIZE", value = "Size"),
		@I18nEntry(key = "COLUMN_TYPE", value = "Type"),
		@I18nEntry(key = "COLUMN_MODIFIED", value = "Modified"),
		@I18nEntry(key = "TAB_FILES", value = "Dateisystem"),
		@I18nEntry(key = "TAB_URLS", value = "Netzdateisystem"),
	})
	public ComboChooser() {
		super();
		// The components are built before the design-time return, so a GUI builder still sees the
		// tabs, only without localization or listeners.
		initComponents();

		if (Beans.isDesignTime())
			return;

		title = Localizer.getString(ComboChooser.class, "TITLE");
		overviewText = Localizer.getString(ComboChooser.class, "OVERVIEW_TEXT");
		tabbedPane.setTitleAt(0, Localizer.getString(ComboChooser.class, "TAB_FILES"));
		tabbedPane.setTitleAt(1, Localizer.getString(ComboChooser.class, "TAB_URLS"));
		
		// On the local table, a double click, typing in the path field and Enter in that field
		// each lead to a wizard action or a button recheck.
		JTable table = fileSystemPanel.getTable();
		table.addMouseListener(new FileSystemClickListener(this, table));
		fileSystemPanel.getPathField().getDocument().addDocumentListener(this);
		fileSystemPanel.getPathField().addKeyListener(new FileSystemKeyListener(this));
		
		// listener for the selection events
		ActionListener listener = e -> {

			// Presses button 4 when it is enabled, otherwise button 1; if neither is enabled,
			// Enter has no effect.
			if (actionHandler.isButtonEnabled(4))
				actionHandler.clickButton(4);
			else if (actionHandler.isButtonEnabled(1))
				actionHandler.clickButton(1);
			
		};
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// WHEN_FOCUSED binds Enter only while the table itself holds focus; the path field gets
		// its own key listener.
		table.registerKeyboardAction(listener, "Enter", keyStroke, JComponent.WHEN_FOCUSED);

		// Same wiring for the network tab, reusing the table and listener variables.
		table = vfsPanel.getTable();
		table.addMouseListener(new VfsClickListener(this, table));
		vfsPanel.getPathField().getDocument().addDocumentListener(this);
		vfsPanel.getPathField().addKeyListener(new VfsKeyListener(this));
		
		// listener for the selection events
		listener = e -> {

			if (actionHandler.isButtonEnabled(4))
				actionHandler.clickButton(4);
			else if (actionHandler.isButtonEnabled(1))
				actionHandler.clickButton(1);
			
		};
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		table.registerKeyboardAction(listener, "Enter", keyStroke, JComponent.WHEN_FOCUSED);

		// Tab switches go to stateChanged, which refreshes the icon and rechecks the buttons.
		tabbedPane.addChangeListener(this);
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getStepTitle() {
		return overviewText;
	}

	/**
	 * An icon given through setIcon takes precedence; otherwise the icon follows the active tab
	 * and is looked up by the string form of a URL constant from another chooser panel.
	 */
	@Override
	public ImageIcon getIcon() {
		if (icon != null) {
			return icon;
		}

		if (tabbedPane.getSelectedIndex() == 0) {
			return (ImageIcon) IconLoader.getInstance().getIcon(String.valueOf(FileChooserPanel.FOLDER_ICON_URL));
		}

		return (ImageIcon) IconLoader.getInstance().getIcon(String.valueOf(VfsFileChooserPanel.VFS_ICON_URL));

	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void enter(WizardDialog listener) {
		this.actionHandler = listener;
	}

	/**
	 * Recomputes the Next and Finish state when the wizard prepares this page; actionHandler must
	 * already be set by enter.
	 */
	@Override
	public void prepare() {
		updateEnabledState();
	}

	@Override
	public void shown() {
	}

	@Override
	public void hiding() {
	}

	@Override
	public void hidden() {
	}

	@Override
	public WizardStep getNextPage() {
		return parent;
	}

	@Override
	public WizardStep[] getPossibleNextPages() {
		// Yields null rather than an empty array when no next step is set.
		return parent != null ? new WizardStep[] {  parent } : null;
	}

	/**
	 * Only the active tab's selection is stored, and a null selection becomes an empty array, so
	 * SELECTION is always present; for example, two selected local files give a two-element array
	 * of their toString paths.
	 */
	@Override
		public Configuration getState() {
			Configuration cfg = new Configuration();

			if (tabbedPane.getSelectedIndex() == 0) {
				File[] files = fileSystemPanel.getSelectedFiles();
				if (files == null)
					files = new File[0];

				String[] out = new String[files.length];
				for (int i = 0; i < files.length; i++) 
					out[i] = files[i].toString();
				cfg.setObject(SELECTION, out);
			} else {
				FileObject[] files = vfsPanel.getSelectedFiles();
				if (files == null)
					files = FileObject.EMPTY_ARRAY;

				String[] out = new String[files.length];
				for (int i = 0; i < files.length; i++) 
					out[i] = files[i].toString();
				cfg.setObject(SELECTION, out);
			}

			return cfg;
		}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	@Override
	public void setNextStep(WizardStep unit) {
		this.parent = unit;
	}

	@Override
	public void configureUnit(String key, Configuration cfg) {
		UnitConfigs.configure(key, cfg, tabbedPane, "tabbedPane");

		fileSystemPanel.configureUnit(key + ".files", cfg);
		vfsPanel.configureUnit(key + ".urls", cfg);
	}

	@Override
	public void storeUnit(String key, Configuration cfg) {
		UnitConfigs.store(key, cfg, tabbedPane, "tabbedPane");

		fileSystemPanel.storeUnit(key + ".files", cfg);
		vfsPanel.storeUnit(key + ".urls", cfg);
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String key) {
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String key) {
	}

	/**
	 * Reads the local panel's items only, whichever tab is showing.
	 */
	public FileEntry[] getSelectedFiles() {
			return fileSystemPanel.getItems();
		}
	
	/**
	 * Adds the entry to both panels, so the selection stays the same across tabs.
	 */
	public void select(FileEntry entry) {
		fileSystemPanel.addItem(entry);
		vfsPanel.addItem(entry);
	}
	
	public boolean containsItem(FileEntry entry) {
		fileSystemPanel.containsItem(entry);
		return vfsPanel.containsItem(entry);
	}

	public void clearSelection() {
		fileSystemPanel.clearSelection();
		vfsPanel.clearSelection();
	}

	/**
	 * Reads the local panel only, like hasSelection and hasFiles below.
	 */
	public FileEntry getSelectedItem() {
		return fileSystemPanel.getFocusedItem();
	}

	public boolean hasSelection() {
		return fileSystemPanel.hasSelection();
	}

	
	
	/**
	 * Returns the local panel's value on tab 0 and the network panel's value on any other tab.
	 */
	public Object getCurrentSelection() {
		if (tabbedPane.getSelectedIndex() == 0) {
			return fileSystemPanel.getSelectedFile();
		} else {
			return vfsPanel.getSelectedFile();
		}
	}

	/**
	 * Dispatches by type. A File goes to the local panel and is recorded at once. A FileObject
	 * goes to the network panel and is recorded only if the active tab then reports the same
	 * string, which requires tab 1 to be showing. Any other object, null included, is ignored.
	 */
	public void setSelectedObject(Object object) {
		if (object instanceof File) {
			fileSystemPanel.setSelectedFile((File) object);
			selectedFile = (File) object;
		} else if (object instanceof FileObject) {
				vfsPanel.setSelectedFile((FileObject) object);

				if (String.valueOf(getCurrentSelection()).equals(String.valueOf(object))) 
					selectedFileObject = (FileObject) object;
		}
	}

	public void setMultiSelect(boolean multiSelect) {
		fileSystemPanel.setMultiple(multiSelect);
		vfsPanel.setMultiple(multiSelect);
	}

	public void deselect(FileEntry file) {
		fileSystemPanel.removeItem(file);
		vfsPanel.removeItem(file);
	}

	public FileEntry getSelected() {
		if (tabbedPane.getSelectedIndex() == 0) 
			return fileSystemPanel.getFocusedItem();

		return vfsPanel.getFocusedItem();
	}

	public void setShowFiles(boolean showFiles) {
		fileSystemPanel.setShowFiles(showFiles);
		vfsPanel.setShowFiles(showFiles);
	}

	public boolean hasFiles() {
		return fileSystemPanel.hasFiles();
	}

	/**
	 * Returns a File[] or a FileObject[] depending on the tab, without the null handling that
	 * getState applies.
	 */
	public Object[] getSelectedItems() {
		if (tabbedPane.getSelectedIndex() == 0) 
			return fileSystemPanel.getSelectedFiles();

		return vfsPanel.getSelectedFiles();
	}

	public Object getSelectedValue() {
		if (tabbedPane.getSelectedIndex() == 0) 
			return fileSystemPanel.getSelectedFile();

		return vfsPanel.getSelectedFile();
	}

	/**
	 * Applies the mode to both panels; getSelectionMode reads it back from the local one only.
	 */
	public void setSelectionMode(int multiSelectionMode) {
		fileSystemPanel.setSelectionMode(multiSelectionMode);
		vfsPanel.setSelectionMode(multiSelectionMode);
	}

	public int getSelectionMode() {
		return fileSystemPanel.getSelectionMode();
	}

	/**
	 * Takes effect on the next updateEnabledState run; nothing is rechecked here.
	 */
	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public boolean isInverted() {
		return inverted;
	}

	public  FileSystemPanel getFileSystemPanel() {
		return fileSystemPanel;
	}

	public FileBrowserPanel getVfsPanel() {
		return vfsPanel;
	}	
	
	
	/**
	 * On the event thread this only bumps the generation and reruns itself on a new thread,
	 * because the existence checks below query local and remote file systems and can be slow. Off
	 * the event thread it checks both panels and posts the verdict back.
	 */
	protected void updateEnabledState() {
		if (SwingUtilities.isEventDispatchThread()) {
			updateGeneration++;
			new Thread(() -> updateEnabledState(), "[commons] Combo Chooser Updater").start();
			return;
		}
		// Read before the checks, so a request made in the meantime marks this result as stale.
		final int generation = updateGeneration;

		File[] files = fileSystemPanel.getSelectedFiles();
		// The local panel's mode also governs the network selection below.
		int selectionMode = fileSystemPanel.getSelectionMode();
		// An empty selection never enables a tab, while FILES_AND_DIRECTORIES accepts any
		// non-empty selection without checking existence.
		boolean enable = files.length > 0;
		// Inverted: a missing path passes and only an existing entry of the wrong kind rejects; in
		// FILES_ONLY, a new path out.txt is accepted but an existing folder is not.
		if (inverted) {
			if (files.length > 0) {
				if (selectionMode == JFileChooser.FILES_ONLY) {
					for (File f : files) {
						if (f.isDirectory() && f.exists()) {
							enable = false;
							break;
						}
					}
				} else if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
					for (File f : files)  {
						if (f.isFile() && f.exists()) {
							enable = false;
							break;
						}
					}
				}
			}
		} else {
			// Normal mode: each entry must exist and be of the mode's kind, so in FILES_ONLY
			// either a folder or a missing path disables the tab.
			if (files.length > 0) {
				if (selectionMode == JFileChooser.FILES_ONLY) {
					for (File f : files) {
						if (f.isDirectory() || !f.exists()) {
							enable = false;
							break;
						}
					}
				} else if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
					for (File f : files)  {
						if (f.isFile() || !f.exists()) {
							enable = false;
							break;
						}
					}
				}
			}
		}

		// Applies the same rules to the network selection. Comparing with Boolean.TRUE and
		// Boolean.FALSE means an exists answer that is neither true nor false rejects nothing, in
		// either mode.
		FileObject[] files2 = vfsPanel.getSelectedFiles();
		boolean enableVfs = files2.length > 0;
		if (inverted) {
			if (files2.length > 0) {
				if (selectionMode == JFileChooser.FILES_ONLY) {
					for (FileObject f : files2) {
						if (VFSUtils.isDirectory(f, false) && Boolean.TRUE.equals(VFSUtils.exists(f))) {
							enableVfs = false;
							break;
						}
					}
				} else if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
					for (FileObject f : files2)  {
						if (VFSUtils.isFile(f, false) && Boolean.TRUE.equals(VFSUtils.exists(f))) {
							enableVfs = false;
							break;
						}
					}
				}
			}
		} else {
			if (files2.length > 0) {
				if (selectionMode == JFileChooser.FILES_ONLY) {
					for (FileObject f : files2) {
						if (VFSUtils.isDirectory(f, false) || Boolean.FALSE.equals(VFSUtils.exists(f))) {
							enableVfs = false;
							break;
						}
					}
				} else if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
					for (FileObject f : files2)  {
						if (VFSUtils.isFile(f, false) || Boolean.FALSE.equals(VFSUtils.exists(f))) {
							enableVfs = false;
							break;
						}
					}
				}
			}
		}

		// Copied into final locals so the posted lambda can capture them.
		final boolean localOk = enable;
		final boolean vfsOk = enableVfs;
		// The buttons change on the event thread, and a stale generation drops the result. Only
		// the active tab's verdict counts; tab 1 with a valid network selection enables the
		// buttons even when the local selection is empty. When the verdict is ok, Next is enabled
		// if a following step exists and Finish otherwise; when it is not, both are off.
		SwingUtilities.invokeLater(() -> {
			if (generation != updateGeneration)
				return;
			int tab = tabbedPane.getSelectedIndex();
			boolean ok = tab == 0 && localOk || tab == 1 && vfsOk;
			actionHandler.setNextEnabled(ok && parent != null);
			actionHandler.setFinishEnabled(ok && parent == null);
		});
	}

	/**
	 * Goes to the network panel only; the local panel keeps its selection.
	 */
	public void setSelectedFiles(Vector urls) {
		vfsPanel.setUrls(urls);
	}

	public Vector getUrls() {
		return vfsPanel.getUrls();
	}

	public void setConnection(VFSConnection connection) {
		vfsPanel.setConnection(connection);
	}

	public VFSConnection getConnection() {
		return vfsPanel.getConnection();
	}

	public void setSource(DockingPanel source) {
		vfsPanel.setSource(source);
	}

	public void setFileSystemSource(StatusBar source) {
		fileSystemPanel.setFileSystemSource(source);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		tabbedPane = new javax.swing.JTabbedPane();
		javax.swing.JScrollPane scrollPaneFile = new javax.swing.JScrollPane();
		javax.swing.JPanel panelFile = new javax.swing.JPanel();
		fileSystemPanel = new FileSystemPanel();
		javax.swing.JScrollPane scrollPaneVFS = new javax.swing.JScrollPane();
		javax.swing.JPanel panelVFS = new javax.swing.JPanel();
		vfsPanel = new FileBrowserPanel();

		setBorder(new javax.swing.border.EmptyBorder(10, 0, 0, 0));
		setName("this");
		setLayout(new java.awt.BorderLayout(10, 10));

		tabbedPane.setName("tabbedPane");

		scrollPaneFile.setViewportBorder(null);
		scrollPaneFile.setBorder(null);
		scrollPaneFile.setName("scrollPaneFile");

		panelFile.setBorder(new javax.swing.border.EmptyBorder(10, 10, 10, 10));
		panelFile.setName("panelFile");
		panelFile.setLayout(new java.awt.BorderLayout());

		fileSystemPanel.setName("fileSystemPanel");
		panelFile.add(fileSystemPanel, java.awt.BorderLayout.CENTER);

		scrollPaneFile.setViewportView(panelFile);

		// Added first, so the local panel is tab 0; the constructor retitles it by that index.
		tabbedPane.addTab("File System", scrollPaneFile);

		scrollPaneVFS.setViewportBorder(null);
		scrollPaneVFS.setBorder(null);
		scrollPaneVFS.setName("scrollPaneVFS");

		panelVFS.setBorder(new javax.swing.border.EmptyBorder(10, 10, 10, 10));
		panelVFS.setName("panelVFS");
		panelVFS.setLayout(new java.awt.BorderLayout());

		vfsPanel.setName("vfsPanel");
		panelVFS.add(vfsPanel, java.awt.BorderLayout.CENTER);

		scrollPaneVFS.setViewportView(panelVFS);

		// Added second as tab 1; the fixed English titles remain only at design time, when the
		// constructor skips localization.
		tabbedPane.addTab("Network Files", scrollPaneVFS);

		add(tabbedPane, java.awt.BorderLayout.CENTER);

	}

	/**
	 * Attribute changes leave the path text unchanged, so no recheck is needed.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {}

	/**
	 * Typing or deleting in either path field rechecks the buttons.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		updateEnabledState();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateEnabledState();
	}

	/**
	 * A tab switch refreshes the page icon and checks the button states again. The
	 * null check covers tab changes that happen before setListener is called.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (actionHandler != null) {
			actionHandler.refreshPageIcon();
			updateEnabledState();
		}
	}

	/** Enter in the local path field goes on in the wizard, as a double click on a file does. */
	static class FileSystemKeyListener extends KeyAdapter {
		final ComboChooser owner;

		FileSystemKeyListener(ComboChooser owner) {
			this.owner = owner;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Any other key is ignored; the buttons are tried in the same order as for the table's
			// Enter action, 4 and then 1.
			if (e.getKeyCode() != KeyEvent.VK_ENTER) return;
			if (owner.actionHandler.isButtonEnabled(4))
				owner.actionHandler.clickButton(4);
			else if (owner.actionHandler.isButtonEnabled(1))
				owner.actionHandler.clickButton(1);
		}
	}

	/** Enter in the network path field goes on in the wizard, as in the local one. */
	static class VfsKeyListener extends FileSystemKeyListener {
		VfsKeyListener(ComboChooser owner) {
			super(owner);
		}
	}
}
