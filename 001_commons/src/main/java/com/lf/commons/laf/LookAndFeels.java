package com.lf.commons.laf;

/**
 * Hands out the registry of the look and feels installed in Swing.
 */
public class LookAndFeels {
    /**
     * One registry for the whole program. It keeps no state and reads UIManager on every call.
     */
    private static final LookAndFeelRegistry REGISTRY = new LookAndFeelRegistry();

    private LookAndFeels() {
    }

    public static LookAndFeelRegistry getRegistry() {
        return REGISTRY;
    }
}
