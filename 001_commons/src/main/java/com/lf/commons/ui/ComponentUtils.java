package com.lf.commons.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Static Swing helpers.
 */
public class ComponentUtils {
    private ComponentUtils() {
    }

    /** Draws the icon into an ARGB image. */
    public static RenderedImage toRenderedImage(ImageIcon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        icon.paintIcon(null, graphics, 0, 0);
        graphics.dispose();
        return image;
    }

    /** The menu pops up on the component (on the platform's popup click). */
    public static void installPopup(Component component, JPopupMenu menu) {
        ((JComponent) component).setComponentPopupMenu(menu);
    }

    /** Adds the node and all nodes below it to the vector, each parent before its children. */
    public static void collectNodes(Vector nodes, TreeNode node) {
        nodes.addElement(node);
        for (int i = 0; i < node.getChildCount(); i++) collectNodes(nodes, node.getChildAt(i));
    }

    /** Adds the node and the nodes below it that are expanded in the tree to the vector. */
    public static void collectExpandedNodes(Vector nodes, DefaultMutableTreeNode node, JTree tree) {
        Vector all = new Vector();
        collectNodes(all, node);
        for (Object n : all) {
            if (tree.isExpanded(new TreePath(((DefaultMutableTreeNode) n).getPath()))) nodes.addElement(n);
        }
    }

    /** The icon scaled to the given width and height. */
    public static ImageIcon scaleIcon(ImageIcon icon, int size) {
        if (icon.getIconWidth() == size && icon.getIconHeight() == size) return icon;
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /**
     * Binds the status bar to the window while it is shown: when the window is moved or resized
     * the status bar lays out its message anew. Returns the listener that unbindStatusBar takes.
     */
    public static HierarchyBoundsListener bindStatusBar(StatusBar statusBar, RootPaneContainer window) {
        HierarchyBoundsListener listener = new HierarchyBoundsAdapter() {
            @Override
            public void ancestorResized(HierarchyEvent e) {
                statusBar.revalidate();
            }
        };
        window.getRootPane().addHierarchyBoundsListener(listener);
        return listener;
    }

    public static void unbindStatusBar(RootPaneContainer window, HierarchyBoundsListener listener) {
        window.getRootPane().removeHierarchyBoundsListener(listener);
    }

    public static HierarchyBoundsListener installStatusBar(StatusBar statusBar, RootPaneContainer window) {
        return bindStatusBar(statusBar, window);
    }

    public static void uninstallStatusBar(RootPaneContainer window, HierarchyBoundsListener listener) {
        unbindStatusBar(window, listener);
    }
}
