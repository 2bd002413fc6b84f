package com.lf.commons.printing2;

/**
 * Something attached to a task that acts on its outcome, such as a printing manager's preview.
 */
public interface TaskComponent {
}
