package com.lf.commons.ui;

import java.util.Vector;

import javax.swing.AbstractButton;

/**
 * One named action of an {@link Actionable} and the buttons or menu items that trigger it;
 * enabling the holder enables them.
 */
public class ActionHolder {
	private final String name;
	private boolean enabled;
	private final Vector<AbstractButton> buttons = new Vector<>(0);

	public ActionHolder(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The command of the action, its name. */
	public String getCommand() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// The state is kept, so buttons added later start in it.
		this.enabled = enabled;
		for (AbstractButton button : buttons)
			button.setEnabled(enabled);
	}

	/** Lets the button trigger the action and follow its enabled state. */
	public void addButton(AbstractButton button) {
		buttons.addElement(button);
		// A new button takes the holder's current state at once.
		button.setEnabled(enabled);
	}

	/** The holder of the named action among the holders, or null. */
	public static ActionHolder find(ActionHolder[] actions, String name) {
		// A null array gives null. Where names repeat, the first match wins; a holder with a null
		// name throws.
		if (actions != null)
			for (ActionHolder action : actions)
				if (action.getName().equals(name))
					return action;
		return null;
	}

	public static ActionHolder findAction(ActionHolder[] actions, String name) {
		return find(actions, name);
	}

	/** The buttons of the action of the name, or null where there is no such action. */
	public static AbstractButton[] findButtons(ActionHolder[] actions, String name) {
		ActionHolder action = find(actions, name);
		// A copy, so changing the array leaves the holder alone.
		return action == null ? null : action.buttons.toArray(new AbstractButton[0]);
	}
}
