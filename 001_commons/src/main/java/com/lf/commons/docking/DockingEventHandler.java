/*
 * Turns user input on a docking panel into changes to its items. The input is presses on item
 * buttons, commands from the item popup menu and the owner's Window menu, and the ESCAPE binding
 * set up in the constructor. Menu clicks become string commands: "mode" plus a mode value, "bar"
 * plus a location, or words such as "hide". All of them run through perform. Popup items act on
 * popupItem, which must be set before the popup opens, while Window menu items carry their own
 * item as a client property. Each floating item has a frame cached in frames until closeFloating
 * removes and disposes it, and FocusTracker reads automaticItems to hide such items when they lose
 * the focus.
 */
package com.lf.commons.docking;

import com.lf.commons.autooff.ui.DockingPreferencesPanel;
import com.lf.commons.core.Localizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Handles the user's actions on a {@link DockingPanel}: its buttons (select or hide an item), the
 * item popup menu and the owner's Window menu (docking mode, move, show, hide, close), the ESCAPE
 * key (hide the selected item) and the windows of floating items.
 */
class DockingEventHandler implements ActionListener, PopupMenuListener, MenuListener {
	/**
	 * Client property key under which menu items built by createItem and menuSelected store their
	 * item; the shared popup items lack it and fall back to popupItem.
	 */
	private static final String ITEM_PROPERTY = "com.lf.commons.docking.item";

	/**
	 * The panel whose buttons, shared menu items and selection every handler here reads and
	 * changes.
	 */
	final DockingPanel host;
	/** The item whose button the popup menu was opened on. */
	Dockable popupItem;
	/** The windows of floating items, by item. */
	private final Hashtable frames = new Hashtable(0);
	/** The items in automatic docking mode: they are hidden as soon as they lose the focus. */
	final Vector automaticItems = new Vector(0);

	DockingEventHandler(DockingPanel host) {
		this.host = host;
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes ESCAPE work from any focused component inside
		// the panel; the action only hides a selected item that is docked, never a floating one.
		host.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "hideDockable");
		host.getActionMap().put("hideDockable", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The escape preference is the panel's enabled flag
				final Dockable item = host.getSelectedItem();
				if (host.enabledFlag && item != null && !item.isFloating())
					host.minimizeItem(item);
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		// Only toggle buttons registered in host.buttonItems are handled as item buttons; any
		// other non-menu source is ignored by the instanceof check below.
		if (source instanceof JToggleButton button && host.buttonItems.containsKey(button)) {
			buttonPressed(button);
			return;
		}
		if (!(source instanceof JMenuItem menuItem))
			return;
		// A Window menu item names its own item; otherwise the command targets the item the popup
		// was opened on, and with neither there is nothing to act on.
		Dockable item = (Dockable) menuItem.getClientProperty(ITEM_PROPERTY);
		if (item == null)
			item = popupItem;
		if (item == null)
			return;
		final String command;
		// The shared popup items are recognised by identity and mapped to commands; any other menu
		// item, such as one built in menuSelected, supplies its command through getActionCommand.
		if (source == host.pinnedItem)
			command = "mode" + Dockable.MODE_PINNED;
		else if (source == host.unpinnedItem)
			command = "mode" + Dockable.MODE_UNPINNED;
		else if (source == host.exclusiveItem)
			command = "mode" + Dockable.MODE_EXCLUSIVE;
		else if (source == host.windowItem)
			command = "mode" + Dockable.MODE_WINDOW;
		else if (source == host.automaticItem)
			command = "automatic";
		else if (source == host.moveUpItem || source == host.moveLeftItem)
			command = "moveBack";
		else if (source == host.moveDownItem || source == host.moveRightItem)
			command = "moveOn";
		else if (source == host.topBarItem)
			command = "bar" + DockingPanel.LOCATION_TOP;
		else if (source == host.leftBarItem)
			command = "bar" + DockingPanel.LOCATION_LEFT;
		else if (source == host.bottomBarItem)
			command = "bar" + DockingPanel.LOCATION_BOTTOM;
		else if (source == host.rightBarItem)
			command = "bar4";
		else if (source == host.showItem)
			command = "show";
		else if (source == host.hideItem)
			command = "hide";
		else if (source == host.closeItem)
			command = "close";
		else
			command = menuItem.getActionCommand();
		perform(command, item);
	}

	/** Runs a command of the popup or Window menu on the item. */
	void perform(String command, Dockable item) {
		if (command.startsWith("mode")) {
			// The mode value follows the four-letter "mode" prefix. Leaving window mode first
			// closes the frame and docks the item shown (DOCK_SHOW).
			final int mode = Integer.parseInt(command.substring(4));
			if (item.isFloating() && mode != Dockable.MODE_WINDOW)
				closeFloating(item, DockingPreferencesPanel.DOCK_SHOW);
			// Set after closeFloating, which resets window mode to pinned, so the requested mode
			// is the one that stays.
			item.setMode(mode);
			// Entering window mode while shown: a docked, selected item is hidden first, then its
			// button is marked selected to stand for the open frame.
			if (mode == Dockable.MODE_WINDOW && host.isItemShown(item)) {
				final JToggleButton button = host.findButton(item);
				if (button.isSelected())
					host.minimizeItem(item);
				button.setSelected(true);
				openFloating(item);
			}
		}
		else if (command.equals("automatic")) {
			// Toggles membership: remove returns false when the item was absent, so it is added;
			// the next toggle removes it again.
			if (!automaticItems.remove(item))
				automaticItems.addElement(item);
		}
		else if (command.equals("moveBack") || command.equals("moveOn")) {
			final JToggleButton button = host.findButton(item);
			final Component[] buttons = button.getParent().getComponents();
			int index = 0;
			// Finds the button's index among its bar's children by identity. For buttons [A, B,
			// C], moveBack on A gives other = -1 and nothing changes, while moveOn on A swaps A
			// and B.
			while (buttons[index] != button)
				index++;
			final int other = command.equals("moveBack") ? index - 1 : index + 1;
			if (other >= 0 && other < buttons.length)
				swapButtons(button, (JToggleButton) buttons[other]);
		}
		else if (command.startsWith("bar"))
			moveItem(item, Integer.parseInt(command.substring(3)));
		else if (command.equals("show"))
			host.showItem(item);
		else if (command.equals("hide"))
			host.minimizeItem(item);
		else if (command.equals("close"))
			host.closeItemUsingAction(item);
	}

	/**
	 * The button's selection has just been toggled by the press: a selected button shows its item
	 * and gives it the focus, a deselected one hides it.
	 */
	private void buttonPressed(JToggleButton button) {
		final Dockable item = (Dockable) host.buttonItems.get(button);
		// The button's selection was already toggled by the press, so selected here means it was
		// unselected before. A floating item only has its window brought up.
		if (button.isSelected()) {
			if (item.isFloating()) {
				host.showItem(item);
				return;
			}
			// The toggle is undone, leaving the button's final state to the host calls that
			// follow.
			button.setSelected(false);
			if (item.getMode() == Dockable.MODE_EXCLUSIVE) {
				// Exclusive mode hides every selected item at a different location; items at the
				// same location stay shown.
				for (Dockable other : host.getSelectedItems())
					if (host.getLocation(other) != host.getLocation(item))
						host.minimizeItem(other);
			}
			host.showWindowInactive(item);
			// Checked again after showWindowInactive; only an item that is still docked takes the
			// selection and the focus.
			if (!item.isFloating()) {
				host.setSelectedItem(item);
				item.getComponent().requestFocusInWindow();
			}
		}
		else {
			// A deselecting press: the toggle is undone, then a floating item is docked without
			// being shown (DOCK_HIDE) and a docked one is hidden.
			button.setSelected(true);
			if (item.isFloating())
				closeFloating(item, DockingPreferencesPanel.DOCK_HIDE);
			else
				host.minimizeItem(item);
		}
	}

	/** The window of a floating item, created on first use at the item's size. */
	JFrame ensureFrame(Dockable item) {
		JFrame frame = (JFrame) frames.get(item);
		if (frame != null)
			return frame;
		frame = new JFrame(item.getTitle());
		if (item.getIcon() != null)
			frame.setIconImage(item.getIcon().getImage());
		// The frame is not disposed by the window system; windowClosing below routes the close
		// through the host's close action.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Dialogs.setHost(frame.getRootPane(), host);
		final Component component = item.getComponent();
		final Dimension size = component.getPreferredSize();
		// The size is at least 300x200, the item's minimum width and its preferred height. For
		// example, preferred 250x400 with minimum width 320 and preferred height 150 gives
		// 320x400.
		size.width = Math.max(size.width, Math.max(item.getMinWidth(), 300));
		size.height = Math.max(size.height, Math.max(item.getPreferredHeight(), 200));
		// A component has only one parent, so it is taken out of its docked container before it
		// moves into the frame.
		if (component.getParent() != null)
			component.getParent().remove(component);
		// The item's component is the first child of the content pane, which is where
		// WindowFocusHandler looks for it.
		frame.getContentPane().add(component, BorderLayout.CENTER);
		frame.setSize(size);
		frame.setLocationRelativeTo(host);
		frame.addWindowFocusListener(host.windowFocusHandler);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				host.closeItemUsingAction(item);
			}
		});
		// Cached, so later calls reuse this frame, including WindowCloseHandler.setFloatingState.
		frames.put(item, frame);
		return frame;
	}

	/** Shows the item in its own window. */
	void openFloating(Dockable item) {
		final JFrame frame = ensureFrame(item);
		// The item's flags are set before the frame is made visible; toFront raises it over the
		// owner.
		item.setFloating(true);
		item.setShown(true);
		item.setActive(true);
		frame.setVisible(true);
		frame.toFront();
	}

	/**
	 * Closes the window of a floating item and docks it again. The action, one of
	 * DockingPreferencesPanel's close actions, decides whether the docked item is shown, left
	 * unselected, or closed (its button hidden).
	 */
	void closeFloating(Dockable item, int action) {
		// remove returns null when no frame was ever made; the item's flags are still reset.
		final JFrame frame = (JFrame) frames.remove(item);
		if (frame != null) {
			frame.getContentPane().remove(item.getComponent());
			frame.dispose();
		}
		item.setFloating(false);
		item.setActive(false);
		// A docked item cannot keep window mode, so it falls back to pinned; perform sets the
		// requested mode afterwards.
		if (item.getMode() == Dockable.MODE_WINDOW)
			item.setMode(Dockable.MODE_PINNED);
		final JToggleButton button = host.findButton(item);
		if (button == null)
			return;
		button.setSelected(false);
		// DOCK_SHOW shows the item docked, DOCK_HIDE keeps its button visible but unselected, and
		// any other action hides the button and marks the item not shown.
		if (action == DockingPreferencesPanel.DOCK_SHOW) {
			button.setVisible(true);
			host.showItem(item);
		}
		else if (action == DockingPreferencesPanel.DOCK_HIDE) {
			button.setVisible(true);
			item.setShown(true);
		}
		else {
			button.setVisible(false);
			item.setShown(false);
		}
		// The docked item must not stay the selected item after its window closes.
		if (host.getSelectedItem() == item)
			host.setSelectedItem(null);
	}

	/** Swaps the places of two buttons on one bar. */
	void swapButtons(JToggleButton first, JToggleButton second) {
		final JPanel panel = (JPanel) first.getParent();
		// Buttons on different bars, or without a parent, are left where they are.
		if (panel == null || panel != second.getParent())
			return;
		final GridBagLayout layout = (GridBagLayout) panel.getLayout();
		final GridBagConstraints firstConstraints = layout.getConstraints(first);
		final GridBagConstraints secondConstraints = layout.getConstraints(second);
		final int firstIndex = panel.getComponentZOrder(first);
		final int secondIndex = panel.getComponentZOrder(second);
		// Both the child order and the GridBag constraints are swapped. The constraints set the
		// position on screen; the child order is what perform and the popup read to find
		// neighbours and ends.
		panel.setComponentZOrder(first, secondIndex);
		panel.setComponentZOrder(second, firstIndex);
		layout.setConstraints(first, secondConstraints);
		layout.setConstraints(second, firstConstraints);
		panel.revalidate();
		panel.repaint();
	}

	/**
	 * Moves an item to another bar. Its listeners, its visibility and its selection go with it.
	 */
	void moveItem(Dockable item, int location) {
		final JToggleButton button = host.findButton(item);
		// Nothing happens for an item without a button or a move to its current location.
		if (button == null || host.getLocation(item) == location)
			return;
		final boolean visible = button.isVisible();
		// A floating item's selected button is not carried over as a docked selection.
		final boolean selected = button.isSelected() && !item.isFloating();
		final Vector listeners = host.getItemListeners(item);
		// The listeners are copied before removeItem so they can be registered again on the item
		// after addItem.
		final Vector kept = listeners != null ? new Vector(listeners) : null;
		host.removeItem(item);
		final JToggleButton moved = host.addItem(item, location);
		if (kept != null)
			for (Object listener : kept)
				host.addItemListener(item, (DockableListener) listener);
		moved.setVisible(visible);
		if (selected)
			host.showItem(item);
		host.revalidate();
		host.repaint();
		Localizer.log(java.util.logging.Level.CONFIG, "moved " + item.getId() + " to " + location);
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Called before the popup appears; it syncs the shared menu items to popupItem, and does
		// nothing when no item was set.
		final Dockable item = popupItem;
		if (item == null)
			return;
		final int mode = item.getMode();
		host.pinnedItem.setSelected(mode == Dockable.MODE_PINNED);
		host.unpinnedItem.setSelected(mode == Dockable.MODE_UNPINNED);
		host.exclusiveItem.setSelected(mode == Dockable.MODE_EXCLUSIVE);
		host.windowItem.setSelected(mode == Dockable.MODE_WINDOW);
		host.windowItem.setEnabled(item.isFloatable());
		host.automaticItem.setSelected(automaticItems.contains(item));

		final int location = host.getLocation(item);
		// Top and bottom bars show the left/right moves, side bars show up/down; the first and
		// last buttons cannot move further out.
		final boolean horizontal = location == DockingPanel.LOCATION_TOP || location == DockingPanel.LOCATION_BOTTOM;
		final JToggleButton button = host.findButton(item);
		final Component[] buttons = button.getParent() != null ? button.getParent().getComponents() : new Component[0];
		// Without a parent both ends count as reached, so both moves are disabled.
		final boolean first = buttons.length == 0 || buttons[0] == button;
		final boolean last = buttons.length == 0 || buttons[buttons.length - 1] == button;
		host.moveUpItem.setVisible(!horizontal);
		host.moveDownItem.setVisible(!horizontal);
		host.moveLeftItem.setVisible(horizontal);
		host.moveRightItem.setVisible(horizontal);
		host.moveUpItem.setEnabled(!first);
		host.moveLeftItem.setEnabled(!first);
		host.moveDownItem.setEnabled(!last);
		host.moveRightItem.setEnabled(!last);

		// Rebuilt on each opening with every bar except the current one; bars[i] stands for
		// location i + 1, so an item at location 3 lists bars 0, 1 and 3.
		host.moveToMenu.removeAll();
		final JMenuItem[] bars = { host.topBarItem, host.leftBarItem, host.bottomBarItem, host.rightBarItem };
		for (int i = 0; i < bars.length; i++)
			if (i + 1 != location)
				host.moveToMenu.add(bars[i]);

		// Show applies to a docked item that isn't shown, or to a floating one, whose window it
		// raises; hide applies only to a docked, shown item.
		host.showItem.setEnabled(!button.isSelected() || item.isFloating());
		host.hideItem.setEnabled(button.isSelected() && !item.isFloating());
	}

	/**
	 * Only the opening callback is needed; closing the popup changes nothing.
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Fills the owner's Window menu with one submenu for each item: show, hide, close, its docking
	 * mode and the bars it can move to.
	 */
	@Override
	public void menuSelected(MenuEvent e) {
		final JMenu menu = host.ownerMenu;
		// Rebuilt from scratch each time the menu opens, so it follows items that were added or
		// removed; texts are borrowed from the shared popup items.
		menu.removeAll();
		for (Dockable item : host.getAllItems()) {
			final JMenu itemMenu = new JMenu(item.getTitle());
			itemMenu.setIcon(item.getIcon());
			final boolean shown = host.isItemShown(item);
			final JToggleButton button = host.findButton(item);
			final boolean selected = button != null && button.isSelected();
			itemMenu.add(createItem(host.showItem.getText(), "show", item, !selected || item.isFloating()));
			itemMenu.add(createItem(host.hideItem.getText(), "hide", item, selected && !item.isFloating()));
			// Close is enabled only for items the host reports as shown.
			itemMenu.add(createItem(host.closeItem.getText(), "close", item, shown));
			itemMenu.addSeparator();
			final JMenu modeMenu = new JMenu(Localizer.localize(DockingPanel.class, "MENU_DOCKING_MODE"));
			final JMenuItem[] modeItems = { host.pinnedItem, host.unpinnedItem, host.exclusiveItem, host.windowItem };
			final int[] modes = { Dockable.MODE_PINNED, Dockable.MODE_UNPINNED, Dockable.MODE_EXCLUSIVE, Dockable.MODE_WINDOW };
			for (int i = 0; i < modes.length; i++) {
				final JCheckBoxMenuItem modeItem = new JCheckBoxMenuItem(modeItems[i].getText(), item.getMode() == modes[i]);
				modeItem.setActionCommand("mode" + modes[i]);
				modeItem.putClientProperty(ITEM_PROPERTY, item);
				// Window mode is disabled for items that can't float.
				modeItem.setEnabled(modes[i] != Dockable.MODE_WINDOW || item.isFloatable());
				modeItem.addActionListener(this);
				modeMenu.add(modeItem);
			}
			itemMenu.add(modeMenu);
			final JMenu moveMenu = new JMenu(host.moveToMenu.getText());
			final JMenuItem[] bars = { host.topBarItem, host.leftBarItem, host.bottomBarItem, host.rightBarItem };
			for (int i = 0; i < bars.length; i++)
				moveMenu.add(createItem(bars[i].getText(), "bar" + (i + 1), item, host.getLocation(item) != i + 1));
			itemMenu.add(moveMenu);
			menu.add(itemMenu);
		}
	}

	/**
	 * Builds a Window menu item that reports back to actionPerformed, where the client property
	 * picks the item and the action command picks the operation.
	 */
	private JMenuItem createItem(String text, String command, Dockable item, boolean enabled) {
		final JMenuItem menuItem = new JMenuItem(text);
		menuItem.setActionCommand(command);
		menuItem.putClientProperty(ITEM_PROPERTY, item);
		menuItem.setEnabled(enabled);
		menuItem.addActionListener(this);
		return menuItem;
	}

	@Override
	public void menuDeselected(MenuEvent e) {
	}

	@Override
	public void menuCanceled(MenuEvent e) {
	}
}
