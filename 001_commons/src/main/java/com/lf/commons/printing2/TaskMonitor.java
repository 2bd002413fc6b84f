package com.lf.commons.printing2;

import java.util.Date;
import com.lf.commons.dialog.TaskDialog;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * A task run in a thread of its own, with what a task dialog shows of it: its progress in
 * percent, its message, its start time and its outcome. The task's code reports through
 * {@link #setProgress(float)}, {@link #setMessage(String)} and {@link #setStatus(int, String)}
 * and watches {@link #isCancelled()}.
 */
public class TaskMonitor {
    /**
     * Every outcome above STATE_RUNNING means the task has ended; isTerminated, setStatus and
     * isActive rely on this order.
     */
    public static final int STATE_NEW = 0, STATE_RUNNING = 1, STATE_DONE = 2, STATE_INFO = 3, STATE_WARNING = 4,
            STATE_ERROR = 5, STATE_CANCELLED = 6;

    private final Runnable runnable;
    private final String title;
    private final boolean cancellable;
    private final boolean foreground;
    private final boolean indeterminate;
    /**
     * Volatile because the task's thread writes these while the dialog's thread reads them.
     */
    private volatile float progress;
    private volatile String message;
    private volatile int outcome = STATE_NEW;
    private volatile boolean cancelled;
    private volatile Date startTime;
    private Thread thread;
    private volatile java.util.function.Consumer<TaskMonitor> finisher;

    public TaskMonitor(Runnable runnable, String title, boolean cancellable, boolean foreground, boolean indeterminate) {
        this.runnable = runnable;
        this.title = title;
        this.cancellable = cancellable;
        this.foreground = foreground;
        this.indeterminate = indeterminate;
    }

    /** Runs the task in a thread of its own; an exception ends it as an error with its message. */
    public synchronized void start() {
        startTime = new Date();
        outcome = STATE_RUNNING;
        // Reset so that a monitor can be started again after it has ended.
        cancelled = false;
        endTime = null;
        ended = false;
        thread = new Thread(() -> {
            try {
                runnable.run();
                // If the code set no outcome itself, the task ends done, or cancelled if it was
                // asked to stop, and keeps its last message.
                if (outcome == STATE_RUNNING) setStatus(cancelled ? STATE_CANCELLED : STATE_DONE, message);
            } catch (RuntimeException e) {
                // An exception after a cancel counts as the cancel. Otherwise its message becomes
                // the error message, and it is "null" when the exception has none.
                setStatus(cancelled ? STATE_CANCELLED : STATE_ERROR, String.valueOf(e.getMessage()));
            }
            // Taken under the lock, as addCompletionListener is, so a listener is either in this
            // list or sees ended and is told at once; it is never missed or told twice.
            synchronized (this) {
                ended = true;
                for (java.util.function.Consumer<TaskMonitor> listener : completionListeners)
                    SwingUtilities.invokeLater(() -> listener.accept(this));
            }
            // The finisher runs on the task's thread after the outcome is set, not on the event
            // thread.
            if (finisher != null) finisher.accept(this);
        }, "[commons] " + title);
        // Daemon, so a running task never keeps the program from ending.
        thread.setDaemon(true);
        thread.start();
    }

    /** Asks the task to stop: it sees {@link #isCancelled()} and is interrupted. */
    public synchronized void cancel() {
        cancelled = true;
        // The interrupt wakes the code from sleeps and waits, but the code still has to watch
        // isCancelled to stop.
        if (thread != null) thread.interrupt();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Whether the tabs that a session task created stay open: unless the task was cancelled. */
    public boolean getCreatedTabs() {
        return !isCancelled();
    }

    /** @param percent the progress, 0 to 100 */
    public void setProgress(float percent) {
        progress = percent;
    }

    public float getProgress() {
        return progress;
    }

    public void setMessage(String message) {
        this.message = message;
        log(message);
    }

    public String getMessage() {
        return message;
    }

    /** Ends the task with the outcome (one of the STATE constants) and its final message. */
    public void setStatus(int outcome, String message) {
        // Only an ended outcome sets the end time; 0 and 1 leave it as it is.
        if (outcome > STATE_RUNNING) endTime = new Date();
        // Logged only when it differs from the message already shown, so a final message given
        // first through setMessage isn't logged twice.
        if (!java.util.Objects.equals(message, this.message)) log(message);
        this.message = message;
        this.outcome = outcome;
    }

    public int getOutcome() {
        return outcome;
    }

    public int getResultCode() {
        return getOutcome();
    }

    /** Active until it ends and its thread is done (a task may give an outcome on its way, as the schema update does). */
    public boolean isActive() {
        // A monitor that was never started (STATE_NEW) counts as active too.
        return outcome <= STATE_RUNNING || thread != null && thread.isAlive();
    }

    public Date getStartTime() {
        return startTime;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    /** No task here has a time limit. */
    public int getTimeoutSeconds() {
        return 0;
    }

    /** @return the schemas that the task works in (a schema update's, created before it runs), or null */
    public String[] getSchemaDescriptor() {
        return runnable instanceof com.lf.commons.db.update.DatabaseUpdater ? ((com.lf.commons.db.update.DatabaseUpdater) runnable).getDbSchemas() : null;
    }

    /** The task's code. */
    public Runnable getTask() {
        return runnable;
    }

    /** What is done with this monitor once the task's code has ended, such as printing what it made. */
    public void setTask(java.util.function.Consumer<TaskMonitor> finisher) {
        this.finisher = finisher;
    }

    /** The task's icon, or null. */
    public javax.swing.Icon getIcon() {
        return icon;
    }

    public javax.swing.Icon getTaskPanel() {
        return getIcon();
    }

    /** No task here has components attached. */
    public TaskComponent[] getListeners() {
        return new TaskComponent[0];
    }

    /** No task here has a help topic. */
    public String getHelpTopic() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A Vector, since the task's thread adds entries while the dialog reads them.
     */
    private final Vector logEntries = new Vector();
    private volatile Date endTime;
    private volatile boolean autoBackground;
    private volatile boolean autoForeground;
    private volatile boolean autoClose;
    private TaskDialog dialog;
    private javax.swing.Icon icon;

    /** Adds the message to the task's log as an entry { text, time }, unless it is empty. */
    private void log(String text) {
        // For example, "Done" is stored as { "Done\n", the time as Date.toString }, so the texts
        // can be joined into one log.
        if (text != null && !text.isEmpty()) logEntries.addElement(new String[] { text + "\n", new Date().toString() });
    }

    /** The task's log: each message it reported, as { text with line end, time }. */
    public Vector getLogEntries() {
        return logEntries;
    }

    public Vector getMessages() {
        return getLogEntries();
    }

    public String getName() {
        return title;
    }

    public String getInformation() {
        return getMessage();
    }

    /** The task's state, one of the STATE constants. */
    public int getStatus() {
        return getOutcome();
    }

    public int getPriority() {
        // Before the first start there is no thread, so the normal priority is reported.
        return thread != null ? thread.getPriority() : Thread.NORM_PRIORITY;
    }

    /** Whether the task has ended, in whatever way. */
    public boolean isTerminated() {
        return getOutcome() > STATE_RUNNING;
    }

    /** When the task ended, or null while it runs. */
    public Date getEndTime() {
        return endTime;
    }

    /** Whether the task goes to the task window at once instead of showing its dialog. */
    public boolean isAutoBackground() {
        return autoBackground;
    }

    public void setAutoBackground(boolean autoBackground) {
        this.autoBackground = autoBackground;
    }

    public boolean isAutoForeground() {
        return autoForeground;
    }

    public void setAutoForeground(boolean autoForeground) {
        this.autoForeground = autoForeground;
    }

    /** Whether the task's dialog closes by itself when the task has ended. */
    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    /** Whether the task goes on when its dialog is closed: only a task that can't be cancelled. */
    public boolean isKeepRunning() {
        return !isCancellable();
    }

    /** The dialog that shows the task, or null. */
    public void setDialog(TaskDialog dialog) {
        this.dialog = dialog;
    }

    public boolean isInterruptible() {
        return isCancellable();
    }

    public boolean isBackgroundable() {
        return !isForeground();
    }

    /** Whether the task can run again: it is started again with the same code. */
    public boolean isRestartable() {
        return true;
    }

    /**
     * Guarded by this monitor's lock together with ended.
     */
    private final Vector<java.util.function.Consumer<TaskMonitor>> completionListeners = new Vector<>(0);
    private boolean ended;

    /** The listener is told on the event thread when the task has ended, at once where it has already ended. */
    public synchronized void addCompletionListener(java.util.function.Consumer<TaskMonitor> listener) {
        // The listener is always told on the event thread, never on the caller's thread.
        if (ended) SwingUtilities.invokeLater(() -> listener.accept(this));
        else completionListeners.addElement(listener);
    }

    /** The value's share of the range from min to max in percent (100 for an empty range). */
    public static float getPercentage(long min, long max, long value) {
        // For example, min 0, max 200 and value 50 give 25. If max is at or below min, the result
        // is 100 rather than a division by zero. A value outside the range gives less than 0 or
        // more than 100.
        return max <= min ? 100.0F : 100.0F * (value - min) / (max - min);
    }

    /**
     * A task with its first message and whether its dialog closes once it ends; the other values
     * (thread name, priority, timeout, help topic, display flags) are the monitor's defaults.
     */
    public TaskMonitor(Runnable runnable, String title, String message, String name, int priority, boolean cancellable,
            boolean foreground, int timeoutSeconds, boolean indeterminate, javax.swing.Icon icon, boolean autoBackground,
            boolean autoForeground, boolean hidden, boolean logged, String helpTopic, boolean autoClose) {
        this(runnable, title, cancellable, foreground, indeterminate);
        // Set directly, so the first message is shown but not logged.
        this.message = message;
        this.autoClose = autoClose;
        this.icon = icon;
    }

    /** @return the progress in percent of value between min and max */
    public static float computeProgress(long min, long max, long value) {
        return getPercentage(min, max, value);
    }

    public static float progressOf(long min, long max, long value) {
        return getPercentage(min, max, value);
    }

    public void setPercent(float percent) {
        setProgress(percent);
    }

    /** Ends the task with the outcome; same as {@link #setStatus(int, String)}. */
    public void update(int outcome, String message) {
        setStatus(outcome, message);
    }

    public void setProgress(int outcome, String message) {
        setStatus(outcome, message);
    }

    public void update(String message) {
        setMessage(message);
    }

    /** Shows the message and adds it to the task's log. */
    public void addMessage(String message) {
        setMessage(message);
    }

    /** Shows the progress of value between min and max. */
    public void setProgress(long min, long max, long value) {
        setProgress(getPercentage(min, max, value));
    }

    public void updateProgress(long min, long max, long value) {
        setProgress(min, max, value);
    }

    public void setStatus(String message) {
        setMessage(message);
    }

    /** Shows the message of a step (numbered from 1) of the task. */
    public void setStepStatus(int step, String message) {
        setMessage(message);
    }
}
