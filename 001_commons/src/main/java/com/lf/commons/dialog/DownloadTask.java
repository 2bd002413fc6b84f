/*
 * Drives a DownloadDialog through one background run: construct marks the progress bar
 * indeterminate, refreshes the dialog's buttons and runs its showCallback, and finished clears
 * that state, warns when no rows resulted or clears the message, then redraws the URL table.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.Localizer;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.swing.status.MessageType;

import javax.swing.table.AbstractTableModel;

class DownloadTask extends BackgroundTask
{
	final DownloadDialog downloader;

	// contructors ---
	
	DownloadTask(DownloadDialog downloader, int id)
	{
		super(id);
		this.downloader = downloader;
	}
	
	// overriding methods ---
	
	@Override
	public Object construct()
	{
		try
		{
			downloader.statusBar.getProgressHandle().getProgressBar().setIndeterminate(true);
			downloader.updateButtons();
			downloader.showCallback.run();
		}
		catch (Exception ex) { ex.printStackTrace(); }	
		
		return null;
	}

	@Override
	public void finished()
	{
		downloader.statusBar.getProgressHandle().getProgressBar().setIndeterminate(false);
		
		// An empty rows array after the callback gives a localized timed warning instead of a
		// blank status line.
		if (downloader.rows.length == 0)
		{
			String s = Localizer.getString(DownloadDialog.class, "DOWNLOAD_NO_FILES" );
			downloader.statusBar.showTimedMessage(s, MessageType.WARNING, 10000);
		}
		else
		{
			downloader.statusBar.setMessage( "" );	
		}
					
		((AbstractTableModel)downloader.urlTable.getModel()).fireTableDataChanged();
		downloader.urlTable.invalidate();
		downloader.urlTable.repaint();
		
		downloader.updateButtons();
	}
}
