package com.lf.commons.ui;

import javax.swing.SwingUtilities;

/**
 * Work done off the event thread: {@link #doInBackground()} (or {@link #construct()}) runs in a
 * thread of its own, then {@link #done()} (or {@link #finished()}) runs on the event thread.
 */
public abstract class BackgroundTask {
    private final int priority;
    private final java.util.concurrent.CountDownLatch finished = new java.util.concurrent.CountDownLatch(1);
    private volatile Thread thread;
    private volatile boolean cancelled;

    /** @param priority the thread priority, from {@link Thread#MIN_PRIORITY} to {@link Thread#MAX_PRIORITY} */
    protected BackgroundTask(int priority) {
        // Clamped, because Thread.setPriority throws for values out of range.
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    public Object doInBackground() {
        return construct();
    }

    public void done() {
        finished();
    }

    public Object construct() {
        return null;
    }

    public void finished() {
    }

    /** Starts the work and returns at once. */
    public void execute() {
        thread = new Thread(() -> {
            try {
                doInBackground();
            } finally {
                // Runs even when the work throws; the exception then ends the worker thread.
                SwingUtilities.invokeLater(() -> {
                    try {
                        // A cancel before this point skips done, but the latch still opens, so
                        // waitFor returns.
                        if (!cancelled) done();
                    } finally {
                        finished.countDown();
                    }
                });
            }
        }, "[commons] " + getClass().getSimpleName());
        thread.setPriority(priority);
        // A daemon thread, so an unfinished task doesn't keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    public void start() {
        execute();
    }

    /** Waits until the task has finished, its last step on the event thread included. */
    public void waitFor() {
        try {
            // Must not be called on the event thread: the latch is opened there, so the wait would
            // never end.
            finished.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the method then returns before the task has finished.
            Thread.currentThread().interrupt();
        }
    }

    /** A task of three steps: the first on the event thread, then one in the background, the last on the event thread. */
    public static BackgroundTask create(int priority, Runnable first, Runnable background, Runnable last) {
        return new BackgroundTask(priority) {
            @Override
            public Object doInBackground() {
                try {
                    // The first step finishes on the event thread before the background step
                    // starts; a failure there is printed and the work goes on.
                    if (first != null) SwingUtilities.invokeAndWait(first);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // background and last must not be null.
                background.run();
                return null;
            }

            @Override
            public void done() {
                last.run();
            }
        };
    }

    /**
     * A task of three steps as {@link #create}, whose first step only runs where the background step
     * takes longer than the delay (milliseconds).
     */
    public static BackgroundTask createDelayed(int priority, Runnable first, int delay, Runnable background, Runnable last) {
        // The timer fires once, on the event thread, after the delay, unless it is stopped first.
        javax.swing.Timer timer = new javax.swing.Timer(delay, e -> first.run());
        timer.setRepeats(false);
        // Starting the timer is the first step, so the delay counts from the start of the work;
        // the last step stops it, so a quick task never shows the first step.
        return create(priority, timer::start, background, () -> {
            timer.stop();
            last.run();
        });
    }

    /** Interrupts the work; {@link #done()} is not called then. */
    public void cancel() {
        cancelled = true;
        // The interrupt only takes effect where the work blocks or checks for it.
        if (thread != null) thread.interrupt();
    }
}
