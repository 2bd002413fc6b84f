package com.lf.commons.ui;

import javax.swing.SwingUtilities;

/**
 * Work done off the event thread: {@link #doInBackground()} (or {@link #construct()}) runs in a
 * thread of its own, then {@link #done()} (or {@link #finished()}) runs on the event thread.
 */
public abstract class BackgroundTask {
    private final int priority;
    private volatile Thread thread;
    private volatile boolean cancelled;

    /** @param priority the thread priority, from {@link Thread#MIN_PRIORITY} to {@link Thread#MAX_PRIORITY} */
    protected BackgroundTask(int priority) {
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
                if (!cancelled) SwingUtilities.invokeLater(this::done);
            }
        }, "[commons] " + getClass().getSimpleName());
        thread.setPriority(priority);
        thread.setDaemon(true);
        thread.start();
    }

    public void start() {
        execute();
    }

    /** Interrupts the work; {@link #done()} is not called then. */
    public void cancel() {
        cancelled = true;
        if (thread != null) thread.interrupt();
    }
}
