package com.lf.commons.gui.components;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * An item of a {@link ComboButton}'s menu: its text, command and icon, and the listener that its
 * choice is handed to.
 */
public class PopupMenuItem extends JMenuItem {
    public PopupMenuItem(String text, String command, Icon icon, ActionListener handler, KeyStroke accelerator) {
        super(text, icon);
        setActionCommand(command);
        // A null handler or accelerator leaves the item without one.
        if (handler != null) addActionListener(handler);
        if (accelerator != null) setAccelerator(accelerator);
    }
}
