package com.lf.commons.printing2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The registry of the program's tasks, each under an id of its own.
 */
public class TaskMonitor2 {
    private final Map<String, TaskMonitor> tasks = new LinkedHashMap<>();
    /**
     * Ids are never reused, so a task registered twice gets a second id and is listed under both.
     */
    private int nextId = 1;

    /** Registers the task and runs it where it is new or has ended (a task registered again runs anew). */
    public synchronized String register(TaskMonitor task) {
        String id = "task" + nextId++;
        tasks.put(id, task);
        // Forgotten as reported, so that its next end is told to the listeners again.
        reported.remove(task);
        // A task that is still running is only listed, not started a second time.
        if (task.getOutcome() == TaskMonitor.STATE_NEW || task.isTerminated()) task.start();
        // The listeners are told under the registry's lock, from a copy, so a listener may remove
        // itself while it is being told.
        for (TaskListener listener : listeners.toArray(new TaskListener[0])) listener.taskStarted(task);
        return id;
    }

    public synchronized boolean isRegistered(TaskMonitor task) {
        return tasks.containsValue(task);
    }

    public synchronized String[] getTaskIds() {
        return tasks.keySet().toArray(new String[0]);
    }

    public synchronized TaskMonitor getTask(String id) {
        return tasks.get(id);
    }

    public boolean isActive(TaskMonitor task) {
        return task != null && task.isActive();
    }

    public synchronized void removeTask(TaskMonitor task) {
        // Where the task is listed under several ids, only the first of them in order is removed.
        tasks.values().remove(task);
    }

    /** Whether the program can end without harm: every active task can be cancelled. */
    public synchronized boolean canExit() {
        // Tasks that have ended don't count, but one that was never started does.
        return tasks.values().stream().filter(this::isActive).allMatch(TaskMonitor::isCancellable);
    }

    private final Vector<TaskListener> listeners = new Vector<>();
    /** The ended tasks whose end the listeners have heard of. */
    private final Set<TaskMonitor> reported = new HashSet<>();

    public void addTaskListener(TaskListener listener) {
        listeners.addElement(listener);
    }

    public void removeTaskListener(TaskListener listener) {
        listeners.removeElement(listener);
    }

    public void addListener(TaskListener listener) {
        addTaskListener(listener);
    }

    public void removeListener(TaskListener listener) {
        removeTaskListener(listener);
    }

    /** Tells the listeners about the tasks that have ended since the last call. */
    public void updateTasks() {
        for (String id : getTaskIds()) {
            TaskMonitor task = getTask(id);
            boolean ended;
            // Checked and marked under the lock, so two callers never report the same end; the
            // listeners are told outside the lock.
            synchronized (this) {
                // add returns false when this end was already reported.
                ended = task != null && !isActive(task) && reported.add(task);
            }
            if (ended) for (TaskListener listener : listeners.toArray(new TaskListener[0])) listener.taskFinished(task);
        }
    }

    public synchronized String[] getActiveTaskIds() {
        return tasks.entrySet().stream().filter(e -> isActive(e.getValue())).map(Map.Entry::getKey).toArray(String[]::new);
    }

    public boolean isRunning(TaskMonitor task) {
        return isActive(task);
    }

    public synchronized void unregister(String id) {
        // An unknown id gives null, and removing null from the set changes nothing.
        reported.remove(tasks.remove(id));
    }

    /** Removes the tasks that have ended, once the listeners have heard of their end. */
    public void clear() {
        updateTasks();
        synchronized (this) {
            tasks.values().removeIf(task -> !isActive(task));
            // Trimmed to the tasks still listed, so the set doesn't grow with removed tasks.
            reported.retainAll(tasks.values());
        }
    }

    /**
     * Asks the task to go into the state; only the states of a stopped task (6 cancelled, 7 timed
     * out) can be asked for, and only of a task that can be cancelled.
     *
     * @return the task, or null where it can't be stopped.
     */
    public TaskMonitor setTaskState(TaskMonitor task, int state) {
        // The state only decides whether to stop: every value from 6 up cancels the task in the
        // same way.
        if (task == null || state < TaskMonitor.STATE_CANCELLED || !task.isCancellable()) return null;
        task.cancel();
        return task;
    }

    public TaskMonitor requestStop(String id, int state) {
        return setTaskState(getTask(id), state);
    }

    /** Runs the ended task again. */
    public void restartTask(TaskMonitor task) {
        synchronized (this) {
            reported.remove(task);
        }
        // Started outside the lock; the listeners hear of it as they do of a new start.
        task.start();
        for (TaskListener listener : listeners.toArray(new TaskListener[0])) listener.taskStarted(task);
    }

    public boolean hasTask(TaskMonitor task) {
        return isRegistered(task);
    }
}
