package com.lf.commons.printing2;

/**
 * Hears about the tasks of a task registry ({@link TaskMonitor2}): started, progressed (its
 * progress or message changed) and finished.
 */
public interface TaskListener {
	void taskStarted(TaskMonitor task);

	void taskProgress(TaskMonitor task);

	/**
	 * Told once each time a run ends, through the registry's updateTasks.
	 */
	void taskFinished(TaskMonitor task);
}
