/*
 * Builds a modal Swing dialog in which the user picks support data, grouped into six collapsible
 * categories (messages, attachments, license, log files, status info, screen shots), and reads
 * back the selected items. Callers feed items through the add methods, which all go to insertItem.
 * It adds a checked checkbox row to the category's content panel and records the
 * checkbox-to-source pair in sourceByComponent, the map that every getter and lookup reads. One
 * SupportDataActionListener built in initialize receives the button, menu, header-mouse and
 * checkbox events, and a SupportDataViewer in the right half of a split pane mirrors the selected
 * items while the preview toggle shows it. createComponents must run before initialize, which
 * wires listeners onto the components it builds; showModal then blocks until the dialog closes and
 * returns resultCode, while attachments chosen by the user are capped in total size and the
 * ConfigurableUnit methods persist geometry and viewer layout.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.filebrowser.CollapsiblePanel;
import com.lf.commons.filebrowser.HeaderPanel;
import com.lf.commons.swing.filebrowser.MessageFactory;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.LicenseSource;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Implements ConfigurableUnit so a UnitRegistry can hand it a Configuration in which to load and
 * store window geometry, split pane state, viewer width and preview toggle state. The registry can
 * also register it under a unit name, which the viewer-state methods need before they do anything.
 */
public class SupportDataDialog extends JDialog implements ConfigurableUnit {
	/**
	 * Category codes. Each one selects one content panel in getPanel and one collapsible in
	 * getCollapsible, is written into a checkbox's action command as a decimal string, and equals
	 * the collapsible's row in collapsibleContainer plus one (messages in row 0, screen shots in
	 * row 5).
	 */
	public final static int MESSAGES_TYPE = 1;
	public final static int ATTACHMENTS_TYPE = 2;
	public final static int LICENSE_TYPE = 3;
	public final static int LOG_FILES_TYPE = 4;
	public final static int STATUS_INFO_TYPE = 5;
	public final static int SCREEN_SHOTS_TYPE = 6;

	/**
	 * Options for focusButton; any other value leaves focus where it is.
	 */
	public final static int FOCUS_SUBMIT = 1;
	public final static int FOCUS_CANCEL = 2;
	public final static int FOCUS_SAVE = 3;

	/**
	 * Result codes. resultCode starts at -1, which matches none of them; this class only reads it,
	 * so showModal returns -1 unless it is set elsewhere before the dialog closes.
	 */
	public final static int RESULT_SUBMIT = 1;
	public final static int RESULT_CANCEL = 2;
	public final static int RESULT_SAVE = 3;

	protected int resultCode = -1;

	protected String helpId = null;
	/**
	 * Dialog width applied when the preview viewer is shown. It is overwritten with the current
	 * width each time the viewer is hidden, and it is loaded from and stored to configuration.
	 */
	protected int viewerWidth = 800;
	/**
	 * True while the viewer holds a copy of the items; insertItem forwards new items to the viewer
	 * only in that state.
	 */
	protected boolean viewerVisible = false;
	protected JPopupMenu popupMenu = null;
	protected JMenuItem selectAllItem = null;
	protected JMenuItem deselectAllItem = null;
	/**
	 * Set by unitRegistered and cleared by unitUnregistered; restoreViewerState and
	 * saveViewerState do nothing while either this or unitName is null.
	 */
	protected UnitRegistry unitHandle = null;
	protected String unitName = null;
	/**
	 * Maps each category checkbox to the DataSourceUnit it stands for. It is created in
	 * initialize, so it stays null for the design-time constructor.
	 */
	protected Hashtable sourceByComponent = null;
	/**
	 * Cap on the summed on-disk length of user-attached files: 2^20 = 1,048,576 bytes unless
	 * setMaxTotalSize changes it.
	 */
	protected long maxTotalSize = (long)Math.pow(2.0D, 20.0D);
	/**
	 * Files the user attached through attachFile, created on the first one; getTotalSize sums
	 * their lengths.
	 */
	protected Vector attachedFiles = null;
	protected String pendingTitle = null;
	protected SupportDataActionListener actionHandler = null;
	/**
	 * Listener returned by ComponentUtils.addBoundsListener while the dialog is shown, kept so
	 * that setVisible(false) can remove exactly that instance.
	 */
	protected HierarchyBoundsListener boundsListener = null;
	/**
	 * Set by lockToFile; updateButtons then disables add-message, attach, submit and save
	 * regardless of the selection.
	 */
	protected boolean locked = false;

	/* components section */
	private JSplitPane splitPane;
	private JPanel leftPanel;
	private JLabel labelHeader_I18N;
	protected JButton buttonMessage_I18N;
	protected JButton buttonAttach_I18N;
	private JToolBar selectionToolBar;
	protected JButton buttonSelectNone_I18N;
	protected JButton buttonSelectAll_I18N;
	JButton buttonExpand_I18N;
	JButton buttonCollapse_I18N;
	private JScrollPane mainScrollPane;
	private JPanel collapsibleContainer;
	CollapsiblePanel messagesPanel;
	private CollapsiblePanel attachmentsPanel;
	private CollapsiblePanel licensePanel;
	private CollapsiblePanel logFilesPanel;
	private CollapsiblePanel statusInfoPanel;
	private CollapsiblePanel screenShotsPanel;
	protected JButton buttonSubmit_I18N;
	protected JButton buttonSave_I18N;
	protected JButton buttonCancel_I18N;
	protected JToggleButton toggleButtonPreview_I18N;
	protected JButton helpButton;
	/**
	 * Right-hand side of the split pane; initialize hides it, and setViewerVisible shows and fills
	 * it.
	 */
	SupportDataViewer viewer;

	/**
	 * Content panels placed inside the collapsibles. Each holds only the checkboxes insertItem
	 * adds, which the get methods rely on when they cast every child to JCheckBox.
	 */
	private JPanel messagesContent;
	private JPanel attachmentsContent;
	private JPanel licenseContent;
	private JPanel logFilesContent;
	private JPanel statusInfoContent;
	private JPanel screenShotsContent;

	/**
	 * The bundle supplies default texts. TOO_BIG and CURRENT_LENGTH carry placeholders that
	 * checkSize and attachFile replace with byte counts.
	 */
	@I18nBundle(value = {
		@I18nEntry(key = "TITLE", value = "Support Data Dialog"),
		@I18nEntry(key = "ERROR_MESSAGE", value = "Error Message"),
		@I18nEntry(key = "USER_MESSAGE", value = "User Message"),
		@I18nEntry(key = "WARNING_MESSAGE", value = "Warning Message"),
		@I18nEntry(key = "ITEM_SELECT_ALL", value = "Select all in this category"),
		@I18nEntry(key = "ITEM_DESELECT_ALL", value = "Clear category selection"),
		@I18nEntry(key = "OPEN", value = "Open file to be attached"),
		@I18nEntry(key = "COLLAPSIBLE_MESSAGES", value = "Messages"),
		@I18nEntry(key = "COLLAPSIBLE_ATTACHMENTS", value = "Attachments"),
		@I18nEntry(key = "COLLAPSIBLE_LICENSE", value = "License"),
		@I18nEntry(key = "COLLAPSIBLE_LOGFILES", value = "Log Files"),
		@I18nEntry(key = "COLLAPSIBLE_STATUSINFO", value = "Status Info"),
		@I18nEntry(key = "COLLAPSIBLE_SCREENSHOTS", value = "Screen Shots"),
		@I18nEntry(
				key = "TOO_BIG",
				value = "<html>Sorry, the maximum total size for attachments has been reached.<br>"
						+ "Currently all user attachments together must not exceed %maxlength% bytes.</html>"
		),
		@I18nEntry(key = "TOO_BIG_TITLE", value = "Maximum Total Attachments Size Reached"),
		@I18nEntry(key = "CURRENT_LENGTH", value = "Current size is %length% bytes, %free% bytes available")
	})
	public SupportDataDialog() throws InstantiationException {
		// The no-argument form exists only for GUI builders. At design time it builds the
		// components and stops; anywhere else it throws at once, before any component exists.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
		createComponents();
	}

	/**
	 * The owner is checked only after super(owner), because the superclass call must come first; a
	 * null owner is still rejected before any component is built.
	 */
	public SupportDataDialog(Frame owner) {
		super(owner);
		if (owner == null) {
			throw new NullPointerException("Frame owner must not be null");
		}
		super.setModal(true);
		// Modal, but APPLICATION_EXCLUDE keeps this dialog from being blocked by other
		// application-modal dialogs.
		super.setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);

		// createComponents must come first, because initialize localizes, titles and wires these
		// components; at design time the wiring is skipped.
		createComponents();
		if (Beans.isDesignTime()) {
			return;
		}
		initialize();
	}

	/**
	 * Same steps as the Frame constructor, for an owner that is a dialog.
	 */
	public SupportDataDialog(Dialog owner) {
		super(owner);
		if (owner == null) {
			throw new NullPointerException("Dialog owner must not be null");
		}
		super.setModal(true);
		super.setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);

		createComponents();
		if (Beans.isDesignTime()) {
			return;
		}
		initialize();
	}

	/**
	 * Runs once per real construction. It localizes texts, attaches the single actionHandler to
	 * every control, header and popup item, switches each content panel to a two-column layout,
	 * and sets the initial button and title state.
	 */
	private void initialize() {
		sourceByComponent = new Hashtable(0);
		Localizer.localize(this, SupportDataDialog.class);
		// The localized TITLE replaces the builder default; create overrides it again when it is
		// given a non-null title.
		super.setTitle(Localizer.getString(SupportDataDialog.class, "TITLE"));
		messagesPanel.setTitle(Localizer.getString(SupportDataDialog.class, "COLLAPSIBLE_MESSAGES"));
		attachmentsPanel.setTitle(Localizer.getString(SupportDataDialog.class, "COLLAPSIBLE_ATTACHMENTS"));
		licensePanel.setTitle(Localizer.getString(SupportDataDialog.class, "COLLAPSIBLE_LICENSE"));
		logFilesPanel.setTitle(Localizer.getString(SupportDataDialog.class, "COLLAPSIBLE_LOGFILES"));
		statusInfoPanel.setTitle(Localizer.getString(SupportDataDialog.class, "COLLAPSIBLE_STATUSINFO"));
		screenShotsPanel.setTitle(Localizer.getString(SupportDataDialog.class, "COLLAPSIBLE_SCREENSHOTS"));

		// One handler serves all buttons, menu items, header mouse events and checkbox item
		// events, so it has to tell them apart itself; it receives this dialog so it can call back
		// into it.
		actionHandler = new SupportDataActionListener(this);

		this.buttonMessage_I18N.addActionListener(actionHandler);
		this.buttonAttach_I18N.addActionListener(actionHandler);
		this.buttonSelectNone_I18N.addActionListener(actionHandler);
		this.buttonSelectAll_I18N.addActionListener(actionHandler);
		this.buttonExpand_I18N.addActionListener(actionHandler);
		this.buttonCollapse_I18N.addActionListener(actionHandler);
		this.toggleButtonPreview_I18N.addActionListener(actionHandler);
		this.buttonSubmit_I18N.addActionListener(actionHandler);
		this.buttonCancel_I18N.addActionListener(actionHandler);
		this.buttonSave_I18N.addActionListener(actionHandler);
		this.helpButton.addActionListener(actionHandler);

		// Popup with per-category select and clear entries. The header mouse listeners registered
		// below go to the same handler that receives these item actions.
		popupMenu = new JPopupMenu();
		selectAllItem = new JMenuItem(Localizer.getString(SupportDataDialog.class, "ITEM_SELECT_ALL"));
		deselectAllItem = new JMenuItem(Localizer.getString(SupportDataDialog.class, "ITEM_DESELECT_ALL"));
		selectAllItem.addActionListener(actionHandler);
		deselectAllItem.addActionListener(actionHandler);
		popupMenu.add(selectAllItem);
		popupMenu.add(deselectAllItem);
		messagesPanel.getHeader().addMouseListener(actionHandler);
		attachmentsPanel.getHeader().addMouseListener(actionHandler);
		licensePanel.getHeader().addMouseListener(actionHandler);
		logFilesPanel.getHeader().addMouseListener(actionHandler);
		statusInfoPanel.getHeader().addMouseListener(actionHandler);
		screenShotsPanel.getHeader().addMouseListener(actionHandler);
		// Scroll step of 10 pixels per unit scroll in both directions.
		this.mainScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		this.mainScrollPane.getHorizontalScrollBar().setUnitIncrement(10);

		// The viewer starts in preview mode and hidden; setViewerVisible shows it and fills it.
		this.viewer.setPreviewMode(true);
		this.viewer.setActionHandler(actionHandler);
		this.viewer.setVisible(false);

		// Replaces the single FILL cell from createComponents with a preferred-width column, a
		// filling column and one filling row (-2 is TableLayout.PREFERRED, -1 is
		// TableLayout.FILL); insertItem then rewrites the rows as boxes arrive.
		messagesContent.setLayout(new TableLayout(new double[] { -2.0D, -1.0D }, new double[] { -1.0D }));
		attachmentsContent.setLayout(new TableLayout(new double[] { -2.0D, -1.0D }, new double[] { -1.0D }));
		licenseContent.setLayout(new TableLayout(new double[] { -2.0D, -1.0D }, new double[] { -1.0D }));
		logFilesContent.setLayout(new TableLayout(new double[] { -2.0D, -1.0D }, new double[] { -1.0D }));
		statusInfoContent.setLayout(new TableLayout(new double[] { -2.0D, -1.0D }, new double[] { -1.0D }));
		screenShotsContent.setLayout(new TableLayout(new double[] { -2.0D, -1.0D }, new double[] { -1.0D }));

		// Titles get their "(selected/total)" suffix here, e.g. "Messages (0/0)" for an empty
		// category.
		updateButtons();
		updateTitles();

		// helpId is assigned directly, so unlike setHelpId this leaves the help button in the
		// disabled state createComponents gave it.
		this.helpId = Localizer.getHelpId("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER");
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.out.println(getClass().getName() + ".finalize()");
		if (sourceByComponent != null) {
			sourceByComponent.clear();
		}
		if (attachedFiles != null) {
			attachedFiles.removeAllElements();
		}
	}

	/**
	 * Every add method routes through insertItem with its category code; the parameter type only
	 * narrows what callers can pass.
	 */
	public void addMessage(DataSourceUnit message) {
		insertItem(MESSAGES_TYPE, message);
	}

	/**
	 * Builds a message whose kind text is the localized ERROR_MESSAGE. Any exception from the
	 * factory or the localizer yields null, so check the result before addMessage, which reads the
	 * name of whatever it gets.
	 */
	public static DataSourceUnit createErrorMessage(String reporter, String text) {
		try {
			return MessageFactory.createMessage(Localizer.getText(SupportDataDialog.class, "ERROR_MESSAGE"), reporter, text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The USER_MESSAGE text used here is the same text findUserMessage compares item names
	 * against.
	 */
	public static DataSourceUnit createUserMessage(String reporter, String text) {
		try {
			return MessageFactory.createMessage(Localizer.getText(SupportDataDialog.class, "USER_MESSAGE"), reporter, text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same as createErrorMessage, but with the WARNING_MESSAGE text.
	 */
	public static DataSourceUnit createWarningMessage(String reporter, String text) {
		try {
			return MessageFactory.createMessage(Localizer.getText(SupportDataDialog.class, "WARNING_MESSAGE"), reporter, text);
		} catch (Exception e) {
			return null;
		}
	}

	public void addAttachment(FileDataSource ds) {
		insertItem(ATTACHMENTS_TYPE, ds);
	}

	public void addLicense(DataSourceUnit ds) {
		insertItem(LICENSE_TYPE, ds);
	}

	public void addLogFile(TextDataSource ds) {
		insertItem(LOG_FILES_TYPE, ds);
	}

	public void addStatusInfo(DataSourceUnit ds) {
		insertItem(STATUS_INFO_TYPE, ds);
	}

	public void addScreenShot(ImageDataSource ds) {
		insertItem(SCREEN_SHOTS_TYPE, ds);
	}

	/**
	 * Appends one checked checkbox, labelled and named with the source's name, as a new
	 * preferred-height row of the category panel, then records it in sourceByComponent. An unknown
	 * type code skips the insert but still refreshes titles.
	 */
	protected void insertItem(int type, DataSourceUnit ds) {
		JPanel panel = getPanel(type);
		CollapsiblePanel cpanel = getCollapsible(type);

		if ((panel != null) && (cpanel != null)) {
			JCheckBox box = new JCheckBox(ds.getName());
			box.setName(ds.getName());
			// The action command carries the category code, e.g. "4" for log files.
			box.setActionCommand(String.valueOf(type));
			// The item listener is attached before setSelected(true), so the handler receives that
			// selection change, which fires before the box is put into sourceByComponent.
			box.addItemListener(actionHandler);
			box.setSelected(true);
			// num is both the new row index and the viewer position. With two boxes present, the
			// row array becomes three preferred rows and the box goes into row 2.
			int num = panel.getComponentCount();
			TableLayout tl = (TableLayout)panel.getLayout();
			double[] row = new double[num + 1];
			for (int r = 0; r <= num; r++) {
				row[r] = -2.0D;
			}
			tl.setRow(row);
			// Occupies column 0 of its row only, with full alignment in both directions (2 is
			// TableLayout's FULL).
			panel.add(box, new TableLayoutConstraints(0, num, 0, num, 2, 2));
			// Lays out the panel at once so the new row appears without waiting for a
			// revalidation.
			tl.layoutContainer(panel);
			panel.repaint();
			sourceByComponent.put(box, ds);
			// Keeps an open viewer in step. While the viewer is hidden, transferItemsToViewer
			// copies the selected items on its next show instead.
			if (this.viewerVisible) {
				this.viewer.addItem(type, ds, num);
			}
		}
		updateTitles();
	}

	/**
	 * Removes every checkbox of one category from the panel and from sourceByComponent, and leaves
	 * an empty row set. The viewer and attachedFiles are untouched, so cleared attachments still
	 * count toward getTotalSize; only clearAll empties both.
	 */
	public void clearItems(int type) {
		JPanel panel = getPanel(type);
		CollapsiblePanel cpanel = getCollapsible(type);
		if ((panel != null) && (cpanel != null)) {
			Vector v = new Vector(0);
			// Boxes are collected first so their map entries can be removed before removeAll drops
			// them from the panel.
			ComponentUtils.collectComponents(panel, v, JCheckBox.class.getName());
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				JCheckBox box = (JCheckBox)e.nextElement();
				this.sourceByComponent.remove(box);
			}
			v.removeAllElements();
			panel.removeAll();
			TableLayout tl = (TableLayout)panel.getLayout();
			tl.setRow(new double[0]);
			tl.layoutContainer(panel);
			panel.repaint();
		}
		updateTitles();
	}

	/**
	 * Empties all six categories, collapses them, clears the viewer and resets the map and the
	 * attached-file list, which makes getTotalSize return 0 again.
	 */
	public void clearAll() {
		clearItems(MESSAGES_TYPE);
		clearItems(ATTACHMENTS_TYPE);
		clearItems(LICENSE_TYPE);
		clearItems(LOG_FILES_TYPE);
		clearItems(STATUS_INFO_TYPE);
		clearItems(SCREEN_SHOTS_TYPE);
		collapseAll();

		this.viewer.clearItems();
		if (this.sourceByComponent != null) {
			this.sourceByComponent.clear();
		}
		if (this.attachedFiles != null) {
			this.attachedFiles.removeAllElements();
		}
	}

	/**
	 * Maps a category code to its content panel, or returns null for any other code, which
	 * insertItem and clearItems treat as a no-op.
	 */
	protected JPanel getPanel(int type) {
		if (type == MESSAGES_TYPE) {
			return this.messagesContent;
		}
		if (type == ATTACHMENTS_TYPE) {
			return this.attachmentsContent;
		}
		if (type == LICENSE_TYPE) {
			return this.licenseContent;
		}
		if (type == LOG_FILES_TYPE) {
			return this.logFilesContent;
		}
		if (type == STATUS_INFO_TYPE) {
			return this.statusInfoContent;
		}
		if (type == SCREEN_SHOTS_TYPE) {
			return this.screenShotsContent;
		}
		return null;
	}

	/**
	 * Same mapping, to the collapsible wrapper instead of its content panel.
	 */
	protected CollapsiblePanel getCollapsible(int type) {
		if (type == MESSAGES_TYPE) {
			return this.messagesPanel;
		}
		if (type == ATTACHMENTS_TYPE) {
			return this.attachmentsPanel;
		}
		if (type == LICENSE_TYPE) {
			return this.licensePanel;
		}
		if (type == LOG_FILES_TYPE) {
			return this.logFilesPanel;
		}
		if (type == STATUS_INFO_TYPE) {
			return this.statusInfoPanel;
		}
		if (type == SCREEN_SHOTS_TYPE) {
			return this.screenShotsPanel;
		}
		return null;
	}

	/**
	 * Reverse lookup, by identity, from a header to its collapsible; returns null for the header
	 * of any other panel.
	 */
	protected CollapsiblePanel findCollapsible(HeaderPanel header) {
		if (header == this.messagesPanel.getHeader()) {
			return this.messagesPanel;
		}
		if (header == this.attachmentsPanel.getHeader()) {
			return this.attachmentsPanel;
		}
		if (header == this.licensePanel.getHeader()) {
			return this.licensePanel;
		}
		if (header == this.logFilesPanel.getHeader()) {
			return this.logFilesPanel;
		}
		if (header == this.statusInfoPanel.getHeader()) {
			return this.statusInfoPanel;
		}
		if (header == this.screenShotsPanel.getHeader()) {
			return this.screenShotsPanel;
		}
		return null;
	}

	/**
	 * Returns the category code of a collapsible, or -1 when it is not one of the six.
	 */
	protected int indexOfCollapsible(CollapsiblePanel panel) {
		if (panel == this.messagesPanel) {
			return MESSAGES_TYPE;
		}
		if (panel == this.attachmentsPanel) {
			return ATTACHMENTS_TYPE;
		}
		if (panel == this.licensePanel) {
			return LICENSE_TYPE;
		}
		if (panel == this.logFilesPanel) {
			return LOG_FILES_TYPE;
		}
		if (panel == this.statusInfoPanel) {
			return STATUS_INFO_TYPE;
		}
		if (panel == this.screenShotsPanel) {
			return SCREEN_SHOTS_TYPE;
		}
		return -1;
	}

	/**
	 * Finds the category of a checkbox from the first CollapsiblePanel that
	 * WindowUtils.findAncestors returns for it; returns -1 when there is none or it is not one of
	 * the six.
	 */
	protected int indexOfBox(JCheckBox box) {
		Container c[] = WindowUtils.findAncestors(box, CollapsiblePanel.class);
		if (c.length == 0) {
			return -1;
		}
		CollapsiblePanel cp = (CollapsiblePanel)c[0];
		if (cp == this.messagesPanel) {
			return MESSAGES_TYPE;
		}
		if (cp == this.attachmentsPanel) {
			return ATTACHMENTS_TYPE;
		}
		if (cp == this.licensePanel) {
			return LICENSE_TYPE;
		}
		if (cp == this.logFilesPanel) {
			return LOG_FILES_TYPE;
		}
		if (cp == this.statusInfoPanel) {
			return STATUS_INFO_TYPE;
		}
		if (cp == this.screenShotsPanel) {
			return SCREEN_SHOTS_TYPE;
		}
		return -1;
	}

	/**
	 * Makes the given key, without modifiers, trigger actionHandler whenever the dialog window has
	 * focus. The window close button is routed to a SupportDataWindowListener, which sees the
	 * close request instead of a default close.
	 */
	public void bindCloseKey(int keyCode) {
		KeyStroke key = KeyStroke.getKeyStroke(keyCode, 0);
		super.getRootPane().registerKeyboardAction(this.actionHandler, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new SupportDataWindowListener(this));
	}

	/**
	 * Shows the dialog and returns resultCode once it is hidden, because setVisible(true) blocks
	 * for a modal dialog. Off the event thread, invokeAndWait blocks the caller for the same time;
	 * a failure there is printed and the current resultCode is still returned.
	 */
	public int showModal() {
		Runnable runnable = () -> {
			setVisible(true);
		};
		if (!SwingUtilities.isEventDispatchThread()) {

			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setVisible(true);
		}
		return this.resultCode;
	}

	/**
	 * Builds a dialog owned by the window that contains parent. With a null parent, or one not
	 * inside a Frame or Dialog, it logs COMMONS-0006 as a warning and returns null, so callers
	 * must check the result. The dialog is sized 350x650 and centered over its owner.
	 */
	public static SupportDataDialog create(Component parent, ImageIcon image, String title) {
		Window parentWindow = null;
		if (parent != null) {
			parentWindow = WindowUtils.getWindow(parent);
		}
		SupportDataDialog dialog;
		if ((parentWindow instanceof Frame)) {
			dialog = new SupportDataDialog((Frame)parentWindow);
		} else {
			if ((parentWindow instanceof Dialog)) {
				dialog = new SupportDataDialog((Dialog)parentWindow);
			} else {
				Localizer.log("COMMONS-0006", Level.WARNING);
				return null;
			}
		}
		if (image != null) {
			dialog.setIconImage(image.getImage());
		}
		// A non-null title replaces the localized TITLE set during initialize.
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setSize(350, 650);
		// parentWindow is non-null on every path that reaches here, since a null window has
		// already returned.
		if (parentWindow != null) {
			Dimension dim = dialog.getSize();
			dialog.setLocation(WindowUtils.getCenteredLocation(parentWindow, dim.width, dim.height));
		}
		return dialog;
	}

	public void focusButton(int option) {
		if (option == FOCUS_SUBMIT) {
			this.buttonSubmit_I18N.requestFocus();
		} else if (option == FOCUS_CANCEL) {
			this.buttonCancel_I18N.requestFocus();
		} else if (option == FOCUS_SAVE) {
			this.buttonSave_I18N.requestFocus();
		}
	}

	/**
	 * Loads dialog bounds, split pane state and preview toggle state under their component keys.
	 * The viewer width key is unitName plus ":viewer.visiblewidth", and it defaults to 800 when
	 * absent.
	 */
	@Override
	public void configureUnit(String unitName, Configuration cfg) {
		UnitConfigs.loadComponent(unitName, cfg, this, "this");
		UnitConfigs.loadComponent(unitName, cfg, this.splitPane, "splitPane");
		this.viewerWidth = cfg.getInt(unitName + ":viewer.visiblewidth", 800);
		UnitConfigs.loadComponent(unitName, cfg, this.toggleButtonPreview_I18N, "toggleButtonPreview");
	}

	/**
	 * Mirror of configureUnit, writing the same keys back.
	 */
	@Override
	public void storeUnit(String unitName, Configuration cfg) {
		UnitConfigs.storeComponent(unitName, cfg, this, "this");
		UnitConfigs.storeComponent(unitName, cfg, this.splitPane, "splitPane");
		cfg.setInt(unitName + ":viewer.visiblewidth", this.viewerWidth);
		UnitConfigs.storeComponent(unitName, cfg, this.toggleButtonPreview_I18N, "toggleButtonPreview");
	}

	/**
	 * Keeps the registry and the name so viewer state can be restored and saved later without
	 * being handed a configuration.
	 */
	@Override
	public void unitRegistered(UnitRegistry unitRegistry, String unitName) {
		this.unitHandle = unitRegistry;
		this.unitName = unitName;
	}

	@Override
	public void unitUnregistered(UnitRegistry unitRegistry, String unitName) {
		this.unitHandle = null;
		this.unitName = null;
	}

	/**
	 * Loads the state of the viewer's main panel and its six category panels from the registry's
	 * configuration under "viewer.*" keys; does nothing before registration.
	 */
	protected void restoreViewerState() {
		if (this.unitHandle == null || this.unitName == null) {
			return;
		}
		Configuration cfg = this.unitHandle.getConfiguration();
		UnitConfigs.loadComponent(this.unitName, cfg, this.viewer.getMainPanel(), "viewer.main");
		UnitConfigs.loadComponent(this.unitName, cfg, this.viewer.getMessagesPanel(), "viewer.messages");
		UnitConfigs.loadComponent(this.unitName, cfg, this.viewer.getAttachmentsPanel(), "viewer.attachments");
		UnitConfigs.loadComponent(this.unitName, cfg, this.viewer.getLicensePanel(), "viewer.license");
		UnitConfigs.loadComponent(this.unitName, cfg, this.viewer.getLogFilesPanel(), "viewer.logfiles");
		UnitConfigs.loadComponent(this.unitName, cfg, this.viewer.getStatusInfoPanel(), "viewer.statusinfo");
		UnitConfigs.loadComponent(this.unitName, cfg, this.viewer.getScreenShotsPanel(), "viewer.screenshots");
	}

	/**
	 * Counterpart of restoreViewerState, using the same keys.
	 */
	public void saveViewerState() {
		if (this.unitHandle == null || this.unitName == null) {
			return;
		}
		Configuration cfg = this.unitHandle.getConfiguration();
		UnitConfigs.storeComponent(this.unitName, cfg, this.viewer.getMainPanel(), "viewer.main");
		UnitConfigs.storeComponent(this.unitName, cfg, this.viewer.getMessagesPanel(), "viewer.messages");
		UnitConfigs.storeComponent(this.unitName, cfg, this.viewer.getAttachmentsPanel(), "viewer.attachments");
		UnitConfigs.storeComponent(this.unitName, cfg, this.viewer.getLicensePanel(), "viewer.license");
		UnitConfigs.storeComponent(this.unitName, cfg, this.viewer.getLogFilesPanel(), "viewer.logfiles");
		UnitConfigs.storeComponent(this.unitName, cfg, this.viewer.getStatusInfoPanel(), "viewer.statusinfo");
		UnitConfigs.storeComponent(this.unitName, cfg, this.viewer.getScreenShotsPanel(), "viewer.screenshots");
	}

	/**
	 * The help button is enabled exactly when a help id is set.
	 */
	public void setHelpId(String helpId) {
		this.helpId = helpId;
		this.helpButton.setEnabled(this.helpId != null);
	}

	/**
	 * Expands every child of collapsibleContainer, each of which is cast to CollapsiblePanel, then
	 * scrolls back to the top-left corner.
	 */
	public void expandAll() {
		int num = this.collapsibleContainer.getComponentCount();
		for (int i = 0; i < num; i++) {
			CollapsiblePanel p = (CollapsiblePanel)this.collapsibleContainer.getComponent(i);
			p.expand();
		}
		// Deferred with invokeLater so the scroll runs after the current event has finished.
		SwingUtilities.invokeLater(() -> {
			collapsibleContainer.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		});
		updateButtons();
	}

	public void collapseAll() {
		int num = this.collapsibleContainer.getComponentCount();
		for (int i = 0; i < num; i++) {
			CollapsiblePanel p = (CollapsiblePanel)this.collapsibleContainer.getComponent(i);
			p.collapse();
		}
		updateButtons();
	}

	/**
	 * Recomputes enabled states. Add-message is enabled only while unlocked and no user message
	 * exists, attach only while unlocked, and submit and save only while unlocked with at least
	 * one checkbox selected across all categories.
	 */
	protected void updateButtons() {
		int expanded = 0;
		int selected = 0;
		int num = this.collapsibleContainer.getComponentCount();
		for (int i = 0; i < num; i++) {
			CollapsiblePanel p = (CollapsiblePanel)this.collapsibleContainer.getComponent(i);
			JPanel container = (JPanel)p.getContent();
			if (p.isExpanded()) {
				expanded++;
			}
			selected += countSelected(container);
		}
		this.buttonMessage_I18N.setEnabled(!this.locked && findUserMessage() == null);
		this.buttonAttach_I18N.setEnabled(!this.locked);
		this.buttonSubmit_I18N.setEnabled(!this.locked && selected >= 1);
		this.buttonSave_I18N.setEnabled(!this.locked && selected >= 1);
	}

	/**
	 * Rewrites each panel title as its base text plus "(selected/total)". The regex drops
	 * everything from the first "(" to a trailing ")" before appending, so "Log Files (1/3)"
	 * becomes "Log Files" and then, with two of three boxes checked, "Log Files (2/3)".
	 */
	protected void updateTitles() {
		int num = this.collapsibleContainer.getComponentCount();
		for (int i = 0; i < num; i++) {
			CollapsiblePanel p = (CollapsiblePanel)this.collapsibleContainer.getComponent(i);
			JPanel container = (JPanel)p.getContent();
			int selected = countSelected(container);
			int count = countItems(container);
			String title = p.getTitle().replaceFirst("([\\(].*[\\)]$)", "").trim();
			p.setTitle(title + " (" + selected + "/" + count + ")");
		}
	}

	/**
	 * Counts the selected checkboxes in container, but only when container is the content of one
	 * of the collapsibles; any other panel yields 0.
	 */
	protected int countSelected(JPanel container) {
		int selected = 0;
		Vector v = new Vector(0);
		int num = this.collapsibleContainer.getComponentCount();
		for (int i = 0; i < num; i++) {
			CollapsiblePanel p = (CollapsiblePanel)this.collapsibleContainer.getComponent(i);
			if (p.getContent() != container) {
				continue;
			}
			ComponentUtils.collectComponents(container, v, JCheckBox.class.getName());
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				JCheckBox box = (JCheckBox)e.nextElement();
				if (box.isSelected()) {
					selected++;
				}
			}
			v.removeAllElements();
			return selected;
		}
		return 0;
	}

	/**
	 * Same scan as countSelected, returning the number of checkboxes whatever their state.
	 */
	protected int countItems(JPanel container) {
		int count = 0;
		Vector v = new Vector(0);
		int num = this.collapsibleContainer.getComponentCount();
		for (int i = 0; i < num; i++) {
			CollapsiblePanel p = (CollapsiblePanel)this.collapsibleContainer.getComponent(i);
			if (p.getContent() != container) {
				continue;
			}
			ComponentUtils.collectComponents(container, v, JCheckBox.class.getName());
			count += v.size();
			v.removeAllElements();
			return count;
		}
		return 0;
	}

	/**
	 * Checks every box in the given panel, or in all categories when panel is null, then refreshes
	 * titles and buttons.
	 */
	public void selectAll(CollapsiblePanel panel) {
		Vector v = new Vector(0);
		if (panel != null) {
			ComponentUtils.collectComponents(panel, v, JCheckBox.class.getName());
		} else {
			ComponentUtils.collectComponents(this.collapsibleContainer, v, JCheckBox.class.getName());
		}
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			JCheckBox box = (JCheckBox)e.nextElement();
			box.setSelected(true);
		}
		v.removeAllElements();
		updateTitles();
		updateButtons();
	}

	/**
	 * Clears the selection the same way selectAll sets it; a null panel means all categories.
	 */
	public void deselectAll(CollapsiblePanel panel) {
		Vector v = new Vector(0);
		if (panel != null) {
			ComponentUtils.collectComponents(panel, v, JCheckBox.class.getName());
		} else {
			ComponentUtils.collectComponents(this.collapsibleContainer, v, JCheckBox.class.getName());
		}
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			JCheckBox box = (JCheckBox)e.nextElement();
			box.setSelected(false);
		}
		v.removeAllElements();
		updateTitles();
		updateButtons();
	}

	/**
	 * Returns the source of a box inside the messages panel whose name equals the localized
	 * USER_MESSAGE text, or null. Hashtable key order is unspecified, so with several matches any
	 * one of them may come back.
	 */
	protected DataSourceUnit findUserMessage() {
		for (Enumeration e = this.sourceByComponent.keys(); e.hasMoreElements();) {
			JCheckBox box = (JCheckBox)e.nextElement();
			if (!SwingUtilities.isDescendingFrom(box, this.messagesPanel)) {
				continue;
			}
			DataSourceUnit ds = (DataSourceUnit)this.sourceByComponent.get(box);
			if (ds.getName().equals(Localizer.getText(SupportDataDialog.class, "USER_MESSAGE"))) {
				return ds;
			}
		}
		return null;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Lets the user pick files and adds the first one as an attachment if the running total stays
	 * within maxTotalSize. A cancelled chooser (null) changes nothing.
	 */
	protected void attachFile() {
		File[] files = FileChooser.chooseFiles(this,
				Localizer.getString(SupportDataDialog.class, "OPEN"),
				Localizer.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_SUPPORT"), null, true, null, 0,
				false, null, this.unitHandle, "Commons_SupportFile", FileChooser.DEFAULT_OPTIONS, null, null, null, null);
		if (files == null) {
			return;
		}
		// Only the first chosen file is used, even if several are returned.
		File file = files[0];
		// A rejected file has already been reported to the user by checkSize.
		if (!checkSize(file.length())) {
			return;
		}
		addAttachment(new FileDataSource(null, file, 1));
		if (this.attachedFiles == null) {
			this.attachedFiles = new Vector(0);
		}
		// Recorded after the attachment is added so that getTotalSize includes it in the notice
		// below.
		this.attachedFiles.addElement(file);
		if (this.toggleButtonPreview_I18N.isSelected()) {
			// With the viewer shown, reports current use: e.g. 300,000 bytes attached leaves
			// 1,048,576 - 300,000 = 748,576 bytes free.
			long total = getTotalSize();
			String message = Localizer.getString(SupportDataDialog.class, "CURRENT_LENGTH", new String[] { "(%length%)",
					"(%free%)" }, new String[] { String.valueOf(total), String.valueOf(this.maxTotalSize - total) });
			this.viewer.getNotifier().show(message, MessageType.INFO, 5000);
		}
		updateTitles();
		this.attachmentsPanel.expand();
		updateButtons();
	}

	/**
	 * Sums File.length() of the attached files at call time, so the total follows files changing
	 * on disk; File.length() gives 0 for a file that is missing.
	 */
	protected long getTotalSize() {
		long total = 0L;
		if (this.attachedFiles != null) {
			for (Enumeration e = this.attachedFiles.elements(); e.hasMoreElements();) {
				File f = (File)e.nextElement();
				total += f.length();
			}
		}
		return total;
	}

	/**
	 * Returns true when the new length fits. With the default cap, 900,000 bytes attached plus a
	 * 200,000-byte file gives 1,100,000 > 1,048,576, so a warning is shown and false returned; an
	 * exact fit to 1,048,576 passes.
	 */
	protected boolean checkSize(long length) {
		if (getTotalSize() + length > this.maxTotalSize) {
			String message = Localizer.getString(SupportDataDialog.class, "TOO_BIG",
					new String[] { "%maxlength%" }, new String[] { String.valueOf(this.maxTotalSize) });
			ChoiceDialog dialog = ChoiceDialog.showWarning(this);
			dialog.setSize(new Dimension(500, 230));
			dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_SUPPORT_DATA_TOTAL_LENGTH"));
			dialog.setTitle(Localizer.getString(SupportDataDialog.class, "TOO_BIG_TITLE"));
			dialog.setMessage(message);
			dialog.bindCloseKey(KeyEvent.VK_ESCAPE);

			dialog.addStandardButton(11).setName("BUTTON_CLOSE");
			dialog.focusButton(0);

			String dialogName = "Commons_SupportDataTotalLength";
			// The warning is registered under a fixed name only while it is shown. The user's
			// choice is not read, since the result is false in any case.
			Localizer.registerDialog(dialogName, dialog);
			dialog.showAndGetChoice();
			Localizer.unregisterDialog(dialogName);
			return false;
		}
		return true;
	}

	/**
	 * Takes effect on the next checkSize; files already attached are not checked again.
	 */
	public void setMaxTotalSize(long size) {
		this.maxTotalSize = size;
	}

	/**
	 * Rebinds the user message's checkbox to the source returned by the viewer's item view for
	 * that message, so the getters hand out the viewer's version. The item view must be a
	 * MessageFactory, or the cast fails.
	 */
	protected void replaceSource() {
		DataSourceUnit ds = findUserMessage();
		if (ds == null) {
			return;
		}
		JCheckBox box = (JCheckBox)ArrayUtil.findKey(this.sourceByComponent, ds);
		MessageFactory factory = (MessageFactory)this.viewer.getItemView(ds);
		DataSourceUnit newDS = factory.getMessageSource(ds.getName());
		this.sourceByComponent.put(box, newDS);
	}

	/**
	 * Shows or hides the viewer half by resizing the dialog. Showing sets the width to viewerWidth
	 * while keeping the left panel's width, and fills and restores the viewer only on a change
	 * from hidden to shown. Hiding saves viewer state, remembers the current width for next time,
	 * shrinks the dialog to the left panel's width plus 15 (a 335-pixel panel gives 350) and
	 * empties the viewer.
	 */
	protected void setViewerVisible(boolean visible) {
		if (visible) {
			int w1 = this.leftPanel.getWidth();
			int w = this.viewerWidth;
			setSize(w, super.getHeight());
			this.viewer.setVisible(true);
			this.leftPanel.setSize(w1, leftPanel.getHeight());
			if (!this.viewerVisible) {
				transferItemsToViewer();
				restoreViewerState();
				this.viewerVisible = true;
			}
		} else {
			saveViewerState();
			this.viewerWidth = super.getWidth();
			int w1 = this.leftPanel.getWidth();
			this.viewer.setVisible(false);
			setSize(w1 + 15, super.getHeight());
			this.viewer.clearItems();
			this.viewerVisible = false;
		}
	}

	/**
	 * Returns the selected message sources in panel order, or null, not an empty array, when none
	 * is selected.
	 */
	public DataSourceUnit[] getMessages() {
		DataSourceUnit[] messages = null;
		int count = this.messagesContent.getComponentCount();
		for (int i = 0; i < count; i++) {
			JCheckBox box = (JCheckBox)this.messagesContent.getComponent(i);
			if (!box.isSelected()) {
				continue;
			}
			if (messages == null) {
				messages = new DataSourceUnit[] { (DataSourceUnit)this.sourceByComponent.get(box) };
			} else {
				messages = (DataSourceUnit[])ArrayUtil.appendElement(messages, this.sourceByComponent.get(box));
			}
		}
		return messages;
	}

	/**
	 * Selected attachment sources in panel order, or null when none is selected; each mapped
	 * source must be a FileDataSource for the cast.
	 */
	public FileDataSource[] getAttachments() {
		FileDataSource[] attachments = null;
		int count = this.attachmentsContent.getComponentCount();
		for (int i = 0; i < count; i++) {
			JCheckBox box = (JCheckBox)this.attachmentsContent.getComponent(i);
			if (!box.isSelected()) {
				continue;
			}
			if (attachments == null) {
				attachments = new FileDataSource[] { (FileDataSource)this.sourceByComponent.get(box) };
			} else {
				attachments = (FileDataSource[])ArrayUtil.appendElement(attachments, this.sourceByComponent.get(box));
			}
		}
		return attachments;
	}

	/**
	 * Selected license sources in panel order, or null when none is selected.
	 */
	public DataSourceUnit[] getLicenses() {
		DataSourceUnit[] licenses = null;
		int count = this.licenseContent.getComponentCount();
		for (int i = 0; i < count; i++) {
			JCheckBox box = (JCheckBox)this.licenseContent.getComponent(i);
			if (!box.isSelected()) {
				continue;
			}
			if (licenses == null) {
				licenses = new DataSourceUnit[] { (DataSourceUnit)this.sourceByComponent.get(box) };
			} else {
				licenses = (DataSourceUnit[])ArrayUtil.appendElement(licenses, this.sourceByComponent.get(box));
			}
		}
		return licenses;
	}

	/**
	 * Selected log file sources, or null; each mapped source must be a TextDataSource.
	 */
	public TextDataSource[] getLogFiles() {
		TextDataSource[] logFiles = null;
		int count = this.logFilesContent.getComponentCount();
		for (int i = 0; i < count; i++) {
			JCheckBox box = (JCheckBox)this.logFilesContent.getComponent(i);
			if (!box.isSelected()) {
				continue;
			}
			if (logFiles == null) {
				logFiles = new TextDataSource[] { (TextDataSource)this.sourceByComponent.get(box) };
			} else {
				logFiles = (TextDataSource[])ArrayUtil.appendElement(logFiles, this.sourceByComponent.get(box));
			}
		}
		return logFiles;
	}

	/**
	 * Selected status info sources in panel order, or null when none is selected.
	 */
	public DataSourceUnit[] getStatusInfos() {
		DataSourceUnit[] statusInfos = null;
		int count = this.statusInfoContent.getComponentCount();
		for (int i = 0; i < count; i++) {
			JCheckBox box = (JCheckBox)this.statusInfoContent.getComponent(i);
			if (!box.isSelected()) {
				continue;
			}
			if (statusInfos == null) {
				statusInfos = new DataSourceUnit[] { (DataSourceUnit)this.sourceByComponent.get(box) };
			} else {
				statusInfos = (DataSourceUnit[])ArrayUtil.appendElement(statusInfos, this.sourceByComponent.get(box));
			}
		}
		return statusInfos;
	}

	/**
	 * Selected screen shot sources, or null; each mapped source must be an ImageDataSource.
	 */
	public ImageDataSource[] getScreenShots() {
		ImageDataSource[] screenShots = null;
		int count = this.screenShotsContent.getComponentCount();
		for (int i = 0; i < count; i++) {
			JCheckBox box = (JCheckBox)this.screenShotsContent.getComponent(i);
			if (!box.isSelected()) {
				continue;
			}
			if (screenShots == null) {
				screenShots = new ImageDataSource[] { (ImageDataSource)this.sourceByComponent.get(box) };
			} else {
				screenShots = (ImageDataSource[])ArrayUtil.appendElement(screenShots, this.sourceByComponent.get(box));
			}
		}
		return screenShots;
	}

	/**
	 * Attaches a bounds listener for the viewer's notifier on the first show and removes it on
	 * hide. The notice for an empty viewer is checked on every call, whether showing or hiding.
	 */
	@Override
	public void setVisible(boolean visible) {
		if ((visible) && (this.boundsListener == null)) {
			this.boundsListener = ComponentUtils.addBoundsListener(this.viewer.getNotifier(), this);
		} else if (!visible && (this.boundsListener != null)) {
			ComponentUtils.removeBoundsListener(this, this.boundsListener);
			this.boundsListener = null;
		}
		if (viewer.items.isEmpty()) {
			// no items yet
			String message = Localizer.getString(SupportDataViewer.class, "NO_ITEMS");
			this.viewer.getNotifier().show(message, MessageType.INFO);
		}
		super.setVisible(visible);
		// Viewer state is saved on hide only while the preview toggle is on.
		if (!visible) {
			if (this.toggleButtonPreview_I18N.isSelected()) {
				saveViewerState();
			}
		} else {
			expandAll();
			updateTitles();
			restoreViewerState();
		}
	}

	/**
	 * Copies only the selected items, category by category, into the viewer, numbering them from 0
	 * within each category. These positions therefore skip unchecked boxes, unlike the row index
	 * that insertItem passes.
	 */
	protected void transferItemsToViewer() {
		DataSourceUnit[] messages = getMessages();
		if (messages != null) {
			for (int i = 0; i < messages.length; i++) {
				this.viewer.addItem(MESSAGES_TYPE, messages[i], i);
			}
		}
		FileDataSource[] attachments = getAttachments();
		if (attachments != null) {
			for (int i = 0; i < attachments.length; i++) {
				this.viewer.addItem(ATTACHMENTS_TYPE, attachments[i], i);
			}
		}
		DataSourceUnit[] licenses = getLicenses();
		if (licenses != null) {
			for (int i = 0; i < licenses.length; i++) {
				this.viewer.addItem(LICENSE_TYPE, licenses[i], i);
			}
		}
		TextDataSource[] logfiles = getLogFiles();
		if (logfiles != null) {
			for (int i = 0; i < logfiles.length; i++) {
				this.viewer.addItem(LOG_FILES_TYPE, logfiles[i], i);
			}
		}
		DataSourceUnit[] infos = getStatusInfos();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				this.viewer.addItem(STATUS_INFO_TYPE, infos[i], i);
			}
		}
		ImageDataSource[] screens = getScreenShots();
		if (screens != null) {
			for (int i = 0; i < screens.length; i++) {
				this.viewer.addItem(SCREEN_SHOTS_TYPE, screens[i], i);
			}
		}
	}

	/**
	 * Locks the dialog: updateButtons disables the editing and output buttons, and the file's
	 * absolute path is appended in brackets to the title. If the license category is empty, the
	 * data sources that RegisterDialog.createDataSources builds from the key bytes are added. Any
	 * exception in that step is swallowed, keeping whatever was inserted before it.
	 */
	public void lockToFile(LicenseSource source, File attachedFile) {
		this.locked = true;
		super.setTitle(super.getTitle() + " [" + attachedFile.getAbsolutePath() + "]");
		updateButtons();
		try {
			if (getPanel(LICENSE_TYPE).getComponentCount() == 0) {
				DataSourceUnit[] data = RegisterDialog.createDataSources(source.getKeyBytes(), null, null, null);
				for (DataSourceUnit ds : data) {
					insertItem(LICENSE_TYPE, ds);
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public SupportDataViewer getViewer() {
		return viewer;
	}

	/**
	 * Builds the component tree in designer style: a split pane with the category chooser on the
	 * left and the viewer on the right, then the six content panels, each with a single FILL cell
	 * that initialize later replaces.
	 */
	private void createComponents() {
		JPanel dialogPane = new JPanel();
		splitPane = new JSplitPane();
		leftPanel = new JPanel();
		JPanel panelHeader = new JPanel();
		JPanel panelMessagesButtons = new JPanel();
		labelHeader_I18N = new JLabel();
		buttonMessage_I18N = new JButton();
		buttonAttach_I18N = new JButton();
		JPanel panelToolbarHolder = new JPanel();
		selectionToolBar = new JToolBar();
		buttonSelectNone_I18N = new JButton();
		buttonSelectAll_I18N = new JButton();
		buttonExpand_I18N = new JButton();
		buttonCollapse_I18N = new JButton();
		mainScrollPane = new JScrollPane();
		collapsibleContainer = new JPanel();
		messagesPanel = new CollapsiblePanel();
		attachmentsPanel = new CollapsiblePanel();
		licensePanel = new CollapsiblePanel();
		logFilesPanel = new CollapsiblePanel();
		statusInfoPanel = new CollapsiblePanel();
		screenShotsPanel = new CollapsiblePanel();
		JPanel panelButtonBar = new JPanel();
		JPanel panelButtons = new JPanel();
		buttonSubmit_I18N = new JButton();
		buttonSave_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar bar = new JToolBar();
		toggleButtonPreview_I18N = new JToggleButton();
		helpButton = new JButton();
		viewer = new SupportDataViewer();
		messagesContent = new JPanel();
		attachmentsContent = new JPanel();
		licenseContent = new JPanel();
		logFilesContent = new JPanel();
		statusInfoContent = new JPanel();
		screenShotsContent = new JPanel();

		//======== this ========
		setTitle("Support Data Chooser");
		// The window close button does nothing by itself; bindCloseKey adds the window listener
		// that handles it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setName("dialogPane");
			// One FILL cell, so the split pane takes the whole dialog.
			dialogPane.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
			((TableLayout)dialogPane.getLayout()).setVGap(5);

			//======== splitPane ========
			{
				splitPane.setName("splitPane");

				//======== leftPanel ========
				{
					leftPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
					leftPanel.setName("panelLeft");
					// Rows of the left column: header, selection toolbar, the scrolling category
					// list taking the spare height, and the button bar.
					leftPanel.setLayout(new TableLayout(
							new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED,
									TableLayout.FILL, TableLayout.PREFERRED } }));
					((TableLayout)leftPanel.getLayout()).setHGap(5);
					((TableLayout)leftPanel.getLayout()).setVGap(5);

					//======== panelHeader ========
					{
						panelHeader.setBorder(new EmptyBorder(5, 0, 5, 0));
						panelHeader.setName("panel3");
						panelHeader.setLayout(new TableLayout(new double[][] {
								{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL },
								{ TableLayout.PREFERRED, TableLayout.PREFERRED } }));
						((TableLayout)panelHeader.getLayout()).setHGap(5);
						((TableLayout)panelHeader.getLayout()).setVGap(20);

						//======== panelMessagesButtons ========
						{
							panelMessagesButtons.setName("panel4");
							// A CardLayout holding a single card, so only the header label is
							// shown.
							panelMessagesButtons.setLayout(new CardLayout());

							//---- labelHeader_I18N ----
							labelHeader_I18N
									.setText("<html>Please select the items to be submitted.<br>\nYou can leave a message or add attachments.<br>\nThe data will be encrypted for transmission.</html>");
							labelHeader_I18N.setName("labelHeader_I18N");
							panelMessagesButtons.add(labelHeader_I18N, "card1");
						}
						panelHeader.add(panelMessagesButtons, new TableLayoutConstraints(0, 0, 2, 0, 2, 2));

						//---- buttonMessage_I18N ----
						buttonMessage_I18N.setText("Add message");
						buttonMessage_I18N
								.setToolTipText("Here you can add a message in your own words (English is preferred)");
						buttonMessage_I18N.setActionCommand("addMessage");
						buttonMessage_I18N.setName("buttonMessage_I18N");
						panelHeader.add(buttonMessage_I18N, new TableLayoutConstraints(0, 1, 0, 1, 2, 1));

						//---- buttonAttach_I18N ----
						buttonAttach_I18N.setText("Attach...");
						buttonAttach_I18N.setToolTipText("Add an additional file attached to help the support team");
						buttonAttach_I18N.setActionCommand("addAttachment");
						buttonAttach_I18N.setName("buttonAttach_I18N");
						panelHeader.add(buttonAttach_I18N, new TableLayoutConstraints(1, 1, 1, 1, 2, 1));
					}
					leftPanel.add(panelHeader, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

					//======== panelToolbarHolder ========
					{
						panelToolbarHolder.setName("panel1");
						panelToolbarHolder
								.setLayout(new TableLayout(
										new double[][] {
												{ TableLayout.PREFERRED },
												{ TableLayout.FILL } }));

						//======== selectionToolBar ========
						{
							selectionToolBar.setFloatable(false);
							selectionToolBar.setRollover(true);
							selectionToolBar.setName("toolBarLeft");

							//---- buttonSelectNone_I18N ----
							buttonSelectNone_I18N.setIcon(new ImageIcon(getClass().getResource(
									"/com/lf/commons/resource/selection_16.png")));
							buttonSelectNone_I18N.setToolTipText("Deselects all options");
							// Both selection buttons share one action command, and so do the
							// expand and collapse buttons below, so the handler cannot tell either
							// pair apart by command alone.
							buttonSelectNone_I18N.setActionCommand("search");
							buttonSelectNone_I18N.setName("buttonSelectNone_I18N");
							selectionToolBar.add(buttonSelectNone_I18N);

							//---- buttonSelectAll_I18N ----
							buttonSelectAll_I18N.setIcon(new ImageIcon(getClass().getResource(
									"/com/lf/commons/resource/selection_recycle_16.png")));
							buttonSelectAll_I18N.setToolTipText("Select all options");
							buttonSelectAll_I18N.setActionCommand("search");
							buttonSelectAll_I18N.setName("buttonSelectAll_I18N");
							selectionToolBar.add(buttonSelectAll_I18N);

							//---- buttonExpand_I18N ----
							buttonExpand_I18N.setIcon(new ImageIcon(getClass().getResource(
									"/com/lf/commons/resource/navigate_up2_16.png")));
							buttonExpand_I18N.setToolTipText("Expand all collapsible panels");
							buttonExpand_I18N.setActionCommand("closeAllTabs");
							buttonExpand_I18N.setName("buttonExpand_I18N");
							selectionToolBar.add(buttonExpand_I18N);

							//---- buttonCollapse_I18N ----
							buttonCollapse_I18N.setIcon(new ImageIcon(getClass().getResource(
									"/com/lf/commons/resource/navigate_down2_16.png")));
							buttonCollapse_I18N.setToolTipText("Collapse all panels");
							buttonCollapse_I18N.setActionCommand("closeAllTabs");
							buttonCollapse_I18N.setName("buttonCollapse_I18N");
							selectionToolBar.add(buttonCollapse_I18N);
						}
						panelToolbarHolder.add(selectionToolBar, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));
					}
					leftPanel.add(panelToolbarHolder, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));

					//======== mainScrollPane ========
					{
						mainScrollPane.setName("scrollPane");

						//======== collapsibleContainer ========
						{
							collapsibleContainer.setName("panelMain");
							// Six preferred-height rows, one per category in type order. Every
							// child added here is a CollapsiblePanel, which expandAll,
							// collapseAll, updateButtons and updateTitles rely on when casting.
							collapsibleContainer.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, {
									TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
									TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } }));

							//---- messagesPanel ----
							messagesPanel.setTitle("Messages");
							messagesPanel.setContent(messagesContent);
							messagesPanel.setName("collapsibleMessages");
							collapsibleContainer.add(messagesPanel, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

							//---- attachmentsPanel ----
							attachmentsPanel.setTitle("Attachments");
							attachmentsPanel.setContent(attachmentsContent);
							attachmentsPanel.setName("collapsibleAttachments");
							collapsibleContainer.add(attachmentsPanel, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));

							//---- licensePanel ----
							licensePanel.setTitle("License");
							licensePanel.setContent(licenseContent);
							licensePanel.setName("collapsibleLicense");
							collapsibleContainer.add(licensePanel, new TableLayoutConstraints(0, 2, 0, 2, 2, 2));

							//---- logFilesPanel ----
							logFilesPanel.setTitle("Log Files");
							logFilesPanel.setContent(logFilesContent);
							logFilesPanel.setName("collapsibleLogFiles");
							collapsibleContainer.add(logFilesPanel, new TableLayoutConstraints(0, 3, 0, 3, 2, 2));

							//---- statusInfoPanel ----
							statusInfoPanel.setTitle("Status Info");
							statusInfoPanel.setContent(statusInfoContent);
							statusInfoPanel.setName("collapsibleStatusInfo");
							collapsibleContainer.add(statusInfoPanel, new TableLayoutConstraints(0, 4, 0, 4, 2, 2));

							//---- screenShotsPanel ----
							screenShotsPanel.setTitle("Screen Shots");
							screenShotsPanel.setContent(screenShotsContent);
							screenShotsPanel.setName("collapsibleScreenShots");
							collapsibleContainer.add(screenShotsPanel, new TableLayoutConstraints(0, 5, 0, 5, 2, 2));
						}
						mainScrollPane.setViewportView(collapsibleContainer);
					}
					leftPanel.add(mainScrollPane, new TableLayoutConstraints(0, 2, 0, 2, 2, 2));

					//======== panelButtonBar ========
					{
						panelButtonBar.setBorder(new EmptyBorder(5, 0, 5, 0));
						panelButtonBar.setName("buttonBar");
						panelButtonBar.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.FILL } }));

						//======== panelButtons ========
						{
							panelButtons.setName("panel2");
							// Four columns: submit, save, cancel, and the toolbar holding preview
							// and help.
							panelButtons.setLayout(new TableLayout(new double[][] {
									{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
											TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
							((TableLayout)panelButtons.getLayout()).setHGap(5);

							//---- buttonSubmit_I18N ----
							buttonSubmit_I18N.setText("Submit");
							buttonSubmit_I18N.setName("buttonSubmit_I18N");
							panelButtons.add(buttonSubmit_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

							//---- buttonSave_I18N ----
							buttonSave_I18N.setIcon(null);
							buttonSave_I18N
									.setToolTipText("Save the selected data as a local file if no Internet connection is available");
							buttonSave_I18N.setText("Save");
							buttonSave_I18N.setName("buttonSave_I18N");
							panelButtons.add(buttonSave_I18N, new TableLayoutConstraints(1, 0, 1, 0, 2, 2));

							//---- buttonCancel_I18N ----
							buttonCancel_I18N.setText("Cancel");
							buttonCancel_I18N.setName("buttonCancel_I18N");
							panelButtons.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, 2, 1));

							//======== bar ========
							{
								bar.setFloatable(false);
								bar.setName("toolBar");

								//---- toggleButtonPreview_I18N ----
								toggleButtonPreview_I18N.setToolTipText("Display the support data viewer (this is what the support team sees)");
								toggleButtonPreview_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/form_yellow_16.png")));
								toggleButtonPreview_I18N.setName("toggleButtonPreview_I18N");
								bar.add(toggleButtonPreview_I18N);

								//---- helpButton ----
								helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
								// Stays disabled until setHelpId receives a non-null id.
								helpButton.setEnabled(false);
								helpButton.setName("buttonHelp");
								bar.add(helpButton);
							}
							panelButtons.add(bar, new TableLayoutConstraints(3, 0, 3, 0, 2, 1));
						}
						panelButtonBar.add(panelButtons, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));
					}
					leftPanel.add(panelButtonBar, new TableLayoutConstraints(0, 3, 0, 3, 2, 2));
				}
				splitPane.setLeftComponent(leftPanel);

				//---- viewer ----
				viewer.setName("viewer");
				splitPane.setRightComponent(viewer);
			}
			dialogPane.add(splitPane, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Packed and placed relative to the owner here; create later resizes the dialog to 350x650
		// and centers it again.
		pack();
		setLocationRelativeTo(getOwner());

		//======== messagesContent ========
		{
			// The 15-pixel left inset indents the checkboxes under their headers.
			messagesContent.setBorder(new EmptyBorder(0, 15, 0, 0));
			messagesContent.setName("panelMessages");
			messagesContent.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		}

		//======== attachmentsContent ========
		{
			attachmentsContent.setBorder(new EmptyBorder(0, 15, 0, 0));
			attachmentsContent.setName("panelAttachments");
			attachmentsContent.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		}

		//======== licenseContent ========
		{
			licenseContent.setBorder(new EmptyBorder(0, 15, 0, 0));
			licenseContent.setName("panelLicense");
			licenseContent.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		}

		//======== logFilesContent ========
		{
			logFilesContent.setBorder(new EmptyBorder(0, 15, 0, 0));
			logFilesContent.setName("panelLogFiles");
			logFilesContent.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		}

		//======== statusInfoContent ========
		{
			statusInfoContent.setBorder(new EmptyBorder(0, 15, 0, 0));
			statusInfoContent.setName("panelStatusInfo");
			statusInfoContent.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		}

		//======== screenShotsContent ========
		{
			screenShotsContent.setBorder(new EmptyBorder(0, 15, 0, 0));
			screenShotsContent.setName("panelScreenShots");
			screenShotsContent.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		}
	}
}
