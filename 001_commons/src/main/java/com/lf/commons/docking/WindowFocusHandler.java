/*
 * When a window gains focus, the dockable whose component is the first child of that frame's
 * content pane becomes the host panel's selected item; the first match wins, and errors are
 * printed, not thrown.
 */
package com.lf.commons.docking;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class WindowFocusHandler extends WindowAdapter {
	final DockingPanel host;

	WindowFocusHandler(DockingPanel panel) {
		host = panel;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		try {
			// The cast fails for any window that is not a JFrame; the catch below turns that into
			// a printed stack trace.
			JFrame f = (JFrame) e.getWindow();
			if (f.getContentPane().getComponentCount() >= 1) {
				Component pane = f.getContentPane().getComponent(0);
				for (Dockable item : host.getAllItems()) {
					if (item.getComponent() == pane) {
						host.setSelectedItem(item);
						return;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
