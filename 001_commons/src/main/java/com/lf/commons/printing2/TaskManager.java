package com.lf.commons.printing2;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs the program's periodic tasks, each under an id, in a background thread of its own.
 */
public class TaskManager {
    /**
     * A sorted concurrent map, so getTaskNames returns the ids in order and can be read while
     * tasks are added.
     */
    private final Map<String, PeriodicTask> tasks = new ConcurrentSkipListMap<>();
    /**
     * One daemon thread, so the tasks run one after another and never keep the program from
     * ending.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "[commons] Periodic Tasks");
        thread.setDaemon(true);
        return thread;
    });

    /** Starts running the task; a task under the same id is stopped and replaced. */
    public void addTask(String id, PeriodicTask task) {
        // Cancelled first, so two tasks under one id are never both scheduled.
        removeTask(id);
        tasks.put(id, task);
        task.schedule(executor);
    }

    /** Stops the task with the id, where there is one. */
    public void removeTask(String id) {
        PeriodicTask task = tasks.remove(id);
        if (task != null) task.cancel();
    }

    public boolean hasTask(String id) {
        return tasks.containsKey(id);
    }

    public String[] getTaskNames() {
        return tasks.keySet().toArray(new String[0]);
    }

    public PeriodicTask getTask(String id) {
        return tasks.get(id);
    }
}
