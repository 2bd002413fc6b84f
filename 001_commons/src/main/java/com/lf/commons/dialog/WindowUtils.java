package com.lf.commons.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;
import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Static helpers for finding a component's window and placing a dialog over it.
 */
public class WindowUtils {
    private WindowUtils() {
    }

    /** The component itself where it is a window, else the window that holds it, or null. */
    public static Window getWindow(Component component) {
        // A null component casts to null, so null gives null.
        if (component == null || component instanceof Window) return (Window) component;
        return SwingUtilities.getWindowAncestor(component);
    }

    /** The containers around the component that are of the class, the innermost first. */
    public static Container[] findAncestors(Component component, Class<?> type) {
        java.util.List<Container> found = new java.util.ArrayList<>();
        // Starts at the parent, so the component itself is never in the result.
        for (Container c = component.getParent(); c != null; c = c.getParent()) {
            if (type.isInstance(c)) found.add(c);
        }
        return found.toArray(new Container[0]);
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
        // Example: an owner at x 100, 800 wide, and a width of 400 give x = 100 + 200 = 300.
        int x = owner.x + (owner.width - width) / 2;
        int y = owner.y + (owner.height - height) / 2;
        // Clamped to the owner's screen. Where the window is wider than the screen, the outer max
        // wins and the left edge sits at screen.x.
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

    public static Point centeredLocation(Window window, int width, int height) {
        return getCenteredLocation(window, width, height);
    }

    /** The component itself where it is a frame, else the frame that holds it, or null. */
    public static Frame getFrame(Component component) {
        if (component == null || component instanceof Frame) return (Frame) component;
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
    }

    /** An image of the window as it is painted, or of the whole screen for null. */
    public static BufferedImage captureWindow(Window window) {
        if (window == null) {
            try {
                // Captures the default screen size from the origin. Fails with
                // IllegalStateException where the platform allows no Robot.
                return new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
            } catch (AWTException e) {
                throw new IllegalStateException(e);
            }
        }
        // At least 1 by 1, since BufferedImage rejects a zero size, as in a window not yet laid
        // out.
        BufferedImage image = new BufferedImage(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The components are painted into the image, so windows covering this one do not show in
        // it.
        window.printAll(g);
        g.dispose();
        return image;
    }

    public static Window getOwnerWindow(Component component) {
        return getWindow(component);
    }
}
