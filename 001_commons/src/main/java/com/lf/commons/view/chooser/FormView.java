package com.lf.commons.view.chooser;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * The empty form of a form dialog, which its caller fills with labelled fields.
 */
public class FormView extends JPanel {
    public FormView() {
        // GridBagLayout, so callers place each label and field with their own constraints.
        super(new GridBagLayout());
    }
}
