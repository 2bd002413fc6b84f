package com.lf.commons.dialog;

import java.awt.Component;

/**
 * A view of the log messages of a task, shown in its task dialog: the dialog attaches it, has it
 * append the new messages while the task progresses and refresh when it has finished.
 */
public interface LogView extends TaskDialog.TaskPanel {
	@Override
	Component getComponent();

	void onLogAdded(TaskDialog dialog);

	void onLogRemoved(TaskDialog dialog);

	/** Appends the messages that are not shown yet. */
	void appendNewEntries();

	void refresh();

	/**
	 * The TaskPanel callbacks map onto the log callbacks: attach and detach to added and removed,
	 * progress to appending the new entries, finish to a full refresh.
	 */
	@Override
	default void attach(TaskDialog dialog) {
		onLogAdded(dialog);
	}

	@Override
	default void detach(TaskDialog dialog) {
		onLogRemoved(dialog);
	}

	@Override
	default void onProgress() {
		appendNewEntries();
	}

	@Override
	default void onFinished() {
		refresh();
	}
}
