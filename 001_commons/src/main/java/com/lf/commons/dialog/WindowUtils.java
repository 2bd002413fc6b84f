package com.lf.commons.dialog;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Static helpers for finding a component's window and placing a dialog over it.
 */
public class WindowUtils {
    private WindowUtils() {
    }

    /** The component itself where it is a window, else the window that holds it, or null. */
    public static Window getWindow(Component component) {
        if (component == null || component instanceof Window) return (Window) component;
        return SwingUtilities.getWindowAncestor(component);
    }

    public static Window getWindowFor(Component component) {
        return getWindow(component);
    }

    public static Window windowOf(Component component) {
        return getWindow(component);
    }

    /** The location that centres a window of the given size over the window, kept on its screen. */
    public static Point getCenteredLocation(Window window, int width, int height) {
        Rectangle owner = window.getBounds();
        Rectangle screen = window.getGraphicsConfiguration().getBounds();
        int x = owner.x + (owner.width - width) / 2;
        int y = owner.y + (owner.height - height) / 2;
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - height));
        return new Point(x, y);
    }

    public static Point centerLocation(Window window, int width, int height) {
        return getCenteredLocation(window, width, height);
    }

    public static Point centerOn(Window window, int width, int height) {
        return getCenteredLocation(window, width, height);
    }

    public static Point locationFor(Window window, int width, int height) {
        return getCenteredLocation(window, width, height);
    }
}
