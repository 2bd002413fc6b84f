package com.lf.commons.ui.search;

import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * A text field for a search pattern; Enter starts the search.
 */
public class SearchField extends JTextField {
    public SearchField() {
        super();
    }

    /** The pattern as typed. */
    public String getPattern() {
        return getText();
    }

    /** The listener is told when the user asks for the search (Enter in the field). */
    public void addSearchListener(ActionListener listener) {
        addActionListener(listener);
    }

    /** The text field of this search field: the field itself. */
    public JTextField getTextField() {
        return this;
    }
}
