package com.lf.commons.ui;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.DefaultEditorKit;

/**
 * Gives a text field the context menu of a text field: cut, copy, paste and select all. A password
 * field's text can be pasted, but neither cut nor copied.
 */
public class PasswordFieldWrapper {
    public PasswordFieldWrapper(JTextField field) {
        boolean secret = field instanceof JPasswordField;
        JPopupMenu menu = new JPopupMenu();
        add(menu, field, DefaultEditorKit.cutAction, "Cut", !secret);
        add(menu, field, DefaultEditorKit.copyAction, "Copy", !secret);
        add(menu, field, DefaultEditorKit.pasteAction, "Paste", true);
        menu.addSeparator();
        add(menu, field, DefaultEditorKit.selectAllAction, "Select All", true);
        field.setComponentPopupMenu(menu);
    }

    private static void add(JPopupMenu menu, JTextField field, String action, String text, boolean enabled) {
        JMenuItem item = new JMenuItem(field.getActionMap().get(action));
        item.setText(text);
        item.setEnabled(enabled);
        menu.add(item);
    }
}
