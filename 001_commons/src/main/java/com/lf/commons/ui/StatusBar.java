package com.lf.commons.ui;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * A status line: a message with its icon, which may vanish after a time, and a progress display.
 */
public class StatusBar extends JPanel {
    private final JLabel message = new JLabel(" ");
    private final ProgressHandle progress = new ProgressHandle();
    private Timer timer;
    private boolean detailsShown = true;

    public StatusBar() {
        super(new BorderLayout(5, 0));
        message.setBorder(new EmptyBorder(0, 3, 0, 3));
        add(message, BorderLayout.CENTER);
        add(progress.getComponent(), BorderLayout.EAST);
    }

    public ProgressHandle getProgressHandle() {
        return progress;
    }

    public void showMessage(String text) {
        showMessage(text, null, 0);
    }

    public void showMessage(String text, URL icon) {
        showMessage(text, icon, 0);
    }

    /**
     * Shows the message with the icon of its type (null for none); after the given milliseconds
     * it vanishes, 0 keeps it.
     */
    public void showMessage(String text, URL icon, int millis) {
        if (timer != null) timer.stop();
        message.setText(text == null || text.isEmpty() ? " " : text);
        message.setIcon(icon != null && detailsShown ? new ImageIcon(icon) : null);
        if (millis > 0) {
            timer = new Timer(millis, e -> showMessage(""));
            timer.setRepeats(false);
            timer.start();
        }
    }

    public void setProgressShown(boolean shown) {
        progress.getComponent().setVisible(shown);
    }

    public void setTextShown(boolean shown) {
        message.setVisible(shown);
    }

    /** Whether the icon that tells a message's kind is shown beside its text. */
    public void setDetailsShown(boolean shown) {
        detailsShown = shown;
    }
}
