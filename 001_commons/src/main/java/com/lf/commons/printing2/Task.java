package com.lf.commons.printing2;

/**
 * A running task of an {@link Updater}, with the job that it runs.
 */
public interface Task {
    /**
     * The job that this task runs, given as an Object.
     */
    Object getJob();
}
