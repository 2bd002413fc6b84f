/*
 * Modal options dialog that hosts pluggable ConfigurablePanel units added through addUnit and
 * shows them either as a JTree or as a vertical column of toggle buttons, switched by a
 * CardLayout. The panel of the selected unit is shown on the right by refreshUnitPanel. Units live
 * in the units map keyed by id, with their tree nodes in nodesByUnitId and child-to-parent links
 * in parentIdByUnitId. refreshTree rebuilds the tree and button bar from these maps, pruned to
 * searchResults while a search has hits. A unit is initialized and registered with the
 * UnitRegistry host when first displayed. OK validates and stores every initialized unit, Cancel
 * detaches and registers them again, and actionPerformed moves every button, menu and key action
 * onto the event dispatch thread.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.options.ConfigurablePanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.filebrowser.HeaderPanel;
import com.lf.commons.ui.search.SearchField;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A generic framework-like option dialog can be dynamically expanded at
 * runtime by external code. Moreover it has a full-text search over the
 * registered units.
 * <b>CAUTION:</b> This component should only be instantiated via constructor call
 * for user interface display reasons. This means one can start the dialog by invoking
 * <code>showModal()</code> every time there is a need for it.
 */
public class OptionsDialog extends JDialog implements ConfigurableUnit, ActionListener, PopupMenuListener, TreeSelectionListener {
    /** The wand icon. */
    public static URL WAND_ICON_URL = OptionsDialog.class.getResource("/com/lf/commons/resource/magic-wand_32.png");
    /** The unit tree view mode. */
    public static final int MODE_TREE = 1;
    /** The unit symbol list view mode. */
    public static final int MODE_SYMBOL_LIST = 2;
    /** Result code for OK button. */
    public static final int RESULT_OK = 1;
    /** Result code for CANCEL button. */
    public static final int RESULT_CANCEL = 2;
    /** The current view mode, default = tree. */
    protected int viewMode = MODE_TREE;
    /** The unit registry. */
    protected UnitRegistry host = null;
    /** The help id. */
    protected String helpId = null;
    /** The map of all registered units. */
    protected ItemMap units = null;
    /** The result of the modal dialog, default = cancel. */
    protected int result = RESULT_CANCEL;
    /** The root node of the unit tree. */
    protected DefaultMutableTreeNode rootNode = null;
    /** node lookup-table. */
    protected Hashtable nodesByUnitId = null;
    /** The currently selected panel. */
    protected ConfigurablePanel currentUnit = null;
    /** the tree model. */
    protected DefaultTreeModel treeModel = null;
    /** The popup menu. */
    protected JPopupMenu popupMenu;
    /** The toggle button group. */
    protected ButtonGroup unitButtonGroup;
    /** The search result units, empty vector for no search. */
    protected Vector searchResults = null;
    /** The original search pattern. */
    protected String searchPattern = null;
    /** The parent unit ids by unit id. */
    protected Hashtable parentIdByUnitId = null;
    /** The tree mode item. */
    protected ComboItem treeModeItem = null;
    /** The symbol mode item. */
    protected ComboItem symbolModeItem = null;
    /** The hierarchy listener binding the status bar to this dialog. */
    protected HierarchyBoundsListener hierarchyListener = null;

    /**
     * Instantiates a new options dialog.
     */
    @I18nBundle({
        // Each key is read back with Localizer.getString(OptionsDialog.class, key). The POPUP_*
        // texts also serve as action commands of the popup items, and the SEARCH_MATCHES_* texts
        // carry the %count% and %pattern% placeholders that performSearch fills in.
        @I18nEntry(key = "TITLE", value = "Options Dialog"),        
        @I18nEntry(key = "MODE_TREE", value = "Options Tree"),
        @I18nEntry(key = "MODE_SYMBOL_LIST", value = "Symbol List"),  
        @I18nEntry(key = "ERROR_INVALID", value = "Please correct the invalid value(s) first"),
        @I18nEntry(key = "ERROR_RESET", value = "Please correct the invalid value(s) first"),
        @I18nEntry(key = "ERROR_APPLY", value = "Error: The current settings could not be applied"),
        @I18nEntry(key = "POPUP_RESET_UNIT", value = "Restore Unit Defaults"),
        @I18nEntry(key = "POPUP_RESET_ALL", value = "Restore All Units"),     
        @I18nEntry(key = "POPUP_EXPAND_ALL", value = "Expand All"),
        @I18nEntry(key = "POPUP_COLLAPSE_ALL", value = "Collapse All"),
        @I18nEntry(key = "PATTERN_INFO", value = "Please enter a valid search pattern first"),
        @I18nEntry(key = "SEARCH_NOITEMS", value = "Pattern could not be found, please try another one"),
        @I18nEntry(key = "SEARCH_MATCHES_SINGLE", value = "1 match for %pattern%"),
        @I18nEntry(key = "SEARCH_MATCHES_MULTI", value = "%count% matches for %pattern%")
    })
    public OptionsDialog() throws InstantiationException {
        super();

        // Outside a bean builder this constructor fails at once, so a usable dialog must come from
        // the frame or dialog constructors, which supply a registry.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }

        // At design time only the widgets are built; the maps, tree model and listeners from
        // initBehavior do not exist, so most methods cannot run on this instance.
        initComponents();
    }

    /**
     * Creates a new options dialog bound to a frame.
     *
     * @param frame The owning frame.
     * @param host The unit registry responsible for managing the units displayed in this dialog.
     */
    public OptionsDialog(Frame frame, UnitRegistry host) {
        super(frame);

        // The owner can only be checked after super(frame), since the super call must come first
        // in a constructor; a null owner is rejected before any state is set.
        if (frame == null) {
            throw new NullPointerException("Frame owner must not be null");
        }

        // Being modal makes setVisible(true) block until the dialog is hidden, which showModal
        // relies on to return the final result.
        super.setModal(true);

        if (host == null) {
            throw new NullPointerException();
        }

        this.host = host;

        // initComponents must run before initBehavior, because initBehavior wires listeners and
        // models onto the widgets that initComponents creates.
        initComponents();

        if (Beans.isDesignTime()) {
            return;
        }

        // Listeners, models and the unit maps are set up only when not at design time.
        initBehavior();
    }

    /**
     * Creates a new options dialog bound to a dialog.
     *
     * @param dialog The owning dialog.
     * @param host The unit registry responsible for managing the units displayed in this dialog.
     */
    public OptionsDialog(Dialog dialog, UnitRegistry host) {
        // Same sequence as the frame constructor, with a dialog as owner: owner check, modality,
        // registry check, widgets, then behavior.
        super(dialog);

        if (dialog == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }

        super.setModal(true);

        if (host == null) {
            throw new NullPointerException();
        }

        this.host = host;

        initComponents();

        if (Beans.isDesignTime()) {
            return;
        }

        initBehavior();
    }

    /**
     * Inits the behavior.
     */
    private void initBehavior() {
        // Localizes the dialog's components from this class's bundle first, then reads the window
        // title from the TITLE key.
        Localizer.localize(this, OptionsDialog.class);
        super.setTitle(Localizer.getString(OptionsDialog.class, "TITLE"));
        // All lookup tables start empty. addUnit fills units, nodesByUnitId and parentIdByUnitId;
        // refreshTree rebuilds nodesByUnitId from the other two.
        this.units = new ItemMap(0);
        this.rootNode = new DefaultMutableTreeNode();
        this.nodesByUnitId = new Hashtable(0);
        this.searchResults = new Vector(0);
        this.parentIdByUnitId = new Hashtable(0);

        // create and register mode items
        String itemName = Localizer.getString(OptionsDialog.class, "MODE_TREE");
        // The item values 1 and 2 equal MODE_TREE and MODE_SYMBOL_LIST. The item listener casts
        // the selected item's value back to an int and passes it to setViewMode.
        this.treeModeItem = new ComboItem(1, itemName);
        this.comboBoxViews_I18N.addItem(treeModeItem);
        itemName = Localizer.getString(OptionsDialog.class, "MODE_SYMBOL_LIST");
        this.symbolModeItem = new ComboItem(2, itemName);
        this.comboBoxViews_I18N.addItem(symbolModeItem);

        // A selection change fires a DESELECTED and a SELECTED event. Both read the new selected
        // item, and setViewMode returns early on the second call because the mode already matches.
        // The listener is added after both items, so the automatic selection of the first added
        // item does not reach it.
        this.comboBoxViews_I18N.addItemListener((ItemEvent ie) -> {
            int nextMode = (Integer) ((ComboItem) comboBoxViews_I18N.getSelectedItem()).getValue();            
            setViewMode(nextMode);            
        });

        // viewMode already starts as MODE_TREE, so this call returns at once. The combo shows the
        // tree item, because it was added first, and the card panel shows its first card, which is
        // the tree.
        setViewMode(MODE_TREE);

        // remove progress display from status bar
        ProgressHandle progress = statusBar.getProgressHandle();
        // The progress bar is taken out of its parent component, so the status bar shows only
        // messages.
        progress.setMaximum(100);
        progress.getProgressBar().getParent().remove(progress.getProgressBar());

        // register for action events
        this.buttonOK_I18N.addActionListener(this);        
        // The dialog itself is the one listener for all these buttons; actionPerformed tells them
        // apart by the event source.
        this.buttonCancel_I18N.addActionListener(this);
        this.helpButton.addActionListener(this);
        this.buttonExpandAll_I18N.addActionListener(this);
        this.buttonCollapseAll_I18N.addActionListener(this);
        this.buttonSearch_I18N.addActionListener(this);
        this.buttonSearchReset_I18N.addActionListener(this);

        // init unit tree
        this.unitTree.setShowsRootHandles(true);
        // Single selection matches getSelectedUnit, which reads only the first selected path.
        this.unitTree.addTreeSelectionListener(this);
        this.unitTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.treeModel = new DefaultTreeModel(rootNode);
        // The root node holds no unit and stays hidden; units added without a parent appear as its
        // children.
        this.unitTree.setRootVisible(false);
        this.unitTree.setModel(treeModel);
        this.unitTree.setCellRenderer(new UnitTreeCellRenderer(this));

        // init unit panel
        this.labelMain_I18N.setText(" ");
        this.mainIconLabel.setIcon(null);

        // init popup menu
        this.popupMenu = new JPopupMenu();
        this.popupMenu.addPopupMenuListener(this);
        // The same popup is also installed on every unit button in addUnit and refreshTree.
        // popupMenuWillBecomeVisible rebuilds its items each time it opens.
        ComponentUtils.installPopup((Component) this.unitTree, this.popupMenu);

        // init button group
        this.unitButtonGroup = new javax.swing.ButtonGroup();
        // Zero rows lets the grid grow freely; addUnit, removeUnitById and refreshTree replace
        // this layout with one sized to the button count.
        this.unitButtonBar.setLayout(new GridLayout(0, 1));

        // init options search
        this.searchField_I18N.addSearchListener(new SearchActionHandler(this));

        // Enter-style search actions go to SearchActionHandler, and key presses go to
        // SearchKeyHandler, which lets Escape reset an active search.
        this.searchField_I18N.addKeyListener(new SearchKeyHandler(this));

        // There are no search results yet, so the reset button starts disabled.
        updateSearchButtons();

        // set dividerlocation
        this.splitPane.setDividerLocation(190);

        // set help id
        this.helpId = Localizer.lookup("COMMONS_HELP_ID_OPTIONS_DIALOG");
    }    

    /** {@inheritDoc} */
    @Override
    protected void finalize() throws Throwable {
        // All fields are null-checked because a design-time instance never runs initBehavior. Each
        // node gathered from rootNode loses its unit and parent link, and the shared maps and
        // result list are emptied.
        super.finalize();

        if (this.units != null) {
            this.units.clear();
        }

        if (this.nodesByUnitId != null) {
            this.nodesByUnitId.clear();
        }

        if (this.searchResults != null) {
            this.searchResults.removeAllElements();
        }

        if (this.parentIdByUnitId != null) {
            this.parentIdByUnitId.clear();
        }

        Vector nodes = new Vector(0);
        ComponentUtils.collectNodes(nodes, this.rootNode);

        for (Iterator it = nodes.iterator(); it.hasNext();) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) it.next();
            dmtn.setUserObject(null);
            dmtn.setParent(null);
        }
        nodes.removeAllElements();
    }    

    /**
     * Sets the view mode.
     *
     * @param mode The new view mode, allowed values are MODE_TREE or MODE_SYMBOL_LIST.
     */
    public void setViewMode(int mode) {
        // An unchanged mode returns before any UI work, which also stops the combo listener from
        // recursing.
        if (mode == this.viewMode) {
            // no change
            return;
        }

        // validate param
        if ((mode != MODE_TREE) && (mode != MODE_SYMBOL_LIST)) {
            throw new IllegalArgumentException("Parameter mode is invalid");
        }

        this.viewMode = mode;

        // The combo is only touched when it disagrees with the mode, that is when setViewMode was
        // called from code and not from the combo. Its item listeners are removed around
        // setSelectedItem and put back afterwards, so that change does not call setViewMode again.
        if ((Integer) ((ComboItem) this.comboBoxViews_I18N.getSelectedItem()).getValue() != mode) {
            // update combo
            ItemListener[] savedListeners = this.comboBoxViews_I18N.getItemListeners();

            for (ItemListener itemListener : savedListeners) {
                this.comboBoxViews_I18N.removeItemListener(itemListener);
            }
            if (mode == MODE_TREE) {
                this.comboBoxViews_I18N.setSelectedItem(this.treeModeItem);
            } else {
                this.comboBoxViews_I18N.setSelectedItem(this.symbolModeItem);
            }

            for (ItemListener itemListener : savedListeners) {
                this.comboBoxViews_I18N.addItemListener(itemListener);
            }

        }

        // cardTree and cardSymbols are the names under which initComponents added the tree and
        // button scroll panes.
        CardLayout cl = (CardLayout) this.cardPanel.getLayout();

        if (mode == MODE_TREE) {
            // Each branch clears the selection of the view being hidden, because getSelectedUnit
            // reads only the active view and an old choice there would otherwise come back when
            // switching again.
            this.unitButtonGroup.clearSelection();
            cl.show(this.cardPanel, "cardTree");
            this.viewToolBar.setVisible(true);
            // Only the tree view has the expand and collapse toolbar, and it is shown fully
            // expanded.
            expandAll();
        } else {
            this.unitTree.clearSelection();
            cl.show(this.cardPanel, "cardSymbols");
            this.viewToolBar.setVisible(false);
        }

        // The right side is rebuilt from the selection of the view now shown.
        refreshUnitPanel();
    }    

    /**
     * Register close key.
     *
     * @param keyCode the key code which is used as escape hook for closing the dialog.
     */
    public void registerCloseKey(int keyCode) {
        // A modifier of 0 means the bare key, for example KeyEvent.VK_ESCAPE. The keystroke
        // reaches actionPerformed with the root pane as source, which only hides the dialog
        // without resetting or saving units.
        KeyStroke k = KeyStroke.getKeyStroke(keyCode, 0);
        super.getRootPane().registerKeyboardAction(this, k, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // handle window closing in a window listener
        super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Closing the window now goes through DialogWindowHandler, which clicks Cancel, so units
        // are reset as with the Cancel button.
        super.addWindowListener(new DialogWindowHandler(this));
    }    

    /** {@inheritDoc} */
    @Override
    public void configureUnit(String unitId, Configuration config) {
        // Window, divider, view combo and search field state are handed to UnitConfigs.restore,
        // each under its own name such as "splitPane".
        UnitConfigs.restore(unitId, config, this, "this");
        UnitConfigs.restore(unitId, config, this.splitPane, "splitPane");
        UnitConfigs.restore(unitId, config, this.comboBoxViews_I18N, "comboBoxViews");
        UnitConfigs.restore(unitId, config, this.searchField_I18N, "searchField");

        // expanded nodes
        if (config.containsKey(unitId + ":expanded")) {
            int cnt = config.getInt(unitId + ":expanded", 0);
            for (int i = 0; i < cnt; i++) {
                String id = (String) config.get(unitId + ":expanded." + (i + 1), String.class);
                if ((id != null) && (this.nodesByUnitId.containsKey(id))) {
                    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) this.nodesByUnitId.get(id);
                    TreePath tp = new TreePath(dmtn.getPath());
                    this.unitTree.expandPath(tp);
                }
            }
        } else {
            expandAll();
        }

        // selected item
        String id = (String) config.get(unitId + ":selection", String.class, null);
        if (id != null) {
            selectUnitById(id);
        }
    }    

    /** {@inheritDoc} */
    @Override
    public void storeUnit(String unitId, Configuration config) {
        // The same names as in configureUnit are used, so configureUnit can find these entries
        // again. For the combo, only its selection is stored.
        UnitConfigs.store(unitId, config, this, "this");
        UnitConfigs.store(unitId, config, this.splitPane, "splitPane");
        UnitConfigs.storeSelection(unitId, config, this.comboBoxViews_I18N, "comboBoxViews");
        UnitConfigs.store(unitId, config, this.searchField_I18N, "searchField");

        // selected unit
        ConfigurablePanel selectedUnit = getSelectedUnit();
        // null is passed when nothing is selected in the active view.
        config.set(unitId + ":selection", selectedUnit != null ? getUnitId(selectedUnit) : null);

        // expanded nodes
        Vector nodes = new Vector(0);
        ComponentUtils.collectExpandedNodes(nodes, this.rootNode, this.unitTree);
        // The hidden root is dropped from the list because it has no unit and therefore no id.
        nodes.remove(this.rootNode);
        config.set(unitId + ":expanded", nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) nodes.elementAt(i);
            ConfigurablePanel unit = (ConfigurablePanel) dmtn.getUserObject();
            // Entries are numbered from 1 up to the count written above, as configureUnit expects.
            config.set(unitId + ":expanded." + (i + 1), getUnitId(unit));
        }
        // The index after the last written entry is passed on. For example, two expanded nodes are
        // written as expanded.1 and expanded.2, and clearFrom then receives 3.
        UnitConfigs.clearFrom(config, unitId + ":expanded.", nodes.size() + 1);
        nodes.removeAllElements();
    }    

    /** {@inheritDoc} */
    @Override
    public void unitRegistered(UnitRegistry host, String id) {
    }    

    /** {@inheritDoc} */
    @Override
    public void unitUnregistered(UnitRegistry host, String id) {
    }

    /**
     * Sets the help id.
     *
     * @param helpId The new help id, null means no help.
     */
    public void setHelpId(String helpId) {
        this.helpId = helpId;
        // Only this setter updates the help button. initComponents starts it disabled, and
        // initBehavior assigns helpId without enabling it.
        this.helpButton.setEnabled(this.helpId != null);
    }

    /**
     * Get the dialog result.
     *
     * @return The result, either cancel as default for e.g. no OK pressed, or OK.
     */
    public int getResult() {
        // Holds RESULT_OK only after a successful OK; setVisible(true) resets it to RESULT_CANCEL.
        return result;
    }

    /**
     * Start the edit modal dialog.
     *
     * @return The result.
     */
    public int showModal() {
        // On a modal dialog setVisible(true) blocks until the dialog is hidden, so result already
        // holds the outcome when it is returned below.
        Runnable subtask = () -> {
            setVisible(true);
        };

        // Off the event dispatch thread, invokeAndWait waits for the modal loop to end. Any
        // exception from it is printed, and the current result, normally RESULT_CANCEL, is
        // returned.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(subtask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setVisible(true);
        }

        return result;
    }    

    /** {@inheritDoc} */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Every showing starts as cancelled, so closing by any way other than a successful OK
            // reports RESULT_CANCEL.
            result = RESULT_CANCEL;
            // A PasswordFieldWrapper is constructed around the OK button on each showing; the
            // instance is not kept.
            new PasswordFieldWrapper(this.buttonOK_I18N);
        }

        // Runs on both show and hide, so a message never carries over into the next showing.
        this.statusBar.showMessage("", MessageType.INFO);

        // A non-null hierarchyListener marks the status bar as bound. It is bound once when shown
        // and unbound when hidden, so repeated setVisible(true) calls do not bind it twice.
        if (visible && (this.hierarchyListener == null)) {
            this.hierarchyListener = ComponentUtils.bindStatusBar(this.statusBar, this);
        } else if (!visible && (this.hierarchyListener != null)) {
            ComponentUtils.unbindStatusBar(this, this.hierarchyListener);
            this.hierarchyListener = null;
        }

        // The super call comes last; for this modal dialog, showing blocks here until the dialog
        // is hidden again.
        super.setVisible(visible);
    }

    /**
     * Returns the currently selected options panel.
     *
     * @return The panel or null for no selection.
     */
    public ConfigurablePanel getSelectedUnit() {
        // Only the view in use is read: the first selected path in tree mode, or the selected
        // toggle button in symbol mode.
        ConfigurablePanel result = null;

        if (this.viewMode == MODE_TREE) {
            TreePath[] tpa = this.unitTree.getSelectionPaths();
            if (tpa == null) {
                return null;
            }
            try {
                // The hidden root holds null and so yields null. Any other user object that is not
                // a ConfigurablePanel throws, and the catch turns that into null.
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tpa[0].getLastPathComponent();
                return (ConfigurablePanel) dmtn.getUserObject();
            } catch (Exception e) {
                return result;
            }
        }

        JToggleButton button = getSelectedButton();
        if (button != null) {
            // Each button's action command is its unit id, which maps back to the unit.
            result = (ConfigurablePanel) this.units.get(button.getActionCommand());
        }

        return result;
    }

    /**
     * Select the specified unit.
     *
     * @param unit The unit to select.
     */
    public void selectUnit(ConfigurablePanel unit) {
        // A unit that was never added has no id, and null makes selectUnitById clear the
        // selection.
        selectUnitById(getUnitId(unit));
    }

    /**
     * Select the specified unit.
     *
     * @param unitId The ID of the unit to select.
     */
    public void selectUnitById(String unitId) {
        // null clears the selection of the current view. An id not in units changes nothing. In
        // every case the right panel is refreshed at the end.
        if (unitId == null) {
            // clear selection
            if (this.viewMode == MODE_TREE) {
                this.unitTree.clearSelection();
            } else {
                this.unitButtonGroup.clearSelection();
            }
        } else if (this.units.containsKey(unitId)) {
            if (this.viewMode == MODE_TREE) {
                // A unit pruned by an active search has no node in nodesByUnitId, so it cannot be
                // selected in the tree.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.nodesByUnitId.get(unitId);
                if (node != null) {
                    TreePath tp = new TreePath(node.getPath());
                    this.unitTree.makeVisible(tp);
                    this.unitTree.scrollPathToVisible(tp);
                    // makeVisible expands the ancestors first. setSelectionPath fires
                    // valueChanged, which already refreshes the panel, so refreshUnitPanel can run
                    // twice on a tree selection.
                    this.unitTree.setSelectionPath(tp);
                }
            } else {
                // get button
                JToggleButton button = findUnitButton(unitId);
                if (button != null) {
                    // select button
                    button.setSelected(true);
                    button.scrollRectToVisible(button.getBounds());
                }
            }
        }

        refreshUnitPanel();
    }

    /**
    * Update the search reset button enable state according to the
    * current search mode.    
    */
    protected void updateSearchButtons() {
        // searchResults is non-empty only while a search with hits is shown, so it serves as the
        // search-active flag here and in SearchKeyHandler.
        this.buttonSearchReset_I18N.setEnabled(!this.searchResults.isEmpty());
    }    

    /**
     * Add the specified options unit to the registered ones.
     *
     * @param unitId The ID to register the unit under.
     * @param unit The unit to add to the list. Units are unique, no two same unit instances at a time.
     * @param parentId Optional parent id for grouping the panels in the unit tree, null for no parent.
     * @throws NullPointerException if unitid is null
     * @throws NullPointerException if unit is null
     * @throws IllegalArgumentException if the unit is already contained in this list
     * @throws IllegalArgumentException if the unit ID already does exist
     * @throws IllegalArgumentException if the parent unit ID does not exist
     */
    public void addUnit(String unitId, ConfigurablePanel unit, String parentId) {
        // Every check runs before any state changes, so a rejected call leaves the dialog
        // untouched.
        if (unitId == null) {
            throw new NullPointerException();
        }
        if (unit == null) {
            throw new NullPointerException();
        }
        if (this.units.containsKey(unitId)) {
            throw new IllegalArgumentException("Unit ID " + unitId + " does already exist");
        }
        if (this.units.contains(unit)) {
            throw new IllegalArgumentException("Unit " + unit + " does already exist");
        }
        // The parent is looked up in nodesByUnitId and not in units. A parent must be added first,
        // and a parent pruned by an active search is rejected as missing.
        if ((parentId != null) && (!this.nodesByUnitId.containsKey(parentId))) {
            throw new IllegalArgumentException("Parent unit does not exist");
        }

        this.units.put(unitId, unit);

        // create new tree node for unit
        DefaultMutableTreeNode node = new DefaultMutableTreeNode();
        node.setUserObject(unit);
        // The node holds the unit itself as user object; getSelectedUnit and UnitTreeCellRenderer
        // read it back from there.
        this.nodesByUnitId.put(unitId, node);

        // add new node either to the root or a child node
        if (parentId == null) {
            this.rootNode.add(node);
            // nodeStructureChanged makes the tree reload everything below the changed node.
            this.treeModel.nodeStructureChanged(this.rootNode);
        } else {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) this.nodesByUnitId.get(parentId);
            parent.add(node);
            this.treeModel.nodeStructureChanged(parent);
            // Only child units get a parent link; refreshTree uses these links to rebuild the
            // hierarchy.
            this.parentIdByUnitId.put(unitId, parentId);
        }

        // create and add new button to panel
        if (unit.getPanel() != null) {
            // Units without a panel get a tree node but no button, so in symbol mode they cannot
            // be reached.
            JToggleButton b = new JToggleButton();
            ImageIcon ico = unit.getIcon();            
            ImageIcon wand = (ImageIcon) IconLoader.getInstance().getIcon(WAND_ICON_URL.toString());
            // The wand icon is used when the unit has no icon of its own.
            b.setIcon(ico != null ? ico : wand);            
            b.setText(unit.getTitle());
            b.setToolTipText(unit.getDescription());
            // The unit id as action command lets findUnitButton and getSelectedUnit map the button
            // back to its unit. A click reaches actionPerformed, whose final branch refreshes the
            // panel.
            b.setActionCommand(unitId);
            b.addActionListener(this);
            b.setHorizontalAlignment(SwingConstants.LEFT);
            ComponentUtils.installPopup((Component) b, this.popupMenu);
            this.unitButtonGroup.add(b);
            // The row count is raised before adding, so each button gets one equal grid row. For
            // example, with 3 buttons present the layout becomes 4 rows by 1 column.
            this.unitButtonBar.setLayout(new GridLayout(this.unitButtonBar.getComponentCount() + 1, 1));
            this.unitButtonBar.add(b);
        }

        // The unit is told its host and id only after the maps, tree and button bar are in place.
        unit.addedTo(this, unitId);

        // The first unit expands the hidden root so top-level nodes show. From the second unit on,
        // the tree is collapsed back to its first level.
        if (this.units.size() == 1) {
            // expand all nodes
            TreePath tp = new TreePath(this.rootNode.getPath());
            this.unitTree.expandPath(tp);
        } else if (this.units.size() >= 2) {
            // collapse all nodes
            collapseAll();
        }
    }

    /**
     * Remove the specified options unit from this list.
     *
     * A removed unit gets unregistered from the unit registry.
     *
     * @param unit The unit to remove.
     * @return Always null.
     */
    public ConfigurablePanel removeUnit(ConfigurablePanel unit) {
        // A unit that was never added maps to a null id, which removeUnitById rejects with
        // NullPointerException.
        return removeUnitById(getUnitId(unit));
    }

    /**
     * Remove the specified options unit from this list.
     *
     * A removed unit gets unregistered from the unit registry.
     *
     * @param unitId The id of the unit to remove.
     * @return Always null.
     */
    public ConfigurablePanel removeUnitById(String unitId) {
        // A null id fails here before anything is changed.
        if (unitId == null) {
            throw new NullPointerException();
        }

        // An unknown id changes nothing and still returns null.
        if (this.units.containsKey(unitId)) {
            // lookup unit
            ConfigurablePanel result = (ConfigurablePanel) this.units.get(unitId);

            // un-register from unit registry
            if (result instanceof ConfigurableUnit) {
                // Panels that are also ConfigurableUnits are unregistered from the host before
                // they are removed from the dialog's own maps.
                this.host.unregisterUnit((ConfigurableUnit) result);
            }

            // remove from unit hash
            this.units.remove(unitId);

            // remove from node structure
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.nodesByUnitId.remove(unitId);
            if (node != null) {
                TreeNode parent = node.getParent();
                node.removeFromParent();
                // The whole subtree leaves the JTree, but child units stay in units and keep their
                // entries in nodesByUnitId.
                this.treeModel.nodeStructureChanged(parent);
            }
            this.parentIdByUnitId.remove(unitId);
            // Both the unit's own parent link and its children's links that point to it are
            // dropped, so its children become top-level nodes at the next refreshTree.
            this.parentIdByUnitId.values().removeIf(unitId::equals);

            // find button
            JToggleButton b = findUnitButton(unitId);

            // units without a panel have no button
            if (b != null) {
                // clean button from listeners
                b.removeActionListener(this);
                // The button leaves its group and listener list before it leaves the bar.
                this.unitButtonGroup.remove(b);
                // The row count is lowered to match the button count after removal, mirroring
                // addUnit; from 1 button this gives zero rows, which GridLayout accepts as long as
                // there is one column.
                this.unitButtonBar.setLayout(new GridLayout(this.unitButtonBar.getComponentCount() - 1, 1));
                // remove button
                this.unitButtonBar.remove(b);
            }

            // clean unit from listeners
            result.removedFrom(this, unitId);
        }

        return null;
    }

    /**
     * Replace the contents of the option panel with the current panel, to make
     * sure the panel and the dialog area are refreshed correctly.
     */
    protected void refreshUnitPanel() {
        // The previous unit goes through deactivating, then has its panel removed, then goes
        // through deactivated. This happens even when the same unit stays selected, so every
        // refresh runs the full cycle for the current unit.
        if (this.currentUnit != null) {
            this.currentUnit.deactivating();
        }

        this.unitPanel.removeAll();

        if (this.currentUnit != null) {
            this.currentUnit.deactivated();
        }


        ConfigurablePanel u = getSelectedUnit();
        if (u != null) {
            // display new unit
            this.labelMain_I18N.setText(u.getDescription());
            ImageIcon ico = u.getIcon();
            if (ico != null) {
              // Only the header icon is scaled to 16 pixels; the button icons keep the unit's own
              // size.
              ico = ComponentUtils.scaleIcon(ico, 16);
            }
            this.mainIconLabel.setIcon(ico);

            // configure unit
            String unitId = getUnitId(u);
            // initialize is called on every refresh of a selected unit, not only the first.
            // saveUnits, loadUnits, validateUnits and resetUnits act only on units whose
            // isInitialized reports true.
            u.initialize();
            if ((u instanceof ConfigurableUnit) &&
                (!this.host.isRegistered((ConfigurableUnit) u))) {
                // Registration with the host happens on the first display of the unit and is
                // skipped when the host already has it.
                this.host.registerUnit(unitId, (ConfigurableUnit) u);
            }

            // add panel and revalidate
            Component c = u.getPanel();
            if (c != null) {
                // "Center" is the value of BorderLayout.CENTER. A unit without a panel still gets
                // its header text and icon but leaves the area empty.
                this.unitPanel.add("Center", c);
            }
            this.unitPanel.repaint();
            // activated runs after the panel is in place.
            u.activated();

        } else {
            // reset unit panel
            this.labelMain_I18N.setText(" ");
            this.mainIconLabel.setIcon(null);
        }

        // Recorded last, so the next refresh deactivates exactly the unit shown now, or nothing if
        // there is no selection.
        this.currentUnit = u;
    }

    /**
     * Make the whole option tree expanded.
     */
    public void expandAll() {
        // Calls from other threads are posted to the event dispatch thread and return at once, so
        // the expansion happens later.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> {
                expandAll();
            });
            return;
        }

        // get all nodes
        Vector nodes = new Vector(0);
        ComponentUtils.collectNodes(nodes, this.rootNode);

        // expand all nodes
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.next();
            TreePath tp = new TreePath(node.getPath());
            // Every collected node's path is expanded; for a leaf, expandPath has no effect.
            this.unitTree.expandPath(tp);
        }
        nodes.removeAllElements();
    }

    /**
     * Make the whole option tree collapsed except the first level nodes.
     */
    public void collapseAll() {
        // Same threading rule as expandAll: off the event dispatch thread the work is posted and
        // the call returns at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> {
                collapseAll();
            });
            return;
        }

        // get all nodes
        Vector nodes = new Vector(0);
        ComponentUtils.collectNodes(nodes, this.rootNode);

        // collapse all nodes except root
        for (int i = nodes.size() - 1; i >= 0; i--) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.elementAt(i);
            // The root is skipped and stays expanded, so first-level nodes remain visible while
            // everything below them closes.
            if (node != this.rootNode) {
                TreePath tp = new TreePath(node.getPath());
                this.unitTree.collapsePath(tp);
            }
        }

        nodes.removeAllElements();
    }

    /**
     * Invoke <code>storeUnit()</code> for all initialized units to update the underlying configuration.
     *
     * @return The result.
     */
    protected boolean saveUnits() {
        // Each initialized ConfigurableUnit stores itself into the host's configuration. The first
        // exception stops the loop and returns false, so units later in the enumeration are not
        // stored.
        Configuration config = this.host.getConfiguration();

        try {
            for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
                String unitId = (String) e.nextElement();
                ConfigurablePanel u = (ConfigurablePanel) this.units.get(unitId);
                if ((u.isInitialized()) &&
                    (u instanceof ConfigurableUnit)) {
                    ConfigurableUnit cu = (ConfigurableUnit) u;
                    cu.storeUnit(unitId, config);
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Invoke <code>configureUnit()</code> for all initialized units to load them from the underlying configuration.
     *
     * @return The result.
     */
    public boolean loadUnits() {
        // Counterpart of saveUnits: each initialized ConfigurableUnit reloads from the host's
        // configuration, and the first exception ends the loop with false.
        Configuration config = this.host.getConfiguration();

        try {
            for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
                String unitId = (String) e.nextElement();
                ConfigurablePanel u = (ConfigurablePanel) this.units.get(unitId);
                if ((u.isInitialized()) &&
                    (u instanceof ConfigurableUnit)) {
                    ConfigurableUnit cu = (ConfigurableUnit) u;
                    cu.configureUnit(unitId, config);
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Validates by invoking <code>isInputValid()</code> for all initialized units.
     *
     * @return The result.
     */
    protected boolean validateUnits() {
        // Stops at the first initialized unit whose input is invalid. It logs the unit's class
        // name and selects the unit so its panel is shown, and returns false. Units never
        // initialized are not checked.
        try {
            for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
                String unitId = (String) e.nextElement();
                ConfigurablePanel u = (ConfigurablePanel) this.units.get(unitId);
                if (u.isInitialized()) {
                    if (!u.isInputValid()) {
                        Localizer.log(Level.CONFIG, "Options are invalid: " + u.getClass().getSimpleName());

                        selectUnit(u);

                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Re-registers all initialized <code>ConfigurableUnit</code> units at the unit registry.
     *
     * @return The result.
     */
    protected boolean resetUnits() {
        // Only initialized ConfigurableUnits are handled. A unit is detached if the host still has
        // it and is then registered again under its id.
        try {
            for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
                String unitId = (String) e.nextElement();
                ConfigurablePanel u = (ConfigurablePanel) this.units.get(unitId);
                if ((u.isInitialized()) &&
                    (u instanceof ConfigurableUnit)) {

                    ConfigurableUnit cu = (ConfigurableUnit) u;
                    // Detaching first means registerUnit always receives a unit the host does not
                    // hold, the same state that refreshUnitPanel checks for before it registers.
                    if (this.host.isRegistered(cu)) {
                        this.host.detachUnit(cu, false);
                    }
                    String id = (String) ArrayUtil.findKey(this.units, u);
                    this.host.registerUnit(id, cu);
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Get the unit id being set by addUnit().
     *
     * @param unit The configurable unit.
     * @return The id to identify the unit.
     */
    public String getUnitId(ConfigurablePanel unit) {
        // Looks up the key by identity (==), not equals, with a linear scan, so each call costs
        // one pass over units; refreshTree calls it inside its loops. A unit that was never added,
        // null, or an exception during the scan gives null.
        try {
            for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
                String unitId = (String) e.nextElement();
                ConfigurablePanel u = (ConfigurablePanel) this.units.get(unitId);

                if (u == unit) {
                    return unitId;
                }
            }
        } catch (Exception e) {
        }

        return null; // not found
    }

    /**
     * Find the unit button for the given ID.
     *
     * @param unitId The target unit ID.
     * @return The corresponding unit button to find.
     */
    public JToggleButton findUnitButton(String unitId) {
        // Each component in the bar is expected to be a JToggleButton with its unit id as action
        // command, as addUnit and refreshTree create them. Units without a panel, or pruned by a
        // search, have no button and give null.
        int count = this.unitButtonBar.getComponentCount();

        for (int i = 0; i < count; i++) {
            JToggleButton b = (JToggleButton) this.unitButtonBar.getComponentAtIndex(i);
            if (b.getActionCommand().equals(unitId)) {
                return b;
            }
        }

        return null;
    }

    /**
     * Get the selected toggle button.
     *
     * @return The selected button or null for no selection.
     */
    public JToggleButton getSelectedButton() {
        // The bar is scanned instead of asking the ButtonGroup. The group allows at most one
        // selected button, so the first one found is the selection.
        int count = this.unitButtonBar.getComponentCount();
        JToggleButton b;

        for (int i = 0; i < count; i++) {
            b = (JToggleButton) this.unitButtonBar.getComponentAtIndex(i);
            if (b.isSelected()) {
                return b;
            }
        }

        return null;
    }

    /**
     * Invoked by the search button.
     * Triggers a filtering of the units by interfacing with the search algorithm.
     */
    protected void performSearch() {
        // Surrounding whitespace is ignored; for example "  font " searches for "font".
        String pattern = this.searchField_I18N.getPattern().trim();

        // A blank pattern only shows PATTERN_INFO and leaves any running search as it is.
        if (pattern.isEmpty()) {
            // nothing to search for
            String s = Localizer.getString(OptionsDialog.class, "PATTERN_INFO");
            this.statusBar.showMessage(s, MessageType.INFO, 5000);
            new PasswordFieldWrapper(this.searchField_I18N);

            return;
        }

        // find units and clear
        int matches = 0;
        // Earlier hits are reset with the old pattern before the new search, and this also
        // rebuilds the full tree; then the new pattern is kept for the next reset.
        clearSearch();
        this.searchPattern = pattern;
        // Every unit is initialized before it is searched. After a search, units never displayed
        // also count as initialized for saveUnits, loadUnits and validateUnits.
        for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
            String unitId = (String) e.nextElement();
            ConfigurablePanel cp = (ConfigurablePanel) this.units.get(unitId);
            cp.initialize();

            try {
                // search returns a hit count. A unit with at least one hit joins searchResults,
                // and all counts add up into matches. A unit that throws is printed and skipped,
                // while the other units are still searched.
                int found = cp.search(pattern);

                // set unit visible
                if (found >= 1) {
                    this.searchResults.addElement(cp);
                }
                matches += found;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        updateSearchButtons();

        // Without hits the pattern is dropped again. The tree is not rebuilt here; it already
        // shows all units, because clearSearch restored the full tree if a search had been active.
        if (this.searchResults.isEmpty()) {
            // display message
            String s = Localizer.getString(OptionsDialog.class, "SEARCH_NOITEMS");
            this.statusBar.showMessage(s, MessageType.INFO, 5000);
            new PasswordFieldWrapper(this.searchField_I18N);
            this.searchPattern = null;
        } else {
            // display message
            String s = Localizer.getString(OptionsDialog.class, "SEARCH_MATCHES_SINGLE");
            // The singular text is used only for exactly one match. For example, 3 matches for
            // "font" select the multi text, which becomes "3 matches for font".
            if ((matches == 0) ||
                (matches >= 2)) {
                s = Localizer.getString(OptionsDialog.class, "SEARCH_MATCHES_MULTI");
                s = s.replaceAll("(%count%)", String.valueOf(matches));
            }
            // quoteReplacement escapes $ and \ in the user's pattern, which replaceAll would
            // otherwise read as group references; the "(%count%)" and "(%pattern%)" regexes
            // contain no special characters apart from the group.
            s = s.replaceAll("(%pattern%)", Matcher.quoteReplacement(pattern));
            this.statusBar.showMessage(s, MessageType.INFO);

            // refresh tree with search results
            refreshTree();
        }
    }

    /**
     * Clear all search parameters.
     */
    protected void clearSearch() {
        // Without hits there is nothing to undo, so the status message and the tree are left
        // alone.
        if (this.searchResults.isEmpty()) {
            return;
        }

        this.statusBar.showMessage("");

        for (Iterator it = this.searchResults.iterator(); it.hasNext();) {
            ConfigurablePanel cp = (ConfigurablePanel) it.next();

            try {
                // Each hit unit receives the pattern it matched. An exception is printed, and the
                // remaining units are still reset.
                cp.resetSearch(this.searchPattern);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The results are emptied before refreshTree, so the rebuild below runs in full mode and
        // shows all units again.
        this.searchResults.removeAllElements();

        // clear search
        this.searchPattern = null;

        // refresh tree
        updateSearchButtons();
        refreshTree();
    }

    /**
     * Fully refreshes the tree by selecting the filtered units first, i.e. those
     * being found in the current search (the full set if there isn't any current search).
     * From this unit subset all following nodes of the node structure stay unchanged
     * as well as those parent nodes which still have children.
     * Only those nodes not found by the search are filtered out. Consequently
     * one must care for the related button and cache values to get removed as well.
     */
    protected void refreshTree() {
        // During a search usedSearchResults is the searchResults vector itself. Otherwise it
        // becomes a temporary list of all units that is emptied near the end.
        Vector usedSearchResults = this.searchResults;
        boolean doSearchClear = true;
        if (this.searchResults.isEmpty()) {
            // no search active
            doSearchClear = false;
        }
        // The selection is read before the tree is torn down, because removing the nodes drops it.
        ConfigurablePanel cp = getSelectedUnit();

        // get units according to the (updated) search results
        if (!doSearchClear) {
            // full data
            int len = this.units.size();
            usedSearchResults = new Vector(len);
            for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
                usedSearchResults.addElement((ConfigurablePanel) this.units.get(e.nextElement()));
            }
        }

        // unregister old nodes from unit tree
        this.rootNode.removeAllChildren();
        // Clearing nodesByUnitId here means every lookup below sees only the nodes rebuilt in this
        // pass.
        this.treeModel.nodeStructureChanged(this.rootNode);
        this.nodesByUnitId.clear();
        // add all tree nodes for options
        for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
            ConfigurablePanel unit = (ConfigurablePanel) this.units.get(e.nextElement());
            String unitId = getUnitId(unit);

            // create new tree node for unit
            DefaultMutableTreeNode node = new DefaultMutableTreeNode();
            node.setUserObject(unit);
            // Units whose parent link was dropped by removeUnitById end up under the root here.
            String parentId = (String) this.parentIdByUnitId.get(unitId);

            if (parentId == null) {
                this.rootNode.add(node);
                this.treeModel.nodeStructureChanged(this.rootNode);
            } else {
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) this.nodesByUnitId.get(parentId);
                parent.add(node);
                this.treeModel.nodeStructureChanged(parent);
            }

            this.nodesByUnitId.put(unitId, node);
        }

        // remove all unused nodes or parents without childs from the target units
        if (doSearchClear) {
            // get all nodes
            Vector nodes = new Vector(0);
            // Pruning happens only while a search has hits; in full mode the complete tree stays.
            ComponentUtils.collectNodes(nodes, this.rootNode);

            // find the nodes to remove by iterating in reverse order, so that
            // leaves get removed first.
            for (int i = nodes.size() - 1; i >= 0; i--) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.elementAt(i);
                ConfigurablePanel content = (ConfigurablePanel) node.getUserObject();

                // A node is pruned only when neither it nor any descendant is a hit. For example,
                // for parent P without hits, with child C a hit and child D without hits, D is
                // removed, while P is kept as the container of C.
                if ((content != null) &&
                    (!this.searchResults.contains(content))) {

                    // get all childs of the node
                    Vector children = new Vector(0);
                    ComponentUtils.collectNodes(children, node);
                    // The collected list includes the node itself, which is taken out so that only
                    // descendants are counted.
                    children.removeElement(node);

                    // get the number of not to remove children or leaves
                    int noRemoveChildren = 0;
                    for (Iterator it = children.iterator(); it.hasNext();) {
                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) it.next();
                        ConfigurablePanel childContent = (ConfigurablePanel) child.getUserObject();

                        if ((childContent != null) &&
                            (this.searchResults.contains(childContent))) {
                            noRemoveChildren++;
                        }
                    }
                    children.removeAllElements();

                    if (noRemoveChildren == 0) {
                        // A node without a parent has already been detached, so it is skipped.
                        TreeNode parent = node.getParent();

                        if (parent != null) {
                            // remove current node
                            node.removeFromParent();
                            this.treeModel.nodeStructureChanged(parent);

                            // remove registered main component from look-up map
                            this.nodesByUnitId.remove(getUnitId(content));
                        }
                    }
                }
            }
            nodes.removeAllElements();
        }

        // expand each node
        expandAll();

        // refresh button bar
        this.unitButtonBar.removeAll();

        // Buttons are rebuilt from usedSearchResults, which holds only the hits during a search
        // and all units otherwise. Units without a panel are skipped, as in addUnit.
        for (Iterator it = usedSearchResults.iterator(); it.hasNext();) {
            ConfigurablePanel unit = (ConfigurablePanel) it.next();
            if (unit.getPanel() == null) {
                continue;
            }
            JToggleButton b = new JToggleButton();
            ImageIcon ico = unit.getIcon();            
            ImageIcon wand = (ImageIcon) IconLoader.getInstance().getIcon(WAND_ICON_URL.toString());
            b.setIcon(ico != null ? ico : wand);            
            b.setText(unit.getTitle());
            b.setToolTipText(unit.getDescription());
            // The id is looked up again for each unit, because usedSearchResults holds units, not
            // ids.
            b.setActionCommand(getUnitId(unit));
            b.addActionListener(this);
            b.setHorizontalAlignment(SwingConstants.LEFT);
            ComponentUtils.installPopup((Component) b, this.popupMenu);
            this.unitButtonGroup.add(b);
            // The same grow-by-one layout as in addUnit, so N buttons end up in an N-by-1 grid.
            this.unitButtonBar.setLayout(new GridLayout(this.unitButtonBar.getComponentCount() + 1, 1));
            this.unitButtonBar.add(b);
        }

        if (!doSearchClear) {
            // Only the temporary full list is emptied; searchResults itself must survive, since it
            // is the search state.
            usedSearchResults.removeAllElements();
        }

        // reselect previously selected item if still existing
        if ((cp != null) && ((!doSearchClear) || (this.searchResults.contains(cp)))) {
            selectUnit(cp);
        }

        // During a search with nothing selected, the first hit in searchResults order is selected,
        // so the right side shows a match.
        if ((getSelectedUnit() == null) &&
            (doSearchClear) && (!usedSearchResults.isEmpty())) {
            // select first visible item
            selectUnit((ConfigurablePanel) usedSearchResults.elementAt(0));
        }

        // Always called, so the right panel matches the selection, or is empty, after the rebuild.
        refreshUnitPanel();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        JPanel dialogPane = new JPanel();
        splitPane = new JSplitPane();
        leftPanel = new JPanel();
        viewPanel = new JPanel();
        comboBoxViews_I18N = new JComboBox<ComboItem>();
        viewToolBar = new JToolBar();
        buttonExpandAll_I18N = new JButton();
        buttonCollapseAll_I18N = new JButton();
        cardPanel = new JPanel();
        JScrollPane scrollPane1 = new JScrollPane();
        unitTree = new JTree();
        JScrollPane scrollPane2 = new JScrollPane();
        JPanel panel5 = new JPanel();
        unitButtonBar = new JToolBar();
        searchPanel = new JPanel();
        searchField_I18N = new SearchField();
        searchToolBar = new JToolBar();
        buttonSearch_I18N = new JButton();
        buttonSearchReset_I18N = new JButton();
        JPanel panelmain = new JPanel();
        HeaderPanel panel4 = new HeaderPanel();
        labelMain_I18N = new JLabel();
        mainIconLabel = new JLabel();
        unitPanel = new JPanel();
        JPanel buttonBar = new JPanel();
        JPanel panel2 = new JPanel();
        statusBar = new StatusBar();
        buttonOK_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        helpButton = new JButton();

        //======== this ========
        setTitle("Options Dialog");
        // Closing the window does nothing until registerCloseKey installs DialogWindowHandler,
        // which turns a close into a Cancel click.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            dialogPane.setName("dialogPane");
            dialogPane.setLayout(new BorderLayout());

            //======== splitPane ========
            {
                splitPane.setContinuousLayout(true);
                // A resize weight of 0.5 splits extra width evenly between the unit list and the
                // unit panel.
                splitPane.setResizeWeight(0.5);
                splitPane.setName("splitPane");

                //======== leftPanel ========
                {
                    leftPanel.setName("panel1");
                    // One column, with three rows: the view selector row, the card area that takes
                    // the remaining height, and the search row.
                    leftPanel.setLayout(new TableLayout(new double[][] {
                        {TableLayout.FILL},
                        {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
                    ((TableLayout)leftPanel.getLayout()).setVGap(3);

                    //======== viewPanel ========
                    {
                        viewPanel.setBorder(new EmptyBorder(3, 0, 0, 0));
                        viewPanel.setName("panel3");
                        viewPanel.setLayout(new TableLayout(new double[][] {
                            {3, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)viewPanel.getLayout()).setVGap(5);

                        //---- comboBoxViews_I18N ----
                        comboBoxViews_I18N.setToolTipText("Please chooose one of the possible option views");
                        comboBoxViews_I18N.setName("comboBoxViews_I18N");
                        viewPanel.add(comboBoxViews_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //======== viewToolBar ========
                        {
                            viewToolBar.setFloatable(false);
                            viewToolBar.setName("toolBarView");

                            //---- buttonExpandAll_I18N ----
                            buttonExpandAll_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_up2_16.png")));
                            buttonExpandAll_I18N.setToolTipText("Expand all units in the tree");
                            // actionPerformed dispatches by event source, so the action command
                            // strings set on these toolbar buttons are not consulted there.
                            buttonExpandAll_I18N.setActionCommand("search");
                            buttonExpandAll_I18N.setName("buttonExpandAll_I18N");
                            viewToolBar.add(buttonExpandAll_I18N);

                            //---- buttonCollapseAll_I18N ----
                            buttonCollapseAll_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_down2_16.png")));
                            buttonCollapseAll_I18N.setToolTipText("Collapse all units in the tree");
                            buttonCollapseAll_I18N.setActionCommand("searchreset");
                            buttonCollapseAll_I18N.setName("buttonCollapseAll_I18N");
                            viewToolBar.add(buttonCollapseAll_I18N);
                        }
                        viewPanel.add(viewToolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
                    }
                    leftPanel.add(viewPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== cardPanel ========
                    {
                        cardPanel.setName("panelCardLayout");
                        // A CardLayout shows the first card added, which is the tree, until
                        // setViewMode switches cards.
                        cardPanel.setLayout(new CardLayout());

                        //======== scrollPane1 ========
                        {
                            scrollPane1.setOpaque(false);
                            scrollPane1.setName("scrollPane1");

                            //---- unitTree ----
                            unitTree.setLargeModel(true);
                            unitTree.setName("treeUnits");
                            scrollPane1.setViewportView(unitTree);
                        }
                        // The names of the two cards must match the names used in setViewMode.
                        cardPanel.add(scrollPane1, "cardTree");

                        //======== scrollPane2 ========
                        {
                            scrollPane2.setOpaque(false);
                            scrollPane2.setEnabled(false);
                            scrollPane2.setName("scrollPane2");

                            //======== panel5 ========
                            {
                                panel5.setName("panel5");
                                panel5.setLayout(new BorderLayout());

                                //======== unitButtonBar ========
                                {
                                    // The vertical toolbar holds only the unit toggle buttons; its
                                    // layout is replaced by a GridLayout in initBehavior.
                                    unitButtonBar.setOrientation(SwingConstants.VERTICAL);
                                    unitButtonBar.setFloatable(false);
                                    unitButtonBar.setName("toolBarUnits");
                                    panel5.add(unitButtonBar, BorderLayout.NORTH);
                                }
                            }
                            scrollPane2.setViewportView(panel5);
                        }
                        cardPanel.add(scrollPane2, "cardSymbols");
                    }
                    leftPanel.add(cardPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== searchPanel ========
                    {
                        searchPanel.setMinimumSize(new Dimension(0, 28));
                        searchPanel.setBorder(new EmptyBorder(0, 3, 3, 0));
                        searchPanel.setName("panelSearch");
                        searchPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.FILL, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));

                        //---- searchField_I18N ----
                        searchField_I18N.setToolTipText("Please enter a pattern to search the installed option units");
                        searchField_I18N.setName("searchField_I18N");
                        searchPanel.add(searchField_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //======== searchToolBar ========
                        {
                            searchToolBar.setFloatable(false);
                            searchToolBar.setName("toolBarSearch");

                            //---- buttonSearch_I18N ----
                            buttonSearch_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/view_16.png")));
                            buttonSearch_I18N.setToolTipText("Start searching for the given pattern");
                            buttonSearch_I18N.setActionCommand("search");
                            buttonSearch_I18N.setName("buttonSearch_I18N");
                            searchToolBar.add(buttonSearch_I18N);

                            //---- buttonSearchReset_I18N ----
                            buttonSearchReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
                            buttonSearchReset_I18N.setToolTipText("Reset the list to full data mode if a search subset is being displayed");
                            buttonSearchReset_I18N.setActionCommand("searchreset");
                            buttonSearchReset_I18N.setName("buttonSearchReset_I18N");
                            searchToolBar.add(buttonSearchReset_I18N);
                        }
                        // Zero alignment values are passed here, unlike the FULL and CENTER
                        // constants used for the other cells.
                        searchPanel.add(searchToolBar, new TableLayoutConstraints(1, 0, 1, 0, 0, 0));
                    }
                    leftPanel.add(searchPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                splitPane.setLeftComponent(leftPanel);

                //======== panelmain ========
                {
                    panelmain.setName("panelMain");
                    panelmain.setLayout(new BorderLayout(0, 5));

                    //======== panel4 ========
                    {
                        panel4.setBackground(Color.white);
                        panel4.setBorder(new EtchedBorder());
                        // The gradient color comes from the look and feel's active internal frame
                        // title color.
                        panel4.setGradientColor(UIManager.getColor("InternalFrame.activeTitleBackground"));
                        panel4.setName("panel4");
                        panel4.setLayout(new TableLayout(new double[][] {
                            {3, TableLayout.FILL, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));

                        //---- labelMain_I18N ----
                        labelMain_I18N.setText("Unit Title");
                        labelMain_I18N.setFont(new Font("Tahoma", Font.BOLD, 12));
                        labelMain_I18N.setBorder(new EmptyBorder(3, 3, 3, 3));
                        labelMain_I18N.setForeground(Color.white);
                        labelMain_I18N.setName("labelMain_I18N");
                        panel4.add(labelMain_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //---- mainIconLabel ----
                        mainIconLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
                        // initBehavior clears this icon, and refreshUnitPanel later sets the
                        // selected unit's scaled icon.
                        mainIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/cut_16.png")));
                        mainIconLabel.setName("labelMainIcon");
                        panel4.add(mainIconLabel, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
                    }
                    panelmain.add(panel4, BorderLayout.NORTH);

                    //======== unitPanel ========
                    {
                        unitPanel.setBorder(new EtchedBorder());
                        unitPanel.setName("panelUnit");
                        unitPanel.setLayout(new BorderLayout());
                    }
                    panelmain.add(unitPanel, BorderLayout.CENTER);
                }
                splitPane.setRightComponent(panelmain);
            }
            dialogPane.add(splitPane, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(10, 0, 5, 0));
                buttonBar.setName("buttonBar");
                buttonBar.setLayout(new BorderLayout());

                //======== panel2 ========
                {
                    panel2.setName("panel2");
                    // Columns: the status bar fills the free width, a 20 pixel spacer, then OK,
                    // Cancel and the help toolbar, each at preferred width.
                    panel2.setLayout(new TableLayout(new double[][] {
                        {TableLayout.FILL, 20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                        {TableLayout.PREFERRED}}));
                    ((TableLayout)panel2.getLayout()).setHGap(5);

                    //---- statusBar ----
                    statusBar.setProgressShown(false);
                    statusBar.setDetailsShown(false);
                    statusBar.setName("statusBar");
                    panel2.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- buttonOK_I18N ----
                    buttonOK_I18N.setText("OK");
                    buttonOK_I18N.setName("buttonOK_I18N");
                    panel2.add(buttonOK_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                    //---- buttonCancel_I18N ----
                    buttonCancel_I18N.setText("Cancel");
                    buttonCancel_I18N.setName("buttonCancel_I18N");
                    panel2.add(buttonCancel_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                    //======== toolBar ========
                    {
                        toolBar.setFloatable(false);
                        toolBar.setName("toolBar");

                        //---- helpButton ----
                        helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                        // Disabled until setHelpId receives a non-null id.
                        helpButton.setEnabled(false);
                        helpButton.setName("buttonHelp");
                        toolBar.add(helpButton);
                    }
                    panel2.add(toolBar, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
                }
                buttonBar.add(panel2, BorderLayout.CENTER);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Without an owner, which is the design-time case, setLocationRelativeTo(null) centers the
        // dialog on the screen.
        setSize(615, 460);
        setLocationRelativeTo(getOwner());
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each action is posted with invokeLater, even on the event dispatch thread, so handling
        // runs after the current event has finished; the lambda keeps the event to read its
        // source.
        SwingUtilities.invokeLater(() -> {
            Object source = e.getSource();
            
            // The root pane is the source of the key registered by registerCloseKey; the dialog is
            // only hidden, so result stays RESULT_CANCEL and no unit is reset or stored.
            if (source == getRootPane()) {
                // close key
                setVisible(false);
            } else if (source == buttonOK_I18N) {
                // OK button
                clearSearch();

                // Validation comes before storing. An invalid unit has already been selected by
                // validateUnits, and the dialog stays open with the error shown.
                if (validateUnits()) {
                    // store config units

                    if (saveUnits()) {
                        // close dialog
                        this.result = RESULT_OK;
                        // The result is set before hiding, so showModal, which unblocks on hide,
                        // returns RESULT_OK.
                        setVisible(false);
                    } else {
                        // display error message
                        String s = Localizer.getString(OptionsDialog.class, "ERROR_APPLY");
                        this.statusBar.showMessage(s, MessageType.ERROR, 10000);
                    }
                } else {
                    // display error message
                    String s = Localizer.getString(OptionsDialog.class, "ERROR_INVALID");
                    this.statusBar.showMessage(s, MessageType.ERROR, 10000);
                }
            } else if (source == buttonCancel_I18N) {
                // reset configuration to original values
                clearSearch();

                // Cancel hides the dialog even when the reset fails.
                if (!resetUnits()) {
                    // display error message
                    String s = Localizer.getString(OptionsDialog.class, "ERROR_RESET");
                    this.statusBar.showMessage(s, MessageType.ERROR, 10000);
                }
                // then close dialog
                setVisible(false);
            } else if (source == helpButton) {
                // Reached only while the help button is enabled, that is after setHelpId was given
                // an id.
                Localizer.showHelp(this.helpId);
            } else if (source == buttonExpandAll_I18N) {
                expandAll();
            } else if (source == buttonCollapseAll_I18N) {
                collapseAll();
            } else if (source instanceof JMenuItem) {
                // Popup items are told apart by comparing their action command with the localized
                // text, which popupMenuWillBecomeVisible also set as the command. No item does
                // anything while no unit is selected, including expand and collapse.
                Configuration config = this.host.getDefaultConfiguration();
                String cmd = ((JMenuItem)source).getActionCommand();
                ConfigurablePanel unit = getSelectedUnit();

                if (unit != null) {
                    if (cmd.equals(Localizer.getString(OptionsDialog.class, "POPUP_RESET_UNIT"))) {
                        // reset unit
                        if (unit instanceof ConfigurableUnit) {
                            ConfigurableUnit cu = (ConfigurableUnit) unit;
                            // Resetting a unit loads its settings from the host's default
                            // configuration into it.
                            cu.configureUnit(getUnitId(unit), config);
                        }
                    } else if (cmd.equals(Localizer.getString(OptionsDialog.class, "POPUP_RESET_ALL"))) {
                        // reset all units
                        try {
                            // Every ConfigurableUnit is reset, whether initialized or not. An
                            // exception silently ends the loop, so the units after it keep their
                            // settings.
                            for (Enumeration it = this.units.keys(); it.hasMoreElements();) {
                                String unitId = (String) it.nextElement();
                                ConfigurablePanel u = (ConfigurablePanel) this.units.get(unitId);
                                if (u instanceof ConfigurableUnit) {
                                    ConfigurableUnit cu = (ConfigurableUnit) u;
                                    cu.configureUnit(unitId, config);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    } else if (cmd.equals(Localizer.getString(OptionsDialog.class, "POPUP_EXPAND_ALL"))) {
                        expandAll();
                    } else if (cmd.equals(Localizer.getString(OptionsDialog.class, "POPUP_COLLAPSE_ALL"))) {
                        collapseAll();
                    }
                }
            } else if (source == this.buttonSearch_I18N) {
                performSearch();
            } else if (source == this.buttonSearchReset_I18N) {
                clearSearch();
            } else {
                // The remaining sources are the unit toggle buttons, which are already selected
                // when their action fires, so refreshing shows the chosen unit.
                refreshUnitPanel();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        // Every tree selection change, including one made by code, rebuilds the right panel.
        refreshUnitPanel();
    }

    /** {@inheritDoc} */
    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /** {@inheritDoc} */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    /** {@inheritDoc} */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The selection is read before the items are built, because it decides whether Reset Unit
        // is enabled.
        ConfigurablePanel cp = getSelectedUnit();

        // build popup menu
        this.popupMenu.removeAll();

        // expand all menu item
        String expandAllStr = Localizer.getString(OptionsDialog.class, "POPUP_EXPAND_ALL");
        JMenuItem mi = new JMenuItem(expandAllStr);
        mi.setActionCommand(expandAllStr);
        mi.addActionListener(this);
        // Expand and collapse make sense only for the tree, so they are disabled in symbol mode.
        mi.setEnabled(this.viewMode == MODE_TREE);
        this.popupMenu.add(mi);

        // collapse all menu item
        String collapseAllStr = Localizer.getString(OptionsDialog.class, "POPUP_COLLAPSE_ALL");
        mi = new JMenuItem(collapseAllStr);
        mi.setActionCommand(collapseAllStr);
        mi.addActionListener(this);
        mi.setEnabled(this.viewMode == MODE_TREE);
        this.popupMenu.add(mi);
        this.popupMenu.addSeparator();

        // reset unit menu item
        String resetUnitStr = Localizer.getString(OptionsDialog.class, "POPUP_RESET_UNIT");
        mi = new JMenuItem(resetUnitStr);
        mi.setActionCommand(resetUnitStr);
        mi.addActionListener(this);
        // Reset Unit requires a selected unit that has a panel; Reset All stays enabled, although
        // actionPerformed ignores it while nothing is selected.
        mi.setEnabled((cp != null) && (cp.getPanel() != null));
        this.popupMenu.add(mi);

        // reset all menu item
        String resetAllStr = Localizer.getString(OptionsDialog.class, "POPUP_RESET_ALL");
        mi = new JMenuItem(resetAllStr);
        mi.setActionCommand(resetAllStr);
        mi.addActionListener(this);
        this.popupMenu.add(mi);
    }
    // Variables declaration
    protected JSplitPane splitPane;
    private JPanel leftPanel;
    private JPanel viewPanel;
    /**
     * Holds the two mode items created in initBehavior; each item's value is the mode number.
     */
    private JComboBox<ComboItem> comboBoxViews_I18N;
    private JToolBar viewToolBar;
    protected JButton buttonExpandAll_I18N;
    protected JButton buttonCollapseAll_I18N;
    private JPanel cardPanel;
    private JTree unitTree;
    /**
     * Contains only JToggleButtons, one for each unit with a panel, each with the unit id as its
     * action command.
     */
    private JToolBar unitButtonBar;
    protected JPanel searchPanel;
    protected SearchField searchField_I18N;
    private JToolBar searchToolBar;
    protected JButton buttonSearch_I18N;
    protected JButton buttonSearchReset_I18N;
    private JLabel labelMain_I18N;
    private JLabel mainIconLabel;
    private JPanel unitPanel;
    /**
     * Shows search feedback and error messages; setVisible clears its message on every show and
     * hide.
     */
    private StatusBar statusBar;
    private JButton buttonOK_I18N;
    private JButton buttonCancel_I18N;
    private JButton helpButton;

    /** Closing the window cancels the dialog, as the Cancel button does. */
    static class DialogWindowHandler extends WindowAdapter {
        private final OptionsDialog dialog;

        DialogWindowHandler(OptionsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            // doClick fires the Cancel button's action, so closing the window resets units and
            // hides the dialog through actionPerformed.
            dialog.buttonCancel_I18N.doClick();
        }
    }

    /** Starts the search when the user asks for it in the search field. */
    static class SearchActionHandler implements ActionListener {
        private final OptionsDialog dialog;

        SearchActionHandler(OptionsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs the same search as the search button, but directly instead of through
            // invokeLater.
            dialog.performSearch();
        }
    }

    /** Escape in the search field resets the search. */
    static class SearchKeyHandler extends KeyAdapter {
        private final OptionsDialog dialog;

        SearchKeyHandler(OptionsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Escape is consumed only while a search is active. Consuming it stops the key from
            // reaching WHEN_IN_FOCUSED_WINDOW bindings, such as an Escape close key, so the first
            // Escape resets the search and a later one can close the dialog.
            if ((e.getKeyCode() == KeyEvent.VK_ESCAPE) && !dialog.searchResults.isEmpty()) {
                e.consume();
                dialog.clearSearch();
            }
        }
    }

    /** Shows a unit node with the unit's title and icon. */
    static class UnitTreeCellRenderer extends DefaultTreeCellRenderer {
        private final OptionsDialog dialog;

        UnitTreeCellRenderer(OptionsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The super call sets the selection colors and the default icons and text. The text
            // and font are then replaced for unit nodes.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Object unit = ((DefaultMutableTreeNode) value).getUserObject();
            // The hidden root holds null and keeps the default rendering.
            if (unit instanceof ConfigurablePanel cp) {
                setText(cp.getTitle());
                ImageIcon ico = cp.getIcon();
                if (ico != null) {
                    // Without a unit icon, the leaf or folder icon chosen by the super call stays.
                    setIcon(ComponentUtils.scaleIcon(ico, 16));
                }
                // The matches of a running search are shown in bold.
                setFont(tree.getFont().deriveFont(dialog.searchResults.contains(cp) ? Font.BOLD : Font.PLAIN));
            }
            return this;
        }
    }
}
