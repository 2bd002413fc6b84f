package com.lf.commons.db;

/**
 * Callback that receives data sets one at a time.
 */
public interface TableUpdater {

    /**
     * Called for each data-set.
     */
    public void onDataSet(ColumnAccessor set);
}
