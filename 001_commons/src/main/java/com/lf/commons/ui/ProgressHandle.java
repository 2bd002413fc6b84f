package com.lf.commons.ui;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * The progress part of a {@link StatusBar}: a panel with a progress bar that shows a task's
 * progress (a view may take the bar out of the panel and show it elsewhere).
 */
public class ProgressHandle {
    /**
     * Values run from 0 to 100 until setMaximum changes the upper end.
     */
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final javax.swing.JPanel component = new javax.swing.JPanel(new java.awt.BorderLayout());

    {
        // Transparent so the status bar's background shows through.
        component.setOpaque(false);
        component.add(progressBar);
    }
    /** The status bar that shows the progress bar, set by it. */
    StatusBar statusBar;

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JComponent getComponent() {
        return component;
    }

    public void setWidth(int width) {
        progressBar.setPreferredSize(new java.awt.Dimension(width, progressBar.getPreferredSize().height));
    }

    public void setMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    /**
     * Same as setProgress.
     */
    public void setValue(int value) {
        setProgress(value);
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

    /** Puts the progress bar back into its status bar where it was taken out of it. */
    public void activate() {
        // Only a panel with no parent is put back, so a panel that a view shows elsewhere stays
        // there.
        if (statusBar != null && component.getParent() == null) {
            statusBar.add(component, java.awt.BorderLayout.EAST);
            statusBar.revalidate();
        }
    }

    /** Stops the progress and takes the progress bar out of its status bar. */
    public void deactivate() {
        // Reset first, so the bar is plain and at zero when it is shown again.
        stopProgress();
        java.awt.Container parent = component.getParent();
        if (parent != null) {
            parent.remove(component);
            parent.revalidate();
        }
    }

    /**
     * Unlike start, this leaves the bar's visibility as it is.
     */
    public void startProgress() {
        progressBar.setValue(0);
    }

    public void stopProgress() {
        // Leaves indeterminate mode first, because the value does not show while the bar is
        // indeterminate.
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
    }
}
