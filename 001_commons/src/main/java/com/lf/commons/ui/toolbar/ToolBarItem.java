package com.lf.commons.ui.toolbar;

import com.lf.commons.ui.link.HyperlinkLabel;

import javax.swing.JButton;

/**
 * An item of a tool bar: its button, and a link with its label that a tool bar shown as text
 * uses instead.
 */
public class ToolBarItem {
	/**
	 * Null until setComponent is called.
	 */
	private JButton component;
	private final HyperlinkLabel linkLabel = new HyperlinkLabel();

	public JButton getComponent() {
		return component;
	}

	public void setComponent(JButton component) {
		this.component = component;
	}

	public void setLabel(String label) {
		linkLabel.setText(label);
	}

	public HyperlinkLabel getLinkLabel() {
		return linkLabel;
	}

	/** Whether the item is operational: its button and link are enabled. */
	public void setFlag(boolean operational) {
		// Needs setComponent first; with no button this throws NullPointerException.
		component.setEnabled(operational);
		linkLabel.setEnabled(operational);
	}
}
