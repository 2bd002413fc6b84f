package com.lf.commons.ui.search;

import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * A text field for a search pattern; Enter starts the search.
 */
public class SearchField extends JTextField {
    private String[] values = new String[0];

    /** Typing completes the text to the first of the values that begins with it. */
    public SearchField() {
        super();
        addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent e) {
                // Control keys such as Backspace and Enter start no completion, so deleting text
                // does not refill it at once.
                if (Character.isISOControl(e.getKeyChar())) return;
                // Deferred because keyTyped runs before the character reaches the document; later,
                // getText holds it.
                javax.swing.SwingUtilities.invokeLater(() -> {
                    String typed = getText();
                    for (String value : values) {
                        if (value != null && value.length() > typed.length() && value.startsWith(typed) && !typed.isEmpty()) {
                            setText(value);
                            // The added part stays selected so the next key replaces it; "ab"
                            // completed to "abcd" selects 2 to 4.
                            select(typed.length(), value.length());
                            return;
                        }
                    }
                });
            }
        });
    }

    /** The values that typing completes to, such as a query found them. */
    public void setValues(String[] values) {
        this.values = values;
    }

    /** The pattern as typed. */
    public String getPattern() {
        return getText();
    }

    /** The listener is told when the user asks for the search (Enter in the field). */
    public void addSearchListener(ActionListener listener) {
        addActionListener(listener);
    }

    /** The value of the field: its text. */
    public String getValue() {
        return getText();
    }

    public void setValue(String value) {
        setText(value);
    }

    /** The text field of this search field: the field itself. */
    public JTextField getTextField() {
        return this;
    }
}
