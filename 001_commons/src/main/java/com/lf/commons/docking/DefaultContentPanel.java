package com.lf.commons.docking;

import com.jgoodies.uif_lite.panel.SimpleInternalFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The content area of a {@link DockingPanel}: the content component in the center and, at each of
 * the four locations, the docked item shown there, under a title frame. Top and bottom items get
 * their preferred height, left and right items their minimum width.
 */
class DefaultContentPanel extends JPanel implements DockingContent {
	/** The holders of the four locations, by location - 1. */
	private final JPanel[] holders = new JPanel[4];
	/**
	 * Indexed by location - 1: 1 top, 2 left, 3 bottom, 4 right, as in Dockable.
	 */
	private static final String[] PLACES = { BorderLayout.NORTH, BorderLayout.WEST, BorderLayout.SOUTH, BorderLayout.EAST };
	private Component content;

	DefaultContentPanel() {
		super(new BorderLayout());
		setName("contentDocking");
	}

	public void setContent(Component content) {
		// The old content goes first, so only one component sits in the center.
		clear();
		this.content = content;
		if (content != null)
			add(content, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	public Component getContent() {
		return content;
	}

	/** Removes the content component; the docked items stay. */
	public void clear() {
		if (content != null)
			remove(content);
		content = null;
		revalidate();
		repaint();
	}

	/**
	 * A content area that is placed in a docking panel again (setContent switches between the
	 * default and the alternate area) shows the items selected on the panel's bars.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		if (getParent() instanceof DockingPanel panel)
			SwingUtilities.invokeLater(() -> {
				if (panel.activeContent == this) {
					panel.updateStackButtons(panel.topStack);
					panel.updateStackButtons(panel.leftStack);
					panel.updateStackButtons(panel.bottomStack);
					panel.updateStackButtons(panel.rightStack);
				}
			});
	}

	@Override
	public void showDockable(Dockable item, int location) {
		final Component component = item.getComponent();
		final Container oldParent = component.getParent();
		// Takes the component out of its old holder, such as an earlier location or a floating
		// window.
		if (oldParent != null)
			oldParent.remove(component);

		final JPanel holder = new JPanel(new BorderLayout());
		holder.setName("dock" + location);
		final SimpleInternalFrame frame = new SimpleInternalFrame(item.getIcon(), item.getTitle());
		holder.add(frame, BorderLayout.NORTH);
		holder.add(component, BorderLayout.CENTER);
		component.setVisible(true);

		final Dimension size = holder.getPreferredSize();
		if (location == DockingPanel.LOCATION_TOP || location == DockingPanel.LOCATION_BOTTOM) {
			// A height of 0 or less keeps the holder's preferred height. Otherwise the title
			// frame's height is added, for example 200 + 24 = 224.
			if (item.getPreferredHeight() > 0)
				size.height = item.getPreferredHeight() + frame.getPreferredSize().height;
		}
		else if (item.getMinWidth() > size.width)
			size.width = item.getMinWidth();
		holder.setPreferredSize(size);

		// The location must be 1 to 4; any other value throws ArrayIndexOutOfBoundsException.
		holders[location - 1] = holder;
		add(holder, PLACES[location - 1]);
		revalidate();
		repaint();
	}

	@Override
	public void clearLocation(int location) {
		final JPanel holder = holders[location - 1];
		// A location without a holder is left alone.
		if (holder != null) {
			remove(holder);
			// Emptied so the item's component is free for its next holder.
			holder.removeAll();
			holders[location - 1] = null;
			revalidate();
			repaint();
		}
	}

	@Override
	public void refreshLocation(int location) {
		final JPanel holder = holders[location - 1];
		if (holder != null) {
			holder.revalidate();
			holder.repaint();
		}
	}
}
