package com.lf.commons.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.swing.ImageIcon;
import com.lf.commons.codec.Configuration;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Static Swing helpers.
 */
@I18nBundle({ @I18nEntry(key = "IMAGE_PDF", text = "PDF Documents") })
public class ComponentUtils {
    private ComponentUtils() {
    }

    /** Draws the icon into an ARGB image. */
    public static RenderedImage toRenderedImage(ImageIcon icon) {
        // The icon must have a positive width and height, as BufferedImage accepts no empty size.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        icon.paintIcon(null, graphics, 0, 0);
        // Frees only the drawing context; the image keeps what was drawn.
        graphics.dispose();
        return image;
    }

    /** Adds the component and all components below it of the class (any class for null) to the list. */
    /** The wait cursor over the component while busy, else the default one. */
    public static void setBusy(Component component, boolean busy) {
        component.setCursor(java.awt.Cursor.getPredefinedCursor(busy ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
    }

    public static void collectChildren(Component component, Vector list, Class type) {
        if (component == null) return;
        // The component itself comes first, then its descendants depth first. A null type matches
        // every component.
        if (type == null || type.isInstance(component)) list.addElement(component);
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) collectChildren(child, list, type);
        }
    }

    /** True if the component lies inside the container. */
    public static boolean containsComponent(Component component, Container container) {
        // A container counts as lying inside itself; a null component never does.
        return component != null && SwingUtilities.isDescendingFrom(component, container);
    }

    /** The image turned by a quarter to the right. */
    public static BufferedImage rotateClockwise(BufferedImage image) {
        return rotate(image, true);
    }

    /** The image turned by a quarter to the left. */
    public static BufferedImage rotateCounterClockwise(BufferedImage image) {
        return rotate(image, false);
    }

    private static BufferedImage rotate(BufferedImage image, boolean clockwise) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Width and height swap places. The result is always ARGB, whatever type the source has.
        BufferedImage result = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Clockwise, source pixel (x, y) goes to (h - 1 - y, x); otherwise it goes to (y,
                // w - 1 - x). Example for an image 3 wide and 2 high: the top-left pixel (0, 0)
                // lands at (1, 0), the top-right of the result, which is 2 wide and 3 high.
                // Counter-clockwise it lands at (0, 2), the bottom-left.
                if (clockwise) result.setRGB(h - 1 - y, x, image.getRGB(x, y));
                else result.setRGB(y, w - 1 - x, image.getRGB(x, y));
            }
        }
        return result;
    }

    /** Adds the items to the end of the frame's or dialog's menu bar. */
    public static void addMenuItems(RootPaneContainer frame, JMenuItem[] items) {
        // A window without a menu bar gets a new one.
        JMenuBar bar = frame.getRootPane().getJMenuBar();
        if (bar == null) {
            bar = new JMenuBar();
            frame.getRootPane().setJMenuBar(bar);
        }
        for (JMenuItem item : items) bar.add(item);
        // Lets a bar already on screen lay out the new items.
        bar.revalidate();
    }

    /** Opens the file in the desktop's program for it; where that fails, the status bar says why. */
    public static void openFile(java.io.File file, Component parent, StatusBar statusBar) {
        try {
            // Where the platform has no desktop support, getDesktop throws. open throws for a
            // missing file or for one without an associated program. Each of these ends in the
            // status bar.
            java.awt.Desktop.getDesktop().open(file);
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so the status bar always gets text.
            statusBar.showMessage(String.valueOf(e.getMessage()), com.lf.commons.swing.status.MessageType.ERROR, 15000);
        }
    }

    /** Opens a network file in the desktop's program for it, from a local copy. */
    public static void openWithSystem(org.apache.commons.vfs2.FileObject file, Component parent, StatusBar statusBar) {
        java.io.File copy = copyToTemp(file, statusBar);
        if (copy != null) openFile(copy, parent, statusBar);
    }

    /** Opens a network file in the desktop's editor for it, from a local copy. */
    public static void editWithSystem(org.apache.commons.vfs2.FileObject file, Component parent, StatusBar statusBar) {
        java.io.File copy = copyToTemp(file, statusBar);
        if (copy != null) editFile(copy, parent, statusBar);
    }

    private static java.io.File copyToTemp(org.apache.commons.vfs2.FileObject file, StatusBar statusBar) {
        // The network stream is closed after copying, also where writing fails. A failure shows
        // its message and yields null, so nothing is opened.
        try (java.io.InputStream in = file.getContent().getInputStream()) {
            java.io.File copy = com.lf.commons.io.FileUtils.writeTempFile(null, in, "-" + file.getName().getBaseName());
            // The copy is deleted when the JVM exits normally, not when the opened program is done
            // with it.
            copy.deleteOnExit();
            return copy;
        } catch (Exception e) {
            statusBar.showMessage(String.valueOf(e.getMessage()), com.lf.commons.swing.status.MessageType.ERROR, 15000);
            return null;
        }
    }

    /** A label of a name and, smaller below it, its description. */
    public static String formatLabel(String name, String description) {
        return "<html>" + name + "<br><small>" + description + "</small></html>";
    }

    public static void attachPopup(Component component, JPopupMenu popup) {
        installPopup(component, popup);
    }

    /**
     * The image scaled to fit into width x height with its proportions kept; the image itself if
     * that size is empty.
     */
    public static Image scaleImage(Image image, ImageObserver observer, int width, int height) {
        // These are -1 while the image is still loading, and the image is then returned unscaled;
        // the observer is told when the size is known.
        int w = image.getWidth(observer);
        int h = image.getHeight(observer);
        if (width <= 0 || height <= 0 || w <= 0 || h <= 0) return image;
        // The smaller of the two ratios keeps both sides within the box. Example: 400 x 200 into
        // 100 x 100 gives a scale of 0.25 and a size of 100 x 50.
        double scale = Math.min((double) width / w, (double) height / h);
        // Each side is kept at least one pixel wide; 1000 x 1 into 100 x 100 gives 100 x 1 instead
        // of 100 x 0.
        return image.getScaledInstance(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), Image.SCALE_SMOOTH);
    }

    /**
     * Gives the text area a popup menu with an "Autoscroll" switch (if popup is set), "Copy" (if
     * copy is set) and "Clear" (if clear is set). While autoscroll is on, the area scrolls to its
     * end whenever text is added. The returned settings hold the switch under "autoscroll".
     */
    public static Configuration installAutoScroll(JTextArea area, boolean autoscroll, boolean popup, boolean copy, boolean clear) {
        Configuration settings = new Configuration();
        // The caller and the menu item share this one switch.
        settings.setBoolean("autoscroll", autoscroll);
        area.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Deferred until the current event has been handled, so the caret goes to the end
                // of the text as it stands then. The switch is read on every insert, so a change
                // made through the returned settings or the menu item takes effect on the next
                // insert.
                if (settings.getBoolean("autoscroll", false)) SwingUtilities.invokeLater(() -> area.setCaretPosition(area.getDocument().getLength()));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        JPopupMenu menu = new JPopupMenu();
        if (popup) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem("Autoscroll", autoscroll);
            item.addActionListener(e -> settings.setBoolean("autoscroll", item.isSelected()));
            menu.add(item);
        }
        if (copy) {
            JMenuItem item = new JMenuItem("Copy");
            item.addActionListener(e -> area.copy());
            menu.add(item);
        }
        if (clear) {
            JMenuItem item = new JMenuItem("Clear");
            item.addActionListener(e -> area.setText(""));
            menu.add(item);
        }
        // Without any item no popup menu is set, so one installed earlier stays.
        if (menu.getComponentCount() > 0) installPopup(area, menu);
        return settings;
    }

    public static Configuration createTextAreaSettings(JTextArea area, boolean autoscroll, boolean popup, boolean copy, boolean clear) {
        return installAutoScroll(area, autoscroll, popup, copy, clear);
    }

    public static HierarchyBoundsListener addHierarchyListener(StatusBar statusBar, RootPaneContainer window) {
        return bindStatusBar(statusBar, window);
    }

    public static void removeHierarchyListener(RootPaneContainer window, HierarchyBoundsListener listener) {
        unbindStatusBar(window, listener);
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
        // All nodes are gathered first and then filtered, so the result keeps the
        // parent-before-child order.
        Vector all = new Vector();
        collectNodes(all, node);
        for (Object n : all) {
            // JTree.isExpanded is false if any node on the path is collapsed. Nodes under a
            // collapsed node are therefore left out even if they were expanded before, and leaves
            // never count. Every node must be a DefaultMutableTreeNode.
            if (tree.isExpanded(new TreePath(((DefaultMutableTreeNode) n).getPath()))) nodes.addElement(n);
        }
    }

    /** The icon scaled to the given width and height. */
    public static ImageIcon scaleIcon(ImageIcon icon, int size) {
        // An icon that is already size x size is returned as it is. Any other is scaled to a
        // square, so at size 16 a 32 x 16 icon becomes 16 x 16, stretched.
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

    public static HierarchyBoundsListener addResizeListener(StatusBar statusBar, RootPaneContainer window) {
        return bindStatusBar(statusBar, window);
    }

    public static void removeResizeListener(RootPaneContainer window, HierarchyBoundsListener listener) {
        unbindStatusBar(window, listener);
    }

    /** Gives the components the width of the widest of them. */
    public static void alignSizes(Component[] components) {
        int width = 0;
        // All widths are read before any is set, so every component gets the overall maximum.
        for (Component c : components) width = Math.max(width, c.getPreferredSize().width);
        // Heights stay as they were. From here on the preferred size is fixed and no longer
        // follows changes to the content.
        for (Component c : components) c.setPreferredSize(new java.awt.Dimension(width, c.getPreferredSize().height));
    }

    /** Selects the whole text of the component. */
    public static void selectText(javax.swing.text.JTextComponent text) {
        text.selectAll();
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
        // Children that are no Containers are skipped.
        container.removeHierarchyBoundsListener(listener);
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof java.awt.Container c) removeBoundsListener(c, listener);
        }
    }

    /** Adds every component in the container whose class has the name to the list. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void collectComponents(java.awt.Component component, java.util.Vector list, String className) {
        // Unlike collectChildren, this never adds the component passed in, only the components
        // below it.
        if (!(component instanceof Container container))
            return;
        for (java.awt.Component child : container.getComponents()) {
            // The exact runtime class name is compared, so subclasses do not match; a null name
            // matches every component.
            if (className == null || child.getClass().getName().equals(className)) list.add(child);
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
            // Each item takes its action from the component's own ActionMap, so it works on that
            // component. The text is set afterwards because the action's name is an internal key
            // such as "cut-to-clipboard".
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
        // Found by the name its thread carries. Where several such threads run, whichever the
        // snapshot yields first is returned. The snapshot takes a stack trace of every live
        // thread.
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
            // Only the first item equal to oldItem is replaced; without a match nothing changes.
            if (combo.getItemAt(i).equals(oldItem)) {
                // Removing the selected item makes the combo box select another one. So whether
                // the item was selected is read first, and the selection is set back after the
                // insert.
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
        // Clearing the mark restores the look and feel's default background, not any background
        // the field had before.
        field.setBackground(error ? new java.awt.Color(255, 200, 200) : javax.swing.UIManager.getColor("TextField.background"));
    }

    public static void setErrorState(javax.swing.JTextField field, boolean error) {
        setErrorHighlight(field, error);
    }

    /** Has Enter in the field click the button. */
    public static void bindDefaultButton(javax.swing.JTextField field, javax.swing.JButton button) {
        // With a null button the field is left as it is.
        if (button != null) field.addActionListener(e -> button.doClick());
    }

    /**
     * The flavor of a list (a Vector) of files and network files kept on the clipboard within the
     * program: handed on as it is, since network files can't be serialized.
     */
    public static final java.awt.datatransfer.DataFlavor FILE_FLAVOR = new java.awt.datatransfer.DataFlavor(
            java.awt.datatransfer.DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector", "Entries");

    /** The entries (files or network files) to transfer: as the program's list, and as a file list for others. */
    public static java.awt.datatransfer.Transferable createFileTransferable(Object[] entries) {
        // The entries are copied into a new Vector, so later changes to the array do not reach the
        // transfer.
        final Vector list = new Vector(java.util.Arrays.asList(entries));
        return new java.awt.datatransfer.Transferable() {
            @Override
            public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                return new java.awt.datatransfer.DataFlavor[] { FILE_FLAVOR, java.awt.datatransfer.DataFlavor.javaFileListFlavor };
            }

            @Override
            public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
                return flavor.equals(FILE_FLAVOR) || flavor.equals(java.awt.datatransfer.DataFlavor.javaFileListFlavor);
            }

            @Override
            public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) {
                return list;
            }
        };
    }

    /** Puts the files on the system clipboard. */
    public static void copyFilesToClipboard(Object[] files) {
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(createFileTransferable(files), null);
    }

    /** Puts the text on the system clipboard. */
    public static void copyToClipboard(String text) {
        java.awt.datatransfer.StringSelection selection = new java.awt.datatransfer.StringSelection(text);
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /** Whether the clipboard can be read and holds something. */
    public static boolean hasClipboardContent(java.awt.datatransfer.Clipboard clipboard) {
        try {
            return clipboard.getAvailableDataFlavors().length > 0;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Opens the file in the system's editor for it; a failure is shown in the status bar. */
    public static void editFile(java.io.File file, Component parent, com.lf.commons.ui.StatusBar status) {
        try {
            java.awt.Desktop.getDesktop().edit(file);
        } catch (Exception e) {
            status.showMessage(String.valueOf(e.getMessage()), com.lf.commons.swing.status.MessageType.ERROR, 5000);
        }
    }

    /** Gives the field its context menu; a read-only field can't be edited. */
    public static void prepareTextField(javax.swing.JTextField field, boolean readOnly) {
        installContextMenu(field);
        field.setEditable(!readOnly);
    }

    /**
     * Gives the first column of each panel (laid out by a TableLayout) the width of the widest
     * component that stands in that column alone in any of them, so the panels' columns line up.
     */
    public static void alignPanels(Component[] panels) {
        int width = 0;
        for (Component panel : panels) {
            // Each panel must be a Container laid out by a TableLayout, or the cast throws
            // ClassCastException.
            info.clearthought.layout.TableLayout layout = (info.clearthought.layout.TableLayout) ((Container) panel).getLayout();
            for (Component c : ((Container) panel).getComponents())
                if (layout.getConstraints(c).col1 == 0 && layout.getConstraints(c).col2 == 0) width = Math.max(width, c.getPreferredSize().width);
        }
        // Every panel gets the same width, including those whose own widest entry is narrower.
        // Where nothing stands alone in column 0, the width is 0.
        for (Component panel : panels) ((info.clearthought.layout.TableLayout) ((Container) panel).getLayout()).setColumn(0, width);
    }

    /** Enables the components only while the button is selected. */
    public static void bindEnabled(javax.swing.AbstractButton button, Component[] components) {
        java.awt.event.ItemListener listener = e -> {
            for (Component c : components) c.setEnabled(button.isSelected());
        };
        button.addItemListener(listener);
        // Run once right away so the components match the button's current state. The listener
        // ignores its event, so passing null is harmless.
        listener.itemStateChanged(null);
    }

    /**
     * Gives the component a context menu whose Copy puts the provider's text of the component on
     * the clipboard.
     */
    public static void installTextProvider(JComponent component, LabelTextProvider provider) {
        JMenuItem copy = new JMenuItem("Copy");
        // The text is asked for when Copy is chosen, so it reflects the component at that moment.
        copy.addActionListener(e -> copyToClipboard(provider.getLabelText(component)));
        JPopupMenu menu = new JPopupMenu();
        menu.add(copy);
        component.setComponentPopupMenu(menu);
    }

    /** Enables or disables the component and all components in it. */
    public static void setEnabledRecursively(Component component, boolean enabled) {
        Vector components = new Vector(0);
        if (component instanceof Container container) collectComponents(container, components, null);
        // The component is added after its descendants, so it is enabled or disabled last. A
        // component that is no Container only changes itself.
        components.add(component);
        for (Object c : components)
            ((Component) c).setEnabled(enabled);
    }

    /** The background of a field that waits for the user's input. */
    public static final java.awt.Color HIGHLIGHT_BACKGROUND = new java.awt.Color(255, 255, 200);

    /** A field that is not optional is highlighted as an error while it is empty. */
    public static void setOptional(javax.swing.text.JTextComponent field, boolean optional) {
        // An optional field gets no listener, and a listener added by an earlier call stays.
        if (optional) return;
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Insertions and removals run the same check as attribute changes.
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                field.setBackground(field.getText().isEmpty() ? new java.awt.Color(255, 200, 200) : javax.swing.UIManager.getColor("TextField.background"));
            }
        });
    }

    /** Selects the field's whole text whenever it gains the focus. */
    public static void enableSelectAllOnFocus(javax.swing.text.JTextComponent field) {
        field.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
                field.selectAll();
            }
        });
    }

    /** Runs the action when Enter is pressed in the field. */
    public static void addChangeAction(javax.swing.JTextField field, Runnable action) {
        field.addActionListener(e -> action.run());
    }

    /** Selects those of the values again that are still among the list's items. */
    public static void restoreSelection(javax.swing.JList list, Vector items, Object[] values) {
        for (Object value : values) {
            // Positions come from items, which must be in the list model's order. Values not found
            // are skipped, and the selection is added to, not replaced.
            int index = items.indexOf(value);
            if (index >= 0) list.addSelectionInterval(index, index);
        }
    }

    /** Gives the components the width of the widest of them, so that they stand aligned one above the other. */
    public static void alignLabels(Component[] labels) {
        alignComponents(labels);
    }

    public static void alignComponents(Component[] components) {
        int width = 0;
        for (Component c : components) width = Math.max(width, c.getPreferredSize().width);
        for (Component c : components) c.setPreferredSize(new java.awt.Dimension(width, c.getPreferredSize().height));
    }

    /** Shows the text in the empty field (where the look and feel supports it) and as its tooltip. */
    public static void setPromptText(javax.swing.JTextField field, String text) {
        // Only some look and feels read this client property; the tooltip shows the text
        // everywhere.
        field.putClientProperty("JTextField.placeholderText", text);
        field.setToolTipText(text);
    }

    /** The index of the item in the menu, at which an item inserted goes before it; the fallback where the menu doesn't hold it. */
    public static int findInsertIndex(javax.swing.JMenu menu, JMenuItem item, int fallback) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            // Items are compared by identity; a null item always yields the fallback.
            if (item != null && menu.getItem(i) == item) return i;
        }
        return fallback;
    }

    /** Removes the separators that stand first, last or next to another one after items were removed. */
    public static void cleanupMenu(javax.swing.JMenu menu) {
        javax.swing.JPopupMenu popup = menu.getPopupMenu();
        // Walks from the end so that a removal never shifts the entries still to be checked. The
        // "last" test uses the current count, so a trailing run of separators is removed one by
        // one. Of two adjacent separators, the later one is removed. Example: [sep, A, sep, sep,
        // B, sep] becomes [A, sep, B].
        for (int i = popup.getComponentCount() - 1; i >= 0; i--) {
            boolean separator = popup.getComponent(i) instanceof javax.swing.JSeparator;
            if (separator && (i == 0 || i == popup.getComponentCount() - 1 || popup.getComponent(i - 1) instanceof javax.swing.JSeparator)) popup.remove(i);
        }
    }

    /** The button of the tool bar with the action command, or null. */
    public static javax.swing.JButton findToolBarButton(javax.swing.JToolBar toolBar, String actionCommand) {
        for (Component c : toolBar.getComponents()) {
            // actionCommand must not be null. Only the tool bar's direct children are searched.
            if (c instanceof javax.swing.JButton button && actionCommand.equals(button.getActionCommand())) return button;
        }
        return null;
    }

    public static void reselectValues(javax.swing.JList list, Vector items, Object[] values) { restoreSelection(list, items, values); }

    public static void matchSizes(Component[] components) { alignComponents(components); }

    public static void matchPreferredWidths(Component[] components) { alignComponents(components); }

    public static void groupComponents(Component[] components) { alignComponents(components); }

    public static void preparePanels(Component a, Component b, Component c, Component d) { alignComponents(new Component[] { a, b, c, d }); }

    public static void installClipboardActions(javax.swing.text.JTextComponent text) { installContextMenu(text); }

    public static void installEditPopup(javax.swing.text.JTextComponent text) { installContextMenu(text); }

    public static void registerTextComponent(javax.swing.text.JTextComponent text) { installContextMenu(text); }

    public static void decorate(javax.swing.text.JTextComponent text) { installContextMenu(text); }

    /** Puts the focus on the first component in the container that takes it. */
    public static void focusFirst(Component container) {
        // A container without a focus traversal policy, or a component that is no Container, is
        // asked for the focus itself.
        Component first = container instanceof Container c && c.getFocusTraversalPolicy() != null ? c.getFocusTraversalPolicy().getFirstComponent(c) : container;
        // first is null where nothing in the container can take the focus.
        if (first != null) first.requestFocusInWindow();
    }

    public static void setEnabledRecursive(Component component, boolean enabled) { setEnabledRecursively(component, enabled); }

    public static void setEnabledDeep(Component component, boolean enabled) { setEnabledRecursively(component, enabled); }

    public static void setEnabled(Component component, boolean enabled) { setEnabledRecursively(component, enabled); }

    public static void setFieldEnabled(Component component, boolean enabled) { setEnabledRecursively(component, enabled); }

    public static void setFillWidth(Component component, boolean enabled) { setEnabledRecursively(component, enabled); }

    public static void setLocked(Component component, boolean locked) { setEnabledRecursively(component, !locked); }

    public static void setPassword(javax.swing.JTextField field, javax.swing.JButton button) { bindDefaultButton(field, button); }

    public static void setText(javax.swing.JTextField field, javax.swing.JButton button) { bindDefaultButton(field, button); }

    public static void bindButton(javax.swing.JTextField field, javax.swing.JButton button) { bindDefaultButton(field, button); }

    public static void attachButton(javax.swing.JTextField field, javax.swing.JButton button) { bindDefaultButton(field, button); }

    public static void setPasswordMode(javax.swing.JTextField field, javax.swing.JButton button) { bindDefaultButton(field, button); }

    public static void markInvalid(javax.swing.JTextField field, boolean invalid) { setErrorHighlight(field, invalid); }

    public static HierarchyBoundsListener trackResizing(StatusBar statusBar, RootPaneContainer window) { return bindStatusBar(statusBar, window); }

    public static void untrackResizing(RootPaneContainer window, HierarchyBoundsListener listener) { unbindStatusBar(window, listener); }

    /** Lets only digits (and, where negative numbers are allowed, a leading minus) be typed into the field. */
    public static void installNumberFilter(javax.swing.JTextField field, boolean negative) {
        ((javax.swing.text.AbstractDocument) field.getDocument()).setDocumentFilter(new javax.swing.text.DocumentFilter() {
            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, javax.swing.text.AttributeSet attrs) throws javax.swing.text.BadLocationException {
                String now = fb.getDocument().getText(0, fb.getDocument().getLength());
                // The text the edit would produce is built first, and the edit is taken whole or
                // dropped whole; e.g. pasting "12a" into "5" inserts nothing. Removals are not
                // filtered, and deleting from text of this form always leaves text of this form.
                String next = now.substring(0, offset) + (text == null ? "" : text) + now.substring(offset + length);
                // Empty text passes, and so does a lone "-" when negative is set, so the user can
                // type step by step. The field's text therefore does not always parse as a number.
                if (next.matches(negative ? "-?\\d*" : "\\d*")) super.replace(fb, offset, length, text, attrs);
            }

            @Override
            public void insertString(FilterBypass fb, int offset, String text, javax.swing.text.AttributeSet attrs) throws javax.swing.text.BadLocationException {
                // Plain insertions go through the same check as a replace of zero characters.
                replace(fb, offset, 0, text, attrs);
            }
        });
    }

    /** Enter in each of the fields runs the action. */
    public static void addEnterAction(Runnable action, javax.swing.text.JTextComponent[] fields) {
        // Components that are no JTextField, such as text areas, are skipped.
        for (javax.swing.text.JTextComponent field : fields)
            if (field instanceof javax.swing.JTextField textField) textField.addActionListener(e -> action.run());
    }
}
