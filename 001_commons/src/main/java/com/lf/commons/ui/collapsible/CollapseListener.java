package com.lf.commons.ui.collapsible;

import javax.swing.JButton;

/**
 * The form that holds collapsible panels: told when a panel is collapsed or expanded, and giving
 * the button that Enter in a panel clicks.
 */
public interface CollapseListener {
    /**
     * Called after a panel collapses or expands, so the form can lay itself out again.
     */
    void layoutChanged();

    JButton getDefaultButton();
}
