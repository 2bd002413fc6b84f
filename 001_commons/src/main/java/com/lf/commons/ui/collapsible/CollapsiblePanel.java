/*
 * Provides an abstract Swing panel with a clickable header (icon plus bold title) above a content
 * area that can be collapsed or expanded. initComponents builds the header and a single-cell main
 * panel, and subclasses place their one component through setContent, which also expands the
 * panel. A mouse listener on the header toggles the state through collapse and expand. Each of
 * those updates the header icon, re-lays out the main panel and notifies the optional
 * CollapseListener. Look-and-feel notifications reapply the icon for the current state, and
 * subclasses supply value handling through the abstract clear, empty, validate and range methods.
 */
package com.lf.commons.ui.collapsible;

import com.lf.commons.laf.LookAndFeelListener;
import com.lf.commons.laf.LookAndFeelManager;
import com.lf.commons.swing.LayoutHelper;
import com.lf.commons.filebrowser.HeaderPanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.value.TypedValue;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public abstract class CollapsiblePanel extends javax.swing.JPanel implements ConfigurableUnit, LookAndFeelListener {
	/**
	 * The single component shown in the main panel; setContent removes the previous one before
	 * adding the new one, so at most one is held at a time.
	 */
	protected Component contentComponent = null;
	/**
	 * Starts true so that the expand() call made by the first setContent gets past its
	 * early-return check and actually lays out the content.
	 */
	protected boolean collapsed = true;
	protected String title = null;
	/**
	 * Optional; while it is null, collapse and expand skip the notification and getHeaderButton
	 * returns null.
	 */
	protected CollapseListener listener = null;
	protected Runnable action = null;
	private HeaderPanel headerPanel;
	private JLabel iconLabel;
	private JLabel titleLabel;
	private JPanel mainPanel;

	public CollapsiblePanel() {
		// Components are built even at design time so a GUI builder can render the panel; only the
		// click and look-and-feel listeners are skipped there.
		initComponents();
		if (Beans.isDesignTime()) {
			return;
		}
		headerPanel.addMouseListener(new HeaderClickListener(this));
		// Registers with the shared manager so the header icon follows theme changes.
		LookAndFeelManager.getInstance().addListener(this);
	}

	protected void setListener(CollapseListener listener) {
		this.listener = listener;
	}

	public CollapseListener getListener() {
		return listener;
	}

	protected void setContent(Component content) {
		if (contentComponent != null) {
			mainPanel.remove(contentComponent);
		}
		// Fills the main panel's only cell (column 0, row 0).
		mainPanel.add(content, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		contentComponent = content;
		// New content always leaves the panel expanded, whatever its previous state.
		expand();
	}

	protected void setTitleText(String text) {
		if (text == null) {
			text = "";
		}
		// A null text becomes empty, giving "<html><b></b></html>". This changes only the
		// displayed label, not the title field.
		titleLabel.setText("<html><b>" + text + "</b></html>");
	}

	protected HeaderPanel getHeaderPanel() {
		return headerPanel;
	}

	protected void setTitle(String title) {
		if (title == null) {
			// Unlike setTitleText, a null title is rejected here.
			throw new NullPointerException();
		}
		this.title = title;
	}

	protected String getTitle() {
		return title;
	}

	public void collapse() {
		// When already collapsed it returns without touching the layout or notifying the listener,
		// so repeated calls have no effect.
		if (collapsed) {
			return;
		}
		iconLabel.setIcon((Icon) UIManager.get("Tree.expandedIcon"));
		TableLayout layout = (TableLayout) mainPanel.getLayout();
		// Replaces the main panel's row size with the collapsed value and adds a 5-pixel margin.
		// layoutContainer then applies this at once instead of waiting for the next revalidation.
		layout.setRow(new double[] { -2 });
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		layout.layoutContainer(mainPanel);
		mainPanel.repaint();
		collapsed = true;

		// The listener is told after the flag is updated, so isCollapsed already reports the new
		// state.
		if (listener != null) {
			listener.layoutChanged();
		}
	}

	public void expand() {
		if (!collapsed) {
			return;
		}
		iconLabel.setIcon((Icon) UIManager.get("Tree.collapsedIcon"));
		TableLayout layout = (TableLayout) mainPanel.getLayout();
		// Sets the expanded row size and removes the margin, the reverse of collapse.
		layout.setRow(new double[] { 0 });
		mainPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		layout.layoutContainer(mainPanel);
		mainPanel.repaint();

		collapsed = false;
		if (listener != null) {
			listener.layoutChanged();
		}
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public JButton getHeaderButton() {
		return listener != null ? listener.getDefaultButton() : null;
	}

	@Override
	public void lookAndFeelChanged(String modulePath, String key) {
		// Ignores both arguments and re-reads the icon that matches the current state, using the
		// same pairing as collapse and expand, so the icon follows the new theme.
		if (collapsed) {
			iconLabel.setIcon((Icon) UIManager.get("Tree.expandedIcon"));
		} else {
			iconLabel.setIcon((Icon) UIManager.get("Tree.collapsedIcon"));
		}
	}

	@Override
	public void lookAndFeelUpdated() {
		lookAndFeelChanged(null, null);
	}

	public abstract void clearValue();
	public abstract boolean isEmpty();

	public boolean hasAction() {
		return action != null;
	}

	public void runAction() {
		if (action != null) {
			// Exceptions from the action are printed and swallowed so they do not reach the
			// caller; with no action this does nothing.
			try {
				action.run();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public abstract LayoutHelper getLayoutHelper();
	public abstract boolean validateValue();
	public abstract TypedValue getRangeValue();

	public void setAction(Runnable action) {
		this.action = action;
	}

	private void initComponents() {
		headerPanel = new HeaderPanel();
		iconLabel = new JLabel();
		titleLabel = new JLabel();
		mainPanel = new JPanel();

		setName("this");
		// Two rows: the header takes its preferred height and the main panel fills the rest.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, {TableLayout.PREFERRED, TableLayout.FILL} }));
		((TableLayout) getLayout()).setHGap(3);

		headerPanel.setBorder(new EtchedBorder());
		headerPanel.setGradientEnabled(true);
		headerPanel.setGradientColor(UIManager.getColor("InternalFrame.activeTitleBackground"));
		headerPanel.setName("gradientPanel");
		// Columns are a zero-width spacer followed by the icon and the title at preferred width,
		// separated by 5-pixel gaps.
		headerPanel.setLayout(new TableLayout(new double[][] { { 0.0, TableLayout.PREFERRED, TableLayout.PREFERRED }, {TableLayout.PREFERRED} }));
		((TableLayout) headerPanel.getLayout()).setHGap(5);

		// Initial icon from a bundled resource; collapse, expand and theme changes later replace
		// it with a UIManager tree icon.
		iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/expanded_9.png")));
		iconLabel.setName("labelIconLeft");
		headerPanel.add(iconLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		titleLabel.setText("<html><b>Options</b></html>");
		titleLabel.setName("labelTitle");
		headerPanel.add(titleLabel, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		add(headerPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		mainPanel.setName("panelMain");
		mainPanel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		add(mainPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
	}

	/** Collapses or expands the panel when its header is clicked. */
	static class HeaderClickListener extends java.awt.event.MouseAdapter {
		private final CollapsiblePanel panel;

		HeaderClickListener(CollapsiblePanel panel) {
			this.panel = panel;
		}

		@Override
		public void mouseClicked(java.awt.event.MouseEvent e) {
			// Toggles the state on every click anywhere on the header.
			if (panel.isCollapsed()) panel.expand();
			else panel.collapse();
		}
	}
}
