package com.lf.commons.ui.combo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import com.lf.commons.core.Localizer;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.ArrayUtil;

/**
 * This component can be used to display a file system,
 * starting from roots to selected path.
 *
 */
public class FileSystemComboBox extends JComboBox {

	/**
	 * Holds only the path items that selectDirectory added, so the next selection can remove them.
	 * Each item is Object[]{File, Integer level}.
	 */
	private final Vector rootItems = new Vector(0);
	private boolean rootsLoaded = false;

	/**
	 * Creates the combo.
	 */
	public FileSystemComboBox() {
		if (Beans.isDesignTime()) return;

		FileSystemView fsv = FileSystemView.getFileSystemView();

		super.setRenderer(new FileCellRenderer(this, fsv));

		// Scanning lists directories with timeouts. On the event thread it moves to its own thread
		// so the UI does not block. Elsewhere it runs in the caller's thread.
		Runnable r = () -> {
			File[] fs = fsv.getRoots();
			try {
				addRoots(fs, 0);
			}
			catch (Exception e) {
			}
			// Set even when scanning failed, so it means finished, not succeeded. Items are queued
			// with invokeLater and may not be in the combo yet.
			rootsLoaded = true;
		};

		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(r, "[commons] File System Combo Initializer").start();
		}
		else r.run();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (rootItems != null) rootItems.removeAllElements();
	}

	/**
	 * Retrieves the path of the currently selected directory.
	 * @return the selected directory
	 */
	public File getSelectedFile() {
		if (Beans.isDesignTime()) return null;

		Object o = super.getSelectedItem();
		// The first element of each item is the File, and the second is its Integer indent level.
		Object[] oo = (Object[])o;
		return oo != null ? (File)oo[0] : null;
	}

	/**
	 * Sets the selected directory.
	 * @param d the directory
	 */
	public void selectDirectory(File d) {
		if (Beans.isDesignTime()) return;

		// d must not be null.
		if (!d.isDirectory() || !d.exists()) {
			Localizer.log(Level.WARNING,
				"Directory " + d + " cannot be accessed");
			return;
		}

		// Find the closest ancestor already in the combo
		Object[] parentO = null; // the ancestor's item
		File parent = null; // can be null if no parent found
		int parentIdx = -1;
		ItemListener it[] = super.getItemListeners();
		Object[] currentO = null;
		// Listeners stay detached while items are removed and inserted, so those changes fire no
		// selection events. They are restored before the early return and in finally; the contains
		// check prevents adding one twice.
		for (ItemListener i : it) super.removeItemListener(i);

		try {
			// Remove previously added path items then build up path from parent to child
			Iterator<Object[]> iter = rootItems.iterator();
			while (iter.hasNext()) {
				Object[] oo = iter.next();
				removeItem(oo);
			}
			rootItems.removeAllElements();

			// Roots are added depth first, so a later match in item order is deeper. The last
			// match is kept as the closest ancestor.
			int n = getItemCount();
			for (int i = 0; i < n; i++) {
				Object[] oo = (Object[])getItemAt(i);
				File f = (File)oo[0];
				if (f.equals(d)) {
					// The item already exists
					for (ItemListener l : it) {
						if (!ArrayUtil.contains(l, super.getItemListeners())) super.addItemListener(l);
					}
					// Clearing first makes the next selection a real change, so listeners are
					// notified.
					setSelectedIndex(-1);
					setSelectedItem(oo);
					return;
				}
				else {
					if (FileUtils.isChildOf(d, f)) {
						parentO = oo;
						parent = f;
						parentIdx = i;
					}
				}
			}

			if (parentO == null) {
				Localizer.log(Level.WARNING,
					"No parent found for " + d);
				return;
			}

			Vector directories = FileUtils.getParentPath(d.toString());

			// add each directory in the correct order to the combo
			directories.insertElementAt(d, 0);
			// Drops the ancestor and everything above it, leaving only the missing steps between
			// it and d, with d first.
			for (int i = 0; i < directories.size(); i++) {
				File f = (File)directories.elementAt(i);
				if (f.equals(parent) || FileUtils.isParentOf(f, parent)) {
					directories.remove(i);
					i--;
				}
			}
			n = directories.size();
			// d gets the deepest level. Example: ancestor level 1 with 3 missing steps gives d
			// level 4, then 3, then 2 for the step right under the ancestor.
			int level = ((Integer)parentO[1]).intValue() + n;
			for (int i = 0; i < n; i++) {
				File f = (File)directories.elementAt(i);

				Object[] oo = new Object[]{f, level};

				// Each insert goes right after the ancestor and pushes earlier ones down. The list
				// therefore ends up ancestor, step, ..., d. If the ancestor is the last item, the
				// new item is appended.
				if (parentIdx + 1 < getItemCount())
					insertItemAt(oo, parentIdx + 1);
				else addItem(oo);

				rootItems.addElement(oo);

				if (f.equals(d)) currentO = oo;
				level--;
			}
			directories.removeAllElements();
		}
		catch (Exception e) {
		}
		finally {
			for (ItemListener i : it) {
				if (!ArrayUtil.contains(i, super.getItemListeners())) super.addItemListener(i);
			}
		}

		// This runs after listeners are restored, so they see the new selection. If nothing was
		// built, the selection stays cleared.
		setSelectedIndex(-1);

		if (currentO != null) setSelectedItem(currentO);
	}

	/**
	 * Removes all items from the combo.
	 */
	public void clearItems() {
		// Only the items recorded in rootItems are removed. The scanned roots remain.
		ItemListener it[] = super.getItemListeners();
		for (ItemListener i : it) super.removeItemListener(i);

		Iterator<Object[]> iter = rootItems.iterator();
		while (iter.hasNext()) super.removeItem(iter.next());
		rootItems.removeAllElements();
		
		for (ItemListener i : it) super.addItemListener(i);
	}

	/**
	 * Adds volumes to the combo.
	 * @param fs file system volumes
	 * @param level the level
	 */
	private void addRoots(File[] fs, int level) {
		// A null array from a timed-out listing ends recursion here.
		if (fs == null || fs.length == 0) return;

		// Windows scans levels 0 to 2 and other systems 0 to 1.
		if (ArrayUtil.isWindows()) { // no need to explore too much on Windows
			if (level > 2) return;
		}
		else { // explore less deeply on other systems
			if (level > 1) return;
		}

		fs = FileUtils.sortFiles(fs, false);

		final FileSystemView fsv = FileSystemView.getFileSystemView();

		for (File f : fs) {
			// At level 2 only drives are added.
			if (f.isDirectory() && (level != 2 || fsv.isDrive(f))) {
				final Object[] oo = new Object[]{f, level};

				Localizer.log(Level.FINE,
					getClass().getSimpleName() +
					": Root directory " + f);

				// This may run off the event thread, so items are added there. invokeLater keeps
				// their order.
				SwingUtilities.invokeLater(() -> addItem(oo));
				// Floppy drives and computer nodes are listed but not scanned.
				if (!fsv.isFloppyDrive(f)) {
					if (!fsv.isComputerNode(f)) {
						// Skip floppy drives and computer nodes
						File[] ff = null;
						try {
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							ff = FileUtils.listFilesWithTimeout(f);
						}
						catch (Exception e) {
						}
						finally {
							setCursor(Cursor.getDefaultCursor());
						}
						if (ff == null)
							Localizer.log(Level.WARNING,
								"Reading entries for " + f + ": timeout");
						addRoots(ff, level + 1);
					}
				}
			}
		}
	}

	/**
	 * Indicates when roots have been loaded.
	 * @return <code>true</code> if roots have been loaded,
	 * <code>false</code> otherwise
	 */
	public boolean isRootsLoaded() {
		return rootsLoaded;
	}

	/**
	 * Indents the given icon.
	 * @param icon an icon
	 * @param level the indentation level
	 * @param comp the component using this indentation
	 * @return the indented icon
	 */
	public static Icon indentIcon(ImageIcon icon, int level, Component comp) {
		// Pads 10 px per level on the left. Example: a 16 px icon at level 2 becomes 36 px wide,
		// with the icon drawn at x=20.
		if (level == 0) return icon;

		BufferedImage bi = new BufferedImage(
			icon.getIconWidth() + 10 * level,
			icon.getIconHeight(),
			BufferedImage.TYPE_INT_ARGB
		);
		((Graphics2D)bi.getGraphics()).drawImage(icon.getImage(),
			bi.getWidth() - icon.getIconWidth(), 0, comp);
		return new ImageIcon(bi);
	}

}
