/*
 * Runs an EvaluationDialog's license request as a background task: construct flags the dialog busy
 * through its progress bar, refreshes Submit and runs the request, and finished clears the flag
 * and either closes the dialog with RESULT_OK or shows an error.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.Localizer;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.swing.status.MessageType;

class LicenseTask extends BackgroundTask
{

	final EvaluationDialog dialog;
	final Runnable task;

	// contructors ---

	LicenseTask(EvaluationDialog dialog, int id, Runnable task)
	{
		super(id);
		this.dialog = dialog;
		this.task = task;
	}

	// overriding methods ---

	@Override public Object construct()
	{
		try
		{
			dialog.statusBar.getProgressHandle().getProgressBar().setIndeterminate(true);
			dialog.updateSubmitState();

			task.run();
		}
		catch (Exception ex) { ex.printStackTrace(); }

		return null;
	}

	@Override public void finished()
	{
		dialog.statusBar.getProgressHandle().getProgressBar().setIndeterminate(false);

		// A non-null licenseData, set by the request, is the only success signal.
		if (dialog.licenseData != null)
		{
			dialog.result = EvaluationDialog.RESULT_OK;
			dialog.setVisible(false);
		}
		else
		{
			String s = Localizer.getString(EvaluationDialog.class, "NO_LICENSE" );
			dialog.statusBar.showMessage(s, MessageType.ERROR);
			dialog.updateSubmitState();
		}
	}
}
