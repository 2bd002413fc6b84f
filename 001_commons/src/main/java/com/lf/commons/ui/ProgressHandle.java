package com.lf.commons.ui;

import java.awt.Component;

import javax.swing.JProgressBar;

/**
 * The progress display of a {@link StatusBar}.
 */
public class ProgressHandle {
    private final JProgressBar bar = new JProgressBar();

    public JProgressBar getProgressBar() {
        return bar;
    }

    public Component getComponent() {
        return bar;
    }

    public void setMaximum(int maximum) {
        bar.setMaximum(maximum);
    }

    public void setProgress(int progress) {
        bar.setValue(progress);
    }
}
