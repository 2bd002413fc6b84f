/*
 * Mouse listener for a session tab's file table that acts on a double press of the selected row.
 * The parent placeholder row selects the parent folder; any other row is handled on a worker
 * thread. A directory is expanded under the tree's selected folder and then selected in the tree;
 * a file is passed through each EntryFilter in statusListeners and whatever remains is opened with
 * the system. Table selection is cleared on the Swing event thread once right away and again after
 * the work is done.
 */
package com.lf.commons.vfs.session;

import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.filecopy.EntryFilter;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.util.ArrayUtil;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;

class DoubleClickOpener extends MouseAdapter {
    final VFSSessionTab browser;

    DoubleClickOpener(VFSSessionTab panel) {
        super();
        this.browser = panel;
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // Only a press with a click count of exactly two acts; a third rapid press (count 3) is
        // ignored.
        if (e.getClickCount() != 2) return;
        int selectedRow = browser.fileTable.getSelectedRow();
        if (selectedRow == -1)
            return;
        // Column 0 holds a FileRow whose userObject is the FileObject for that row.
        final FileObject file = (FileObject) ((FileRow)browser.fileTable.getValueAt(selectedRow, 0)).userObject;
        if (file.equals(VFSSessionTab.parentPlaceholder))
            browser.eventHandler.selectParent();
        else {
            new Thread(() -> {
                TreePath[] selectionPaths = browser.folderTree.getSelectionPaths();
                // With no tree selection or several selected folders, nothing is opened and only
                // the selection is cleared.
                if (selectionPaths != null && selectionPaths.length == 1) {
                    if (VFSUtils.isDirectory(file, false)) {
                        // The clicked directory is later looked for among this node's children
                        // after expansion.
                        final DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPaths[0].getLastPathComponent();
                        // The drag setting is captured before disabling it so the finally block
                        // can restore the earlier value rather than force it on.
                        final boolean isDragEnabled = browser.fileTable.getDragEnabled();
                        new Thread(() -> {
                            try {
                                if (isDragEnabled)
                                    browser.fileTable.setDragEnabled(false);
                                // Runs on its own thread; the finally block makes sure drag is
                                // restored and the selection cleared even when expansion throws.
                                browser.eventHandler.expandAndWait(node);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            } finally {
                                SwingUtilities.invokeLater(() -> {
                                    for (Enumeration children = node.children(); children.hasMoreElements();) {
                                        DefaultMutableTreeNode nextElement = (DefaultMutableTreeNode)children.nextElement();
                                        // A child matches when the FileObject of its FileRow
                                        // equals the clicked file; only the first match is
                                        // selected.
                                        if (!((FileObject) ((FileRow)nextElement.getUserObject()).userObject).equals(file)) continue;
                                        TreePath tPath = new TreePath(nextElement.getPath());
                                        browser.folderTree.makeVisible(tPath);
                                        browser.folderTree.setSelectionPath(tPath);
                                        browser.folderTree.scrollPathToVisible(tPath);
                                        break;
                                    }
                                    if (isDragEnabled)
                                        browser.fileTable.setDragEnabled(true);
                                    browser.fileTable.clearSelection();
                                });
                            }
                        }, "[commons] VFS Session Tab").start();
                        // the loader thread clears the selection itself
                        return;
                    } else {
                        FileObject[] selectedFiles = new FileObject[] { file };
                        // Each filter sees only the files left by the previous one; files it
                        // returns from filterOpen are dropped. For {f}, a filter returning {f}
                        // leaves nothing to open.
                        for (final EntryFilter filter : (Vector<EntryFilter>) browser.statusListeners) {
                            final FileObject[] filteredFiles = filter.filterOpen(selectedFiles, false);
                            FileObject[] passedSelected = FileObject.EMPTY_ARRAY;
                            for (int j = 0; j < selectedFiles.length; j++)
                                if (!ArrayUtil.contains(selectedFiles[j], filteredFiles))
                                    passedSelected = (FileObject[]) ArrayUtil.append(passedSelected, selectedFiles[j]);
                            selectedFiles = passedSelected;
                        }
                        for (FileObject selectedFile : selectedFiles) {
                            // With no enclosing docking panel, a null status bar is passed.
                            DockingPanel panel = Dialogs.findDockingPanel(browser);
                            StatusBar dockingLayout = panel != null ? panel.getDockingLayout() : null;
                            ComponentUtils.openWithSystem(selectedFile, browser, dockingLayout);
                        }
                    }
                }
                SwingUtilities.invokeLater(() -> {
                    browser.fileTable.clearSelection();
                });
            }, "[commons] VFS Session Tab").start();
        }
        // Also runs for the parent placeholder; for other rows the worker clears the selection
        // again once it finishes.
        SwingUtilities.invokeLater(() -> {
            browser.fileTable.clearSelection();
        });
    }    
}
