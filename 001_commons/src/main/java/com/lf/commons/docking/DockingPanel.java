package com.lf.commons.docking;

import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.CustomPanel;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.autooff.ui.DockingPreferencesPanel;
import com.lf.commons.g.webservice.LogPanel;
import com.lf.commons.tasks.TaskPanel;
import com.lf.commons.events.EventBus;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.printing2.TaskMonitor2;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.InfoListener;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filebrowser.CollapsiblePanel;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.ThreadEnumerator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A panel that hosts docking items as toggle buttons placed on its top,
 * bottom, left and right side around a content area.
 */
public class DockingPanel extends JPanel {

	public static final int LOCATION_TOP = 1;
	public static final int LOCATION_LEFT = 2;
	public static final int LOCATION_BOTTOM = 3;
	
	/** A Hashtable<JToggleButton,Dockable> of docking items. */
	protected Hashtable buttonItems = new Hashtable(0);
	/** A Stack top buttons of docking items. */
	protected Stack topStack = new Stack();
	/** A Stack bottom buttons of docking items. */
	protected Stack bottomStack = new Stack();
	/** A Stack left buttons of docking items. */
	protected Stack leftStack = new Stack();
	/** A Stack right buttons of docking items. */
	protected Stack rightStack = new Stack();
	/** A Stack of item IDs used to retain the visibility order of the selected items. */
	protected Stack idStack = new Stack();
	
	/** An owner menu observed by the event handler. */
	protected JMenu ownerMenu;
	/** A Hashtable of cached items. */
	protected Hashtable itemCache = new Hashtable(0);
	/** The content area in use, either the default or the alternate content panel. */
	protected DockingContent activeContent;
	/** An AlternateContentPanel that is used as content area when a content component has been set. */
	protected AlternateContentPanel alternateContent;
	/** The default content area panel. */
	protected DefaultContentPanel defaultContent;
	/** A flag indicating a suspended layout. */ 
	protected boolean layoutSuspended = false;
	protected Dockable pendingItem = null;
	
	/** A Mouse listener to track docking buttons. */
	protected MouseListener buttonMouseListener;

	/** The popup menu with the item options. */
	protected JPopupMenu popupMenu;
	/** A Popup menu item to close an item. */
	protected JMenuItem closeItem;
	/** A Popup menu item to hide an item. */
	protected JMenuItem hideItem;
	/** A Popup menu item to move an item. */
	protected JMenu moveToMenu;
	/** A Popup menu item to move an item to the tool bar. */
	protected JMenuItem topBarItem;
	/** A Popup menu item to move an item to the bottom bar. */
	protected JMenuItem bottomBarItem;
	/** A Popup menu item to move an item to the left bar. */
	protected JMenuItem leftBarItem;
	/** A Popup menu item to move an item to the right bar. */
	protected JMenuItem rightBarItem;
	/** A Popup menu item to move an item up. */
	protected JMenuItem moveUpItem;
	/** A Popup menu item to move an item down. */
	protected JMenuItem moveDownItem;
	/** A Popup menu item to move an item left. */
	protected JMenuItem moveLeftItem;
	/** A Popup menu item to move an item right. */
	protected JMenuItem moveRightItem;
	/** A Popup menu item to show an item. */
	protected JMenuItem showItem;
	/** A Popup menu item to make an item pinned. */
	protected JCheckBoxMenuItem pinnedItem;
	/** A Popup menu item to make an item unpinned. */
	protected JCheckBoxMenuItem unpinnedItem;
	/** A Popup menu item to make an item exclusive. */
	protected JCheckBoxMenuItem exclusiveItem;
	/** A Popup menu item to make an item a stand-alone window. */
	protected JCheckBoxMenuItem windowItem;
	/** A Popup menu item to make an item docking mode automatic. */
	protected JCheckBoxMenuItem automaticItem;
	
	/** A StatusBar used for showing task notifications. */
	protected StatusBar dockingLayout;

	/** A task registry to track running tasks. */
	protected TaskMonitor2 taskRegistry = new TaskMonitor2();
	
	/** A Focus listener used for the dockable items. */
	protected FocusListener focusHandler;
	/** A Dockable that references the currently selected docking item. */
	protected Dockable selectedItem = null;
	
	/** A DockingEventHandler instance for processing GUI events. */
	protected DockingEventHandler eventHandler = null;

	/** An InfoListener used to refresh the status of the active docking item. */
	protected InfoListener infoListener = null;
	
	/** A Window instance which contains this panel */
	protected Window ownerWindow = null;

	/** A WindowFocusListener that tracks window focus state changes of the owner window. */
	protected WindowFocusListener windowFocusHandler;

	/** An array of extra JMenuItems added to frames. */
	protected JMenuItem[] extraMenuItems = null;

	/** An enabled flag. */
	protected boolean enabledFlag = true;

	/** An Int that configures the expected CloseableDockable behavior. */
	protected int closeAction = DockingPreferencesPanel.DOCK_SHOW;
	/** A Vector<CloseableDockable> of CloseableDockable listeners. */
	protected Vector closeListeners = null;

	/** A boolean to allow or disallow closing the owner window. */
	protected boolean allowWindowClose = true;
	/** A boolean to allow or disallow for iconifying the owner window. */
	protected boolean allowWindowIconify = true;
	/** A boolean to allow or disallow for maximizing the owner window. */
	protected boolean allowWindowMaximize = true;
	/** A WindowListener that tracks window state changes of the owner window. */
	protected WindowListener windowHandler;
	
	/** A Hashtable<Dockable,Vector<DockableListener>> of item listeners. */
	protected Hashtable itemListeners = null;
	
	private JLabel topLeftSpacer;
	protected JPanel topPanel;
	private JLabel topRightSpacer;
	protected JPanel leftPanel;
	protected JPanel rightPanel;
	protected JPanel bottomPanel;
	private JLabel bottomLeftSpacer;
	private JLabel bottomRightSpacerLabel;
	protected JPanel centerPanel;
	protected SimpleInternalFrame decoFrame;

	
	@I18nBundle(
			entries = {
					@I18nEntry(key = "MENU_DOCKING_MODE", value = "Docking Mode"),
					@I18nEntry(key = "MENU_PINNED", value = "Pinned"),
					@I18nEntry(key = "MENU_UNPINNED", value = "Unpinned"),
					@I18nEntry(key = "MENU_EXCLUSIVE", value = "Exclusive"),
					@I18nEntry(key = "MENU_WINDOW", value = "Window"),
					@I18nEntry(key = "MENU_AUTOMATIC", value = "Automatic"),
					@I18nEntry(key = "MENU_MOVE_UP", value = "Move Up"),
					@I18nEntry(key = "MENU_MOVE_DOWN", value = "Move Down"),
					@I18nEntry(key = "MENU_MOVE_LEFT", value = "Move Left"),
					@I18nEntry(key = "MENU_MOVE_RIGHT", value = "Move Right"),
					@I18nEntry(key = "MENU_MOVE_TO", value = "Move To"),
					@I18nEntry(key = "MENU_SHOW", value = "Show"),
					@I18nEntry(key = "MENU_HIDE", value = "Hide"),
					@I18nEntry(key = "MENU_CLOSE", value = "Close"),
					@I18nEntry(key = "MENU_TOP_BAR", value = "Tool Bar"),
					@I18nEntry(key = "MENU_BOTTOM_BAR", value = "Bottom Bar"),
					@I18nEntry(key = "MENU_LEFT_BAR", value = "Left Bar"),
					@I18nEntry(key = "MENU_RIGHT_BAR", value = "Right Bar"),
					@I18nEntry(key = "MESSAGE_INTERRUPT_FAILED",
							value = "The task could not be interrupted, please try again later"),
					@I18nEntry(key = "MESSAGE_INTERRUPTED", value = "The task was cancelled")
			}
		)
	public DockingPanel() {
		// The layout is built first, so the bars exist even at design time.
		initComponents();
	
		// At design time no handlers, menus or default content are created, and the fields holding
		// them stay null.
		if (Beans.isDesignTime())
			return;
		
		this.eventHandler = new DockingEventHandler(this);
		EventBus.getInstance().addListener(eventHandler);
		
		// Create the popup menu
		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(eventHandler);
	
		// Add a docking mode submenu
		JMenu modeMenu = new JMenu(Localizer.localize(DockingPanel.class,
				"MENU_DOCKING_MODE"));
		popupMenu.add(modeMenu);
		// Add check boxes for supported docking modes
		pinnedItem = new JCheckBoxMenuItem(Localizer.localize(
				DockingPanel.class, "MENU_PINNED"));
		pinnedItem.addActionListener(eventHandler);
		modeMenu.add(pinnedItem);
		unpinnedItem = new JCheckBoxMenuItem(Localizer.localize(
				DockingPanel.class, "MENU_UNPINNED"));
		unpinnedItem.addActionListener(eventHandler);
		modeMenu.add(unpinnedItem);
		exclusiveItem = new JCheckBoxMenuItem(Localizer.localize(
				DockingPanel.class, "MENU_EXCLUSIVE"));
		exclusiveItem.addActionListener(eventHandler);
		modeMenu.add(exclusiveItem);
		modeMenu.addSeparator();
		windowItem = new JCheckBoxMenuItem(Localizer.localize(
				DockingPanel.class, "MENU_WINDOW"));
		windowItem.addActionListener(eventHandler);
		modeMenu.add(windowItem);
		// Add an automatic mode check box
		automaticItem = new JCheckBoxMenuItem(Localizer.localize(
				DockingPanel.class, "MENU_AUTOMATIC"));
		automaticItem.addActionListener(eventHandler);
		popupMenu.add(automaticItem);
		popupMenu.addSeparator();

		// Add the move items and the move to submenu
		moveUpItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_MOVE_UP"));
		moveUpItem.addActionListener(eventHandler);
		popupMenu.add(moveUpItem);
		moveDownItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_MOVE_DOWN"));
		moveDownItem.addActionListener(eventHandler);
		popupMenu.add(moveDownItem);
		moveLeftItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_MOVE_LEFT"));
		moveLeftItem.addActionListener(eventHandler);
		popupMenu.add(moveLeftItem);
		moveRightItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_MOVE_RIGHT"));
		moveRightItem.addActionListener(eventHandler);
		popupMenu.add(moveRightItem);
		moveToMenu = new JMenu(Localizer.localize(DockingPanel.class,
				"MENU_MOVE_TO"));
		popupMenu.add(moveToMenu);
		popupMenu.addSeparator();
		
		// Add an item to show item
		showItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_SHOW"));
		showItem.addActionListener(eventHandler);
		popupMenu.add(showItem);
		// Add an item to hide item
		hideItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_HIDE"));
		hideItem.addActionListener(eventHandler);
		popupMenu.add(hideItem);
		// Add an item to close item
		closeItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_CLOSE"));
		closeItem.addActionListener(eventHandler);
		popupMenu.add(closeItem);

		// Initialize the bar items
		topBarItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_TOP_BAR"));
		topBarItem.addActionListener(eventHandler);
		bottomBarItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_BOTTOM_BAR"));
		bottomBarItem.addActionListener(eventHandler);
		leftBarItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_LEFT_BAR"));
		leftBarItem.addActionListener(eventHandler);
		rightBarItem = new JMenuItem(Localizer.localize(DockingPanel.class,
				"MENU_RIGHT_BAR"));
		rightBarItem.addActionListener(eventHandler);
		
		// Initialize event listeners
		this.buttonMouseListener = new ButtonMouseHandler(this);
		this.focusHandler = new FocusTracker(this);
    	this.windowFocusHandler = new WindowFocusHandler(this);
    	
    	// Place the default content panel
    	defaultContent = new DefaultContentPanel();
		// The default content starts in the center; setContent swaps between it and the alternate
		// panel.
		this.add(BorderLayout.CENTER, defaultContent);
    	activeContent = defaultContent;
	}

	/**
	 * Empties all tables, stacks and listener lists when the panel is finalized.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		if (buttonItems != null)
			buttonItems.clear();
		if (topStack != null)
			topStack.clear();
		if (bottomStack != null)
			bottomStack.clear();
		if (leftStack != null)
			leftStack.clear();
		if (rightStack != null)
			rightStack.clear();
		if (itemCache != null)
			itemCache.clear();
		if (closeListeners != null)
			closeListeners.removeAllElements();
		if (itemListeners != null) {
			Enumeration e = itemListeners.keys();
			while (e.hasMoreElements()) {
				Vector listeners = (Vector) itemListeners.get(e.nextElement());
				listeners.removeAllElements();
			}
			itemListeners.clear();
		}
	}

	/**
	 * Creates the toggle button for an item, places it on the bar for the location (1 top, 2 left,
	 * 3 bottom, 4 right) and registers the item. Any other location throws
	 * IllegalArgumentException after the button is built but before it is tracked, so nothing is
	 * registered. The order matters: the button must be in buttonItems before the item and its
	 * listeners hear onAdded, and before a default selection presses it.
	 */
	public synchronized JToggleButton addItem(Dockable item, int location) {
		// Create a selection button with the appropriate style
		JToggleButton button = new JToggleButton();
		// The button name is the item title at the time of adding; a later title change updates
		// only the rendered icon, not this name.
		button.setName(item.getTitle());
		button.setRolloverEnabled(true);

		// Add all listeners
		button.addActionListener(eventHandler);
		button.addMouseListener(buttonMouseListener);
		
		// Update the button's appearance
		updateItemAppearance(button, item, location);
		
		// Insert the button into the parents layout
		if (location == LOCATION_TOP) {
			placeButton(button, topPanel);
		}
		else if (location == LOCATION_BOTTOM) {
			placeButton(button, bottomPanel);
		}
		else if (location == LOCATION_LEFT) {
			placeButton(button, leftPanel);
		}
		else if (location == 4) {
			placeButton(button, rightPanel);
		}
		else {
			throw new IllegalArgumentException("Unknown window location");
		}
		
		// Apply the item's default visibility
		button.setVisible(item.isVisibleByDefault());

		// Track the item
		buttonItems.put(button, item);

		// Add focus tracking to items
		installFocusListenersFor(item);
		
		// Notify the item about its insertion
		item.onAdded(this, location);
		// Notify all listeners about its insertion
		Vector listeners = getItemListeners(item);
		// Listener failures are swallowed one by one, so one failing listener never stops the
		// others or the insertion.
		if (listeners != null) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				DockableListener listener = (DockableListener) it.next();
				try {
					listener.onAdded(this, location);
				} catch (Exception ex) {
					// Do not split cases for specific exceptions
				}
			}
		}

		// Pressing runs the normal selection path; the button is already tracked and placed at
		// this point.
		if (item.isSelectedByDefault())
			Dialogs.pressButton(button);
		
		// Add item as a CloseListener if applicable
		if (item instanceof CloseableDockable)
			addCloseListener((CloseableDockable) item);
		
		return button;
	}

	/**
	 * Installs focus listeners on an item's component.
	 * 
	 * @param item A Dockable to install the focus listeners.
	 */
	public void installFocusListenersFor(Dockable item) {
		installFocusListeners(item.getComponent());
	}
	/**
	 * Installs focus listeners on a component and its collected sub
	 * components, except buttons.
	 * 
	 * @param component A Component for that focus listeners are installed.
	 */
	public void installFocusListeners(Component component) {
		Vector v = new Vector(0);
		ComponentUtils.collectChildren(component, v, null);
		for (int i = 0, l = v.size(); i < l; i++) {
			Component c = (Component) v.elementAt(i);
			if (!(c instanceof JButton) && !ArrayUtil.contains(focusHandler, c.getFocusListeners()))
				((Component) v.elementAt(i)).addFocusListener(focusHandler);
		}
		v.removeAllElements();
	}

	/**
	 * Removes focus listeners installed on an item's component.
	 * 
	 * @param item A Dockable to remove the focus listeners.
	 */
	public void removeFocusListenersFor(Dockable item) {
		removeFocusListeners(item.getComponent());
	}
	/**
	 * Removes focus listeners installed on a component and its collected sub
	 * components.
	 * 
	 * @param component A Component from that focus listeners are removed.
	 */
	public void removeFocusListeners(Component component) {
		Vector v = new Vector(0);
		ComponentUtils.collectChildren(component, v, null);
		for (int i = 0, l = v.size(); i < l; i++) {
			((Component) v.elementAt(i)).removeFocusListener(focusHandler);
		}
		v.removeAllElements();
	}

	/**
	 * Appends a button as the next cell of a bar. The grid index is the panel's current component
	 * count, so buttons take consecutive cells only while they are added in order with no removals
	 * in between. A panel that is none of the four bars gets default constraints.
	 */
	private void placeButton(JToggleButton button, JPanel panel) {
		GridBagLayout layout = (GridBagLayout) panel.getLayout();
		GridBagConstraints constrs = new GridBagConstraints();
		if (panel == topPanel) {
			// Top and bottom bars grow horizontally with a 2 pixel gap to the right; left and
			// right bars grow vertically with a 2 pixel gap below.
			constrs.gridx = panel.getComponentCount();
			constrs.gridy = 0;
			constrs.insets = new Insets(0, 0, 0, 2);
		}
		else if (panel == bottomPanel) {
			constrs.gridx = panel.getComponentCount();
			constrs.gridy = 0;
			constrs.insets = new Insets(0, 0, 0, 2);
		}
		else if (panel == leftPanel) {
			constrs.gridx = 0;
			constrs.gridy = panel.getComponentCount();
			constrs.insets = new Insets(0, 0, 2, 0);
		}
		else if (panel == rightPanel) {
			constrs.gridx = 0;
			constrs.gridy = panel.getComponentCount();
			constrs.insets = new Insets(0, 0, 2, 0);
		}

		// Place the button
		layout.setConstraints(button, constrs);
		panel.add(button);
		// Ensure a correct placement on the hierarchy
		button.setVisible(false);
		button.setVisible(true);
	}

	/**
	 * Returns an array of items of a top, left, bottom or right panel.
	 * 
	 * @param location An int with the location of the requested items.
	 *           
	 * @return An array with items bound to the requested location.
	 */
	public Dockable[] getItemsAt(int location) {
		Component[] components;
		if (location == LOCATION_TOP) {
			components = topPanel.getComponents();
		}
		else if (location == LOCATION_BOTTOM) {
			components = bottomPanel.getComponents();
		}
		else if (location == LOCATION_LEFT) {
			components = leftPanel.getComponents();
		}
		else if (location == 4) {
			components = rightPanel.getComponents();
		}
		else {
			throw new IllegalArgumentException("Unknown window location");
		}
		
		// Collect all docking items found
		final Dockable[] items = new Dockable[components.length];
		for (int i = 0; i < components.length; i++) {
			JToggleButton button = (JToggleButton) components[i];
			items[i] = (Dockable) buttonItems.get(button);
		}
		
		return items;
	}

	/**
	 * Reorders docking buttons of a specific location according to a button ID
	 * sequence.
	 * 
	 * @param ids A String[] object with button IDs in the sequence the buttons have to be
	 *          placed in the docking panel.
	 *          <p>
	 *          The Button IDs are tokens obtained from the getId method of the
	 *          items contained in the bar.
	 *          </p>
	 * @param location The location that contains the buttons to be reordered: 1 top,
	 *          2 left, 3 bottom or 4 right.
	 */
	public void reorderButtons(String[] ids, int location) {
		for (String id : ids)
			Localizer.log(Level.CONFIG, "location=" + location + ", id=" + id);
		JPanel panel;
		if (location == LOCATION_TOP) {
			panel = topPanel;
		}
		else if (location == LOCATION_BOTTOM) {
			panel = bottomPanel;
		}
		else if (location == LOCATION_LEFT) {
			panel = leftPanel;
		}
		else if (location == 4) {
			panel = rightPanel;
		}
		else {
			throw new IllegalArgumentException("Unknown window location");
		}
		
		// Order the buttons while comparing IDs
		Component[] components = panel.getComponents();
		int i = 0;
		for (String id : ids) {
			if (i >= components.length)
				break;
			JToggleButton button = (JToggleButton) components[i];
			// Every button on the bar must be registered in buttonItems, or this lookup throws.
			if (!((Dockable) buttonItems.get(button)).getId().equals(id)) {
				int j = i + 1;
				while (j < components.length) {
					JToggleButton swapButton = (JToggleButton) components[j];
					if (((Dockable) buttonItems.get(swapButton)).getId().equals(id)) {
						// Swap the buttons
						eventHandler.swapButtons(button, swapButton);
						// The component array is read again because the swap may change the order
						// of the panel's components.
						components = panel.getComponents();
						i++;
						break;
					}
					j++;
				}
			}
			else {
				i++;
				continue;
			}
		}		
	}
	
	JToggleButton findButton(Dockable item) {
		final Enumeration e = buttonItems.keys();
		while (e.hasMoreElements()) {
			JToggleButton button = (JToggleButton) e.nextElement();
			if (((Dockable) buttonItems.get(button)) == item)
				return button;
		}
		
		return null;
	}

	/**
	 * Removes an item's button and rebuilds its bar. Unknown items are ignored. A selected button
	 * is pressed first so the item is deselected through the normal path before it disappears.
	 */
	public synchronized void removeItem(Dockable item) {
		JToggleButton button = findButton(item);
		
		if (button == null)
			return;
		
		// Read before the button leaves its panel, because getLocation derives the location from
		// the button's parent and returns -1 afterwards.
		final int location = getLocation(item);

		if (button.isSelected())
			Dialogs.pressButton(button);
		
		final JPanel parent = (JPanel) button.getParent();
		
		// Collect the buttons
		Component[] components = parent.getComponents();
		// placeButton always makes a button visible, so each button's visibility is recorded here
		// and restored after the rebuild.
		Hashtable visibilities = new Hashtable(components.length); 
		for (Component component : components)
			visibilities.put(component, component.isVisible());
		// The bar is emptied and refilled instead of removing one button, because placeButton
		// numbers cells by component count. Removing the second of three buttons would otherwise
		// leave cells 0 and 2, and the next added button would also get cell 2.
		parent.removeAll();
		
		// A fresh layout drops the constraints kept for the removed components. It also drops the
		// column and row defaults set in initComponents.
		parent.setLayout(new GridBagLayout());
		// Replace the buttons
		for (Component component : components) {
			// Recreate the button except the removed one
			if (component != button) {
				JToggleButton otherButton = (JToggleButton) component;
				placeButton(otherButton, parent);
				otherButton.setVisible((Boolean) visibilities.get(otherButton));
			}
		}

		visibilities.clear();
		
		buttonItems.remove(button);
		
		// Remove item as a CloseListener if applicable
		if (item instanceof CloseableDockable)
			removeCloseListener((CloseableDockable) item);
		
		// Removal notifications only go out when the button sat on one of the four bars.
		if (location != -1) {
			// Notify the item about its removal
			item.onRemoved(this, location);
		
			Vector listeners = getItemListeners(item);
			if (listeners != null) {
				for (Iterator it = listeners.iterator(); it.hasNext();) {
					DockableListener listener = (DockableListener) it.next();
					try {
						listener.onRemoved(this, location);
					} catch (Exception ex) {
						// Do not differentiate different exceptions
					}
				}
				
			}
		}
		
		// Item listeners are dropped after they were notified, so a removed item keeps no listener
		// entries.
		Vector listeners = getItemListeners(item);
		if (listeners != null) {
			listeners.removeAllElements();
			itemListeners.remove(item);
		}
	}

	/**
	 * A non-null content switches to the alternate panel, or replaces the content already shown
	 * there. Null restores the cleared default panel. The visibility toggle makes Swing revalidate
	 * the newly added center panel.
	 */
	public void setContent(Component content) {
		if (content != null) {
			// If the alternative content panel is placed then just replace the
			// existing content
			if (activeContent == alternateContent) {
				alternateContent.setContent(content);
			}
			// Replace the default content mode with the alternative mode
			else {
				if (alternateContent == null)
					alternateContent = new AlternateContentPanel();
				else
					alternateContent.clear();
				// Store the content into the alternative content panel
				alternateContent.setContent(content);
				
				// Ensure the correct placement on the window hierarchy
				Component oldLayoutComponent = ((BorderLayout) this.getLayout())
						.getLayoutComponent(BorderLayout.CENTER);
				// Whatever currently sits in the center is removed first, because BorderLayout
				// keeps only one component per region.
				if (oldLayoutComponent != null)
					this.remove(oldLayoutComponent);
				this.add(BorderLayout.CENTER, alternateContent);
				alternateContent.setVisible(false);
				alternateContent.setVisible(true);
				
				activeContent = alternateContent;
			}
		}
		// Re-place the default content placeholder
		else {
			// Restore the default placeholder if an alternative content mode
			// was active
			if (activeContent != defaultContent) {
				Component oldLayoutComponent = ((BorderLayout) this
						.getLayout()).getLayoutComponent(BorderLayout.CENTER);
				if (oldLayoutComponent != null)
					this.remove(oldLayoutComponent);
				
				defaultContent.clear();
				this.add(BorderLayout.CENTER, defaultContent);
				defaultContent.setVisible(false);
				defaultContent.setVisible(true);

				activeContent = defaultContent;
			}
		}
	}
	
	public void setDefaultContent(Component c) {
		defaultContent.setContent(c);
	}
	
	/**
	 * The menu must be non-null; the event handler is added again on every call.
	 */
	public void setOwnerMenu(JMenu ownerMenu) {
		this.ownerMenu = ownerMenu;
		this.ownerMenu.addMenuListener(eventHandler);
	}
	
	/**
	 * Syncs a bar's buttons with its selection stack. Only the top of the stack stays selected.
	 * Its item is shown at the location only if its button is also visible. An empty stack
	 * deselects every button and clears the location. A stack that is none of the four bars is
	 * ignored.
	 */
	public void updateStackButtons(Stack stack) {
		final JPanel panel;
		final int location;
		if (stack == topStack) {
			panel = topPanel;
			location = LOCATION_TOP;
		}
		else if (stack == bottomStack) {
			panel = bottomPanel;
			location = LOCATION_BOTTOM;
		}
		else if (stack == leftStack) {
			panel = leftPanel;
			location = LOCATION_LEFT;
		}
		else if (stack == rightStack) {
			panel = rightPanel;
			location = 4;
		}
		else
			return;
		
		boolean visible;
		final Component[] components = panel.getComponents();
		
		final JToggleButton button;
		if (!stack.isEmpty())
			button = (JToggleButton) stack.peek();
		else
			button = null;
		
		// If a button was found 
		if (button != null) {
			// Iterate over all of the buttons in that panel
			for (Component component : components) {
					JToggleButton currentButton = (JToggleButton) component;
					// Compare for equality manually
					visible = button == currentButton;
					currentButton.setSelected(visible);
					
					if (currentButton.isSelected() && currentButton.isVisible()) {
						// Show the corresponding item at the location
						final Dockable item = (Dockable) buttonItems.get(currentButton);
						// The location is cleared before showing, so at most one item occupies a
						// location at a time.
						activeContent.clearLocation(location);
						activeContent.showDockable(item, location);
					}
			}
		}
		// If no button was found then deselect all of the buttons
		else {
			// Iterate over all of the buttons in that panel
			for (Component component : components) {
				final JToggleButton currentButton = (JToggleButton) component;
				currentButton.setSelected(false);
			}
			
			activeContent.clearLocation(location);
		}
	}	

	private static boolean hasVisibleChild(JPanel p) {
		Component[] children = p.getComponents();
		for (Component child : children)
			if (child.isVisible())
				return true;
		return false;
	}
	
	
	public void refreshLocation(int location) {
		activeContent.refreshLocation(location);
	}
	
	/**
	 * Collects, for every bar, the run of items at the top of its selection stack whose mode is 2,
	 * newest first. Scanning a stack stops at the first item with another mode. While layout is
	 * suspended the result is always empty.
	 */
	private Dockable[] getLeadingItems() {
		if (layoutSuspended)
			return new Dockable[0];
		
		final Vector v = new Vector(0);
		
		// Collect the topmost items of each stack while they have mode 2
		for (int i = topStack.size()-1; i >= 0; i--) {
			final JToggleButton b = (JToggleButton) topStack.elementAt(i);
			final Dockable item = (Dockable) buttonItems.get(b);
			if (item.getMode() != 2)
				break;
			v.addElement(item);
		}
		for (int i = bottomStack.size()-1; i >= 0; i--) {
			final JToggleButton b = (JToggleButton) bottomStack.elementAt(i);
			final Dockable item = (Dockable) buttonItems.get(b);
			if (item.getMode() != 2)
				break;
			v.addElement(item);
		}
		for (int i = leftStack.size()-1; i >= 0; i--) {
			final JToggleButton b = (JToggleButton) leftStack.elementAt(i);
			final Dockable item = (Dockable) buttonItems.get(b);
			if (item.getMode() != 2)
				break;
			v.addElement(item);
		}
		for (int i = rightStack.size()-1; i >= 0; i--) {
			final JToggleButton b = (JToggleButton) rightStack.elementAt(i);
			final Dockable item = (Dockable) buttonItems.get(b);
			if (item.getMode() != 2)
				break;
			v.addElement(item);
		}

		final int n = v.size();
		Dockable[] array = new Dockable[n];
		for (int i = 0; i < n; i++)
			array[i] = (Dockable) v.elementAt(i);
		
		v.removeAllElements();
		return array;
	}

	/**
	 * Returns the items whose buttons are selected, grouped by bar in the order top, bottom, left,
	 * right. Within a bar the newest stack entry comes first.
	 */
	final Dockable[] getSelectedItems() {
		final Vector v = new Vector(0);
		
		for (int i = topStack.size()-1; i >= 0; i--) {
			final JToggleButton b = (JToggleButton) topStack.elementAt(i);
			final Dockable item = (Dockable) buttonItems.get(b);
			if (b.isSelected())
				v.addElement(item);
		}
		for (int i = bottomStack.size()-1; i >= 0; i--) {
			final JToggleButton b = (JToggleButton) bottomStack.elementAt(i);
			final Dockable item = (Dockable) buttonItems.get(b);
			if (b.isSelected())
				v.addElement(item);
		}
		for (int i = leftStack.size()-1; i >= 0; i--) {
			final JToggleButton b = (JToggleButton) leftStack.elementAt(i);
			final Dockable item = (Dockable) buttonItems.get(b);
			if (b.isSelected())
				v.addElement(item);
		}
		for (int i = rightStack.size()-1; i >= 0; i--) {
			final JToggleButton b = (JToggleButton) rightStack.elementAt(i);
			final Dockable item = (Dockable) buttonItems.get(b);
			if (b.isSelected())
				v.addElement(item);
		}
		
		final int n = v.size();
		Dockable[] array = new Dockable[n];
		for (int i = 0; i < n; i++)
			array[i] = (Dockable) v.elementAt(i);
		
		v.removeAllElements();
		return array;
	}
	
	/**
	 * Returns an array of the items configured.
	 */
	public Dockable[] getAllItems() {
		Vector v = new Vector(0);
		Enumeration e = buttonItems.elements();
		while (e.hasMoreElements())
			v.addElement((Dockable) e.nextElement());
		
		int n = v.size();
		Dockable[] array = new Dockable[n];
		for (int i = 0; i < n; i++)
			array[i] = (Dockable) v.elementAt(i);
		
		v.removeAllElements();
		return array;
	}

	/**
	 * Returns an array of the floating items configured.
	 */
	public Dockable[] getFloatingItems() {
		Dockable[] result = new Dockable[0];
		for (Dockable item : getAllItems()) {
			if (item.isFloating())
				result = (Dockable[]) ArrayUtil.append(result, item);
		}
		
		return result;
	}
	
	/**
	 * Returns 1 to 4 for the bar holding the item's button, or -1 when the item is unknown or its
	 * button is on no bar, for example while removeItem rebuilds a panel.
	 */
	public int getLocation(Dockable item) {
		final Enumeration e = buttonItems.keys();
		while (e.hasMoreElements()) {
			JToggleButton button = (JToggleButton) e.nextElement();
			if (buttonItems.get(button) != item)
				continue;
			
			Container parent = button.getParent();
			
			if (parent == topPanel)
				return LOCATION_TOP;
			if (parent == bottomPanel)
				return LOCATION_BOTTOM;
			if (parent == leftPanel)
				return LOCATION_LEFT;
			if (parent == rightPanel)
				return 4;
			
			break;
		}
		
		return -1;
	}
	
	public boolean closeItemUsingAction(Dockable item) {
		return closeItemWithAction(item, closeAction, true);
	} 
	
	public boolean closeItem(Dockable item, boolean force) {
		return closeItemWithAction(item, closeAction, force);
	}

	/**
	 * Closes an item with the given action. Floating items go through the event handler. Docked
	 * items have their button hidden, and their stack and ID entries removed. Listeners are
	 * notified only when force is set. The result is true in every path that completes. An unknown
	 * docked item makes findButton return null; the resulting exception is caught and reported as
	 * false.
	 */
	public boolean closeItemWithAction(Dockable item, int action, boolean force) {
		try {
			final int location = getLocation(item);
			// The location is taken before closing, so notifications carry the location the item
			// had while open.
			if (item.isFloating()) {
				eventHandler.closeFloating(item, action);
				if (force) {
					// Notify the item about its removal
					try { item.notifyClosed(location); } catch (Exception ex) { }
					Vector listeners = getItemListeners(item);
					if (listeners != null) {
						for (Iterator it = listeners.iterator(); it.hasNext();) {
							DockableListener listener = (DockableListener) it.next();
							try {
								listener.onClosed(location);
							} catch (Exception ex) {
								// Do not separate cases
							}
						}
						
						return true;
					}
				}
				return true;
			}

			// Only a visible item needs to be closed
			final JToggleButton button = findButton(item);
			// An already hidden button needs no stack work; the call still returns true.
			if (button.isVisible()) {
				// If the button is selected use the standard way to deselect and hide it
				if (button.isSelected())
					Dialogs.pressButton(button);
				else {
					// Determine the correct stack and remove the button from the list
					Stack stack = null;
					if (button.getParent() == topPanel)
						stack = topStack;
					else if (button.getParent() == bottomPanel)
						stack = bottomStack;
					else if (button.getParent() == leftPanel)
						stack = leftStack;
					else if (button.getParent() == rightPanel)
						stack = rightStack;
					if (stack != null) {
						stack.remove(button);
						// Remove the ID from the stack
						idStack.remove(item.getId());
						// Adjust button visibility
						updateStackButtons(stack);
						// Find the item that has been moved on top
						if (!idStack.isEmpty())
							selectItemById((String) idStack.peek());
					}
				}
				
				button.setVisible(false);
				item.setShown(false);
				
				// Clear the selected item reference if matching the item
				if (item == selectedItem)
					setSelectedItem(null);
				
				if (force) {
					// Notify the item about its removal
					try { item.notifyClosed(location); } catch (Exception ex) { }
					Vector listeners = getItemListeners(item);
					if (listeners != null) {
						for (Iterator it = listeners.iterator(); it.hasNext();) {
							DockableListener listener = (DockableListener) it.next();
							try {
								listener.onClosed(location);
							} catch (Exception ex) {
								// Do not separate cases
							}
						}
						
						return true;
					}
				}
			}
			
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Displays an item while making it selected.
	 * 
	 * @param item A Dockable to show in the window pane
	 * 
	 * @return True if the item has been made visible and selected
	 */
	public boolean showItem(Dockable item) {
		return showItemSelection(item, true);
	}
	
	/**
	 * Displays an item and optionally makes it selected.
	 * 
	 * @param item A Dockable to show in the window pane
	 * @param selected True to select the item as well
	 * 
	 * @return True if the item has been made visible
	 */
	public boolean showItemSelection(Dockable item, boolean selected) {
		try {
			if (item.isFloating()) {
				JFrame frame = (JFrame) WindowUtils.getWindow(item.getComponent());
				if (frame == null)
					frame = eventHandler.ensureFrame(item);
				frame.setState(JFrame.NORMAL);
				frame.toFront();
				return false;
			}
			final JToggleButton button = findButton(item);
			if (!button.isVisible())
				button.setVisible(true);
			item.setShown(true);
			if (selected && !button.isSelected())
				Dialogs.pressButton(button);
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Displays an item and selects it without requesting the focus.
	 * 
	 * @param item A Dockable to show in the window pane
	 * 
	 * @return True if the item has been made visible
	 */
	public boolean showWindow(Dockable item) {
		return showItem(item);
	}

	public boolean showWindowInactive(Dockable item) {
		Localizer.log(Level.CONFIG, "showWindowNonActive(): " + item.getTitle());
		try {
			if (item.isFloating()) {
				JFrame frame = (JFrame) WindowUtils.getWindow(item.getComponent());
				if (frame == null) {
					frame = eventHandler.ensureFrame(item);
				}
				frame.setState(JFrame.NORMAL);
				
				// Raise the window of this panel to the front
				SwingUtilities.invokeLater(() -> ((JFrame) WindowUtils.getWindow(DockingPanel.this)).toFront());
				return false;
			}
			final JToggleButton button = findButton(item);
			
			if (!button.isVisible())
				button.setVisible(true);
			
			if (!button.isSelected()) {
				// Switch to the item without requesting focus
				button.setSelected(true);
				// Items in mode 3 are opened as floating windows instead of being pushed on a
				// stack.
				if (item.getMode() == 3) {
					eventHandler.openFloating(item);
				}
				else {
					final Stack stack;
					if (button.getParent() == topPanel)
						stack = topStack;
					else if (button.getParent() == bottomPanel)
						stack = bottomStack;
					else if (button.getParent() == leftPanel)
						stack = leftStack;
					else if (button.getParent() == rightPanel)
						stack = rightStack;
					else
						return false;
					
					// The previous top of the stack is captured before the push, so it can receive
					// the deselect and deactivate notifications.
					final JToggleButton currentButton = (!stack.isEmpty()) ? (JToggleButton) stack.peek() : null;
					final Dockable currentItem = (currentButton != null) ? (Dockable) buttonItems.get(currentButton) : null;
					if (currentItem != null) {
						// Propagate deselecting to the item
						try {
							currentItem.notifyDeselecting(getLocation(currentItem));
						} catch (Exception ex) {
							// Do not differentiate different exceptions
						}
						// Notify all listeners about its deselection
						if (currentItem != null) {
							Vector listeners = getItemListeners(currentItem);
							if (listeners != null) {
								for (Iterator it = listeners.iterator(); it.hasNext();) {
									DockableListener listener = (DockableListener) it.next();
									try {
										listener.onDeselecting(getLocation(currentItem));
									} catch (Exception ex) {
										// Do not differentiate different exceptions
									}
								}
							}
						}
					}
					// Propagate selecting to the item
					try {
						item.notifySelecting(getLocation(item));
					} catch (Exception ex) {
						// Do not differentiate different exceptions
					}			
					// Notify all listeners about its selection
					if (item != null) {
						Vector listeners = getItemListeners(item);
						if (listeners != null) {
							for (Iterator it = listeners.iterator(); it
									.hasNext();) {
								DockableListener listener = (DockableListener) it
										.next();
								try {
									listener.onSelecting(getLocation(item));
								} catch (Exception ex) {
									// Do not differentiate different exceptions
								}
							}
						}
					}
					
					// Update the selection stack
					// Remove the button from the stack if it exists
					stack.remove(button);
					// Select the button by adding it to the top of the stack
					stack.push(button);
					
					// Remove the ID from the stack
					idStack.remove(item.getId());
					// Select the button by pushing the ID on top of the stack
					idStack.push(item.getId());
					
					// Adjust button visibility
					updateStackButtons(stack);
					
					// Propagate deactivation to the item
					if (currentItem != null) {
						try { currentItem.notifyDeactivated(getLocation(currentItem)); } catch (Exception ex) { }
						Vector listeners = getItemListeners(currentItem);
						if (listeners != null) {
							for (Iterator it = listeners.iterator(); it.hasNext();) {
								DockableListener listener = (DockableListener) it.next();
								try {
									listener.onDeactivated(getLocation(currentItem));
								} catch (Exception ex) {
									// Do not differentiate different exceptions
								}
							}
						}
					}

					// Propagate activation to the item
					try { item.notifyActivated(getLocation(item)); } catch (Exception ex) { }
					Vector listeners = getItemListeners(item);
					if (listeners != null) {
						for (Iterator it = listeners.iterator(); it.hasNext();) {
							DockableListener listener = (DockableListener) it.next();
							try {
								listener.onActivated(getLocation(item));
							} catch (Exception ex) {
								// Do not differentiate different exceptions
							}
						}
					}
				}
				item.setActive(true);
				item.setShown(true);
			}
			
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Hides a selected docked item and promotes the next one in its bar's stack. Floating items
	 * have their frame iconified and return false. A hidden or unselected button is left alone and
	 * returns true. Mode 3 items are simply unpressed.
	 */
	public boolean minimizeItem(Dockable item) {
		try {
			// Request iconifying the item's window
			if (item.isFloating()) {
				((JFrame) WindowUtils.getWindow(item.getComponent()))
						.setState(JFrame.ICONIFIED);
				return false;
			}
			final JToggleButton button = findButton(item);
			if (!button.isVisible())
				return true;
			if (button.isSelected()) {
				if (item.getMode() == 3) {
					Dialogs.pressButton(button);
					item.setShown(false);
					return true;
				}
				
				final Stack stack;
				if (button.getParent() == topPanel)
					stack = topStack;
				else if (button.getParent() == bottomPanel)
					stack = bottomStack;
				else if (button.getParent() == leftPanel)
					stack = leftStack;
				else if (button.getParent() == rightPanel)
					stack = rightStack;
				else
					return false;
				
				// Propagate deselecting to the item
				try {
					item.notifyDeselecting(getLocation(item));
				} catch (Exception ex) {
					// Do not differentiate different exceptions
				}			
				// Notify all listeners about its deselection
				Vector listeners = getItemListeners(item);
				if (listeners != null) {
					for (Iterator it = listeners.iterator(); it.hasNext();) {
						DockableListener listener = (DockableListener) it.next();
						try {
							listener.onDeselecting(getLocation(item));
						} catch (Exception ex) {
							// Do not differentiate different exceptions
						}
					}
				}
				
				// Pops rather than removes by value, so the selected button is expected to be at
				// the top of its stack.
				stack.pop();
				// Remove the ID from the stack
				idStack.remove(item.getId());

				// The new top of the stack, if any, becomes the shown item at this location and
				// receives the selecting and activated notifications.
				final JToggleButton newButton = (!stack.isEmpty()) ? (JToggleButton) stack.peek() : null;
				final Dockable newItem = (newButton != null) ? (Dockable) buttonItems.get(newButton) : null;
				// Propagate selecting to the previous item
				if (newItem != null) {
					try {
						newItem.notifySelecting(getLocation(newItem));
					} catch (Exception ex) {
						// Do not differentiate different exceptions
					}
					// Notify all listeners about its selection
					Vector listenerList = getItemListeners(newItem);
					if (listenerList != null) {
						for (Iterator it = listenerList.iterator(); it.hasNext();) {
							DockableListener listener = (DockableListener) it.next();
							try {
								listener.onSelecting(getLocation(newItem));
							} catch (Exception ex) {
								// Do not differentiate different exceptions
							}
						}
					}
				}

				// Run after the pop and before the notifications below, so the promoted item is
				// already displayed when it hears about activation.
				updateStackButtons(stack);
				
				// Clear the selected item reference if matching the item
				if (item == selectedItem)
					setSelectedItem((Dockable) null);
				
				item.setActive(false);
				// Inform about deactivation
				try { item.notifyDeactivated(getLocation(item)); } catch (Exception ex) { }
				listeners = getItemListeners(item);
				if (listeners != null) {
					for (Iterator it = listeners.iterator(); it.hasNext();) {
						DockableListener listener = (DockableListener) it.next();
						try {
							listener.onDeactivated(getLocation(item));
						} catch (Exception ex) {
							// Do not differentiate different exceptions
						}
					}
				}

				// Inform the new item about activation
				if (newItem != null) {
					try { newItem.notifyActivated(getLocation(newItem)); } catch (Exception ex) { }
					listeners = getItemListeners(newItem);
					if (listeners != null) {
						for (Iterator it = listeners.iterator(); it.hasNext();) {
							DockableListener listener = (DockableListener) it.next();
							try {
								listener.onActivated(getLocation(newItem));
							} catch (Exception ex) {
								// Do not differentiate different exceptions
							}
						}
					}
				}
				
				// Find the item that has been moved on top
				if (!idStack.isEmpty()) {
					// Selection moves to the most recently selected item on any bar, not
					// necessarily the item just promoted on this bar.
					selectItemById((String) idStack.peek());
					return true;
				}
			}

			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Refreshes the selected docking item, if any.
	 */
	public void notifySelected() {
		if (selectedItem != null)
			selectedItem.refresh();
	}
	
	protected Dockable findItemById(String id) {
		for (Dockable item : getAllItems()) {
			if (item.getId().equals(id))
				return item;
		}
		return null;
	}
	
	/**
	 * An unknown ID selects null.
	 */
	protected void selectItemById(String id) {
		setSelectedItem(findItemById(id));
	}
	
	/**
	 * Changes the focused item. The old item is blurred before the new one is focused, and the
	 * info listener is updated in between. Passing the current item skips all notifications but
	 * still refreshes the selected flag of the decoration frames.
	 */
	public void setSelectedItem(Dockable item) {
		if (selectedItem != item) {
			String s = (item != null) ? item.getTitle() : "null";
			// Output some debugging data
			Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false)
					+ ": " + s);
			
			if (selectedItem != null) {
				// Propagate blurring to the item
				try { selectedItem.notifyBlurred(getLocation(selectedItem)); } catch (Exception ex) { }
				// Notify all listeners about its blurring
				Vector listeners = getItemListeners(selectedItem);
				if (listeners != null) {
					for (Iterator it = listeners.iterator(); it.hasNext();) {
						DockableListener listener = (DockableListener) it.next();
						try {
							listener.onBlurred(getLocation(selectedItem));
						} catch (Exception ex) {
							// Do not differentiate different exceptions
						}
					}
				}
			}

			selectedItem = item;
			if (infoListener != null) {
				if (selectedItem != null)
					infoListener.setInfo(selectedItem.getActionable());
				else
					infoListener.setInfo((Actionable) null);
			}
				
			if (selectedItem != null) {
				// Propagate focusing to the item
				try { selectedItem.notifyFocused(getLocation(selectedItem)); } catch (Exception ex) { }
				// Notify all listeners about its focus obtained
				Vector listeners = getItemListeners(selectedItem);
				if (listeners != null) {
					for (Iterator it = listeners.iterator(); it.hasNext();) {
						DockableListener listener = (DockableListener) it.next();
						try {
							listener.onFocused(getLocation(selectedItem));
						} catch (Exception ex) {
							// Do not differentiate different exceptions
						}
					}
				}
			}
		}
			
		// Update the selected Flag of the item frame
		for (Dockable selItem : getSelectedItems()) {
			SimpleInternalFrame decoFrame = getDecoFrame(selItem);
			if (decoFrame != null)
				decoFrame.setSelected(selItem == selectedItem);
		}
	}

	public Dockable getSelectedItem() {
		return selectedItem;
	}
	
	/**
	 * Returns the item whose ID is on top of idStack, or null when nothing is selected.
	 */
	public Dockable getLastItem() {
		Dockable item = null;
		final String[] ids = getIdSequence();
		if (ids != null && ids.length >= 1)
			item = findItemById(ids[ids.length-1]);
		return item;
	}
	
	public void refreshSelectedInfo(Dockable item) {
		if (item != selectedItem)
			return;

		if (infoListener != null) {
			if (selectedItem != null)
				infoListener.setInfo(selectedItem.getActionable());
			else
				infoListener.setInfo((Actionable) null);
		}
	}
	
	public Actionable getSelectedInfo() {
		if (infoListener != null && selectedItem != null)
			return selectedItem.getActionable();
		else
			return null;
	}
	
	/**
	 * Finds the frame placed at the north of the item component's parent. The parent must use
	 * BorderLayout, or the cast throws. A parent-less component gives null.
	 */
	public static SimpleInternalFrame getDecoFrame(Dockable item) {
		Container parent = item.getComponent().getParent();
		if (parent != null) {
			Component component = ((BorderLayout) parent.getLayout())
					.getLayoutComponent(BorderLayout.NORTH);
			if (component instanceof SimpleInternalFrame)
				return (SimpleInternalFrame) component;
		}
		
		return null;
	}	
	
	public void setDockingLayout(StatusBar dockingLayout) {
		this.dockingLayout = dockingLayout;
	}
	public StatusBar getDockingLayout() {
		return dockingLayout;
	}
	public StatusBar getStatusBar() {
		return getDockingLayout();
	}
	public StatusBar getTabContext() {
		return getDockingLayout();
	}
	
	public Dockable[] findItemsByClassName(String className) {
		Vector v = new Vector(0);
		Enumeration e = buttonItems.elements();
		while (e.hasMoreElements()) {
			Dockable item = (Dockable) e.nextElement();
			if (item.getClass().getName().equals(className))
				v.addElement(item);
		}
		
		final int n = v.size();
		Dockable[] array = new Dockable[v.size()];
		for (int i = 0; i < n; i++)
			array[i] = (Dockable) v.elementAt(i);
		
		v.removeAllElements();
		return array;
	}
	
	public Dockable findItemByClassName(String className) {
		Dockable[] array = findItemsByClassName(className);
		return (array.length >= 1 ? array[0] : null);
	}
	
	public Dockable[] findItemsByClass(Class clazz) {
		return findItemsByClassName(clazz.getName());
	}
	
	public Dockable findItemByClass(Class clazz) {
		Dockable[] array = findItemsByClass(clazz);
		return (array.length >= 1 ? array[0] : null);
	}

	public static Dockable[] findItemsIn(Component c, String className) {
		DockingPanel dockingPanel = Dialogs.findDockingPanel(c);
		if (dockingPanel != null)
			return dockingPanel.findItemsByClassName(className);
		else
			return new Dockable[0];
	}
	
	public static Dockable[] findItemsInByClass(Component comp, Class clazz) {
		return findItemsIn(comp, clazz.getName());
	}

	
	/**
	 * Runs a task in a modal dialog, or hands it to the single TaskPanel when automatic background
	 * mode is requested. In that case the task is registered, the panel is shown and the result is
	 * null. With zero or several task panels, the dialog is always used and the background check
	 * box is hidden.
	 */
	public TaskDialog showTaskDialog(
			final TaskMonitor task,
			Icon icon,
			String helpTopic,
			CustomPanel panel) {
		Dockable[] taskPanels = findItemsByClass(TaskPanel.class);
		final TaskPanel taskPanel = (taskPanels.length == 1) ? (TaskPanel) taskPanels[0] : null;
		
		boolean autoClose = task.isAutoClose();
		boolean sendBackground = task.isAutoBackground();
		
		// If auto Background is allowed then add the task to the registry at
		// first
		if (taskPanel != null && sendBackground) {
			taskRegistry.register(task);
			// Raise the panel to the top
			try {
				taskPanel.refresh();

				// Show the panel if it is enabled
				if (isItemEnabled(taskPanel))
					showItem(taskPanel);
			} catch (Exception ex) {
				// Do not differentiate different exceptions
			}
			return null;
		}
		
		final Window owner = WindowUtils.getWindowFor(this);
		// Create and initialize the dialog
		final TaskDialog dlg = TaskDialog.create(owner, icon, task.getTitle(), task.getHelpTopic());
		task.setDialog(dlg);
		Localizer.getInstance().registerDialog((JDialog) dlg);
		// Remember the initial size of the dialog
		java.awt.Dimension oldDialogSize = dlg.getSize();
		// If an alternative panel is to be displayed
		if (panel != null) {
			dlg.setCustomPanel(panel);
			// Ensure that the dialog doesn't move
			java.awt.Dimension newDialogSize = dlg.getSize();
			// The dialog takes the custom panel's preferred width, and its height grows by the
			// panel's preferred height. Example: a 400x300 dialog and a 500x120 panel give a
			// 500x420 dialog, centered on the owner. Sizing failures leave the dialog as it is.
			try {
				java.awt.Dimension dim = panel.getPanel().getPreferredSize();
				dlg.setSize(dim.width, newDialogSize.height + dim.height);
				newDialogSize = dlg.getSize();
				if (owner != null)
					dlg.setLocation(WindowUtils.centeredLocation(owner,
							newDialogSize.width, newDialogSize.height));
			} catch (Exception ex) {
				// Do not differentiate different exceptions
			}
		}
		// If log messages are available then display them by default 
		else {
			// Create a new LogPanel to display log messages
			Vector logEntries = task.getLogEntries();
			if (logEntries != null) {
				LogPanel logPanel = new LogPanel(logEntries);
				CollapsiblePanel collapsiblePanel = logPanel.getCollapsiblePanel();
				collapsiblePanel.reset();
				// Configure autoreset of the collapsible panel's size
				collapsiblePanel.addListener(new ExpandListener(this, dlg, oldDialogSize, logPanel));

				dlg.setCustomPanel(logPanel);
				java.awt.Dimension newDialogSize = dlg.getSize();
				// The log panel adds a fixed 145 pixels of height. Example: 400x300 becomes
				// 400x445.
				dlg.setSize(newDialogSize.width, newDialogSize.height + 145);
				newDialogSize = dlg.getSize();
				if (owner != null)
					dlg.setLocation(WindowUtils.centeredLocation(owner,
							newDialogSize.width, newDialogSize.height));
			}
		}
		
		dlg.getCheckBoxAutoClose_I18N().setSelected(autoClose);
		final JCheckBox cbBackground = dlg.getCheckBoxAutoBackground_I18N();
		cbBackground.setVisible(taskPanel != null);
		if (cbBackground.isVisible())
			cbBackground.setSelected(sendBackground);
		dlg.getButton(1).setVisible(
				taskPanel != null);
		dlg.focusButtonAt(0);
		dlg.setTask(task);
		
		// Register the task and start the dialog progress updates
		final String taskId = taskRegistry.register(task);
		// Start a new background thread to update the dialog
		final Runnable r = () -> {
			// Keep running while the task is running
			try {
				while (taskRegistry.isRunning(task)) {
					SwingUtilities.invokeLater(() -> dlg.updateProgress());
					Thread.sleep(250);
				}
				// Perform the last update
				SwingUtilities.invokeLater(() -> dlg.updateProgress());
			}
			catch (Exception ex) {
				// The updater is interrupted when the dialog has been closed
			}
			
			// Notify the dialog when the task has been finished
			if (!taskRegistry.isRunning(task)) {
				// The registry is cleared only when the task has really finished, not when the
				// updater was interrupted while the task still runs.
				taskRegistry.clear();
				SwingUtilities.invokeLater(() -> dlg.onTaskFinished());
			}
			
			Localizer.getInstance().getLogger().log(Level.CONFIG, "Task dialog updater terminated");
		};
		
		// Start the task tracking
		final Thread t = new Thread(r, "[commons] Task Dialog Updater");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
		// Request to open the dialog
		requestFocus();
		
		final String dialogId;
		if (helpTopic != null)
			dialogId = helpTopic;
		else
			dialogId = "Commons_TaskDialog";
		Localizer.track(dialogId, dlg);
		// Blocks until the dialog closes; the tracking entry is scoped to the dialog's lifetime.
		int result = dlg.showAndGetResult();
		Localizer.untrack(dialogId);
		
		try {
			t.interrupt();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Update the task's autoClose flag
		task.setAutoClose(dlg.getCheckBoxAutoClose_I18N().isSelected());
		// Background mode is stored only when the check box was offered, that is when a task panel
		// exists.
		task.setAutoBackground(cbBackground.isVisible() && cbBackground.isSelected());
		
		// Result 1: bring the task panel to the front
		if (result == 1) {
			try {
				if (taskPanel != null) {
					taskPanel.refresh();

					// Show the panel if it is enabled
					if (isItemEnabled(taskPanel))
						showItem(taskPanel);
				}
			} catch (Exception ex) {
				// Do not differentiate different exceptions
			}
		}
		// Result 2: detach from the task unless it keeps running
		else if (result == 2) {
			if (!task.isKeepRunning() && taskId != null) {
				taskRegistry.unregister(taskId);
			}
		}
		// Result 3: request the task to stop
		else if (result == 3) {
			// Run the interrupt concurrently as it may take some time
			final Runnable r2 = () -> {
					// The interrupt mode depends on whether the dialog timed out.
					final int interruptMode = dlg.isTimedOut() ? 7 : 6;
					// A non-null result means the stop was accepted. In that case the task is
					// unregistered and a notice shows for 5000 ms. Otherwise a task that keeps
					// running stays registered, its panel is shown and a warning shows for 10000
					// ms.
					if (taskRegistry.requestStop(taskId, interruptMode) != null) {
						taskRegistry.unregister(taskId);
						
						// Display abort notification
						final String abortNotification = Localizer.localize(DockingPanel.class, "MESSAGE_INTERRUPTED");
						ImageIcon taskIcon = (ImageIcon) IconLoader.getInstance().getIcon(TaskDialog.iconInformation.toString());
						getDockingLayout().show(abortNotification, taskIcon, 5000);
					}
					else {
						if (taskRegistry.getTask(taskId).isKeepRunning()) {
							try {
								if (taskPanel != null) {
									taskPanel.refresh();

									// Show the panel if it is enabled
									if (isItemEnabled(taskPanel))
										showItem(taskPanel);
								}
							} catch (Exception ex) {
								// Do not differentiate different exceptions
							}
							
							// Display interrupt failure notification
							final String abortNotification = Localizer.localize(DockingPanel.class, "MESSAGE_INTERRUPT_FAILED");
							ImageIcon taskIcon = (ImageIcon) IconLoader.getInstance().getIcon(TaskDialog.iconWarning.toString());
							getDockingLayout().show(abortNotification, taskIcon, 10000);
						}
						// Otherwise just detach from the task
						else {
							taskRegistry.unregister(taskId);
						}
					}
			};
			
			// Concurrently execute this runnable if it has been called in
			// the event dispatch thread
			if (!SwingUtilities.isEventDispatchThread()) {
				r2.run();
			}
			else {
				final Thread t2 = new Thread(r2, "[commons] Task Stopper");
				t2.setPriority(Thread.MIN_PRIORITY);
				t2.start();
			}
		}

		return dlg;
	}
	
	/** The task registry, whose listeners hear of the tasks started and ended. */
	public TaskMonitor2 getListenerSupport() {
		return getTaskRegistry();
	}

	public TaskDialog show(TaskMonitor task, Icon icon, String helpTopic, CustomPanel panel) {
		return showTaskDialog(task, icon, helpTopic, panel);
	}

	public TaskMonitor2 getTaskRegistry() {
		return taskRegistry;
	}
	/**
	 * Before laying out, the corner spacers are sized to the side bars' width and the top or
	 * bottom bar's height, so the top and bottom bars line up with the content between the side
	 * bars. A side with no visible button hides its spacers, so its corner width collapses.
	 */
	@Override
	public void doLayout() {
		// Align the spacers to the panels placed on the sides
		Dimension sizeLeft = leftPanel.getPreferredSize();
		Dimension sizeRight = rightPanel.getPreferredSize();
		
		Dimension sizeTop = topPanel.getPreferredSize();
		Dimension sizeBottom = bottomPanel.getPreferredSize();
		topLeftSpacer.setPreferredSize(new Dimension(sizeLeft.width, sizeTop.height));
		topRightSpacer.setPreferredSize(new Dimension(sizeRight.width, sizeTop.height));
		bottomLeftSpacer.setPreferredSize(new Dimension(sizeLeft.width, sizeBottom.height));
		bottomRightSpacerLabel.setPreferredSize(new Dimension(sizeRight.width, sizeBottom.height));

		final boolean visibleLeft = hasVisibleChild(leftPanel);
		topLeftSpacer.setVisible(visibleLeft);
		bottomLeftSpacer.setVisible(visibleLeft);
		final boolean visibleRight = hasVisibleChild(rightPanel);
		topRightSpacer.setVisible(visibleRight);
		bottomRightSpacerLabel.setVisible(visibleRight);
		
		super.doLayout();
	}
	
	/**
	 * Sets the infoListener for this panel.
	 * 
	 * @param infoListener An InfoListener instance to be notified about the actionable details 
	 *                     of a selected DockingItem.
	 */
	public void setInfoListener(InfoListener infoListener) {
		this.infoListener = infoListener;
	}
	
	/**
	 * Minimizes leading items that are selected but not focused, and that neither are nor contain
	 * the given component. The focused item and any item holding the component stay open.
	 */
	void closeUnrelatedItems(Component component) {
		final Dockable[] items = getLeadingItems();
		for (Dockable item : items) {
			// Deselect only pressed buttons
			final JToggleButton button = findButton(item);
			if (button.isSelected() && item != selectedItem) {
				final Component comp = item.getComponent();
				// Close components that don't contain the focus owner
				if (comp instanceof Container) {
					if (!ComponentUtils.containsComponent(component, (Container) comp) &&
							component != comp) {
						try {
							minimizeItem(item);
						} catch (Exception ex) {
							// Do not differentiate different exceptions
						}
					}
				}
				else if (component != comp) {
					try {
						minimizeItem(item);
					} catch (Exception ex) {
						// Do not differentiate different exceptions
					}
				}
			}
		}
	}

	/**
	 * Returns the IDs of the selected items in the order they have been
	 * selected.
	 * 
	 * @return A String[] containing the internal IDs of the selected items.
	 */
	public String[] getIdSequence() {
		Object[] idObjects = idStack.toArray();
		String[] ids = new String[idObjects.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = (String) idObjects[i];

		Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false) + ": "
				+ StringUtils.join(ids, ", "));
		
		return ids;
	}

	/**
	 * Restores the selection of the docked items from a sequence of item IDs.
	 * 
	 * <P>
	 * Every item found by its ID is pressed in turn, waiting up to five
	 * seconds for it to become the selected item. Finally the last examined
	 * item is made the selected item.
	 * </P>
	 * 
	 * @param sequence
	 *            A String[] containing the internal IDs of docking items.
	 */
	public void setPressedSequence2(String[] sequence) {
		Localizer.log(Level.CONFIG, "setPressedSequence(): " + StringUtils.join(sequence, ", "));

		Dockable item = null;
		
		try {
			for (String id : sequence) {
				Enumeration e = buttonItems.keys();
				while (e.hasMoreElements()) {
					JToggleButton button = (JToggleButton) e.nextElement();
					item = (Dockable) buttonItems.get(button);
					if (!item.getId().equals(id))
						continue;
				
					try {
						Dialogs.pressButton(button);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					// Wait until the item has been set as selected or the timeout
					// has been reached
					ThreadEnumerator.waitUntil(5000, item, (i) -> getSelectedItem() == i);
					break;
				}
			}
		} catch (Exception ex) {
			return;
		}
		finally {
			// Ensure the last item is selected
			setSelectedItem(item);
		}
	}
	

	/**
	 * Updates the icon and title of a dockable's button.
	 * 
	 * @param item A Dockable instance to update the icon of its docking button.
	 */
	public void refreshItemIcon(Dockable item) {
		JToggleButton button = findButton(item);
		if (button != null)
			updateItemAppearance(button, item, getLocation(item));
	}

	/**
	 * Renders the icon and title of an item onto its docking button, rotated
	 * for the side bars.
	 */
	private void updateItemAppearance(JToggleButton button, Dockable item, int location) {
		// Create a default dummy JLabel to add the image
		final JLabel label = new JLabel();
		
		final JFrame frame;
		if (item.isFloating()) {
			Window window = WindowUtils.getWindow(item.getComponent());
			frame = (window instanceof JFrame) ? (JFrame) window : null;
		}
		else
			frame = null;
		
		// Button height is at least 22, or the icon height plus 6. Example: a 24 pixel icon gives
		// 30.
		int maxHeight = 22;
		
		// Place the item's icon on the label
		final ImageIcon icon = item.getIcon();
		if (icon != null) {
			// For side bars the icon is turned against the later rotation of the whole label:
			// counterclockwise then clockwise on the left, the reverse on the right. The icon
			// therefore ends up upright.
			if (location == LOCATION_LEFT) {
				final BufferedImage img = new BufferedImage(icon.getIconHeight(),
						icon.getIconWidth(), BufferedImage.TYPE_INT_ARGB);
				img.createGraphics().drawImage(icon.getImage(), 0, 0, this);
				label.setIcon(new ImageIcon(ComponentUtils.rotateCounterClockwise(img)));
			}
			else if (location == 4) {
				final BufferedImage img = new BufferedImage(icon.getIconHeight(),
						icon.getIconWidth(), BufferedImage.TYPE_INT_ARGB);
				img.createGraphics().drawImage(icon.getImage(), 0, 0, this);
				label.setIcon(new ImageIcon(ComponentUtils.rotateClockwise(img)));
			}
			else {
				label.setIcon(icon);
			}
			
			label.setIconTextGap(4);
			maxHeight = Math.max(maxHeight, icon.getIconHeight() + 6);
			
			// Set the frame's icon
			if (frame != null) {
				frame.setIconImage(icon.getImage());
			}
		}
		
		final String caption = item.getTitle();
		if (caption != null) {
			label.setText(caption);
			// Set the frame's title
			if (frame != null)
				frame.setTitle(caption);
		}

		label.setPreferredSize(new Dimension(label.getPreferredSize().width, maxHeight));
		label.setSize(new Dimension(label.getPreferredSize().width, maxHeight));

		final Dimension labelDimension = label.getPreferredSize();
		final BufferedImage img = new BufferedImage(labelDimension.width,
				labelDimension.height, BufferedImage.TYPE_INT_ARGB);
		label.paint(img.createGraphics());

		final Insets insets = button.getInsets();

		// Rotate the title
		if (location == LOCATION_TOP) {
			button.setIcon(new ImageIcon(img));
			button.setPreferredSize(new Dimension(labelDimension.width + insets.left
				+ insets.right, labelDimension.height));
		}
		else if (location == LOCATION_BOTTOM) {
			button.setIcon(new ImageIcon(img));
			button.setPreferredSize(new Dimension(labelDimension.width + insets.left
				+ insets.right, labelDimension.height));
		}
		else if (location == LOCATION_LEFT) {
			button.setIcon(new ImageIcon(ComponentUtils.rotateClockwise(img)));
			button.setPreferredSize(new Dimension(labelDimension.height + 1 - 1, labelDimension.width
				+ insets.left + insets.right));
		}
		else if (location == 4) {
			button.setIcon(new ImageIcon(ComponentUtils.rotateCounterClockwise(img)));
			button.setPreferredSize(new Dimension(labelDimension.height + 1 - 1, labelDimension.width
				+ insets.left + insets.right));
		}
		else {
			// Reached only for a location outside 1 to 4; addItem has already rejected such values
			// before calling here.
			throw new IllegalArgumentException("Unknown window location " + location);
		}

		final String toolTip = item.getToolTip();
		if (toolTip != null)
			button.setToolTipText(toolTip);
	}

	public static boolean isItemEnabled(Dockable item) {
		return item.isEnabled();
	}

	public void setExtraMenuItems(JMenuItem[] extraMenuItems) {
		this.extraMenuItems = extraMenuItems; 
	}
	
	public void applyExtraMenuItems(JFrame frame) {
		if (extraMenuItems != null && extraMenuItems.length >= 1)
			ComponentUtils.addMenuItems(frame, extraMenuItems);
	}

	/**
	 * Assigns an existing window to track focus state changes.
	 *  
	 * @param window A Window instance to track focus state changes.
	 */
	public void addWindowFocusTracking(Window window) {
		window.addWindowFocusListener(new WindowFocusTracker(this));
	}

	public void setEnabledFlag(boolean flag) {
		this.enabledFlag = flag;
	}

	/**
	 * Only the three close actions of DockingPreferencesPanel are accepted; anything else throws.
	 */
	public void setCloseAction(int action) {
		if (action == DockingPreferencesPanel.DOCK_SHOW ||
				action == DockingPreferencesPanel.DOCK_HIDE ||
				action == DockingPreferencesPanel.CLOSE_ACTION)
			this.closeAction = action;
		else
			throw new IllegalArgumentException("Parameter closeaction is invalid");
	}
	
	public synchronized void addCloseListener(CloseableDockable closeListener) {
		if (closeListeners == null)
			closeListeners = new Vector(0);
		closeListeners.addElement(closeListener);
	}
	public void removeCloseListener(CloseableDockable window) {
		if (closeListeners != null)
			closeListeners.remove(window);
	}
	
	/**
	 * True only when every registered closeable item agrees to close; with none registered, always
	 * true.
	 */
	public boolean canCloseAll() {
		if (closeListeners == null)
			return true;

		for (Iterator it = closeListeners.iterator(); it.hasNext();) {
			CloseableDockable closeListener = (CloseableDockable) it.next();
			if (!closeListener.canClose())
				return false;
		}
		
		return true;
	}

	/**
	 * Every closeable item is closed even if an earlier one throws.
	 */
	public void notifyWindowClosing() {
		if (closeListeners == null)
			return;

		for (Iterator it = closeListeners.iterator(); it.hasNext();) {
			CloseableDockable closeListener = (CloseableDockable) it.next();
			try {
				closeListener.close();
			} catch (Throwable ex) {
				ex.printStackTrace();
				// Do not differentiate different throwables
			}
		}
	}

	/**
	 * The window handler is installed only on the first call, on the window owning this panel at
	 * that time. Later calls only change the flags. The owner must be a JFrame.
	 */
	public synchronized void setAllowFlags(boolean allowWindowClose,
			boolean allowWindowIconify, boolean allowWindowMaximize) {
		final JFrame owner = (JFrame) WindowUtils.getWindow(this);
		this.allowWindowClose = allowWindowClose;
		this.allowWindowIconify = allowWindowIconify;
		this.allowWindowMaximize = allowWindowMaximize;
		if (windowHandler == null) {
			windowHandler = new WindowCloseHandler(this, owner);
			owner.addWindowListener(windowHandler);
		}
	}	
	
	/**
	 * Iterates through all of the docking items belonging to a specific class
	 * and closes them.
	 * 
	 * @param clazz
	 *            A Class of docking items. The method tries to close every
	 *            enabled docking item with this exact class name.
	 * @return A boolean value identifying success of the operation: true if
	 *         there was at least one docking item that could be closed.
	 */
	public boolean closeAllOfClass(Class clazz) {
		int closed = 0;
		
		Dockable[] items = findItemsByClass(clazz);
		if (items != null) {
			for (Dockable item : items) {
				if (item.isEnabled() && minimizeItem(item))
					closed++;
			}
		}
		return closed >= 1;
	}

	/**
	 * Iterates through all of the docking items belonging to a specific class
	 * and shows them.
	 * 
	 * @param clazz
	 *            A Class of docking items. The method tries to show every
	 *            enabled docking item with this exact class name.
	 * @return A boolean value identifying success of the operation: true if
	 *         there was at least one docking item that could be shown.
	 */
	public boolean showAllOfClass(Class clazz) {
		int shown = 0;
		
		Dockable[] items = findItemsByClass(clazz);
		if (items != null) {
			for (Dockable item : items) {
				if (item.isEnabled() && showItem(item))
					shown++;
			}
		}
		return shown >= 1;
	}
	
	/**
	 * The listener list for an item is created on first use; adding the same listener twice
	 * registers it twice.
	 */
	public synchronized void addItemListener(Dockable item, DockableListener listener) {
		if (itemListeners == null)
			itemListeners = new Hashtable(1);
		Vector listeners = (Vector) itemListeners.computeIfAbsent(item, (i) -> new Vector(1));
		listeners.addElement(listener);
	}

	public void removeItemListener(Dockable item, DockableListener listener) {
		if (itemListeners != null) {
			Vector listeners = (Vector) itemListeners.get(item);
			if (listeners != null)
				listeners.removeElement(listener);
		}
	}

	/**
	 * Retrieves all listeners assigned to a item.
	 * 
	 * @param item
	 *            A Dockable instance, for that all of the listeners are
	 *            returned, or null if there are no listeners.
	 */
	protected Vector getItemListeners(Dockable item) {
		if (itemListeners != null)
			return (Vector) itemListeners.get(item);
		else
			return null;
	}
	

	/**
	 * Returns a boolean value indicating whether a docking item is shown.
	 * 
	 * @param item A Dockable item that is placed on the DockingPanel.
	 * 
	 * @return A boolean value indicating whether the item is shown on the
	 *         DockingPanel or as a floating window.
	 */
	public boolean isItemShown(Dockable item) {
		final JToggleButton button = findButton(item);
		// The item is shown if the button is visible or if the item is
		// floating with an active frame
		final Frame frame = WindowUtils.getFrame(item.getComponent());
		return (button != null && button.isVisible()) || (item.isFloating() && frame != null);
	}
	
	/**
	 * Builds the frame of bars around the center. The top and bottom bars sit between two 14 pixel
	 * spacers, and the left and right bars are anchored to the north of their sides. Each bar uses
	 * a GridBagLayout whose cells placeButton fills.
	 */
	private void initComponents() {
		JPanel panelAll = new JPanel();
		topLeftSpacer = new JLabel();
		JPanel panelTopAndMiddle = new JPanel();
		topPanel = new JPanel();
		topRightSpacer = new JLabel();
		JPanel panelLeftAndCenter = new JPanel();
		leftPanel = new JPanel();
		JPanel panelCenterAndRight = new JPanel();
		rightPanel = new JPanel();
		JPanel panelBottom = new JPanel();
		bottomLeftSpacer = new JLabel();
		JPanel panelBottomAndMiddle = new JPanel();
		bottomPanel = new JPanel();
		bottomRightSpacerLabel = new JLabel();
		centerPanel = new JPanel();
		decoFrame = new SimpleInternalFrame();
		
		//======== this ========
		{
			setBorder(new EmptyBorder(2, 2, 2, 2));
			setName("this");
			setLayout(new BorderLayout());
			
			//======== panelAll ========
			{
				panelAll.setName("panel1");
				panelAll.setLayout(new BorderLayout());
				
				//---- topLeftSpacer ----
				topLeftSpacer.setPreferredSize(new Dimension(14, 0));
				topLeftSpacer.setName("spacerTopLeft");
				panelAll.add(topLeftSpacer, BorderLayout.WEST);
				
				//======== panelTopAndMiddle ========
				{
					panelTopAndMiddle.setName("panel10");
					panelTopAndMiddle.setLayout(new BorderLayout());
					
					//======== topPanel ========
					{
						topPanel.setBorder(new EmptyBorder(0, 0, 2, 0));
						topPanel.setOpaque(false);
						topPanel.setName("panelTop");
						topPanel.setLayout(new GridBagLayout());
						((GridBagLayout)topPanel.getLayout()).columnWidths = new int[] {0};
						((GridBagLayout)topPanel.getLayout()).rowHeights = new int[] {0};
						((GridBagLayout)topPanel.getLayout()).columnWeights = new double[] {0.0001};
						((GridBagLayout)topPanel.getLayout()).rowWeights = new double[] {0.0001};
					}
					panelTopAndMiddle.add(topPanel, BorderLayout.WEST);
				}
				panelAll.add(panelTopAndMiddle, BorderLayout.CENTER);
				
				//---- topRightSpacer ----
				topRightSpacer.setPreferredSize(new Dimension(14, 0));
				topRightSpacer.setName("spacerTopRight");
				panelAll.add(topRightSpacer, BorderLayout.EAST);
			}
			add(panelAll, BorderLayout.NORTH);
			
			//======== panelLeftAndCenter ========
			{
				panelLeftAndCenter.setName("panel5");
				panelLeftAndCenter.setLayout(new BorderLayout());
				
				//======== leftPanel ========
				{
					leftPanel.setBorder(new EmptyBorder(0, 0, 0, 2));
					leftPanel.setOpaque(false);
					leftPanel.setName("panelLeft");
					leftPanel.setLayout(new GridBagLayout());
					((GridBagLayout)leftPanel.getLayout()).columnWidths = new int[] {0};
					((GridBagLayout)leftPanel.getLayout()).rowHeights = new int[] {0};
					((GridBagLayout)leftPanel.getLayout()).columnWeights = new double[] {0.0001};
					((GridBagLayout)leftPanel.getLayout()).rowWeights = new double[] {0.0001};
				}
				panelLeftAndCenter.add(leftPanel, BorderLayout.NORTH);
			}
			add(panelLeftAndCenter, BorderLayout.WEST);
			
			//======== panelCenterAndRight ========
			{
				panelCenterAndRight.setBorder(new EmptyBorder(0, 1, 0, 0));
				panelCenterAndRight.setName("panel6");
				panelCenterAndRight.setLayout(new BorderLayout());
				
				//======== rightPanel ========
				{
					rightPanel.setBorder(new EmptyBorder(0, 2, 0, 0));
					rightPanel.setOpaque(false);
					rightPanel.setName("panelRight");
					rightPanel.setLayout(new GridBagLayout());
					((GridBagLayout)rightPanel.getLayout()).columnWidths = new int[] {0};
					((GridBagLayout)rightPanel.getLayout()).rowHeights = new int[] {0};
					((GridBagLayout)rightPanel.getLayout()).columnWeights = new double[] {0.0001};
					((GridBagLayout)rightPanel.getLayout()).rowWeights = new double[] {0.0001};
				}
				panelCenterAndRight.add(rightPanel, BorderLayout.NORTH);
			}
			add(panelCenterAndRight, BorderLayout.EAST);
			
			//======== panelBottom ========
			{
				panelBottom.setName("panel2");
				panelBottom.setLayout(new BorderLayout());
				
				//---- bottomLeftSpacer ----
				bottomLeftSpacer.setPreferredSize(new Dimension(14, 0));
				bottomLeftSpacer.setName("spacerBottomLeft");
				panelBottom.add(bottomLeftSpacer, BorderLayout.WEST);
				
				//======== panelBottomAndMiddle ========
				{
					panelBottomAndMiddle.setBorder(new EmptyBorder(1, 0, 0, 0));
					panelBottomAndMiddle.setName("panel11");
					panelBottomAndMiddle.setLayout(new BorderLayout());
					
					//======== bottomPanel ========
					{
						bottomPanel.setBorder(new EmptyBorder(2, 0, 0, 0));
						bottomPanel.setOpaque(false);
						bottomPanel.setName("panelBottom");
						bottomPanel.setLayout(new GridBagLayout());
						((GridBagLayout)bottomPanel.getLayout()).columnWidths = new int[] {0};
						((GridBagLayout)bottomPanel.getLayout()).rowHeights = new int[] {0};
						((GridBagLayout)bottomPanel.getLayout()).columnWeights = new double[] {0.0001};
						((GridBagLayout)bottomPanel.getLayout()).rowWeights = new double[] {0.0001};
					}
					panelBottomAndMiddle.add(bottomPanel, BorderLayout.WEST);
				}
				panelBottom.add(panelBottomAndMiddle, BorderLayout.CENTER);
				
				//---- bottomRightSpacerLabel ----
				bottomRightSpacerLabel.setPreferredSize(new Dimension(14, 0));
				bottomRightSpacerLabel.setName("spacerBottomRight");
				panelBottom.add(bottomRightSpacerLabel, BorderLayout.EAST);
			}
			add(panelBottom, BorderLayout.SOUTH);
			
			//======== centerPanel ========
			{
				centerPanel.setBorder(new EmptyBorder(2, 0, 0, 0));
				centerPanel.setName("panelCenter");
				centerPanel.setLayout(new BorderLayout());
				
				//======== decoFrame ========
				{
					decoFrame.setName("decoCenter");
					decoFrame.getContentPane().setLayout(new BorderLayout());
				}
				centerPanel.add(decoFrame, BorderLayout.NORTH);
			}
		}
	}

	/**
	 * Returns the position of the item's button on its bar, counted from 0, or -1 when the item is
	 * unknown or its button is on no bar.
	 */
	public int getItemIndex(Dockable item) {
		final JToggleButton button = findButton(item);
		if (button == null || button.getParent() == null)
			return -1;
		return button.getParent().getComponentZOrder(button);
	}
}
