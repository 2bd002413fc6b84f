package com.lf.commons.printing2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of the program's tasks, each under an id of its own.
 */
public class TaskMonitor2 {
    private final Map<String, TaskMonitor> tasks = new LinkedHashMap<>();
    private int nextId = 1;

    public synchronized String register(TaskMonitor task) {
        String id = "task" + nextId++;
        tasks.put(id, task);
        return id;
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
        tasks.values().remove(task);
    }

    /** Whether the program can end without harm: every active task can be cancelled. */
    public synchronized boolean canExit() {
        return tasks.values().stream().filter(this::isActive).allMatch(TaskMonitor::isCancellable);
    }
}
