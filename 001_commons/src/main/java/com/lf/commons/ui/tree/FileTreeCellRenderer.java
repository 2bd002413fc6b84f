/*
 * Draws folder-tree nodes holding a FileRow with that row's tooltip and icon; any other node keeps
 * the default look.
 */
package com.lf.commons.ui.tree;

import com.lf.commons.ui.table.FileRow;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the folder tree's nodes of network entries: the FileRow's text, tooltip and icon.
 */
public class FileTreeCellRenderer extends DefaultTreeCellRenderer {
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Sets the text from the node's toString, which gives the FileRow's text.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		Object entry = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (entry instanceof FileRow) {
			FileRow fileRow = (FileRow) entry;
			setToolTipText(fileRow.tooltip);
			// A row without an icon gets the open or closed folder icon, chosen by expansion.
			setIcon(fileRow.icon != null ? fileRow.icon : expanded ? getOpenIcon() : getClosedIcon());
		}
		return this;
	}
}
