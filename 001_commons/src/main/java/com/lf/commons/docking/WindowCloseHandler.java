package com.lf.commons.docking;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Carries the state changes of the window that owns a docking panel over to the windows of its
 * floating items, as the panel's allow flags say: closing the owner closes the closeable items,
 * iconifying it iconifies the floating windows, restoring it restores them.
 */
class WindowCloseHandler extends WindowAdapter {
	final DockingPanel host;
	final JFrame owner;

	WindowCloseHandler(DockingPanel host, JFrame owner) {
		this.host = host;
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Floating items are told only when window closing is allowed and every item can close.
		if (host.allowWindowClose && host.canCloseAll())
			host.notifyWindowClosing();
	}

	@Override
	public void windowIconified(WindowEvent e) {
		if (host.allowWindowIconify)
			setFloatingState(Frame.ICONIFIED);
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		// Restoring the floating windows is governed by allowWindowMaximize.
		if (host.allowWindowMaximize)
			setFloatingState(Frame.NORMAL);
	}

	private void setFloatingState(int state) {
		for (Dockable item : host.getFloatingItems()) {
			final JFrame frame = host.eventHandler.ensureFrame(item);
			frame.setState(state);
		}
	}
}
