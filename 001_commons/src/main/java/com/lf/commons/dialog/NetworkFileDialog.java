/*
 * Presents a modal Swing dialog that lets the user pick files or directories through a VFS
 * connection, passing most settings and selection queries straight to an embedded
 * FileBrowserPanel. A runtime dialog builds its widgets, then wires listeners, a localized title
 * and a 590x380 size. Callers configure it and call showOpenDialog or showSaveDialog, which block
 * until it is hidden, then read result and the selection. Each showing starts result at 2 and only
 * the approve button sets 1. Path-field edits re-run the approve rules, whose file checks may run
 * on a worker thread and report back through the event thread, guarded by a shared counter.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.filebrowser.FileBrowserPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;

/**
 * The network file dialog
 */
public class NetworkFileDialog extends JDialog implements ConfigurableUnit, ActionListener, DocumentListener {
	public static final URL networkIconUrl = IconLoader.class.getResource("/com/lf/commons/resource/client_network_16.png");

    // 1 = approved, 2 = cancelled
    protected int result = 2;
	protected FileObject selectedFile = null;
	protected boolean saveMode = false;
    protected String helpTopic = null;
	protected HierarchyBoundsListener hierarchyListener = null;
	/**
	 * Counts approve checks started; each check keeps its own number, and only the check whose
	 * number still equals the counter may change the approve button.
	 */
	private final AtomicInteger approveCheck = new AtomicInteger();
	// GUI STUFF
    protected FileBrowserPanel vfsPanel;
    private StatusBar statusBar;
	protected JButton buttonApprove_I18N;
    protected JButton buttonCancel_I18N;
    protected JButton buttonHelp;
	
	/**
	 * Only for GUI builders: outside design time it throws at once, so a runtime dialog always has
	 * an owner and the listeners wired by the other constructors.
	 */
	@I18nBundle(entries={
  	  @I18nEntry(key="TITLE", text="Network File Dialog"),
      @I18nEntry(key="OPEN", text="Open"),
      @I18nEntry(key="SAVE", text="Save"),
	  @I18nEntry(key="NO_APPROVE_FILES", text="Selected entries must be existing files"),
	  @I18nEntry(key="NO_APPROVE_DIRS", text="Selected entries must be existing directories"),
	  @I18nEntry(key="NO_APPROVE_FILES_SAVE", text="Selected entries must be files"),
	  @I18nEntry(key="NO_APPROVE_DIRS_SAVE", text="Selected entries must be directories")
  })
	public NetworkFileDialog() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
		initComponents();
	}
	
	/**
	 * Rejects a null owner after the super call and makes the dialog modal so setVisible(true)
	 * blocks. In design time it skips listener wiring, so the builder gets only the bare layout.
	 */
	public NetworkFileDialog(Frame f) {
		super(f);
		if (f == null) {
			throw new NullPointerException("Frame owner must not be null");
		}
		super.setModal(true);
		initComponents();
		
		if (Beans.isDesignTime()) {
			return;
		}

		attachListeners();
	}
	
	/**
	 * Same sequence as the Frame constructor, for a dialog opened on top of another dialog.
	 */
	public NetworkFileDialog(Dialog f) {
		super(f);
		if (f == null) {
			throw new NullPointerException("Dialog owner must not be null");
		}
		super.setModal(true);
		initComponents();
		
		if (Beans.isDesignTime()) {
			return;
		}
		
		attachListeners();
	}

	/**
	 * Must run after initComponents, since every widget it touches is created there. The size set
	 * here replaces the 555x440 from initComponents, so a runtime dialog opens at 590x380. The
	 * final updateApproveButton sets the button for the initial selection.
	 */
	private void attachListeners() {
		Localizer.localize(this, NetworkFileDialog.class);
		super.setTitle(Localizer.getString(NetworkFileDialog.class, "TITLE"));
		super.addWindowListener(new WindowCloseHandler(this));
        FileRowClickListener fileRowClickListener = new FileRowClickListener(this);
        vfsPanel.getTable().addMouseListener(fileRowClickListener);
		super.setSize(new Dimension(590, 380));
		buttonApprove_I18N.addActionListener(this);
		buttonCancel_I18N.addActionListener(this);
        buttonHelp.addActionListener(this);
		// Text changes in the path field reach insertUpdate and removeUpdate, which re-run the
		// approve rules.
		vfsPanel.getPathField().getDocument().addDocumentListener(this);
		vfsPanel.getPathField().addKeyListener(new EnterKeyListener(this));
		vfsPanel.setStatusBar(statusBar);
		updateApproveButton();
	}
	
	/**
	 * Shows the dialog on the event thread. From another thread, invokeAndWait holds the caller
	 * until the modal dialog is hidden, so result is final when read. If invokeAndWait throws, the
	 * stack trace is printed and whatever result holds is returned.
	 */
	public int showDialog() {
		Runnable r = () -> setVisible(true);
		
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setVisible(true);
		}
		
		return result;
	}
	
	public void setVisible(boolean visible) {
		// Resetting only on a hidden-to-shown change means a second setVisible(true) while open
		// cannot wipe an approval already made.
		if (visible && !super.isVisible()) {
			result = 2;
		}
		// The hierarchy listener is added once per showing and dropped on hiding, so repeated
		// calls never hold more than one.
		if (visible && hierarchyListener == null) {
			hierarchyListener = ComponentUtils.addHierarchyListener(statusBar, this);
		} else if (!visible && hierarchyListener != null) {
			ComponentUtils.removeHierarchyListener(this, hierarchyListener);
			hierarchyListener = null;
		}
		
		super.setVisible(visible);
	}
	
	/**
	 * Binds a key with no modifiers, such as VK_ESCAPE, to this dialog's actionPerformed with the
	 * root pane as source, which hides the dialog without approving.
	 */
	public void registerCloseKey(int ks) {
		KeyStroke keystroke = KeyStroke.getKeyStroke(ks, 0);
		super.getRootPane().registerKeyboardAction(this, keystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new CancelOnCloseListener(this));
	}

	/// Unit listening stuff ///
	
	public void configureUnit(String name, Configuration config) {
		// The panel's settings are handled first, then the dialog's own entries under the key
		// "this"; storeUnit keeps the same order.
		vfsPanel.configureUnit(name, config);
		UnitConfigs.configure(name, config, this, "this");
	}
	
	public void storeUnit(String name, Configuration config) {
		vfsPanel.storeUnit(name, config);
		UnitConfigs.store(name, config, this, "this");
	}
	
	public void unitRegistered(UnitRegistry ur, String name) {
	}
	public void unitUnregistered(UnitRegistry ur, String name) {
	}

	/// DELEGATORS:
	public int getResult() {
		return result;
	}
	
	public FileEntry[] getSelectedEntries() {
		return vfsPanel.getItems();
	}

	public void addSelectedEntry(FileEntry fe) {
	    vfsPanel.addItem(fe);
	}
	
	public boolean removeSelectedEntry(FileEntry fe) {
	    return vfsPanel.removeItem(fe);
	}
	
	public void clearSelectedEntries() {
	    vfsPanel.removeAllItems();
	}
	
	public FileEntry getSelectedEntry() {
	    return vfsPanel.getFocusedItem();
	}
	
	public boolean isMultiSelection() {
	    return vfsPanel.isMultiple();
	}
	
	public void setMultiSelection(boolean allowMultiSelection) {
	    vfsPanel.setMultiple(allowMultiSelection);
	}
	
	public void setFocusedEntry(FileEntry fe) {
	    vfsPanel.setFileFilter(fe);
	}
	
	public FileEntry getFocusedEntry() {
	    return vfsPanel.getFocusedItem();
	}
	
	public FileObject  getCurrentFile() {
		return vfsPanel.getCurrentDirectory();
	}
	
	/**
	 * Passes the file to the panel, then keeps it in selectedFile only when the panel's current
	 * directory, read afterwards, equals it.
	 */
	public void setSelectedFile(FileObject fo) {
		vfsPanel.setSelectedFile(fo);
		FileObject currentFile = getCurrentFile();
		if (currentFile != null && currentFile.equals(fo)) {
			selectedFile = fo;
		}
	}
	
	public void setHiddenFilesShown(boolean show) {
		vfsPanel.setShowHidden(show);
	}
	
	public boolean isHiddenFilesShown() {
		return vfsPanel.isShowHidden();
	}
	
	public FileObject[] getSelectedFiles() {
		return vfsPanel.getSelectedFiles();
	}

	public FileObject getFocusedFile() {
		return vfsPanel.getSelectedFile();
	}

    public void setApproveText(String txt) {
    	buttonApprove_I18N.setText(txt);
    }
    
    public void setSelectionMode(int mode) {
    	vfsPanel.setSelectionMode(mode);
    }
    
    public int getSelectionMode() {
    	return vfsPanel.getSelectionMode();
    }
    
    public void setSaveMode(boolean mode) {
    	this.saveMode = mode;
    }

    public boolean isSaveMode() {
		return saveMode;
    }

    /**
     * Sets the button text and saveMode before re-running the approve rules, because those rules
     * depend on saveMode; only then is the dialog shown.
     */
    public void showOpenDialog() {
		setApproveText(Localizer.getString(NetworkFileDialog.class, "OPEN"));
		saveMode = false;
		updateApproveButton();
		
		if (vfsPanel.getPathField().isEnabled()) {
			new PasswordFieldWrapper(vfsPanel.getPathField());
		} else {
			new PasswordFieldWrapper(buttonCancel_I18N);
		}
		showDialog();
    }

    /**
     * Save counterpart of showOpenDialog; with saveMode true the approve rules accept names that
     * do not exist yet.
     */
    public void showSaveDialog() {
    	setApproveText(Localizer.getString(NetworkFileDialog.class, "SAVE"));
		saveMode = true;
		updateApproveButton();
		
		if (vfsPanel.getPathField().isEnabled()) {
			new PasswordFieldWrapper(vfsPanel.getPathField());
		} else {
			new PasswordFieldWrapper(buttonCancel_I18N);
		}
		showDialog();
    }

    /**
     * A null topic disables the help button, so the help action only runs after a non-null topic
     * is set here.
     */
    public void setHelpTopic(String addr) {
        helpTopic = addr;
        buttonHelp.setEnabled(helpTopic != null);
    }

    public void setExtraComponentEnabled(Component comp, boolean enabled) {
        vfsPanel.setExtraComponentEnabled(comp, enabled);
    }
    
    public Component getExtraComponent() {
        return vfsPanel.getExtraComponent();
    }

    public void setFileFilters(Vector fileFilters) {
        vfsPanel.setFileFilters(fileFilters);
    }
    
    public Vector getFileFilters() {
        return vfsPanel.getFileFilters();
    }

	public void setConnection(VFSConnection vfsConnection) {
		vfsPanel.setConnection(vfsConnection);
	}
	
	public VFSConnection getConnection() {
		return vfsPanel.getConnection();
	}

	/**
	 * Returns null when the dialog is cancelled (result 2). On approve, it returns all selected
	 * files when multi-selection is enabled. Otherwise it returns a one-element array holding the
	 * focused file, which may be null.
	 */
	public static FileObject[] showNetworkFileDialog(
		Component c,
		String title,
		String helpTopic,
		FileEntry[] selectedEntries,
		boolean multiSelected,
		FileEntry focusedEntry,
		int selectionMode,
		boolean hiddenFilesShown,
		FileObject selectedFile,
		UnitRegistry ur,
		String name,
		int dialogType,
		String approveText,
		Vector dialogs,
		DialogConfigurator dc,
		Vector fileFilters,
		VFSConnection vfsConfig,
		DockingPanel filterPanel,
		boolean cacheEnabled
	) {
		// Example: a component inside a JFrame yields that frame. Anything that is neither a Frame
		// nor a Dialog, null included, falls to the shared root frame from JOptionPane and logs
		// the COMMONS-0006 warning.
		Window owner = WindowUtils.getWindowFor(c);
	    
	    NetworkFileDialog dialog;
	    if (owner instanceof Frame) {
	        dialog = new NetworkFileDialog((Frame)owner);
	    } else if (owner instanceof Dialog) {
	        dialog = new NetworkFileDialog((Dialog)owner);
	    } else {
	        dialog = new NetworkFileDialog(JOptionPane.getRootFrame());
	        Localizer.logMessage("COMMONS-0006", Level.WARNING);
	    }
	    
	    if (dialogs != null) {
	    	dialogs.addElement(dialog);
	    }
	    // This title replaces the localized title the constructor set.
	    dialog.setTitle(title);

		dialog.setIconImage(IconLoader.load(networkIconUrl.toString()).getImage());	    
		

	    dialog.setFilter(filterPanel);

		dialog.setCacheEnabled(cacheEnabled);
	    
	    dialog.setFileFilters(fileFilters);
	    
	    // A null connection leaves the panel's connection unchanged.
	    if (vfsConfig != null) {
	        dialog.setConnection(vfsConfig);
	    }
	    // The size read here is the 590x380 from attachListeners. With a null owner no location is
	    // set here, and the one from initComponents stays.
	    Dimension dialogSize = dialog.getSize();
	    
	    if (owner != null) {
	    	dialog.setLocation(WindowUtils.locationFor(owner, dialogSize.width, dialogSize.height));
	    }
	    dialog.registerCloseKey(KeyEvent.VK_ESCAPE);
	    // Re-runs the approve rules against the fully configured panel.
	    dialog.updateApproveButton();

	    if (helpTopic != null) {
	    	dialog.setHelpTopic(helpTopic);
	    }

	    if (selectedEntries != null) {
		    for (FileEntry selectedEntry : selectedEntries) {
		        dialog.addSelectedEntry(selectedEntry);
		    }
	    }
	    dialog.setMultiSelection(multiSelected);
	    dialog.setSelectionMode(selectionMode);

	    dialog.setHiddenFilesShown(hiddenFilesShown);

	    // The dialog is registered under name only while it is shown: in the given registry, or
	    // through Localizer when none is given, and removed the same way once the modal call
	    // returns.
	    if (name != null) {
	    	if (ur != null) {
	    		ur.registerUnit(name, dialog);
	    	} else {
	    		Localizer.registerUnit(name, dialog);
	    	}
	    }
	    
	    // The configurator runs after every parameter setting above, so its changes override them.
	    // It runs before the focused entry is applied and the dialog is shown.
	    if (dc != null) {
	        dc.configure(dialog);
	    }

		if (focusedEntry != null) {
	    	dialog.setFocusedEntry(focusedEntry);
		}

		// Any dialogType other than FileChooser.MODE_SAVE opens in open mode.
		if (dialogType == FileChooser.MODE_SAVE) {
	        dialog.showSaveDialog();
	    } else { // all cases equal OPEN_DIALOG
	    	dialog.showOpenDialog();
	    }
	    
	    // Reached only after the modal dialog is hidden, since both show methods block until then.
	    int result = dialog.getResult();
		if (name != null) {
	    	if (ur != null) {
	    		ur.unregisterUnit(dialog);
	    	} else {
	    		Localizer.unregisterUnit(name);
	    	}
		}
	    // Example: an approval with multi-selection off returns a one-element array with the
	    // focused file, possibly null; with it on, the whole selection array.
	    if (result == 2) {
	        return null;
	    } else {
	    	if (dialog.isMultiSelection()) {
	    		return dialog.getSelectedFiles();
	    	} else {
	    		return new FileObject[] { dialog.getFocusedFile() };
	    	}
	    }
	}

	// Selectable type: 0 = files only, 1 = directories only
	protected void updateApproveButton() {
		// The approve rules call VFSUtils existence and type checks on every selected file. When
		// called on the event thread, the method reads the selection there, starts a new thread
		// that runs the checks and returns at once. The result is applied on the event thread
		// only if no later check has started.
		if (SwingUtilities.isEventDispatchThread()) {
			// Example: two quick edits get numbers 1 and 2; if the thread for 1 finishes last, its
			// result is dropped because the counter already reads 2.
			final int check = approveCheck.incrementAndGet();
			// The selection is read here on the event thread and handed to the worker, so the file
			// checks use this snapshot.
			final FileObject[] files = vfsPanel.getSelectedFiles();
			Thread thread = new Thread(() -> checkApprove(check, files), "[commons] VFS Dialog Displayer");
			thread.start();
			return;
		}
		// Off the event thread the checks run in the calling thread, but the button change is
		// still posted to the event thread.
		checkApprove(approveCheck.incrementAndGet(), vfsPanel.getSelectedFiles());
	}

	/**
	 * Selection mode 0 means files, 1 directories. Open mode needs every entry to exist and not be
	 * the other kind; save mode only rejects entries existing as the other kind, so new names
	 * pass. An empty selection disables the button. A mode other than 0 or 1 enables it for any
	 * non-empty selection with no tooltip. Each loop stops at the first failing entry.
	 */
	private void checkApprove(final int check, final FileObject[] files) {
		boolean approve = files.length > 0;
		String tooltip = null;

		if (saveMode) {
			if (files.length > 0) {
				if (vfsPanel.getSelectionMode() == 0) {
					for (FileObject file : files) {
						// Example: saving in mode 0 with an existing directory selected disables
						// the button with the NO_APPROVE_FILES_SAVE tooltip, while a name that
						// does not exist yet passes.
						if (VFSUtils.isDirectory(file, false) && VFSUtils.exists(file, false)) {
							approve = false;
							break;
						}
					}
				} else if (vfsPanel.getSelectionMode() == 1) {
					for (FileObject file : files) {
						if (VFSUtils.isFile(file, false) && VFSUtils.exists(file, false)) {
							approve = false;
							break;
						}
					}
				}
				if (!approve) {
					if (vfsPanel.getSelectionMode() == 0) {
						tooltip = Localizer.getString(NetworkFileDialog.class, "NO_APPROVE_FILES_SAVE");
					} else if (vfsPanel.getSelectionMode() == 1) {
						tooltip = Localizer.getString(NetworkFileDialog.class, "NO_APPROVE_DIRS_SAVE");
					}
				}
			}
		} else {
			if (files.length > 0) {
				if (vfsPanel.getSelectionMode() == 0) {
					for (FileObject file : files) {
						// Example: opening in mode 0, an entry that is a directory or does not
						// exist fails, and NO_APPROVE_FILES becomes the tooltip.
						if (VFSUtils.isDirectory(file, false) || !VFSUtils.exists(file, false)) {
							approve = false;
							break;
						}
					}
				} else if (vfsPanel.getSelectionMode() == 1) {
					for (FileObject file : files) {
						if (VFSUtils.isFile(file, false) || !VFSUtils.exists(file, false)) {
							approve = false;
							break;
						}
					}
				}
			}
			// Unlike save mode, this tooltip is also set for an empty selection, so an empty open
			// selection shows the open-mode hint.
			if (!approve) {
				if (vfsPanel.getSelectionMode() == 0) {
					tooltip = Localizer.getString(NetworkFileDialog.class, "NO_APPROVE_FILES");
				} else if (vfsPanel.getSelectionMode() == 1) {
					tooltip = Localizer.getString(NetworkFileDialog.class, "NO_APPROVE_DIRS");
				}
			}
		}
		// Copied to final locals so the lambda posted below can capture them.
		final boolean enabled = approve;
		final String tip = tooltip;
		SwingUtilities.invokeLater(() -> {
			// Drops stale results: a check overtaken by a newer one leaves the button to the newer
			// check.
			if (check == approveCheck.get()) {
				buttonApprove_I18N.setEnabled(enabled);
				buttonApprove_I18N.setToolTipText(tip);
			}
		});
	}

	
	public void setFilter(DockingPanel filterPanel) {
		vfsPanel.setFilter(filterPanel);
	}
	
	public void setCacheEnabled(boolean enabled) {
	    vfsPanel.setCacheEnabled(enabled);
	}
	
	/**
	 * Builds a pane with a 10-pixel border, the browser panel in the center and a bottom bar. In
	 * the bar the status bar fills the left column, while Approve, Cancel and a toolbar with the
	 * help button take their preferred width on the right. The texts set here are defaults; the
	 * show methods replace the approve text.
	 */
	private void initComponents() {
		JPanel dialogPane = new JPanel();
		vfsPanel = new FileBrowserPanel();
		JPanel panel1 = new JPanel();
		statusBar = new StatusBar();
		JPanel panel2 = new JPanel();
		buttonApprove_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar1 = new JToolBar();
		buttonHelp = new JButton();

		//======== this ========
		setTitle("Network File Dialog");
		// The frame's close button does nothing by itself; the window listeners added later hide
		// the dialog instead.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(10, 10, 5, 10));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			//---- vfsPanel ----
			vfsPanel.setName("vfsPanel");
			dialogPane.add(vfsPanel, BorderLayout.CENTER);

			//======== panel1 ========
			{
				panel1.setBorder(new EmptyBorder(10, 0, 5, 0));
				panel1.setName("buttonBar");
				panel1.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL, TableLayout.PREFERRED},
					{TableLayout.FILL}}));
				((TableLayout)panel1.getLayout()).setHGap(10);

				//---- statusBar ----
				statusBar.setProgressVisible(false);
				statusBar.setCancelVisible(false);
				statusBar.setBorder(null);
				statusBar.setName("statusBar");
				panel1.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//======== panel2 ========
				{
					panel2.setName("panel2");
					panel2.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
					((TableLayout)panel2.getLayout()).setHGap(5);

					//---- buttonApprove_I18N ----
					buttonApprove_I18N.setText("Open");
					buttonApprove_I18N.setName("buttonApprove_I18N");
					panel2.add(buttonApprove_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

					//---- buttonCancel_I18N ----
					buttonCancel_I18N.setText("Cancel");
					buttonCancel_I18N.setName("buttonCancel_I18N");
					panel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

					//======== toolBar1 ========
					{
						toolBar1.setFloatable(false);
						toolBar1.setName("toolBar");

						//---- buttonHelp ----
						buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
						// Stays disabled until setHelpTopic receives a non-null topic.
						buttonHelp.setEnabled(false);
						buttonHelp.setName("buttonHelp");
						toolBar1.add(buttonHelp);
					}
					panel2.add(toolBar1, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
				}
				panel1.add(panel2, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			dialogPane.add(panel1, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		setSize(555, 440);
		setLocationRelativeTo(getOwner());
	}
	
	/**
	 * Handled later on the event thread. The root pane source comes from the key bound in
	 * registerCloseKey; that key and Cancel hide the dialog with result left at 2. Approve sets 1
	 * before hiding, so showDialog returns 1. Help opens the topic and keeps the dialog open.
	 */
	public void actionPerformed(final ActionEvent e) {
		SwingUtilities.invokeLater(() -> {
			Object source = e.getSource();
			if (source == getRootPane()) {
				setVisible(false);
			} else if (source == buttonCancel_I18N) {
				setVisible(false);
			} else if (source == buttonApprove_I18N) {
				result = 1;
				setVisible(false);
			} else if (source == buttonHelp) {
				Localizer.openHelp(helpTopic);
			}
		});
	}

	// Document Listener stuff
	public void changedUpdate(DocumentEvent e) {
	}
	/**
	 * Insertions and removals both change the entries named in the path field, so both re-run the
	 * approve rules; changedUpdate reports attribute changes only and is ignored.
	 */
	public void insertUpdate(DocumentEvent e) {
		updateApproveButton();
	}
	public void removeUpdate(DocumentEvent e) {
		updateApproveButton();
	}

	/** Closing the window cancels the dialog. */
	static class WindowCloseHandler extends WindowAdapter {
		final NetworkFileDialog dialog;

		WindowCloseHandler(NetworkFileDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * Hides the dialog without touching result, so closing the window counts as cancel.
		 */
		@Override
		public void windowClosing(WindowEvent e) {
			dialog.setVisible(false);
		}
	}

	/** Closing the window cancels the dialog, as the close key does. */
	static class CancelOnCloseListener extends WindowCloseHandler {
		CancelOnCloseListener(NetworkFileDialog dialog) {
			super(dialog);
		}
	}

	/** Enter in the path field approves the files named, where they can be approved. */
	static class EnterKeyListener extends KeyAdapter {
		final NetworkFileDialog dialog;

		EnterKeyListener(NetworkFileDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Enter only clicks the button while it is enabled, so it obeys the approve rules;
			// doClick then goes through actionPerformed like a mouse click.
			if (e.getKeyCode() == KeyEvent.VK_ENTER && dialog.buttonApprove_I18N.isEnabled()) {
				dialog.buttonApprove_I18N.doClick();
			}
		}
	}
}
