package com.lf.commons.printing;

import java.util.Vector;

/**
 * A printing task whose pages PrintingSupport prints or previews once it has run; the preview
 * changes the settings that getAllowedFlags allows (1: orientation, 2: paper size, 4: scale) and
 * runs the task again.
 */
public interface TapePrinter
{	int getAllowedFlags();

	/**
	 * The jobs whose pages are printed or previewed, read after the task has run.
	 */
	Vector<PrintingJob> getJobs();

	void setOrientation(byte orientation);

	void setPaperSize(int paper);

	void setScale(float scale);
}
