package com.lf.commons.dialog;

import com.lf.commons.ui.BackgroundTask;

/**
 * Refresh tab task.
 *
 */
class RefreshWorker extends BackgroundTask
{
    /**
     * The owner dialog.
     */
    final StatusDialog owner;
    /**
     * The current tab.
     */
    final Page tab;
    /**
     * Editable flag whether the refresh button will be enabled after this task is completed.
     */
    final boolean enabled;

    RefreshWorker(final StatusDialog owner, final int priority, final Page tab, final boolean enabled)
    {
        super(priority);
        this.owner = owner;
        this.tab = tab;
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object doInBackground()
    {
        try
        {
            // A failing refresh is only printed, so done still restores the button and progress.
            this.tab.refresh();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void done()
    {
        // Restores the refresh button to its state before the refresh started instead of enabling
        // it.
        RefreshWorker.this.owner.buttonRefresh_I18N.setEnabled(RefreshWorker.this.enabled);
        RefreshWorker.this.owner.statusBar.getProgressHandle().getProgressBar().setIndeterminate(false);
        RefreshWorker.this.owner.statusBar.getProgressHandle().stopProgress();
    }
}
