package com.lf.commons.swing;

import java.awt.Container;

/**
 * How a container's components are laid out in a form: the container and its columns and rows.
 */
public class LayoutHelper {
    private final Container container;
    private final int columns;
    private final int rows;

    /**
     * Stores the values only; nothing is checked or laid out here.
     */
    public LayoutHelper(Container container, int columns, int rows) {
        this.container = container;
        this.columns = columns;
        this.rows = rows;
    }
}
