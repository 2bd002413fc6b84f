package com.lf.commons.filebrowser;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The header of a panel, filled with a gradient from its background to the gradient colour.
 */
public class HeaderPanel extends JPanel {
    private boolean gradientEnabled;
    private Color gradientColor;

    public void setGradientEnabled(boolean enabled) {
        gradientEnabled = enabled;
        repaint();
    }

    public void setGradientColor(Color color) {
        gradientColor = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!gradientEnabled || gradientColor == null) {
            super.paintComponent(g);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, gradientColor, getWidth(), 0, getBackground()));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
