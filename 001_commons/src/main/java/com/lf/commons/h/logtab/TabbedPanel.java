package com.lf.commons.h.logtab;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.FileSystemState;
import com.lf.commons.h.tabs.TabHostBase;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.Context;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.TabComponent;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Container class to display multiple components using tabs. The class can be
 * integrated into a DockingPanel. Each tab can have an own icon and a specific
 * tooltip. TabbedPanel manages TabItem objects and assigns a unique ID to each
 * of them.
 */
public abstract class TabbedPanel
        extends JPanel
        implements Dockable, Actionable, ConfigurableUnit, ActionListener, ChangeListener, PopupMenuListener {
    protected URL flashIconUrl;
    protected FileSystemState settings;
    protected JPopupMenu tabMenu;
    protected int tabCounter = 0;
    protected ItemMap items = new ItemMap(0);
    protected int maxTitleLength = 25;
    protected MouseListener mouseHandler;
    protected String helpId = null;
    protected TabItem lastSelected = null;
    protected Hashtable componentToItem = new Hashtable(0);
    protected boolean closeWhenEmpty = true;
    /** Whether the tabs show a close button (their items may still be closed by the tab menu). */
    protected boolean closableTabs = true;
    protected Vector listeners;

    @I18nBundle(entries = {
            @I18nEntry(key = "ITEM_CLOSE_TAB", value = "Close Tab"),
            @I18nEntry(key = "ITEM_CLOSE_OTHER_TABS", value = "Close Other Tabs"),
            @I18nEntry(key = "ITEM_CLOSE_ALL_TABS", value = "Close All Tabs"),
            @I18nEntry(key = "ITEM_CLOSE_ALL", value = "Close All"),
            @I18nEntry(key = "MESSAGE_EMPTY_LIST", value = "No data available")})
    public TabbedPanel() {
        // The busy icon is resolved before any other setup, so it is available even at design
        // time.
        this.flashIconUrl = Dockable.class.getResource("/com/lf/commons/resource/flash_16.png");

        // The child components must exist before the design-time return, so the form can still be
        // shown in a designer.
        initComponents();

        // In a designer the constructor stops here. listeners, settings, tabMenu and mouseHandler
        // are left null, and the methods that use them will throw.
        if (Beans.isDesignTime()) {
            return;
        }

        Localizer.localize(this, TabbedPanel.class);

        this.listeners = new Vector(0);
        this.settings = new FileSystemState();
        this.settings.title = "Results";
        this.settings.description = "Shows results from operations";
        this.settings.iconUrl = Dockable.class.getResource("/com/lf/commons/resource/document_16.png");
        this.settings.preferredWidth = 190;
        this.settings.preferredHeight = 190;
        // The placement value is a Dockable placement type, whose meaning is defined by the
        // docking package.
        this.settings.placement = 2;
        this.settings.closeable = true;
        this.settings.floatable = false;
        this.settings.autoHide = true;
        this.settings.resizable = false;
        this.settings.detachable = false;
        this.settings.pinned = false;
        // A value of -1 leaves each of these bounds unset.
        this.settings.minWidth = -1;
        this.settings.minHeight = -1;
        this.settings.maxWidth = -1;
        this.settings.maxHeight = -1;
        this.settings.dividerLocation = -1;
        this.settings.host = null;
        // These names must match the literals that setActions and handleAction look for.
        this.settings.actionNames = new String[]{"Hide Window", "Help"};
        this.settings.actionItems = null;
        this.settings.groupName = TabbedPanel.class.getSimpleName();

        this.tabMenu = new JPopupMenu();
        this.tabMenu.addPopupMenuListener(this);
        this.mouseHandler = new TabMouseHandler(this);
        // This handler is added to the pane, but stateChanged later strips listeners from the
        // pane. It stays in effect on each TabComponent, where addItem also registers it.
        this.tabbedPane.addMouseListener(this.mouseHandler);
        this.tabbedPane.addChangeListener(this);

        // The constructor starts on the "empty" card, because no item has been added yet.
        updateCardLayout();
    }

    /**
     * Releases the allocated resources.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.items != null) {
            this.items.clear();
        }
        if (this.componentToItem != null) {
            this.componentToItem.clear();
        }
        if (this.listeners != null) {
            this.listeners.removeAllElements();
        }
    }

    /**
     * Returns the name of the group this dockable is assigned to.
     */
    @Override
    public String getId() {
        return this.settings.groupName;
    }

    /**
     * Sets the name of the group this dockable is assigned to.
     */
    public void setGroupName(String groupName) {
        this.settings.groupName = groupName;
    }

    /**
     * Returns the human-readable title of the dockable.
     *
     * @return A valid string.
     */
    @Override
    public String getTitle() {
        return this.settings.title;
    }

    /**
     * Returns the description of the dockable.
     *
     * @return A valid string.
     */
    @Override
    public String getToolTip() {
        return this.settings.description;
    }

    /**
     * Returns the representative icon of the dockable.
     *
     * @return The loaded icon.
     */
    @Override
    public ImageIcon getIcon() {
        return (ImageIcon) IconLoader.getInstance().loadIcon(this.settings.iconUrl.toString());
    }

    /**
     * Returns this panel as the component to be shown.
     *
     * @return This instance.
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Returns the preferred width when displayed in a docking environment.
     *
     * @return A valid horizontal size.
     */
    public int getPreferredWidth() {
        return this.settings.preferredWidth;
    }

    /**
     * Sets the preferred width when displayed in a docking environment.
     *
     * @param width as a representative horizontal size
     */
    public void setPreferredWidth(int width) {
        this.settings.preferredWidth = width;
    }

    /**
     * Returns the preferred height when displayed in a docking environment.
     *
     * @return A valid vertical size.
     */
    @Override
    public int getPreferredHeight() {
        return this.settings.preferredHeight;
    }

    /**
     * Sets the preferred height when displayed in a docking environment.
     *
     * @param height as a representative vertical size
     */
    public void setPreferredHeight(int height) {
        this.settings.preferredHeight = height;
    }

    /**
     * Returns the preferred placement when displayed in a docking environment.
     *
     * @return One of the valid Dockable types.
     */
    public int getPlacement() {
        return this.settings.placement;
    }

    /**
     * Sets the preferred placement.
     *
     * @param placement as a valid Dockable type
     */
    public void setPlacement(int placement) {
        this.settings.placement = placement;
    }

    /**
     * Checks whether this dockable can be closed.
     *
     * @return True if it can be closed.
     */
    public boolean isCloseable() {
        return this.settings.closeable;
    }

    /**
     * Sets the closability of this dockable.
     *
     * @param closeable as the closable flag
     */
    public void setCloseable(boolean closeable) {
        this.settings.closeable = closeable;
    }

    /**
     * Checks whether this dockable can be floated.
     *
     * @return True if it can be floated.
     */
    @Override
    public boolean isFloatable() {
        return this.settings.floatable;
    }

    /**
     * Sets the floatability of this dockable.
     *
     * @param floatable as the floatable flag
     */
    public void setFloatable(boolean floatable) {
        this.settings.floatable = floatable;
    }

    /**
     * Checks whether this dockable can automatically hide itself.
     *
     * @return True if it can automatically hide itself.
     */
    public boolean isAutoHide() {
        return this.settings.autoHide;
    }

    /**
     * Sets the autohide property of this dockable.
     *
     * @param autoHide as the autohide flag
     */
    public void setAutoHide(boolean autoHide) {
        this.settings.autoHide = autoHide;
    }

    /**
     * Checks whether this dockable can resize other frames.
     *
     * @return True if it can resize other frames.
     */
    public boolean isResizable() {
        return this.settings.resizable;
    }

    /**
     * Sets the resizable property of this dockable.
     *
     * @param resizable as the resizable flag
     */
    public void setResizable(boolean resizable) {
        this.settings.resizable = resizable;
    }

    /**
     * Checks whether this dockable can detach itself from its parent.
     *
     * @return True if it can detach itself from its parent.
     */
    public boolean isDetachable() {
        return this.settings.detachable;
    }

    /**
     * Sets the detachable property of the dockable. If false, it cannot be
     * detached from its original host.
     *
     * @param detachable as the detachable flag.
     */
    public void setDetachable(boolean detachable) {
        this.settings.detachable = detachable;
    }

    /**
     * Returns the pinned state of the dockable. Pinned means that the dockable
     * will never be 'collapsed' but shown all the time.
     *
     * @return True if it is always pinned.
     */
    public boolean isPinned() {
        return this.settings.pinned;
    }

    /**
     * Sets the pinned property of the dockable.
     *
     * @param pinned as the pinned flag
     */
    public void setPinned(boolean pinned) {
        this.settings.pinned = pinned;
    }

    /**
     * Returns the minimum width of the dockable.
     *
     * @return A valid horizontal size.
     */
    @Override
    public int getMinWidth() {
        return this.settings.minWidth;
    }

    /**
     * Sets the minimum bounds of the dockable.
     *
     * @param minWidth as the minimum horizontal size
     */
    public void setMinWidth(int minWidth) {
        this.settings.minWidth = minWidth;
    }

    /**
     * Returns the minimum height of the dockable.
     *
     * @return A valid vertical size.
     */
    public int getMinHeight() {
        return this.settings.minHeight;
    }

    /**
     * Sets the minimum bounds of the dockable.
     *
     * @param minHeight as the minimum vertical size
     */
    public void setMinHeight(int minHeight) {
        this.settings.minHeight = minHeight;
    }

    /**
     * Returns the maximum width of the dockable.
     *
     * @return A valid horizontal size.
     */
    public int getMaxWidth() {
        return this.settings.maxWidth;
    }

    /**
     * Sets the maximum bounds of the dockable.
     *
     * @param maxWidth as the maximum horizontal size
     */
    public void setMaxWidth(int maxWidth) {
        this.settings.maxWidth = maxWidth;
    }

    /**
     * Returns the maximum height of the dockable.
     *
     * @return A valid vertical size.
     */
    public int getMaxHeight() {
        return this.settings.maxHeight;
    }

    /**
     * Sets the maximum bounds of the dockable.
     *
     * @param maxHeight as the maximum vertical size
     */
    public void setMaxHeight(int maxHeight) {
        this.settings.maxHeight = maxHeight;
    }

    /**
     * Gets the saved divider location of the divider pane.
     *
     * @return A valid location.
     */
    public int getDividerLocation() {
        return this.settings.dividerLocation;
    }

    /**
     * Sets the divider location of the divider pane.
     *
     * @param dividerLocation as the divider location.
     */
    public void setDividerLocation(int dividerLocation) {
        this.settings.dividerLocation = dividerLocation;
    }

    /**
     * Updates the state to freshly attached.
     *
     * @param panel The hosting component.
     * @param position The unit's position in the dock.
     */
    @Override
    public void onAdded(DockingPanel panel, int position) {
        this.settings.host = panel;
    }

    /**
     * Updates the state to freshly detached.
     *
     * @param panel The hosting component.
     * @param position The unit's previous position in the dock.
     */
    @Override
    public void onRemoved(DockingPanel panel, int position) {
        this.settings.host = null;
    }

    /**
     * Invoked before the dockable is shown.
     *
     * @param index The index in the hosting dock where the item resides.
     */
    @Override
    public void notifySelecting(int index) {
        // Nothing right now
    }

    /**
     * Invoked after the dockable opened and is shown in the hosting dock.
     *
     * @param index The new index in the hosting dock.
     */
    @Override
    public void notifyFocused(int index) {
        TabItem item = getSelectedItem();
        if (item == null) {
            return;
        }
        try {
            item.onOpen();
            // A listener that throws stops the remaining listeners, and the error is printed
            // instead of being passed on.
            for (TabListener listener : (Vector<TabListener>) this.listeners) {
                listener.onOpen(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked after the dockable closed and is hidden from the dock.
     *
     * @param index The index in the hosting dock where the item resides.
     */
    @Override
    public void notifyBlurred(int index) {
        TabItem item = getSelectedItem();
        if (item == null) {
            return;
        }
        try {
            item.onClose();
            for (TabListener listener : (Vector<TabListener>) this.listeners) {
                listener.onClose(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked when the dockable item gained focus so that the item can update
     * its UI accordingly. For example a button-bar may now activate its
     * buttons.
     *
     * @param index The index in the hosting dock where the item resides.
     */
    @Override
    public void notifyActivated(int index) {
        TabItem item = getSelectedItem();
        if (item != null) {
            try {
                item.onFocus();
                for (TabListener listener : (Vector<TabListener>) this.listeners) {
                    listener.onFocus(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.settings.host != null) {
            // The status line is cleared first, so a message set by an earlier activation does not
            // stay visible.
            this.settings.host.getDockingLayout().setStatus("");
        }

        // With no items, a notice about the empty list is shown for 2000 milliseconds, but only
        // while hosted.
        if (this.items.isEmpty()) {
            if (this.settings.host != null) {
                String message = Localizer.getString(TabbedPanel.class, "MESSAGE_EMPTY_LIST");
                ImageIcon icon = (ImageIcon) IconLoader.getInstance().loadIcon(TaskDialog.iconInformation.toString());
                this.settings.host.getDockingLayout().setStatus(message, icon, 2000);
            }
        }

        this.tabbedPane.requestFocus(true);
    }

    /**
     * Invoked when the dockable item lost focus.
     *
     * @param index The index in the hosting dock where the item resides.
     */
    @Override
    public void notifyDeactivated(int index) {
        TabItem item = getSelectedItem();
        if (item == null) {
            return;
        }
        try {
            item.onBlur();
            for (TabListener listener : (Vector<TabListener>) this.listeners) {
                listener.onBlur(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked automatically before the dockable will be removed from the dock.
     *
     * @param index The index in the hosting dock where the item resides.
     */
    @Override
    public void notifyDeselecting(int index) {
        // Nothing to cover right now
    }

    /**
     * Invoked automatically after the dockable finally closed and was removed
     * from the dock.
     *
     * @param index The index in the hosting dock where the item resides.
     */
    @Override
    public void notifyClosed(int index) {
        // Nothing to cover right now
    }

    /**
     * Returns the hosting DockingPanel in case the component was installed into
     * one.
     *
     * @return A valid panel or null.
     */
    @Override
    public DockingPanel getDockingPanel() {
        return this.settings.host;
    }

    public DockingPanel getHost() {
        return getDockingPanel();
    }

    /**
     * Disposes all items at the same time.
     */
    public synchronized void disposeItems() {
        // The enumeration runs over the live map. A dispose that adds or removes items may affect
        // the walk. Each failure is printed and the walk goes on.
        for (Enumeration items = this.items.elements(); items.hasMoreElements();) {
            try {
                ((TabItem) items.nextElement()).dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the Actionable reflecting the current selected tab's content.
     *
     * @return A valid object reference.
     */
    @Override
    public Actionable getActionable() {
        // When no item is selected, or the selected item supplies no Actionable, this panel itself
        // is the target.
        Component c = this.tabbedPane.getSelectedComponent();
        if (c != null) {
            // Check whether the component is an item
            TabItem item = findItem(c);
            if (item != null) {
                // Check whether the item has an Actionable reference
                Actionable actionable = item.getActionable();
                if (actionable != null) {
                    return actionable;
                }
            }
        }
        return this;
    }

    /**
     * Returns the position of this dockable in the hosting dock.
     *
     * @return A valid integer.
     */
    public int getDockPosition() {
        if (this.settings.host != null) {
            return this.settings.host.getLocation(this);
        } else {
            return -1;
        }
    }

    /**
     * Returns the available menu labels for this dockable.
     *
     * @return A list of names.
     */
    @Override
    public String[] getActionNames() {
        return this.settings.actionNames;
    }

    /**
     * Sets the registered actions of this component.
     *
     * @param actions as the actions that have be added
     */
    @Override
    public void setActions(ActionHolder[] actions) {
        this.settings.actionItems = actions;
        // A null array clears the actions and skips the enabling below.
        if (this.settings.actionItems == null) {
            return;
        }

        // Enable the 'Hide'-button
        ActionHolder action = ActionHolder.findAction(actions, "Hide Window");
        if (action != null) {
            action.setEnabled(true);
        }

        // Also look whether we need to enable the help menu item
        action = ActionHolder.findAction(actions, "Help");
        // Help is only enabled when a help ID is set when the actions arrive. Setting it later
        // does not enable the item.
        if (action != null && helpId != null) {
            action.setEnabled(true);
        }
    }

    /**
     * Clears any previously installed actions.
     */
    @Override
    public void clearActions() {
        this.settings.actionItems = null;
    }

    /**
     * Invoked by the parent dock once there was a menu action of our menu
     * selected.
     *
     * @param action The invoked action.
     */
    @Override
    public void handleAction(ActionHolder action) {
        if (action.getName().equals("Hide Window")) {
            if (this.settings.host != null) {
                this.settings.host.minimizeItem(this);
            }
        } else if (action.getName().equals("Help")) {
            if (helpId != null) {
                ArrayUtil.openHelp(helpId);
            }
        }
    }

    /**
     * Adds an item to the maintaining array. During this process, the item
     * will be assigned a unique ID that can be used for tracking purposes.
     *
     * The tab shows the item's title, icon and tooltip.
     *
     * @param item The item to be added
     *
     * @return A unique ID to be used for tracking purposes.
     */
    public synchronized String addItem(TabItem item) {
        Component component = item.getComponent();
        String title = item.getTitle();
        Icon icon = item.getIcon();
        Context state = item.getState();
        String tooltip = item.getTooltip();

        if (title == null) {
            title = "";
        } else if (title.length() > this.maxTitleLength) {
            title = title.substring(0, 25) + "...";
        }

        // IDs come from a counter that is never reset or reused, so an ID stays unique for the
        // life of this panel. For example, adding three items and removing the second still gives
        // "4" to the next one.
        this.tabCounter++;
        String id = String.valueOf(this.tabCounter);
        this.items.put(id, item);

        // The map already holds the new item here, so the "tabs" card is shown before the tab
        // itself exists.
        updateCardLayout();

        // The item is attached and listeners are told before its tab is inserted. A listener that
        // looks up the tab index or the TabComponent for this item will not find it yet.
        item.attach(this, id);

        for (TabListener listener : (Vector<TabListener>) this.listeners) {
            listener.onItemAdded(this, id, item);
        }

        // Insert the tab and select it
        this.tabbedPane.addTab(title, icon, component);
        // Selecting the new component fires stateChanged, so the open and focus callbacks run for
        // this item here, before its TabComponent is installed.
        this.tabbedPane.setSelectedComponent(component);

        // Set the tooltip and hook the tab-specific component
        if (tooltip != null) {
            // The new tab is always appended, so its index is the count minus one.
            this.tabbedPane.setToolTipTextAt(this.tabbedPane.getTabCount() - 1, tooltip);
        }

        TabComponent tab = new TabComponent(title, icon, tooltip, closableTabs && item.isCloseable());
        tab.setOwner(this);
        tab.addMouseListener(this.mouseHandler);
        // The index is read from the current selection. This relies on setSelectedComponent above
        // having just selected the new tab and no listener having changed the selection since.
        this.tabbedPane.setTabComponentAt(this.tabbedPane.getSelectedIndex(), tab);
        tab.refreshAppearance();
        // The TabComponent is the key and the item is the value. findTabComponent does a linear
        // reverse lookup over this table.
        this.componentToItem.put(tab, item);

        // Make sure to track the focus changes by installing
        // corresponding listeners
        if (this.settings.host != null) {
            this.settings.host.installFocusListeners(item.getComponent());

            // Add the item's state to the dockable if specified
            if (state != null) {
                this.settings.host.getDockingLayout().addContext(state);
            }
        }

        return id;
    }

    /**
     * Removes a custom component from the maintaining array. The component will
     * be detached automatically. The code will also send notifications of
     * onHide and onDetach.
     *
     * @param id The component identifier.
     * @return The item or null.
     */
    public synchronized TabItem removeItemById(String id) {
        // The ID is removed from the map first, so a second call with the same ID returns null and
        // sends no callbacks.
        TabItem item = (TabItem) this.items.remove(id);

        if (item == null) {
            return null; // Already gone
        }

        updateCardLayout();

        // The order is onHide, then onItemRemoving, then tab removal, then onDetach, then
        // onItemRemoved. Listeners in the removing step still see the tab in the pane.
        item.onHide();

        for (TabListener listener : (Vector<TabListener>) this.listeners) {
            listener.onItemRemoving(item);
        }

        // Remove the tab component now
        this.tabbedPane.remove(item.getComponent());

        // Free the association
        this.componentToItem.remove(findTabComponent(item));

        // Detach the item
        item.onDetach(this, id);

        for (TabListener listener : (Vector<TabListener>) this.listeners) {
            listener.onItemRemoved(this, id, item);
        }

        return item;
    }

    /**
     * Returns the TabComponent representing the given item.
     *
     * @param item The item to be searched
     * @return A valid object reference or null.
     * 
     */
    public TabComponent findTabComponent(TabItem item) {
        // This is a linear scan comparing items by identity. The cost grows with the number of
        // tabs.
        for (Enumeration tcs = this.componentToItem.keys(); tcs.hasMoreElements();) {
            TabComponent tc = (TabComponent) tcs.nextElement();
            TabItem candidate = (TabItem) this.componentToItem.get(tc);
            if (candidate == item) {
                return tc;
            }
        }
        return null;
    }

    /**
     * Returns the TabItem object that is represented by the specified
     * TabComponent.
     *
     * @param tab The Tab object that is searched.
     * 
     * @return The associated item or null.
     */
    public TabItem findItemByTabComponent(TabComponent tab) {
        return (TabItem) this.componentToItem.get(tab);
    }

    /**
     * Removes a custom item from the maintaining array. The component will be
     * detached automatically. The code will also send notifications of
     * onHide and onDetach.
     *
     * @param item The item to be removed.
     *
     * @return Returns null if the item has not been attached.
     */
    public synchronized TabItem removeItem(TabItem item) {
        // The search is by identity, not equals, and stops at the first matching ID. The callback
        // order is the same as in removeItemById, except that the map entry is removed after
        // onItemRemoving rather than before onHide.
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem candidate = (TabItem) this.items.get(id);
            if (candidate == item) {
                item.onHide();

                for (TabListener listener : (Vector<TabListener>) this.listeners) {
                    listener.onItemRemoving(item);
                }

                this.items.remove(id);
                updateCardLayout();

                // Remove the tab component now
                this.tabbedPane.remove(candidate.getComponent());

                // Free the association
                this.componentToItem.remove(findTabComponent(item));

                // Detach the item
                item.onDetach(this, id);

                for (TabListener listener : (Vector<TabListener>) this.listeners) {
                    listener.onItemRemoved(this, id, item);
                }

                return item;
            }
        }

        return null;
    }

    /**
     * Retrieves the currently selected custom component ID. First, the actual
     * custom component needs to be detected from the wrapping component
     * currently showing up.
     *
     * @return The active ID or null.
     */
    public String getSelectedId() {
        Component component = this.tabbedPane.getSelectedComponent();
        if (component == null) {
            return null;
        }

        TabItem item = findItem(component);
        // Identity lookup from item back to ID. If findItem returns null, no entry matches and
        // null is returned.
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem candidate = (TabItem) this.items.get(id);
            if (candidate == item) {
                return id;
            }
        }

        return null;
    }

    /**
     * Retrieves the currently selected item. First, the actual custom item
     * needs to be detected from the selection.
     *
     * @return The active item or null.
     */
    public TabItem getSelectedItem() {
        Component component = this.tabbedPane.getSelectedComponent();
        if (component == null) {
            return null;
        }

        return findItem(component);
    }

    /**
     * Retrieves the list of active items independent on the currently selected
     * one.
     *
     * @return A valid list of objects. May be empty.
     */
    public TabItem[] getItems() {
        // The array is sized by tab count and filled from tab components. A tab whose component is
        // not a TabComponent causes a ClassCastException, and an unmapped one leaves a null slot.
        TabItem[] array = new TabItem[this.tabbedPane.getTabCount()];
        for (int i = 0; i < array.length; i++) {
            TabComponent tab = (TabComponent) this.tabbedPane.getTabComponentAt(i);
            array[i] = findItemByTabComponent(tab);
        }

        return array;
    }

    /**
     * Selects one of the available components in the tabbed panel. It works
     * just like selectComponent() but uses identifiers for the connection to
     * the actual components. If the ID was not found, then nothing happens.
     *
     * @param id The unique component ID.
     */
    public void selectItem(String id) {
        TabItem item = (TabItem) this.items.get(id);
        if (item != null) {
            this.tabbedPane.setSelectedComponent(item.getComponent());
        }
    }

    /**
     * Selects one of the available components in the tabbed panel.
     *
     * @param component as a reference to a matching custom component
     */
    public void selectComponent(Component component) {
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem item = (TabItem) this.items.get(id);
            // The loop does not stop at a match. If several items share one component, it is
            // selected repeatedly.
            if (item.getComponent() == component) {
                this.tabbedPane.setSelectedComponent(item.getComponent());
            }
        }
    }

    /**
     * Returns a TabItem reference to the specified Component.
     *
     * @param component The custom component that is searched.
     * 
     * @return The associated item or null.
     */
    public TabItem findItem(Component component) {
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem item = (TabItem) this.items.get(id);
            // This returns the first item whose component is identical to the argument. The map's
            // enumeration order decides which one wins when there are duplicates.
            if (item.getComponent() == component) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the item defined by the given identifier.
     *
     * @param id The previously assigned identifier.
     * 
     * @return The stored item or null.
     */
    public TabItem getItem(String id) {
        return (TabItem) this.items.get(id);
    }

    /** Removes the tab of the tab host (a database session's). */
    public void removeTab(TabHostBase tab) {
        removeItem(tab);
    }

    /** @return the tab host of the id ({@link TabHostBase#getTabId()}) among the tabs, or null */
    public TabHostBase findTab(String tabId) {
        for (TabItem item : getItems())
            if (item instanceof TabHostBase host && host.getTabId().equals(tabId)) return host;
        return null;
    }

    /**
     * Sets the busy state of the item. It will change the representing icon in
     * order to enable the busy state to be visible.
     *
     * @param item Thats is changed.
     * @param busy A flag showing whether to show the busy icon or not. If
     * false, the regular icon will be restored.
     */
    public void setItemBusy(TabItem item, boolean busy) {
        int index = this.tabbedPane.indexOfComponent(item.getComponent());
        // The tab is looked up by its content component. An item that was removed or never added
        // is rejected here rather than setting an icon at index -1.
        if (index == -1) {
            throw new IllegalArgumentException("Tab not currently managed");
        }
        Icon icon = item.getIcon();
        if (busy) {
            // The busy icon comes from flashIconUrl. Calling again with false restores the item's
            // current getIcon value, not a cached earlier one.
            icon = (ImageIcon) IconLoader.getInstance().loadIcon(this.flashIconUrl.toString());
        }
        this.tabbedPane.setIconAt(index, icon);
    }

    /**
     * Configures this dockable using the previous state of the settings.
     *
     * @param subName A modifier to the name such that it is unique.
     * @param config A valid configuration object.
     */
    @Override
    public void configureUnit(String subName, Configuration config) {
        Dialogs.configure(subName, config, this);
    }

    /**
     * Stores this dockable's state into the specified configuration object.
     *
     * @param subName A modifier to the name such that it is unique.
     * @param config A valid configuration object.
     */
    @Override
    public void storeUnit(String subName, Configuration config) {
        Dialogs.store(subName, config, this);
    }

    /**
     * Reacts on the registration of a configurable unit with the registry.
     *
     * @param registry The registry.
     * @param name The name of the unit.
     */
    @Override
    public void unitRegistered(UnitRegistry registry, String name) {
        // Nothing to cover right now
    }

    /**
     * Reacts on the removal of a configurable unit with the registry.
     *
     * @param registry The registry.
     * @param name The name of the unit.
     */
    @Override
    public void unitUnregistered(UnitRegistry registry, String name) {
        // Nothing to cover right now
    }

    /**
     * Sets the help id for the list. If this is set, then a help menu item
     * appears.
     *
     * @param helpId The help id in the help facility that should be opened
     */
    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    /**
     * Returns the previously set help id. If it is null, then that means no
     * help menu item appears.
     *
     * @return A valid string reference.
     */
    public String getHelpId() {
        return this.helpId;
    }

    /**
     * Refreshes all icons that have been assigned by the user before. One
     * obvious case is to update the currently set icon in case the components
     * propagate an icon state change.
     */
    public void refreshIcons() {
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem item = (TabItem) this.items.get(id);
            // This assumes every mapped item still has its component in the pane. An index of -1
            // makes setIconAt throw.
            int i = this.tabbedPane.indexOfComponent(item.getComponent());
            this.tabbedPane.setIconAt(i, item.getIcon());

            TabComponent tab = (TabComponent) this.tabbedPane.getTabComponentAt(i);
            if (tab != null) {
                tab.setIcon(item.getIcon());
            }
        }
    }

    public void refreshTitles() {
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem item = (TabItem) this.items.get(id);
            // The index lookup works as in refreshIcons. The full item title is written back here
            // without the length cut that addItem applies.
            int i = this.tabbedPane.indexOfComponent(item.getComponent());
            this.tabbedPane.setTitleAt(i, item.getTitle());

            TabComponent tab = (TabComponent) this.tabbedPane.getTabComponentAt(i);
            if (tab != null) {
                tab.setTitle(item.getTitle());
            }
        }
    }

    public void refreshTooltips() {
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem item = (TabItem) this.items.get(id);
            int i = this.tabbedPane.indexOfComponent(item.getComponent());
            this.tabbedPane.setToolTipTextAt(i, item.getTooltip());

            TabComponent tab = (TabComponent) this.tabbedPane.getTabComponentAt(i);
            if (tab != null) {
                tab.setTooltip(item.getTooltip());
            }
        }
    }

    /**
     * Adds a change listener that is invoked as soon as another item is
     * selected.
     *
     * @param listener A valid listener object.
     */
    public void addTabChangeListener(ChangeListener listener) {
        this.tabbedPane.addChangeListener(listener);
    }

    /**
     * Removes a change listener.
     *
     * @param listener A valid listener object.
     */
    public void removeTabChangeListener(ChangeListener listener) {
        this.tabbedPane.removeChangeListener(listener);
    }

    /**
     * Sets a new tooltip for the item.
     *
     * @param item The affected component.
     * @param tooltip The new tooltip.
     */
    public void setItemTooltip(TabItem item, String tooltip) {
        int index = this.tabbedPane.indexOfComponent(item.getComponent());
        // This is done outside the try block, so an item that is not in the pane (index -1) throws
        // here. The block below only guards the tab component update.
        this.tabbedPane.setToolTipTextAt(index, tooltip);
        try {
            TabComponent tab = (TabComponent) this.tabbedPane.getTabComponentAt(index);
            if (tab != null) {
                tab.setTooltip(tooltip);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Adds a new tab listener to this instance.
     *
     * @param listener The listener as a new (single) instance.
     */
    public void addTabListener(TabListener listener) {
        // Duplicates are rejected with equals, so a listener is notified once per event no matter
        // how often it is added.
        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
    }

    /**
     * Removes a currently registered tab listener from this instance.
     *
     * @param listener The listener as a new (single) instance.
     */
    public void removeTabListener(TabListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns a list of the currently registered tab listeners.
     *
     * @return A valid data type.
     */
    public Vector getListeners() {
        // This returns the live Vector, not a copy. Changes by the caller affect notification
        // directly, and the field is null at design time.
        return this.listeners;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        cardPanel = new javax.swing.JPanel();
        // The panel switches between these two cards, "empty" and "tabs". updateCardLayout uses
        // exactly these names.
        emptyPanel = new javax.swing.JPanel();
        labelEmpty_I18N = new com.lf.commons.ui.widgets.FadeLabel();
        tabbedPane = new javax.swing.JTabbedPane();

        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        cardPanel.setName("panelMain"); // NOI18N
        cardPanel.setLayout(new java.awt.CardLayout());

        emptyPanel.setOpaque(false);
        emptyPanel.setName("panelEmpty"); // NOI18N
        emptyPanel.setLayout(new java.awt.BorderLayout());

        labelEmpty_I18N.setText("<No tabs available>");
        labelEmpty_I18N.setFadeSpeed(0);
        labelEmpty_I18N.setOpaque(true);
        labelEmpty_I18N.setBackground(java.awt.Color.lightGray);
        labelEmpty_I18N.setHorizontalAlignment(0);
        labelEmpty_I18N.setName("labelEmpty_I18N"); // NOI18N
        emptyPanel.add(labelEmpty_I18N, java.awt.BorderLayout.CENTER);

        cardPanel.add(emptyPanel, "empty");

        tabbedPane.setName("tabbedPane"); // NOI18N
        cardPanel.add(tabbedPane, "tabs");

        add(cardPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The close action is deferred to the event queue, so it runs after the menu or button
        // event has finished, against whatever tab is selected at that time.
        SwingUtilities.invokeLater(() -> {
            // Check the source of the action and decide how to handle it
            Object o = event.getSource();
            if (o instanceof JMenuItem item) {
                switch (item.getActionCommand()) {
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
            } else if (o instanceof JButton button) {
                String s = button.getActionCommand();
                // The action command is printed to standard output on each button action.
                System.out.println(s);
                // A tab close button first selects the tab that owns the button, then closes the
                // selected tab.
                if (s.equals(TabComponent.getCloseCommand())) {
                    Component tab = SwingUtilities.getAncestorOfClass(TabComponent.class, button);
                    int index = tab == null ? -1 : this.tabbedPane.indexOfTabComponent(tab);
                    if (index >= 0) {
                        this.tabbedPane.setSelectedIndex(index);
                    }
                    closeSelectedTab();
                } else if (s.equals("closeAllTabs")) {
                    closeAllTabs();
                }
            }
        });
    }

    public void closeSelectedTab() {
        TabItem item = getSelectedItem();
        if (item == null || !item.isCloseable()) {
            return;
        }

        // Focus is moved to the pane before the tab is removed. The selection change that follows
        // the removal then happens while the pane holds focus.
        this.tabbedPane.requestFocus();

        removeItem(item);

        // Check whether to close the container too
        if (this.tabbedPane.getTabCount() == 0
                && DockingPanel.isItemEnabled(this)
                && this.closeWhenEmpty
                && this.settings.host != null) {
            this.settings.host.minimizeItem((Dockable) this);
        }
    }

    public void closeOtherTabs() {
        TabItem item = getSelectedItem();
        // Check whether all other tabs can be closed
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem candidate = (TabItem) this.items.get(id);
            if (candidate != item && !candidate.isCloseable()) {
                return;
            }
        }

        for (int i = 0; i < this.tabbedPane.getTabCount(); i++) {
            Component component = this.tabbedPane.getComponentAt(i);
            // Keep the tab of the selected item
            if (component == item || (item != null && component == item.getComponent())) {
                continue;
            }

            if (component instanceof TabItem) {
                removeItem((TabItem) component);
                // Removing a tab shifts the later tabs left, so the index is stepped back to
                // revisit the same position.
                i--;
            } else {
                // A tab whose component maps to no item is skipped without moving the index, which
                // keeps the loop from spinning on it.
                TabItem other = findItem(component);
                if (other != null && removeItem(other) != null) {
                    i--;
                }
            }
        }

        // Check whether to close the container too
        if (this.tabbedPane.getTabCount() == 0
                && DockingPanel.isItemEnabled(this)
                && this.closeWhenEmpty
                && this.settings.host != null) {
            this.settings.host.minimizeItem(this);
        }
        updateCardLayout();
    }

    public void closeAllTabs() {
        // Check whether all tabs can be closed
        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem candidate = (TabItem) this.items.get(id);
            if (!candidate.isCloseable()) {
                return;
            }
        }

        // Tabs are always taken from index 0 until none remain, or until the first tab stays: its
        // component maps to no item, or its item refuses the close (a changed document kept).
        while (this.tabbedPane.getTabCount() > 0) {
            Component component = this.tabbedPane.getComponentAt(0);
            if (component instanceof TabItem) {
                removeItem((TabItem) component);
            } else {
                TabItem item = findItem(component);
                if (item == null || removeItem(item) == null) {
                    break;
                }
            }
        }

        // Check whether to close the container too
        if (this.tabbedPane.getTabCount() == 0
                && DockingPanel.isItemEnabled(this)
                && this.closeWhenEmpty
                && this.settings.host != null) {
            this.settings.host.minimizeItem(this);
        }
        updateCardLayout();
    }

    /**
     * This method gets called whenever the popup menu gets canceled.
     *
     * @param e A valid event object.
     */
    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // Nothing to do right now
    }

    /**
     * This method gets called whenever the popup menu gets closed.
     *
     * @param e A valid event object.
     */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Nothing to do right now
    }

    /**
     * Fills the tab menu with the close actions before it is shown.
     *
     * @param e A valid event object.
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The menu is rebuilt on every opening, so the enabled states reflect the tabs at that
        // moment.
        this.tabMenu.removeAll();

        TabItem item = getSelectedItem();
        boolean isSelectedCloseable = item != null && item.isCloseable();
        // Each flag starts from the tab count and is then cleared by any non-closeable item. With
        // zero tabs, "close all" is disabled. With one tab, "close others" is disabled.
        boolean isCloseable = this.tabbedPane.getTabCount() > 0;
        boolean isOtherCloseable = this.tabbedPane.getTabCount() > 1;

        for (Enumeration itemIds = this.items.keys(); itemIds.hasMoreElements();) {
            String id = (String) itemIds.nextElement();
            TabItem candidate = (TabItem) this.items.get(id);
            if (!candidate.isCloseable()) {
                isCloseable = false;
            }
            if (!candidate.isCloseable() && candidate != item) {
                isOtherCloseable = false;
            }
        }

        JMenuItem menuItem = new JMenuItem(Localizer.getString(TabbedPanel.class, "ITEM_CLOSE_TAB"));
        menuItem.setEnabled(isSelectedCloseable);
        menuItem.setActionCommand("closeSelectedTab");
        menuItem.addActionListener(this);
        this.tabMenu.add(menuItem);

        menuItem = new JMenuItem(Localizer.getString(TabbedPanel.class, "ITEM_CLOSE_OTHER_TABS"));
        menuItem.setEnabled(isOtherCloseable);
        menuItem.setActionCommand("closeOtherTabs");
        menuItem.addActionListener(this);
        this.tabMenu.add(menuItem);

        menuItem = new JMenuItem(Localizer.getString(TabbedPanel.class, "ITEM_CLOSE_ALL_TABS"));
        menuItem.setEnabled(isCloseable);
        menuItem.setActionCommand("closeAllTabs");
        menuItem.addActionListener(this);
        this.tabMenu.add(menuItem);
    }

    /**
     * Invoked whenever the selected tab changes of the managed tabbed pane.
     *
     * @param e The active event object.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Count the current tabs in the pane
        int count = this.tabbedPane.getTabCount();

        // Refresh the appearance of all our tabs
        for (int i = 0; i < count; i++) {
            // The tab component is cast straight to TabComponent, so every custom tab component
            // set on this pane must be of that type or the loop throws.
            TabComponent tab = (TabComponent) this.tabbedPane.getTabComponentAt(i);
            if (tab != null) {
                // Update the tab's look and feel
                tab.refreshAppearance();

                // Remove the stock mouse listeners except the tooltip manager and the docking ones
                for (MouseListener listener : this.tabbedPane.getMouseListeners()) {
                    String classname = listener.getClass().getName();
                    if (!classname.equals("javax.swing.ToolTipManager")
                            && !classname.startsWith("com.lf.commons.docking.tabbed.TabbedWindow")) {
                        this.tabbedPane.removeMouseListener(listener);
                    }
                }
            }
        }

        // If we already had a last selected item, then invoke the right methods
        // so that it gets notified as a 'left out'
        if (this.lastSelected != null) {
            try {
                this.lastSelected.onClose();
                for (TabListener listener : (Vector<TabListener>) this.listeners) {
                    listener.onClose(this.lastSelected);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                this.lastSelected.onBlur();
                for (TabListener listener : (Vector<TabListener>) this.listeners) {
                    listener.onBlur(this.lastSelected);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Retrieve the new component hosted in the panel and check whether it's
        // a tab item. If so, then send the right events...
        TabItem item = getSelectedItem();
        if (item != null) {
            try {
                item.onOpen();
                for (TabListener listener : (Vector<TabListener>) this.listeners) {
                    listener.onOpen(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                item.onFocus();
                for (TabListener listener : (Vector<TabListener>) this.listeners) {
                    listener.onFocus(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Keep the reference of the new item
        this.lastSelected = item;

        // Propagate the selection update to our caller
        if (this.settings.host != null && isShowing()) {
            this.settings.host.setSelectedItem(this);
            this.settings.host.refreshSelectedInfo(this);
        }
    }

    private void updateCardLayout() {
        CardLayout cl = (CardLayout) cardPanel.getLayout();
        // The card is chosen from the item map, not from the tab count, so the two must be kept in
        // step by every add and remove path.
        if (this.items.isEmpty()) {
            cl.show(cardPanel, "empty");
        } else {
            cl.show(cardPanel, "tabs");
        }
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel cardPanel;
    private javax.swing.JPanel emptyPanel;
    protected com.lf.commons.ui.widgets.FadeLabel labelEmpty_I18N;
    protected javax.swing.JTabbedPane tabbedPane;
    // End of variables declaration//GEN-END:variables

    @Override
    public int getMode() {
        return this.settings.mode;
    }

    @Override
    public void setMode(int mode) {
        this.settings.mode = mode;
    }

    @Override
    public boolean isFloating() {
        return this.settings.floating;
    }

    @Override
    public void setFloating(boolean floating) {
        this.settings.floating = floating;
    }

    @Override
    public boolean isVisibleByDefault() {
        return this.settings.visibleByDefault;
    }

    @Override
    public boolean isSelectedByDefault() {
        return this.settings.selectedByDefault;
    }

    @Override
    public void setShown(boolean shown) {
        this.settings.shown = shown;
    }

    @Override
    public void setActive(boolean active) {
        this.settings.active = active;
    }

    /**
     * Shows the current titles, icons and tooltips of the items on their tabs.
     */
    @Override
    public void refresh() {
        refreshTitles();
        refreshIcons();
        refreshTooltips();
    }

    /**
     * Selects the tab that the user clicks on its header, and opens the tab menu on a right click.
     */
    static class TabMouseHandler extends MouseAdapter {
        final TabbedPanel panel;

        TabMouseHandler(TabbedPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getSource() instanceof TabComponent tab) {
                int index = panel.tabbedPane.indexOfTabComponent(tab);
                if (index >= 0) {
                    panel.tabbedPane.setSelectedIndex(index);
                }
            }
            showMenu(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showMenu(e);
        }

        private void showMenu(MouseEvent e) {
            if (e.isPopupTrigger()) {
                panel.tabMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
