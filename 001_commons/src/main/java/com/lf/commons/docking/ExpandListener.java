package com.lf.commons.docking;

import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.filebrowser.CollapsiblePanel;
import com.lf.commons.g.webservice.LogPanel;

import java.awt.Dimension;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Resizes a task dialog when the log details of its log panel are expanded or collapsed: expanded
 * details add their preferred height to the dialog, collapsed ones give the dialog back the height
 * it had with the log panel's header only. The dialog stays centered on its owner.
 */
class ExpandListener implements ChangeListener {
	/** The height the details add when they are expanded. */
	static final int DETAILS_HEIGHT = 200;

	final DockingPanel host;
	final TaskDialog dialog;
	final Dimension initialSize;
	final LogPanel logPanel;

	ExpandListener(DockingPanel host, TaskDialog dialog, Dimension initialSize, LogPanel logPanel) {
		this.host = host;
		this.dialog = dialog;
		this.initialSize = initialSize;
		this.logPanel = logPanel;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		final CollapsiblePanel panel = logPanel.getCollapsiblePanel();
		final Dimension size = dialog.getSize();
		// Each change adds or takes away 200. A 300-high dialog grows to 500 on expand and goes
		// back to 300 on collapse, never below the initial height.
		final int height = panel.isExpanded() ? size.height + DETAILS_HEIGHT : size.height - DETAILS_HEIGHT;
		dialog.setSize(size.width, Math.max(height, initialSize.height));
		// The dialog is centered again only when it has an owner.
		if (dialog.getOwner() != null)
			dialog.setLocation(WindowUtils.centeredLocation(dialog.getOwner(), dialog.getWidth(), dialog.getHeight()));
		dialog.validate();
	}
}
