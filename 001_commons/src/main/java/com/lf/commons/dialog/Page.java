package com.lf.commons.dialog;

import com.lf.commons.io.DataSourceUnit;

import java.awt.Component;

/**
 * A page of the {@link StatusDialog}: a tab that refreshes its content in the background and can
 * hand its content over as a data source, or show the content of one.
 */
public interface Page {
    /**
     * The title of the page's tab.
     */
    String getTitle();

    Component getComponent();

    /** Whether the dialog's refresh button refreshes this page. */
    boolean isRefreshable();

    /** Reads the page's content again; called off the event thread. */
    void refresh();

    /** Frees what the page holds while the dialog is hidden. */
    void release();

    /** Tells the page the dialog that shows it. */
    void setDialog(StatusDialog dialog);

    /**
     * The page's content, handed over as a data source.
     */
    DataSourceUnit toDataSource();

    /**
     * Shows the content of the source in place of the page's own.
     */
    void fromDataSource(DataSourceUnit source);
}
