package com.lf.commons.printing2.tasks;

/**
 * A job that a newer one of its kind cancels, such as an update check.
 */
public interface CancellableTask {
}
