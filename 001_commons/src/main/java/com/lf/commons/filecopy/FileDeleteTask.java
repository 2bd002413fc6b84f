/*
 * Deletes a list of entries as a task that a TaskMonitor runs and reports on. The entries can be
 * local files or network file objects. The factory methods build the object and wrap it in its
 * monitor, and run then deletes the entries one by one. It updates the message and progress as it
 * goes, stops between entries when the task is cancelled, and records each entry it deleted.
 */
package com.lf.commons.filecopy;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.printing2.TaskMonitor;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Deletes files and folders (with their contents) as a task; keeps the entries it deleted.
 */
public class FileDeleteTask implements Runnable {
	/**
	 * run needs this monitor, and the private constructor leaves the factory methods as the only
	 * way to set it.
	 */
	private TaskMonitor task;
	private Object[] entries;
	/**
	 * Cleared at the start of each run, so it holds only the last run's results.
	 */
	private final Vector<Object> deleted = new Vector<>(0);

	@I18nBundle(entries = { @I18nEntry(key = "TITLE", text = "Delete Entries"),
			@I18nEntry(key = "DELETING", text = "Deleting %entry%"),
			@I18nEntry(key = "FAILED", text = "%entry% could not be deleted"),
			@I18nEntry(key = "DELETED", text = "Deleted %count% of %total% entries") })
	private FileDeleteTask() {
	}

	public static TaskMonitor createTask(File[] entries, ImageIcon icon, FileSystemWindow window, String helpId,
			boolean threaded, Object connection) {
		FileDeleteTask deleter = new FileDeleteTask();
		deleter.entries = entries;
		deleter.task = new TaskMonitor(deleter, Localizer.getString(FileDeleteTask.class, "TITLE"), true, true, false);
		return deleter.task;
	}

	/** The task that deletes network entries (or files) and folders with their contents. */
	public static TaskMonitor create(Object[] entries, Icon icon, Object owner, String helpId, boolean threaded,
			Object connection) {
		FileDeleteTask deleter = new FileDeleteTask();
		deleter.entries = entries;
		deleter.task = new TaskMonitor(deleter, Localizer.getString(FileDeleteTask.class, "TITLE"), true, true, false);
		return deleter.task;
	}

	@Override
	public void run() {
		deleted.removeAllElements();
		// Cancellation is checked only before each entry, so an entry that has started is always
		// finished.
		for (int i = 0; i < entries.length && !task.isCancelled(); i++) {
			String path = FileUtils.getDisplayPath(entries[i]);
			task.setMessage(Localizer.getString(FileDeleteTask.class, "DELETING").replace("%entry%", path));
			if (delete(entries[i]))
				deleted.addElement(entries[i]);
			else
				task.setMessage(Localizer.getString(FileDeleteTask.class, "FAILED").replace("%entry%", path));
			// This is a percentage of the entries handled. For example, with 3 entries it is about
			// 66.7 after the second.
			task.setProgress(100.0F * (i + 1) / entries.length);
		}
		// The summary counts successes against all entries, for example "Deleted 2 of 3 entries",
		// even when the task was cancelled early.
		task.setStatus(task.isCancelled() ? TaskMonitor.STATE_CANCELLED : TaskMonitor.STATE_DONE,
				Localizer.getString(FileDeleteTask.class, "DELETED").replace("%count%", String.valueOf(deleted.size()))
						.replace("%total%", String.valueOf(entries.length)));
	}

	/** Deletes the entry, a folder after its contents. */
	private boolean delete(Object entry) {
		// For a network entry, deleteAll removes it and its descendants. Success means the entry
		// no longer exists afterwards, and any exception counts as a failure.
		if (entry instanceof org.apache.commons.vfs2.FileObject) {
			try {
				((org.apache.commons.vfs2.FileObject) entry).deleteAll();
				return !((org.apache.commons.vfs2.FileObject) entry).exists();
			} catch (Exception e) {
				return false;
			}
		}
		return delete((File) entry);
	}

	private boolean delete(File entry) {
		// A symbolic link to a folder is not descended into, so only the link is removed and its
		// target's contents stay. When listFiles returns null, only the entry itself is deleted.
		File[] children = entry.isDirectory() && !Files.isSymbolicLink(entry.toPath()) ? entry.listFiles() : null;
		if (children != null)
			for (File child : children)
				delete(child);
		// The children's results are not checked. If any child remains, File.delete fails for the
		// folder, and that failure is reported.
		return entry.delete();
	}

	/** The entries that were deleted. */
	public Object[] getDeletedEntries() {
		return deleted.toArray();
	}
}
