package com.lf.commons.ui;

/**
 * A view that offers named actions (shown, for example, as buttons of a tool bar while the view is
 * selected): it names them, gets their holders to enable or disable them, and runs them.
 */
public interface Actionable {
	/** The names of the view's actions; each holder given to setActions carries one of them. */
	String[] getActionNames();

	void setActions(ActionHolder[] actions);

	void clearActions();

	void handleAction(ActionHolder action);

	/** The actionable that handles the actions now, for example the selected tab of the view. */
	default Actionable getActionTarget() {
		// Without an override the view handles its own actions.
		return this;
	}
}
