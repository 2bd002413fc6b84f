/*
 * Shows the folder chain of a VFS connection, each item a ComboItem whose value is an Object[] of
 * a FileObject and its Integer indent level. setConnection resolves a root folder off the event
 * thread, and buildParentChain fills the combo with that folder's ancestors, root first, then the
 * folder itself. selectFolder inserts the path from the deepest listed ancestor down to the chosen
 * folder and tracks those items in entries, so the next call removes them first. Item listeners
 * are detached while items are rebuilt and put back afterwards, so the rebuilding itself raises no
 * item events.
 */
package com.lf.commons.ui.combo;

import com.lf.commons.core.Localizer;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.util.ArrayUtil;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.ItemListener;
import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

/**
 * This component can be used to display the folders
 * of a VFS connection.
 *
 */
public class VfsComboBox extends JComboBox {

	/**
	 * Null until a connection is set; buildParentChain passes it to the label helper for chain
	 * items.
	 */
	protected VFSConnection connection = null;
	/**
	 * Only the path items added by selectFolder; chain items from buildParentChain are never in
	 * it.
	 */
	protected Vector entries = new Vector(0);

	/**
	 * Creates the combo.
	 */
	public VfsComboBox() {
		if (Beans.isDesignTime()) return;

		super.setRenderer(new VfsCellRenderer(this));
		// Stays disabled until setConnection receives a non-null connection.
		super.setEnabled(false);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (entries != null) entries.removeAllElements();
	}

	public void setConnection(VFSConnection s) {
		setConnection(s, null, null);
	}

	public void setConnection(final VFSConnection s,
		final String absoluteRootPath, final String relativeRootPath) {

		// A call on the event thread re-runs itself on a new thread and returns at once, so
		// resolving the folder never blocks the UI.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> setConnection(
				s, absoluteRootPath, relativeRootPath),
				"[commons] VFS Combo Setter").start();
		}
		else {
			connection = s;
			
			if (s != null) {
				VFSFileSystemManager vfsfsm = s.getFileSystemManager();
				try {
					// Null paths go straight to getFolderURI; a failure here is swallowed, leaving
					// the old items in place while the combo is still enabled below.
					FileObject fo = vfsfsm.resolveFile(
						s.getFolderURI(absoluteRootPath, relativeRootPath), s);
					buildParentChain(fo);
				}
				catch (Exception e) {
				}
			}
			else super.removeAllItems();

			super.setEnabled(s != null);
		}
	}

	/**
	 * Retrieves this combo's connection.
	 * @return the connection
	 */
	public VFSConnection getConnection() {
		return connection;
	}

	/**
	 * Retrieves the selected folder.
	 * @return the folder
	 */
	public FileObject getSelectedFolder() {
		if (Beans.isDesignTime()) return null;

		ComboItem selected = (ComboItem)super.getSelectedItem();
		// Element 0 of the item's pair is the folder; no selection gives null.
		Object[] data = selected != null ? (Object[])selected.getValue() : null;
		return data != null ? (FileObject)data[0] : null;
	}

	/**
	 * Sets the selected folder.
	 * @param s the folder
	 */
	public void selectFolder(FileObject s) {
		if (Beans.isDesignTime()) return;

		if (!VFSUtils.isDirectory(s, false) || !VFSUtils.exists(s, false)) {
			Localizer.log(Level.WARNING,
				"Directory " +
				VFSUtils.getDisplayURIObfuscated(s, null) +
				" cannot be accessed");
			return;
		}

		// Find the closest ancestor already in the combo
		ComboItem currentO = null; // the current combo item
		Object[] parentO = null; // the ancestor's item data
		FileObject parent = null; // can be null if no parent found
		int parentIdx = -1;
		ItemListener it[] = super.getItemListeners();
		for (ItemListener i : it) super.removeItemListener(i);

		try {
			// Remove previously added path items then build up path from parent to child
			for (ComboItem ci : (Vector<ComboItem>)entries) super.removeItem(ci);
			entries.removeAllElements();

			// Only chain items remain now; an exact match is selected and returns early, otherwise
			// the last ancestor seen wins, which is the deepest because chain items run root
			// first.
			int n = super.getItemCount();
			for (int i = 0; i < n; i++) {
				ComboItem ci = (ComboItem)super.getItemAt(i);
				Object[] oo = (Object[])ci.getValue();
				FileObject fo = (FileObject)oo[0];
				if (fo.equals(s)) { // the item already exists
					for (ItemListener l : it) {
						if (!ArrayUtil.contains(l, super.getItemListeners())) super.addItemListener(l);
					}
					// Clearing first makes the next selection a real change, so the restored
					// listeners hear it even if that item was already selected.
					super.setSelectedIndex(-1);
					super.setSelectedItem(ci);
					return;
				}
				else {
					if (VFSUtils.isChildOf(s, fo)) {
						parentO = oo;
						parent = fo;
						parentIdx = i;
					}
				}
			}

			// With no listed ancestor the whole combo is emptied, chain items included.
			if (parentO == null) {
				Localizer.log(Level.WARNING,
					"No parent found for " +
					VFSUtils.getDisplayURIObfuscated(s, null));
				for (ItemListener i : it) {
					if (!ArrayUtil.contains(i, super.getItemListeners())) super.addItemListener(i);
				}
				clearEntries();
				return;
			}

			// The list holds s first, then its parents; the loop drops parent and everything above
			// it, leaving only folders below parent.
			Vector directories = VFSUtils.getParents(s);

			// add each directory in the correct order to the combo
			directories.insertElementAt(s, 0);
			for (int i = 0; i < directories.size(); i++) {
				FileObject f = (FileObject)directories.elementAt(i);
				if (f.equals(parent) || VFSUtils.isParentOf(f, parent)) {
					directories.remove(i);
					i--;
				}
			}

			// s gets the parent's level plus the count and each later folder one less; for a
			// parent at level 1 with two folders left, s gets 3 and the other 2. Each is inserted
			// right below parent, so the later, shallower one ends above s; a parent at the end is
			// appended to instead.
			n = directories.size();
			int level = ((Integer)parentO[1]).intValue() + n;
			for (int i = 0; i < n; i++) {
				FileObject f = (FileObject)directories.elementAt(i);
				Object[] data = new Object[]{f, Integer.valueOf(level)};
				// Path items are labelled by base name, while chain items show the full URI
				// without the password.
				ComboItem ci = new ComboItem(data, f.getName().getBaseName());
				if (parentIdx + 1 < super.getItemCount()) {
					super.insertItemAt(ci, parentIdx + 1);
				}
				else {
					super.addItem(ci);
				}
				entries.addElement(ci);
				if (f.equals(s)) currentO = ci;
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

		// As above, clearing first makes the selection of the new folder fire to listeners.
		super.setSelectedIndex(-1);

		if (currentO != null) super.setSelectedItem(currentO);
	}

	public void select(FileObject s) {
		selectFolder(s);
	}

	public void clearSelection() {
		clearEntries();
	}

	/**
	 * Removes all items from this combo.
	 */
	public void clearEntries() {
		ItemListener it[] = super.getItemListeners();
		for (ItemListener i : it) super.removeItemListener(i);

		for (ComboItem ci : (Vector<ComboItem>)entries) super.removeItem(ci);
		entries.removeAllElements();
		super.removeAllItems();

		for (ItemListener i : it) {
			if (!ArrayUtil.contains(i, super.getItemListeners())) super.addItemListener(i);
		}
	}

	/**
	 * Empties the combo at once, then a background task does the rest: the first lambda records
	 * whether s is a folder and the second builds the chain, listing s only if it is a folder,
	 * below all its ancestors root first, with each item's position as its level.
	 */
	private void buildParentChain(final FileObject s) {
		super.removeAllItems();
		if (s == null) return;
		// A one-element array lets the flag set in the first lambda reach the second.
		final boolean[] b = new boolean[1];
		BackgroundTask bt = BackgroundTask.create(
			1, null,
			() -> b[0] = VFSUtils.isDirectory(s, false),
			() -> {
				Vector v = new Vector(0);
				FileObject fo = s;
				ItemListener it[] = super.getItemListeners();
				for (ItemListener i : it) super.removeItemListener(i);
				try {
					if (b[0]) v.addElement(fo);
					while (fo.getParent() != null) {
						fo = fo.getParent();
						v.insertElementAt(fo, 0);
					}
					// A non-folder without any parent still gets one item, itself.
					if (v.isEmpty()) v.addElement(fo);
					int n = v.size();
					for (int i = 0; i < n; i++) {
						FileObject f = (FileObject)v.elementAt(i);
						Object[] oo = new Object[]{f, Integer.valueOf(i)};
						ComboItem ci = new ComboItem(oo, VFSUtils.getDisplayURIUsernameOnly(f, connection));
						Localizer.log(Level.CONFIG,
							ArrayUtil.getCallerName(false) + ": added directory " +
							VFSUtils.getDisplayURIObfuscated(f, null));
						super.addItem(ci);
					}
				}
				catch (Exception e) {
					// On failure the items added so far stay in the combo.
					e.printStackTrace();
				}
				finally {
					v.removeAllElements();
					for (ItemListener i : it) {
						if (!ArrayUtil.contains(i, super.getItemListeners())) super.addItemListener(i);
					}
				}
			}
		);
		bt.start();
	}

}
