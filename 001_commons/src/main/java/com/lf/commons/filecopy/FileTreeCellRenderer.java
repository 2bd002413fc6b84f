/*
 * Renders file-tree nodes whose user object is a File, using the platform FileSystemView for the
 * display name, icon and tooltip. When a node's file no longer exists and its path is not empty,
 * the node is removed from its parent in a later event-queue task, and the tree model is told that
 * the parent's structure changed. Nodes holding other objects keep the default rendering.
 */
package com.lf.commons.filecopy;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

public class FileTreeCellRenderer extends DefaultTreeCellRenderer {

    private FileSystemWindow helper = null;

    /**
     * Only GUI builders in design mode may use the no-argument constructor; at run time it throws,
     * so callers must pass a FileSystemWindow.
     */
    public FileTreeCellRenderer() throws InstantiationException {
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    public FileTreeCellRenderer(FileSystemWindow helper) {
        this.helper = helper;
    }

    @Override
    public Component getTreeCellRendererComponent
        (JTree tree, Object value, boolean sel, boolean expanded, 
        boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
            hasFocus);
        // Every value is cast to DefaultMutableTreeNode, so a tree built from other node types
        // throws ClassCastException here.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        if (node.getUserObject() instanceof File) {
            File file = (File)node.getUserObject();
            if (file.exists()) {
                FileSystemView fileSystemView = FileSystemView.getFileSystemView();
                setText(fileSystemView.getSystemDisplayName(file));
                try {
                    setIcon(fileSystemView.getSystemIcon(file));
                } catch (Exception exception) {
                    // ignored, the default icon is kept
                }
                setDisabledIcon(fileSystemView.getSystemIcon(file));
                setToolTipText(FileSystemWindow.describeFile(file));
            } else if (!file.toString().isEmpty()) {
                // the file no longer exists: drop its node from the tree
                SwingUtilities.invokeLater(() -> {
                    // The removal is queued rather than done while painting. The parent is read
                    // before removeFromParent, because afterwards getParent returns null and
                    // nodeStructureChanged would have no node to refresh.
                    final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                    node.removeFromParent();
                    ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(parent);
                });
            }
        }
        // One renderer instance is returned for every row, so text and icon set for one node stay
        // until the super call or a later branch overwrites them.
        return this;
    }

}
