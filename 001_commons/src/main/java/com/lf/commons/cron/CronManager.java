package com.lf.commons.cron;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The program's scheduled (cron) jobs by name, as the status dialog's cron page lists them.
 */
public class CronManager {
    /**
     * A skip list keeps the names sorted and allows reads while tasks change.
     */
    private final Map<String, CronTask> tasks = new ConcurrentSkipListMap<>();

    public String[] getTaskNames() {
        // A sorted snapshot; later changes don't show in it.
        return tasks.keySet().toArray(new String[0]);
    }

    public CronTask getTask(String name) {
        // Gives null for an unknown name.
        return tasks.get(name);
    }
}
