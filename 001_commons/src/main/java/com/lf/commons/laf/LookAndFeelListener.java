package com.lf.commons.laf;

/**
 * Told when the look and feel has changed, so that a component can take up its new defaults.
 */
public interface LookAndFeelListener {
    void lookAndFeelChanged(String modulePath, String key);

    /**
     * LookAndFeelManager calls this whenever UIManager's lookAndFeel property changes.
     */
    void lookAndFeelUpdated();
}
