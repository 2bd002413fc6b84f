package com.lf.commons.remote;

/**
 * Tells whether the program was started by Java Web Start.
 */
public class WebStart {
    private WebStart() {
    }

    public static boolean isActive() {
        // Java Web Start sets this property in the JVMs it launches.
        return System.getProperty("javawebstart.version") != null;
    }
}
