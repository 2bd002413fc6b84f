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

    /** Lays the component out again whenever one of its ancestors (the window) is moved or resized. */
    public static java.awt.event.HierarchyBoundsListener addBoundsListener(java.awt.Component component, java.awt.Window window) {
        java.awt.event.HierarchyBoundsListener listener = new java.awt.event.HierarchyBoundsAdapter() {
            @Override
            public void ancestorResized(java.awt.event.HierarchyEvent e) {
                component.revalidate();
                component.repaint();
            }
        };
        component.addHierarchyBoundsListener(listener);
        return listener;
    }

    public static java.awt.event.HierarchyBoundsListener installBoundsListener(java.awt.Component component, java.awt.Window window) {
        return addBoundsListener(component, window);
    }

    /** Takes the listener off every component in the container. */
    public static void removeBoundsListener(java.awt.Container container, java.awt.event.HierarchyBoundsListener listener) {
        container.removeHierarchyBoundsListener(listener);
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof java.awt.Container c) removeBoundsListener(c, listener);
        }
    }

    /** Adds every component in the container whose class has the name to the list. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void collectComponents(java.awt.Container container, java.util.Vector list, String className) {
        for (java.awt.Component child : container.getComponents()) {
            if (child.getClass().getName().equals(className)) list.add(child);
            if (child instanceof java.awt.Container c) collectComponents(c, list, className);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void findComponents(java.awt.Container container, java.util.Vector list, String className) {
        collectComponents(container, list, className);
    }

    /** Gives the text component a context menu with cut, copy, paste and select all. */
    public static void installContextMenu(javax.swing.text.JTextComponent text) {
        javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
        String[][] actions = { { javax.swing.text.DefaultEditorKit.cutAction, "Cut" }, { javax.swing.text.DefaultEditorKit.copyAction, "Copy" },
                { javax.swing.text.DefaultEditorKit.pasteAction, "Paste" }, { javax.swing.text.DefaultEditorKit.selectAllAction, "Select All" } };
        for (String[] action : actions) {
            javax.swing.JMenuItem item = new javax.swing.JMenuItem(text.getActionMap().get(action[0]));
            item.setText(action[1]);
            menu.add(item);
        }
        text.setComponentPopupMenu(menu);
    }

    public static void decorateTextComponent(javax.swing.text.JTextComponent text) {
        installContextMenu(text);
    }

    /** The event dispatch thread, or null where none is running; found without waiting for it, which may hang. */
    public static Thread getEventDispatchThread() {
        if (javax.swing.SwingUtilities.isEventDispatchThread()) return Thread.currentThread();
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("AWT-EventQueue")).findFirst().orElse(null);
    }

    /** Enables the button only while an item of the lists is selected; a double click on an item clicks it. */
    public static void installListDefaults(javax.swing.JButton button, javax.swing.JList[] lists) {
        for (javax.swing.JList list : lists) {
            button.setEnabled(list.getSelectedIndex() >= 0);
            list.addListSelectionListener(e -> button.setEnabled(list.getSelectedIndex() >= 0));
            list.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) button.doClick();
                }
            });
        }
    }

    /** Puts the new item in the place of the old one, selected where the old one was. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void replaceItem(javax.swing.JComboBox combo, Object oldItem, Object newItem) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).equals(oldItem)) {
                boolean selected = combo.getSelectedIndex() == i;
                combo.removeItemAt(i);
                combo.insertItemAt(newItem, i);
                if (selected) combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /** Marks the field's text as wrong (a reddish background) or takes the mark off again. */
    public static void setErrorHighlight(javax.swing.JTextField field, boolean error) {
        field.setBackground(error ? new java.awt.Color(255, 200, 200) : javax.swing.UIManager.getColor("TextField.background"));
    }

    public static void setErrorState(javax.swing.JTextField field, boolean error) {
        setErrorHighlight(field, error);
    }

    /** Has Enter in the field click the button. */
    public static void bindDefaultButton(javax.swing.JTextField field, javax.swing.JButton button) {
        if (button != null) field.addActionListener(e -> button.doClick());
    }
}
