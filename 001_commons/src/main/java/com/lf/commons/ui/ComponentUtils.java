package com.lf.commons.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.swing.ImageIcon;

/**
 * Static Swing helpers.
 */
public class ComponentUtils {
    private ComponentUtils() {
    }

    /** Draws the icon into an ARGB image. */
    public static RenderedImage toRenderedImage(ImageIcon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        icon.paintIcon(null, graphics, 0, 0);
        graphics.dispose();
        return image;
    }
}
