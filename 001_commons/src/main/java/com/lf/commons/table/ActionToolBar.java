package com.lf.commons.table;

import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * The tool bar of a {@link TablePanel}: a button for each {@link ActionEntry}, mirrored in the
 * table's context menu; the buttons' action commands go to the action listener.
 */
public class ActionToolBar extends JToolBar {
	private final Map<String, JButton> items = new LinkedHashMap<>();
	private ActionEntry[] entries = new ActionEntry[0];
	private final JPopupMenu popup = new JPopupMenu();
	private ActionListener listener;

	public ActionToolBar() {
		setFloatable(false);
	}

	public void setEntries(ActionEntry[] entries) {
		this.entries = entries;
		// Rebuilds the bar, the menu and the lookup from scratch, so a second call replaces the
		// old entries.
		removeAll();
		popup.removeAll();
		items.clear();
		for (ActionEntry entry : entries) {
			if (entry.isSeparator()) {
				addSeparator();
				popup.addSeparator();
				continue;
			}
			// A button built on an Action takes its text, icon and enablement from that action.
			JButton button = entry.getAction() != null ? new JButton(entry.getAction()) : new JButton(entry.command);
			JMenuItem item = entry.getAction() != null ? new JMenuItem(entry.getAction()) : new JMenuItem();
			for (AbstractButton b : new AbstractButton[] {button, item}) {
				b.setActionCommand(entry.command);
				b.setName(entry.command);
				// Only entries without an Action go to the listener. It is looked up on each
				// click, so a listener set later still applies.
				if (entry.getAction() == null) b.addActionListener(e -> { if (listener != null) listener.actionPerformed(e); });
			}
			if (entry.icon != null) {
				button.setIcon(entry.icon);
				// The icon replaces the command text on the button.
				button.setText(null);
			}
			button.setToolTipText(entry.tooltip);
			item.setText(entry.popupText != null ? entry.popupText : entry.command);
			// Where commands repeat, the later entry replaces the earlier one here.
			items.put(entry.command, button);
			add(button);
			popup.add(item);
		}
		// Start as if no rows were selected.
		updateEnabled(0);
	}

	/** The button of the entry with this command, null if there is none. */
	public AbstractButton getItem(String command) {
		return items.get(command);
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	JPopupMenu getPopup() {
		return popup;
	}

	/** Enables the entries for the number of selected rows. */
	void updateEnabled(int selected) {
		for (ActionEntry entry : entries) {
			JButton button = items.get(entry.command);
			// Entries built on an Action follow the action's own enabled state.
			if (button == null || entry.getAction() != null) continue;
			// A count of -1 turns "+" entries off but leaves "always" entries on.
			boolean enabled = "always".equals(entry.enablement) || ("+".equals(entry.enablement) && selected > 0);
			button.setEnabled(enabled);
			// Menu items are matched by the name that was set to the command.
			for (java.awt.Component c : popup.getComponents())
				if (c instanceof JMenuItem && entry.command.equals(c.getName())) c.setEnabled(enabled);
		}
	}
}
