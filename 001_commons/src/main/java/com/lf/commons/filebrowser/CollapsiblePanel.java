/*
 * Shows a clickable header above one content component and keeps a single expanded flag that
 * decides whether the content is visible. Every change of state goes through refreshState, which
 * sets the arrow icon from the look and feel's tree icons and shows or hides the content.
 * setExpanded and header clicks notify change listeners only on a real change, while reset
 * collapses without notifying anyone.
 */
package com.lf.commons.filebrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A panel with a header (an arrow and a title) and a content that a click on the header shows or
 * hides. Listeners hear each change between expanded and collapsed.
 */
public class CollapsiblePanel extends JPanel {
	private final HeaderPanel headerPanel = new HeaderPanel();
	private final JLabel arrowLabel = new JLabel();
	private final JLabel titleLabel = new JLabel();
	private final EventListenerList listeners = new EventListenerList();
	private Component content;
	/**
	 * Starts false, so a new panel is collapsed.
	 */
	private boolean expanded;

	public CollapsiblePanel() {
		super(new BorderLayout());
		headerPanel.setLayout(new BorderLayout(4, 0));
		headerPanel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		headerPanel.add(arrowLabel, BorderLayout.WEST);
		headerPanel.add(titleLabel, BorderLayout.CENTER);
		headerPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		headerPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The click goes through setExpanded, so listeners hear the toggle.
				setExpanded(!expanded);
			}
		});
		add(headerPanel, BorderLayout.NORTH);
		// Sets the collapsed arrow before any content has been added.
		refreshState();
	}

	public HeaderPanel getHeaderPanel() {
		return headerPanel;
	}

	public HeaderPanel getHeader() {
		return headerPanel;
	}

	public Component getContent() {
		return content;
	}

	public String getTitle() {
		return titleLabel.getText();
	}

	public void expand() {
		setExpanded(true);
	}

	public void collapse() {
		setExpanded(false);
	}

	public JLabel getTitleLabel() {
		return titleLabel;
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setContent(Component content) {
		// The old content is removed first, so the centre holds at most one component; with null,
		// only the header is left.
		if (this.content != null)
			remove(this.content);
		this.content = content;
		if (content != null)
			add(content, BorderLayout.CENTER);
		// New content takes on the current state, for example hidden while the panel is collapsed.
		refreshState();
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Shows or hides the content; listeners hear a change. */
	public void setExpanded(boolean expanded) {
		// Setting the same value again does nothing, so calling expand() on an expanded panel
		// fires no event.
		if (this.expanded == expanded)
			return;
		this.expanded = expanded;
		refreshState();
		// One event object is built and shared by all listeners.
		final ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners.getListeners(ChangeListener.class))
			listener.stateChanged(event);
	}

	/** Collapses the panel without telling the listeners. */
	public void reset() {
		// Unlike setExpanded, there is no equality check and no event, so listeners are not told
		// of this collapse.
		expanded = false;
		refreshState();
	}

	/** Shows the arrow and the content as the expanded state says. */
	public void refreshState() {
		arrowLabel.setIcon((Icon) UIManager.get(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
		if (content != null)
			content.setVisible(expanded);
		// Showing or hiding the content changes the layout, so the panel is laid out again and
		// repainted.
		revalidate();
		repaint();
	}

	public void addListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void addToggleListener(ChangeListener listener) {
		addListener(listener);
	}
}
