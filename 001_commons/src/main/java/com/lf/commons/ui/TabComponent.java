package com.lf.commons.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The header of a tab: its icon and title and, for a closeable tab, a close button whose action
 * command is {@link #getCloseCommand()}. The title of the selected tab is bold.
 */
public class TabComponent extends JPanel {
	private static final String CLOSE_COMMAND = "closeTab";

	private final JLabel label = new JLabel();
	/**
	 * The multiplication sign is the close glyph.
	 */
	private final JButton closeButton = new JButton("\u00d7");

	public TabComponent(String title, Icon icon, String tooltip, boolean closeable) {
		super(new BorderLayout(4, 0));
		// Transparent so the tab's own background shows.
		setOpaque(false);
		label.setText(title);
		label.setIcon(icon);
		add(label, BorderLayout.CENTER);
		closeButton.setActionCommand(CLOSE_COMMAND);
		closeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		closeButton.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		closeButton.setContentAreaFilled(false);
		// Not focusable, so a click on it does not take the focus from the tab's content.
		closeButton.setFocusable(false);
		closeButton.setPreferredSize(new Dimension(16, 16));
		// Hidden rather than left out; BorderLayout leaves no space for a hidden button.
		closeButton.setVisible(closeable);
		add(closeButton, BorderLayout.EAST);
		setTooltip(tooltip);
	}

	/** The action command of the close buttons. */
	public static String getCloseCommand() {
		// Every tab has the same command, so a listener finds the tab from the event's source.
		return CLOSE_COMMAND;
	}

	/** Lets the owner hear the close button. */
	public void setOwner(ActionListener owner) {
		// Listeners add up; calling this twice makes each click heard twice.
		addCloseListener(owner);
	}

	public void addCloseListener(ActionListener listener) {
		closeButton.addActionListener(listener);
	}

	public void setTitle(String title) {
		label.setText(title);
	}

	public void setIcon(Icon icon) {
		label.setIcon(icon);
	}

	public void setTooltip(String tooltip) {
		setToolTipText(tooltip);
	}

	/** Shows the title bold while this tab is the selected tab of its tabbed pane. */
	public void refreshAppearance() {
		// Null outside a tabbed pane, which leaves the title plain.
		final JTabbedPane pane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
		// Both indexes are -1 with no selection and no tab, so the check against -1 keeps -1 == -1
		// from counting as selected.
		final boolean selected = pane != null && pane.getSelectedIndex() >= 0
				&& pane.indexOfTabComponent(this) == pane.getSelectedIndex();
		// deriveFont keeps the family and size and changes only the style.
		label.setFont(label.getFont().deriveFont(selected ? Font.BOLD : Font.PLAIN));
		revalidate();
		repaint();
	}
}
