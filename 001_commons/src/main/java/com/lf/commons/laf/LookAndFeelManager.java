/*
 * One process-wide instance relays each "lookAndFeel" property change from UIManager to its
 * listeners as lookAndFeelUpdated; lookAndFeelChanged is never called here.
 */
package com.lf.commons.laf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.UIManager;

/**
 * Tells its listeners when the look and feel of the program has changed.
 */
public class LookAndFeelManager {
    private static final LookAndFeelManager INSTANCE = new LookAndFeelManager();
    /**
     * Copy-on-write, so adding a listener during a notification raises no
     * ConcurrentModificationException.
     */
    private final List<LookAndFeelListener> listeners = new CopyOnWriteArrayList<>();

    private LookAndFeelManager() {
        UIManager.addPropertyChangeListener(e -> {
            if ("lookAndFeel".equals(e.getPropertyName())) listeners.forEach(LookAndFeelListener::lookAndFeelUpdated);
        });
    }

    public static LookAndFeelManager getInstance() {
        return INSTANCE;
    }

    public void addListener(LookAndFeelListener listener) {
        listeners.add(listener);
    }
}
