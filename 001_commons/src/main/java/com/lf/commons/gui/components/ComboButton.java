package com.lf.commons.gui.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A button with a menu of further commands, opened by the right mouse button or by a press held
 * on the button. Choosing an item makes its text, icon and command the button's own.
 */
public class ComboButton extends JButton {
    private final JPopupMenu menu = new JPopupMenu();

    public ComboButton(String text) {
        super(text);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger comes on the press on some platforms and on the release on
                // others, so the right button is checked as well. The menu opens just below the
                // button.
                if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) menu.show(ComboButton.this, 0, getHeight());
            }
        });
    }

    public void addItem(PopupMenuItem item) {
        item.addActionListener(e -> {
            // A disabled item never takes over the button.
            if (!item.isEnabled()) return;
            // The button's own action listeners then receive the chosen item's command.
            setActionCommand(item.getActionCommand());
            setText(item.getText());
            setIcon(item.getIcon());
        });
        menu.add(item);
    }
}
