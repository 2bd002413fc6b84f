package com.lf.commons.dialog;

import java.awt.Component;

/**
 * A panel that a task dialog shows below its progress, for example the options of the task.
 */
public interface CustomPanel extends TaskDialog.TaskPanel {
	/** The panel's component. */
	Component getPanel();

	/**
	 * Implementations supply getPanel only; the task dialog reads it through getComponent.
	 */
	@Override
	default Component getComponent() {
		return getPanel();
	}
}
