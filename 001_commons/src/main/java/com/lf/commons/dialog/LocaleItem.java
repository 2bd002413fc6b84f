package com.lf.commons.dialog;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The message line of a dialog: a text, and an icon that tells how the message is meant.
 */
public class LocaleItem extends JLabel {
    /**
     * Null text or a null icon clears that part of the line.
     */
    public void setMessage(String text, ImageIcon icon) {
        setText(text);
        setIcon(icon);
    }
}
