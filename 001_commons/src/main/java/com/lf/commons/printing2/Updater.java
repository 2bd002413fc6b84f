package com.lf.commons.printing2;

/**
 * Runs the program's update tasks by name; a new update check cancels the cancellable ones.
 */
public interface Updater {
    /**
     * The names under which getTask finds the running tasks.
     */
    String[] getNames();

    Task getTask(String name);

    void cancelTask(Task task);
}
