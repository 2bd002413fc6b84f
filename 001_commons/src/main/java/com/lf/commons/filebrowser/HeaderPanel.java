package com.lf.commons.filebrowser;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The header of a panel, painted with a horizontal gradient from its start colour (the background
 * unless set) to its gradient colour while the gradient is enabled.
 */
public class HeaderPanel extends JPanel {
	private boolean gradientEnabled;
	private Color gradientStartColor;
	private Color gradientColor;

	public void setGradientEnabled(boolean gradientEnabled) {
		this.gradientEnabled = gradientEnabled;
		repaint();
	}

	/** The colour at the right end of the gradient. */
	public void setGradientColor(Color gradientColor) {
		this.gradientColor = gradientColor;
		repaint();
	}

	public void setGradientEndColor(Color color) {
		setGradientColor(color);
	}

	/** The colour at the left end of the gradient. */
	public void setGradientStartColor(Color color) {
		this.gradientStartColor = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!gradientEnabled || gradientColor == null) {
			super.paintComponent(g);
			return;
		}
		final Graphics2D g2 = (Graphics2D) g.create();
		final Color start = gradientStartColor != null ? gradientStartColor : getBackground();
		g2.setPaint(new GradientPaint(0, 0, start, getWidth(), 0, gradientColor));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
