package com.lf.commons.printing2;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A job that a {@link TaskManager} runs every so many seconds, with the count and time of its runs.
 */
public class PeriodicTask implements Runnable {
    private final Runnable job;
    private final String description;
    private final String name;
    private final int interval;
    private final int priority;
    private final boolean immediate;
    /**
     * Volatile because the executor's thread writes these and other threads, such as a task list,
     * read them.
     */
    private volatile int executions;
    private volatile Date lastRun;
    private ScheduledFuture<?> future;

    /**
     * @param interval the seconds between two runs
     * @param immediate whether it first runs at once, or after one interval
     */
    public PeriodicTask(Runnable job, String description, String name, int interval, int priority, boolean immediate) {
        this.job = job;
        this.description = description;
        this.name = name;
        this.interval = interval;
        this.priority = priority;
        this.immediate = immediate;
    }

    @Override
    public void run() {
        // Counted and timed before the job runs, so a failing run still counts.
        lastRun = new Date();
        executions++;
        // Caught because scheduleWithFixedDelay drops all later runs once a run throws; this way
        // the failure is logged and the schedule goes on.
        try {
            job.run();
        } catch (RuntimeException e) {
            Logger.getLogger(PeriodicTask.class.getName()).log(Level.WARNING, "Periodic task " + name + " failed", e);
        }
    }

    synchronized void schedule(ScheduledExecutorService executor) {
        // With a fixed delay the next run starts an interval after the last one ended, so the runs
        // never overlap.
        future = executor.scheduleWithFixedDelay(this, immediate ? 0 : interval, interval, TimeUnit.SECONDS);
    }

    synchronized void cancel() {
        // false lets a run in progress finish and drops only the later ones.
        if (future != null) future.cancel(false);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The seconds between two runs. */
    public int getInterval() {
        return interval;
    }

    public int getPriority() {
        return priority;
    }

    public int getExecutions() {
        return executions;
    }

    /** When it last started, or null before its first run. */
    public Date getLastRun() {
        return lastRun;
    }
}
