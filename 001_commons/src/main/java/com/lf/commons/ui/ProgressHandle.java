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

    public void setWidth(int width) {
        progressBar.setPreferredSize(new java.awt.Dimension(width, progressBar.getPreferredSize().height));
    }

    public void setMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    public void setProgress(int value) {
        progressBar.setValue(value);
    }
}
