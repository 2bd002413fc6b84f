package com.lf.commons.ui.widgets;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A label that fades in when it is shown: its fade level (100 faded out to 0 fully shown) falls by
 * one step each fade-speed milliseconds. A fade speed of 0 shows it at once.
 */
public class FadeLabel extends JLabel {
	private int fadeLevel = 0;
	private int fadeSpeed = 0;
	private Timer timer;

	public void setFadeSpeed(int fadeSpeed) {
		this.fadeSpeed = fadeSpeed;
	}

	public void setFadeLevel(int fadeLevel) {
		// Clamped to 0..100 so the alpha below stays between 0 and 1.
		this.fadeLevel = Math.max(0, Math.min(100, fadeLevel));
		repaint();
	}

	public int getFadeLevel() {
		return fadeLevel;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (fadeSpeed <= 0) {
			setFadeLevel(0);
			return;
		}
		// Each tick lowers the level by 5, so a fade takes 20 ticks; at 50 ms, one second.
		setFadeLevel(100);
		// Shown again, the label restarts its fade rather than running two timers.
		if (timer != null)
			timer.stop();
		timer = new Timer(fadeSpeed, e -> {
			setFadeLevel(fadeLevel - 5);
			if (fadeLevel <= 0)
				((Timer) e.getSource()).stop();
		});
		timer.start();
	}

	@Override
	public void removeNotify() {
		// Stopped so a removed label is not repainted on.
		if (timer != null)
			timer.stop();
		super.removeNotify();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Painted on a copy so the composite does not carry over to later painting.
		final Graphics2D g2 = (Graphics2D) g.create();
		// Alpha is (100 - level) / 100: level 100 is invisible, 0 opaque.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (100 - fadeLevel) / 100f));
		super.paintComponent(g2);
		g2.dispose();
	}
}
