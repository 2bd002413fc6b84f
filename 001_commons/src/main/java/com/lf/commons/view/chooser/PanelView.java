package com.lf.commons.view.chooser;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The empty panel of a panel dialog, which its caller fills.
 */
public class PanelView extends JPanel {
    public PanelView() {
        super(new BorderLayout());
    }
}
