package com.lf.commons.swing.renderer;

import java.awt.Component;

/** Tells whether a table cell is to be highlighted. */
public interface HighlightCondition {
    /**
     * The component comes from the renderer, already set up for the cell.
     */
    boolean isHighlighted(Component component, int row, int column);
}
