package com.lf.commons.filecopy;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.docking.logtab.LogTabHost;
import com.lf.commons.docking.search.SearchCriteria;
import com.lf.commons.h.logtab.TabListener;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.printing2.TaskMonitor;

import java.io.File;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Icon;

/**
 * Searches folders and their subfolders for the entries whose names match a pattern, as a
 * task: a wildcard pattern ('*' any characters, '?' one, case ignored) or, with the criteria's
 * match mode 2, a regular expression. Each entry found is reported in the task's log; at the end
 * the entries found are handed to the tab listeners in a results tab (FindResultsPanel).
 */
public class FileSearchTask implements Runnable {
	private TaskMonitor task;
	private Pattern pattern;
	private File[] directories;
	private final Vector<File> found = new Vector<>(0);
	private String criteria;
	private Icon icon;
	private final Vector<TabListener> listeners = new Vector<>(0);

	@I18nBundle(entries = { @I18nEntry(key = "TITLE", text = "Search"),
			@I18nEntry(key = "SEARCHING", text = "Searching %dir%"),
			@I18nEntry(key = "FOUND", text = "Found %entry%"),
			@I18nEntry(key = "FOUND_COUNT", text = "%count% entries found") })
	private FileSearchTask() {
	}

	public static TaskMonitor createTask(String criteria, Icon icon, File[] directories, Configuration config,
			LogTabHost host, String helpId, boolean threaded) {
		FileSearchTask searcher = new FileSearchTask();
		// The pattern is compiled before the task exists, so an invalid regular expression throws
		// PatternSyntaxException from createTask itself.
		searcher.pattern = compile(criteria, new SearchCriteria(config).getMatchMode());
		searcher.directories = directories;
		searcher.criteria = criteria;
		searcher.icon = icon;
		searcher.task = new TaskMonitor(searcher, Localizer.getString(FileSearchTask.class, "TITLE"), true, true, true);
		return searcher.task;
	}

	/** The pattern for the match mode: 2 a regular expression, else a wildcard pattern. */
	public static Pattern compile(String criteria, int matchMode) {
		if (matchMode == SearchCriteria.MODE_REGEX)
			return Pattern.compile(criteria);
		// Wildcards become regex pieces between quoted runs. For example, "a*.txt" is quoted to
		// \Qa*.txt\E and then becomes \Qa\E.*\Q.txt\E, which matches "abc.txt" and "A.TXT".
		return Pattern.compile(Pattern.quote(criteria).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"),
				Pattern.CASE_INSENSITIVE);
	}

	public void addTabListener(TabListener listener) {
		listeners.addElement(listener);
	}

	@Override
	public void run() {
		// Cleared so that running the same task again does not add to the last run's entries.
		found.removeAllElements();
		for (File directory : directories)
			search(directory);
		// The count is reported before the cancel check, so a cancelled search still shows how
		// many entries it found.
		task.setStatus(task.isCancelled() ? TaskMonitor.STATE_CANCELLED : TaskMonitor.STATE_DONE,
				Localizer.getString(FileSearchTask.class, "FOUND_COUNT").replace("%count%", String.valueOf(found.size())));
		if (task.isCancelled())
			return;
		FindResultsPanel results = new FindResultsPanel(found, criteria, icon, null);
		for (TabListener listener : listeners)
			listener.onItemAdded(null, null, results);
	}

	private void search(File directory) {
		// listFiles gives null for an entry that cannot be listed, which ends that branch quietly.
		// Cancellation is only seen here, when the next folder is visited.
		File[] entries = directory.listFiles();
		if (entries == null || task.isCancelled())
			return;
		task.setMessage(Localizer.getString(FileSearchTask.class, "SEARCHING").replace("%dir%",
				FileUtils.getDisplayPath(directory)));
		for (File entry : FileUtils.sortFiles(entries, false)) {
			if (pattern.matcher(entry.getName()).matches()) {
				found.addElement(entry);
				task.setMessage(Localizer.getString(FileSearchTask.class, "FOUND").replace("%entry%",
						FileUtils.getDisplayPath(entry)));
			}
			// A folder whose name matches is both reported and searched.
			if (entry.isDirectory())
				search(entry);
		}
	}
}
