package com.lf.commons.ui;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * The progress part of a {@link StatusBar}: a progress bar that shows a task's progress.
 */
public class ProgressHandle {
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JComponent getComponent() {
        return progressBar;
    }

    public void setMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    public void setProgress(int value) {
        progressBar.setValue(value);
    }

    /** Shows the progress bar at its start. */
    public void start() {
        progressBar.setValue(0);
        progressBar.setVisible(true);
    }

    /** Hides the progress bar. */
    public void finish() {
        progressBar.setVisible(false);
    }
}
