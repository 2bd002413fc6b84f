package com.lf.commons.h.tabs;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.Context;
import com.lf.commons.ui.TabComponent;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A tabbed pane component 
 */
public class TabbedContainer extends TabHostBase implements //
        Actionable, ConfigurableUnit, ActionListener, PopupMenuListener {
    /** The tabpane component */
    JTabbedPane tabbedPane;

    /** The table that keeps track of all tab components identified by the a key */
    protected Hashtable tabMap = new Hashtable(0);

    /** Popup menu to display when the right mouse button is clicked */
    protected JPopupMenu popupMenu;

    /** Mouse listener to display the popup menu */
    protected MouseListener mouseListener;

    /** The maximum caracters for the tab titles */
    protected int maxTitleLength = 25;

    /**
     * Source of tab keys: incremented before each use, so the first tab gets key "1", the second
     * "2", and keys are never reused after removal within one instance.
     */
    protected int tabCounter = 0;

    /** Tab state change listener */
    protected ChangeListener changeListener = null;

    /** The unit that was selected before the last tab change */
    protected TabContent lastSelectedUnit = null;

    /** The key of the last selected unit */
    protected String lastSelectedKey = null;

    /**
     * Constructor for <i>Beans.instantiate</i>
     *
     * @throws InstantiationException if not running at design time
     */
    public TabbedContainer() throws InstantiationException {
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Creates a new instance.
     *
     * @param database the database which holds this component's content
     * @param dockid the logical ID of the dockable in the database
     * @param icon the icon to display
     * @param minimizable whether the dockable can be minimized
     */
    public TabbedContainer(AbstractDatabase database, String dockid, String icon, boolean minimizable) {
        // The superclass must be set up before the localizer registration and before
        // contentComponent is assigned below.
        super(database, dockid, icon, minimizable);
        Localizer.register(this, TabbedContainer.class);

        tabbedPane = new JTabbedPane();
        super.contentComponent = tabbedPane;

        popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener(this);
        mouseListener = new TabMouseListener(this);

        tabbedPane.addMouseListener(mouseListener);

        // Remembers the last non-null key so storeUnit can still persist a selection when no tab
        // is selected at store time, e.g. after the selected tab was closed.
        tabbedPane.addChangeListener(e -> {
            String key = getSelectedKey();
            if (key != null) {
                lastSelectedKey = key;
            }
        });
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (tabMap != null) {
            tabMap.clear();
        }
    }

    @Override
    public Context getContext() {
        // TabbedContainer doesn't give access to a Context
        return null;
    }

    @Override
    public void reloadSelected() {
        TabContent content = getSelectedUnit();
        if (content != null) {
            try {
                content.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a tab has been removed
     *
     * @param tabbedPanel The panel holding the tabs
     * @param tabID Identifies the tab which has been removed
     */
    @Override
    public void onTabRemoved(TabbedPanel tabbedPanel, String tabID) {
        // Every entry in the map is visited, and each entry's component is removed and its content
        // disposed, not just the one for tabID.
        for (Enumeration e = tabMap.keys(); e.hasMoreElements();) {
            TabContent content = (TabContent) tabMap.get(e.nextElement());
            // This removes tabID inside a loop over tabMap.keys(); the Hashtable key enumeration
            // does not fail fast, so iteration continues after the removal.
            tabMap.remove(tabID);
            tabbedPane.remove(content.getComponent());
            content.dispose();
        }
    }

    /**
     * Activates this unit and subsequently its selected sub component
     */
    @Override
    public void activate() {
        TabContent selectedUnit = getSelectedUnit();
        if (selectedUnit != null) {
            try {
                selectedUnit.activate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deactivates this unit and subsequently the selected sub component
     */
    @Override
    public void deactivate() {
        TabContent selectedUnit = getSelectedUnit();
        if (selectedUnit != null) {
            try {
                selectedUnit.deactivate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Displays this unit and subsequently the selected sub component
     */
    @Override
    public void show() {
        tabbedPane.requestFocus();
        TabContent selectedUnit = getSelectedUnit();
        if (selectedUnit != null) {
            try {
                selectedUnit.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides this unit and subsequently the selected sub component
     */
    @Override
    public void onHide() {
        TabContent unit = getSelectedUnit();
        if (unit != null) {
            try {
                unit.hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disables all tabs and closes the selected one.<br>
     * Will also trigger a refresh of the action buttons by calling
     * {@link DockingPanel#refreshSelectedInfo(Dockable)}
     */
    @Override
    public void refreshAll() {
        Enumeration e = tabMap.elements();
        while (e.hasMoreElements()) {
            TabContent content = (TabContent) e.nextElement();
            content.setEnabled(false);
        }

        TabContent unit = getSelectedUnit();
        if (unit != null) {
            try {
                unit.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Refreshing the docking panel's selected info updates the action buttons; this
        // dereferences dockable and its docking panel without a null check.
        dockable.getDockingPanel().refreshSelectedInfo(dockable);
        dockable.refreshLayout();
    }

    /**
     * Refreshes one or more tabs
     *
     * @param tabKeys Array of tab keys
     */
    public void refreshTabs(String[] tabKeys) {
        if (tabKeys == null) {
            return;
        }

        for (String key : tabKeys) {
            try {
                TabContent content = (TabContent) tabMap.get(key);
                if (content != null) {
                    content.setEnabled(false);
                    content.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        dockable.getDockingPanel().refreshSelectedInfo(dockable);
        dockable.refreshLayout();
    }

    /**
     * Refreshes tabs of one or more given classes
     *
     * @param tabClasses Array of tab classes
     */
    public void refreshTabsOfClass(Class[] tabClasses) {
        if (tabClasses == null) {
            return;
        }

        Enumeration e = tabMap.elements();
        while (e.hasMoreElements()) {
            TabContent content = (TabContent) e.nextElement();
            if (ArrayUtil.contains(content.getClass(), tabClasses)) {
                content.setEnabled(false);
                try {
                    content.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        dockable.getDockingPanel().refreshSelectedInfo(dockable);
        dockable.refreshLayout();
    }

    /**
     * Returns the selected {@link TabContent} if available or null
     *
     * @see Actionable#getActionTarget()
     */
    @Override
    public Actionable getActionTarget() {
        Component targetComponent = tabbedPane.getSelectedComponent();
        if (targetComponent != null) {
            // get actual component inside tab
            TabContent content = getUnitForComponent(targetComponent);
            if (content != null) {
                Actionable actionable = content.getActionable();
                if (actionable != null) {
                    return actionable;
                }
            }
        }

        return this;
    }

    /**
     * Sets the actions to available
     *
     * @see Actionable#setActions(ActionHolder[])
     */
    @Override
    public void setActions(ActionHolder[] actions) {
        // The field is stored before the null check, so passing null clears the actions.
        this.actions = actions;
        if (actions == null) {
            return;
        }

        // the hide button is always available
        ActionHolder hideAction = ActionHolder.find(actions, "Hide Window");
        // Actions are looked up by display name, so these strings must match the names used by the
        // action holders.
        if (hideAction != null) {
            hideAction.setEnabled(true);
        }

        // a help URL or help ID of the dockable makes the button enabled
        ActionHolder helpAction = ActionHolder.find(actions, "Help");
        String dockId = (dockable != null) ? dockable.getHelpId() : null;
        // Help is enabled by either a help URL or a help ID from the dockable, matching the
        // fallback order used in handleAction.
        if ((helpAction != null) && ((helpUrl != null) || (dockId != null))) {
            helpAction.setEnabled(true);
        }
    }

    /**
     * @see Actionable#handleAction(ActionHolder)
     */
    @Override
    public void handleAction(ActionHolder action) {
        // Reads dockable before the null checks further down, so a null dockable fails here for
        // every action, including "Help".
        DockingPanel dockingPanel = dockable.getDockingPanel();
        String actionName = action.getName();
        switch (actionName) {
            case "Refresh":
                refreshAll();
                break;
            case "Hide Window":
                if (dockingPanel != null) {
                    dockingPanel.minimizeItem((Dockable) dockable);
                }
                break;
            case "Help":
                String dockId = (dockable != null) ? dockable.getHelpId() : null;
                if (helpUrl != null) {
                    ArrayUtil.openHelp(helpUrl);
                } else if (dockId != null) {
                    ArrayUtil.openHelp(dockId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds a TabContent as a new tab at the end of the tab list
     *
     * @param content The tab to add
     * @return The tab key - nessesary for removal or selection
     */
    public synchronized String addTab(TabContent content) {
        Component component = content.getComponent();
        String title = content.getTitle();
        Icon icon = content.getIcon();
        String tooltip = content.getTooltip();

        // The comparison uses maxTitleLength but the cut is fixed at 25 characters. With the
        // default of 25, a 30-character title becomes its first 25 characters plus "...", 28 in
        // all.
        if (title.length() > maxTitleLength) {
            title = title.substring(0, 25) + "...";
        }

        tabbedPane.addTab(title, icon, component);
        // Selecting the new tab makes getSelectedIndex() below point at it, so the header is
        // installed on the tab just added.
        tabbedPane.setSelectedComponent(component);

        if (tooltip != null) {
            // The tooltip goes on the last index because JTabbedPane.addTab appends at the end.
            tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, tooltip);
        }
        TabComponent tabHeader = new TabComponent(title, icon, tooltip, content.isCloseable());
        tabHeader.addCloseListener(this);
        tabHeader.addMouseListener(mouseListener);
        tabbedPane.setTabComponentAt(tabbedPane.getSelectedIndex(), tabHeader);

        tabHeader.refreshAppearance();

        // The key is created only after the tab is in the pane, so a failure above leaves no map
        // entry without a tab.
        tabCounter++;
        String tabKey = String.valueOf(tabCounter);
        tabMap.put(tabKey, content);

        // be sure the focus listeners are inialized to handle these components
        dockable.getDockingPanel().installFocusListeners(content.getComponent());

        // The owner is set last, after the component is in the pane and focus listeners are
        // installed.
        content.setOwner(this);

        return tabKey;
    }

    /**
     * Removes the tab defined by the given key from the host
     *
     * @param key The tab identifier as returned when adding a tab to the host
     * @return The content of the tab - possibly required for disposal
     */
    public synchronized TabContent removeTab(String key) {
        // Removal from the map happens first, so a second call with the same key returns null and
        // disposes nothing twice. Content is refreshed before its component leaves the pane and
        // disposed last.
        TabContent content = (TabContent) tabMap.remove(key);
        if (content != null) {
            content.refresh();
            tabbedPane.remove(content.getComponent());
            content.dispose();
        }
        return content;
    }

    /**
     * Removes the tab for the given instance from the host
     *
     * @param content The tab content to close
     * @return The removed and closed content
     */
    public synchronized TabContent removeTab(TabContent content) {
        // Matching is by identity, not equals. The method returns right after removing, so the
        // enumeration is never advanced past a removed entry.
        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent tab = (TabContent) tabMap.get(key);
            if (tab == content) {
                content.refresh();
                tabMap.remove(key);
                tabbedPane.remove(tab.getComponent());
                content.dispose();

                return content;
            }
        }

        return null;
    }

    /**
     * Returns the tab key of the selected tab, or null if no tab
     * is selected
     */
    public String getSelectedKey() {
        Component component = tabbedPane.getSelectedComponent();
        if (component == null) {
            return null;
        }

        // A linear reverse lookup, component to content to key: cost grows with the number of
        // tabs, and the result is null if the selected component is not in the map.
        TabContent selectedContent = getUnitForComponent(component);

        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent content = (TabContent) tabMap.get(key);
            if (content == selectedContent) {
                return key;
            }
        }

        return null;
    }

    /**
     * Returns the TabContent of the currently selected tab or null if there is
     * no tab selected
     */
    public TabContent getSelectedUnit() {
        Component component = tabbedPane.getSelectedComponent();
        if (component == null) {
            return null;
        }

        return getUnitForComponent(component);
    }

    /**
     * Activates the given tab by key
     *
     * @param key The tab key
     */
    public void selectTab(String key) {
        // Unknown or null keys are ignored, which is what lets configureUnit restore a stale key
        // without error.
        TabContent content = (TabContent) tabMap.get(key);
        if (content != null) {
            tabbedPane.setSelectedComponent(content.getComponent());
        }
    }

    /**
     * Activates the given tab by it's component
     *
     * @param component The tab content
     */
    public void selectTab(Component component) {
        // Every match is selected, not only the first; only the last one matching would remain
        // selected.
        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent content = (TabContent) tabMap.get(key);
            if (content.getComponent() == component) {
                tabbedPane.setSelectedComponent(content.getComponent());
            }
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // no action required
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // no action required
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        popupMenu.removeAll();

        // calculate some handy flags
        TabContent selectedUnit = getSelectedUnit();
        // "Close tab" needs a selected, closeable tab. "Close others" needs at least two tabs, and
        // "close all" needs at least one.
        boolean isCloseable = ((selectedUnit != null) && (selectedUnit.isCloseable()));
        boolean someCloseable = (tabbedPane.getTabCount() > 0);
        boolean othersCloseable = (tabbedPane.getTabCount() > 1);

        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent content = (TabContent) tabMap.get(key);

            // A single non-closeable tab disables "close all". A non-closeable tab other than the
            // selected one also disables "close others", matching the checks in closeOtherTabs and
            // closeAllTabs.
            if (!content.isCloseable()) {
                someCloseable = false;
            }

            if ((!content.isCloseable()) && (content != selectedUnit)) {
                othersCloseable = false;
            }
        }

        // The menu is rebuilt on every show, so the enabled states always reflect the tabs at that
        // moment.
        JMenuItem closeItem = new JMenuItem(Localizer.getString(TabbedPanel.class, "ITEM_CLOSE_TAB"));
        closeItem.setEnabled(isCloseable);
        closeItem.setActionCommand("closeSelectedTab");
        closeItem.addActionListener(this);
        popupMenu.add(closeItem);

        JMenuItem closeOthersItem =
                new JMenuItem(Localizer.getString(TabbedPanel.class, "ITEM_CLOSE_OTHER_TABS"));
        closeOthersItem.setEnabled(othersCloseable);
        closeOthersItem.setActionCommand("closeOtherTabs");
        closeOthersItem.addActionListener(this);
        popupMenu.add(closeOthersItem);

        JMenuItem closeAllItem =
                new JMenuItem(Localizer.getString(TabbedPanel.class, "ITEM_CLOSE_ALL_TABS"));
        closeAllItem.setEnabled(someCloseable);
        closeAllItem.setActionCommand("closeAllTabs");
        closeAllItem.addActionListener(this);
        popupMenu.add(closeAllItem);
    }

    /**
     * Returns the TabContent for the given component or null if there is no
     * tab associated to that component
     *
     * @param component The tab component
     */
    public TabContent getUnitForComponent(Component component) {
        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent content = (TabContent) tabMap.get(key);
            if (content.getComponent() == component) {
                return content;
            }
        }

        return null;
    }

    /**
     * Returns the TabContent for the given key or null if there is no tab found
     * for that key
     *
     * @param tabKey The tab key
     */
    public TabContent getUnit(String tabKey) {
        return (TabContent) tabMap.get(tabKey);
    }

    /**
     * Returns the first TabContent for the given classe or null if there is no tab found
     *
     * @param tabClass The tab class
     */
    public TabContent findUnit(Class tabClass) {
        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent unit = (TabContent) tabMap.get(key);
            try {
                if (unit.getClass().getName().equals(tabClass.getName())) {
                    return unit;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the tab key for the given Class or null
     * if there is no tab found for that Class.<br>
     * If more than one tab exists with the same Class,
     * only the first will be returned
     *
     * @param tabClass The tab class
     */
    public String findKey(Class tabClass) {
        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent unit = (TabContent) tabMap.get(key);
            try {
                if (unit.getClass().getName().equals(tabClass.getName())) {
                    return key;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Handler for callback from the context menu
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // handled later on the event dispatch thread
        SwingUtilities.invokeLater(() -> {
            // The event is read inside the deferred task, after the menu or button handler that
            // fired it has returned.
            Object item = e.getSource();

            if (item instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) item;
                switch (menuItem.getActionCommand()) {
                    case "closeSelectedTab":
                        closeSelectedTab();
                        break;
                    case "closeOtherTabs":
                        closeOtherTabs();
                        break;
                    case "closeAllTabs":
                        closeAllTabs();
                        break;
                }
            } else if (item instanceof JButton) {
                JButton button = (JButton) item;
                String actionCommand = button.getActionCommand();

                // Close buttons on tab headers select the tab whose header holds the button and
                // then close it.
                if (actionCommand.equals(TabComponent.getCloseCommand())) {
                    TabComponent header =
                            (TabComponent) SwingUtilities.getAncestorOfClass(TabComponent.class, button);
                    int index = (header != null) ? tabbedPane.indexOfTabComponent(header) : -1;
                    if (index >= 0) {
                        tabbedPane.setSelectedIndex(index);
                    }
                    closeSelectedTab();
                } else if (actionCommand.equals("closeAllTabs")) {
                    closeAllTabs();
                }
            }
        });
    }

    /**
     * Closes the selected tab
     */
    public void closeSelectedTab() {
        // getSelectedUnit() is evaluated again here and again in removeTab, so all three calls
        // must resolve to the same tab.
        boolean isCloseable = ((getSelectedUnit() != null) && (getSelectedUnit().isCloseable()));
        if (!isCloseable) {
            return;
        }

        tabbedPane.requestFocus();
        removeTab(getSelectedUnit());
        dockable.getDockingPanel().refreshSelectedInfo(dockable);
        dockable.refreshLayout();
    }

    /**
     * Closes all but the selected tab
     */
    public void closeOtherTabs() {
        TabContent selectedUnit = getSelectedUnit();
        // Throws NullPointerException when no tab is selected; the popup disables this item when
        // fewer than two tabs exist.
        Component selectedComponent = selectedUnit.getComponent();

        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent unit = (TabContent) tabMap.get(key);

            // All-or-nothing: if any other tab cannot be closed, nothing is closed.
            if ((unit != selectedUnit) && (!unit.isCloseable())) {
                return;
            }
        }

        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            if (tabbedPane.getComponentAt(i) == selectedComponent) {
                continue; // don't close selected tab...
            }
            removeTab(getUnitForComponent(tabbedPane.getComponentAt(i)));
            // Removing index i shifts later tabs left by one, so the index is stepped back to
            // recheck the same slot. For tabs [A, S, B] with S selected: A is removed at 0, then 0
            // is S, then B is removed at 1.
            --i; // reduce the counter!
        }

        dockable.getDockingPanel().refreshSelectedInfo(dockable);
        dockable.refreshLayout();
    }

    /**
     * Closes all tabs at once
     */
    public void closeAllTabs() {
        Enumeration e = tabMap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            TabContent content = (TabContent) tabMap.get(key);
            // As in closeOtherTabs, one non-closeable tab cancels the whole operation.
            if (!content.isCloseable()) {
                return;
            }
        }

        // Always removes index 0 until empty. This relies on every pane component having a map
        // entry; otherwise removeTab(null) removes nothing and the loop never ends.
        while (tabbedPane.getTabCount() > 0) {
            removeTab(getUnitForComponent(tabbedPane.getComponentAt(0)));
        }

        dockable.getDockingPanel().refreshSelectedInfo(dockable);
        dockable.refreshLayout();
    }

    /**
     * Called if this unit is to activate the previously stored configuration
     *
     * @param instanceID The ID for reference instead of pointer
     * @param config The configuration that normally contains this unit's
     * configuration
     */
    @Override
    public void configureUnit(String instanceID, Configuration config) {
        try {
            // The key refers to the tabCounter value saved by storeUnit. It only matches if tabs
            // are re-added in the same order before this is called, and any failure leaves the
            // current selection unchanged.
            String activeKey = (String) config.getObject(instanceID + ":selection", String.class);
            selectTab(activeKey);
        } catch (Exception e) {
            // selection could not be restored
        }
    }

    /**
     * Called if unit configuration needs to be stored
     *
     * @param instanceID The ID for reference instead of pointer
     * @param config The configuration that normally contains this unit's
     * configuration
     */
    @Override
    public void storeUnit(String instanceID, Configuration config) {
        // try to store current selection
        String currentKey = getSelectedKey();

        // fall back: if there is no selection - try to get the last selected again
        if ((currentKey == null) && (lastSelectedKey != null)) {
            currentKey = lastSelectedKey;
        }

        // A null key is stored when no tab was ever selected.
        config.putEntry(instanceID + ":selection", currentKey);
    }

    /**
     * Informs the class that the unit has been registered with the registry.
     *
     * @param registry The registry in which the unit has been inserted
     * @param instanceID The ID with which this unit has been registered
     */
    @Override
    public void unitRegistered(UnitRegistry registry, String instanceID) {
        // not used
    }

    /**
     * Informs the class that the unit has been unregistered again from the registry.
     *
     * @param registry The registry holding the unit
     * @param instanceID The ID used for identifying the unit
     */
    @Override
    public void unitUnregistered(UnitRegistry registry, String instanceID) {
        // not used
    }

    /**
     * Enables the change listener to update the status of the buttons according
     * to the current tab
     *
     * @param directCall If true, the listener will be triggered immedeatly for
     * initialization
     */
    public void enableChangeListener(boolean directCall) {
        // Idempotent: at most one TabChangeListener is attached, so calling this twice does not
        // double activate/show calls.
        if (changeListener != null) {
            return;
        }

        changeListener = new TabChangeListener(this);
        tabbedPane.addChangeListener(changeListener);

        if (directCall) {
            // Simulates a change so the current tab is activated and lastSelectedUnit is
            // initialised without waiting for user input.
            changeListener.stateChanged(new ChangeEvent(tabbedPane));
        }
    }

    /**
     * Disables the change listener for updating the dependend buttons
     */
    public void disableChangeListener() {
        if (changeListener == null) {
            return;
        }

        tabbedPane.removeChangeListener(changeListener);
        changeListener = null;
    }

    /**
     * Returns true if the change listener is active
     */
    public boolean isChangeListenerEnabled() {
        return (changeListener != null);
    }

    /**
     * Sets the tool tip.
     *
     * @param unit The tab content
     * @param tip The text
     */
    public void setTabTooltip(TabContent unit, String tip) {
        int index = tabbedPane.indexOfComponent(unit.getComponent());
        // indexOfComponent returns -1 for a component not in the pane, and setToolTipTextAt then
        // throws; only the header lookup below is guarded.
        tabbedPane.setToolTipTextAt(index, tip);
        try {
            // The cast fails for non-TabHeader tab components; that case is swallowed so only the
            // pane tooltip is set.
            TabComponent header = (TabComponent) tabbedPane.getTabComponentAt(index);
            if (header != null) {
                header.setTooltip(tip);
            }
        } catch (Exception e) {
            // no integrated tab header found
        }
    }

    /**
     * Selects the tab that the user clicks on its header, and opens the popup menu on a right
     * click.
     */
    static class TabMouseListener extends MouseAdapter {
        final TabbedContainer owner;

        TabMouseListener(TabbedContainer owner) {
            this.owner = owner;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getSource() instanceof TabComponent header) {
                int index = owner.tabbedPane.indexOfTabComponent(header);
                if (index >= 0) {
                    owner.tabbedPane.setSelectedIndex(index);
                }
            }
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
