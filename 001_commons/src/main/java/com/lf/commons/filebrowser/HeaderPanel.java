package com.lf.commons.filebrowser;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A header panel whose background, where the gradient is enabled, runs from the primary (gradient)
 * colour on the left to the secondary colour (by default the panel's background) on the right.
 */
public class HeaderPanel extends JPanel {
    private boolean gradientEnabled = true;
    private Color primaryColor;
    private Color secondaryColor;

    public void setGradientEnabled(boolean enabled) {
        gradientEnabled = enabled;
        repaint();
    }

    public void setPrimaryColor(Color color) {
        primaryColor = color;
        repaint();
    }

    public void setSecondaryColor(Color color) {
        secondaryColor = color;
        repaint();
    }

    public void setGradientColor(Color color) {
        setPrimaryColor(color);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Without a primary colour, with the gradient off, or when the panel is not opaque, it
        // paints as a plain panel.
        if (!gradientEnabled || primaryColor == null || !isOpaque()) {
            super.paintComponent(g);
            return;
        }
        // Painting is done on a copy, so the paint set here doesn't carry over to the rest of the
        // component's painting.
        Graphics2D g2 = (Graphics2D) g.create();
        // The gradient runs horizontally across the full width. A null secondary colour means the
        // background at paint time.
        g2.setPaint(new GradientPaint(0, 0, primaryColor, getWidth(), 0, secondaryColor != null ? secondaryColor : getBackground()));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }

    public void setGradientStartColor(Color color) {
        setPrimaryColor(color);
    }

    public void setGradientEndColor(Color color) {
        setSecondaryColor(color);
    }
}
