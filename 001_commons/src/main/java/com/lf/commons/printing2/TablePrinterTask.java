package com.lf.commons.printing2;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.printing.PrintUtils;
import com.lf.commons.printing.PrintingJob;
import com.lf.commons.printing.TapePage;
import com.lf.commons.printing.TapePrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;

/**
 * This encapsulates the task of generating the print pages for the table contained in the given ItemMap;
 * it is run by a TaskMonitor, which receives the progress and the outcome.
 * 
 * The rows map holds, per group key, the String[][] rows of that group; a group key of "null"
 * prints no group title. The optional details map is printed as "key: value" lines above the
 * table on every page.
 * 
 * this expects that the data in 'rows' is sorted in order to produce the table
 * 
 */


public class TablePrinterTask implements TapePrinter, Runnable {

	public static final URL ICON = TablePrinterTask.class.getResource("/com/lf/commons/resource/printer_16.png");
	
	// task graphical interface
	private TaskMonitor monitor = null;

	private ItemMap rows = null;										// table rows per group
	private byte orientation; 											// orientation
	private float scale;
	private String title = null;										// page/job title
	private int paper;													// paper
	private String jobName = null;
	private String subtitle = null;
	private String footer = null;
	private BufferedImage logo = null;
	private String notes = null;
	private String caption = null;
	private boolean showSeparators;										// show line separators between rows
	private int tapeOptions = 0;

	private PrintingJob job = null;
	private TapePage page;
	private final Font smallFont = new Font("Arial", Font.PLAIN, 8);	// used font
	private final Font boldFont = smallFont.deriveFont(Font.BOLD);		// used font for group title
	private final Color textColor = Color.BLACK;						// used color for text
	private final Color lineColor = Color.LIGHT_GRAY;					// used color for lines
	private ItemMap details = null;										// details

	private final double rowHeight = 0.42333;							// normal row height
	private final double ascent = smallFont.getLineMetrics("", new FontRenderContext(null, true, true)).getAscent()/72d*2.54d;	// a text's box top above its baseline
	private double columnGap = 0.2;										// column x-gap

	// internal working data
	private final double margin = 1.0;									// printable rect x0 & y0
	private final double firstColumnX = margin + 0.2;					// first column x-position
	private final double leftMargin = margin;							// left margin
	private double contentWidth;										// range = (0, x) relative inches	
	private double yPos;												// continuous line position in y , range = [3.4 .. y] in relative
	private double yPosMax;												// maximum y position, range = [3.4 .. y] in relative
	private double[] columnPositions = null;							// (non constant) start x-position of each column, range = (0, x) relative inches
	private long rowsDone = 0;											// number of data rows processed so far
	private long rowCount = 0;											// number of rows in data rows

	@I18nBundle( {
		@I18nEntry( key = "PROCESSING", text = "Processing printing job %jobname%" ),
		@I18nEntry( key = "SUCCESSFUL_SINGLE", text = "Successfully generated 1 printing page" ),
		@I18nEntry( key = "SUCCESSFUL_MULTI", text = "Successfully generated %count% printing pages" ),
		@I18nEntry( key = "NOT_AVAILABLE", text = "No printing pages available" ),
		@I18nEntry( key = "UNEXPECTED_ERROR", text = "Unexpected error, check log" ),
		@I18nEntry( key = "CANCELLED", text = "Printing was cancelled" ),
		@I18nEntry( key = "ROWDATA_INVALID", text = "Print data is invalid" ),
		@I18nEntry( key = "ORIENTATION_INVALID", text = "Orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE" ),
		@I18nEntry( key = "SCALE_INVALID", text = "Scale is invalid, must be > 0" ),
		@I18nEntry( key = "PAPER_INVALID", text = "Paper is invalid, must be PAPER_A4 or PAPER_LETTER" ),
		@I18nEntry( key = "NEW_PAGE", text = "Creating new printing page %index%" ),
	} )
	
	/**
	 * Constructor
	 * 
	 */
	public TablePrinterTask() {
	}

	/**
	 * Task method: run; this validates the task data, lays out the columns and generates the printing pages
	 * 
	 */
	
	@Override
	public void run() {
		
		// Validation failures are reported with outcome 4 and leave the task without a job, so
		// getJobs then returns an empty vector.
		if (! this.validate())
			return;
			
		try {

			// create document
			if (jobName != null)
				this.report(this.jobName);

			this.job = new PrintingJob(this.orientation, this.scale, this.title, this.paper);
			// contentWidth adds leftMargin to the printable width, so it is measured from the
			// page's left edge: with margin 1.0 and a width of 8.27 it becomes 1.0 + 8.27 - 2.0 =
			// 7.27.
			contentWidth = leftMargin + job.getPhysicalWidth() - 2*margin;

			// calculate row count
			rowsDone = 0;
			// Every value in rows must be a String[][]; any other value makes this cast throw, and
			// the task ends with UNEXPECTED_ERROR.
			for(Enumeration keysGenerator = rows.keys(); keysGenerator.hasMoreElements(); ) {
				String[][] dataRows = (String[][]) rows.get(keysGenerator.nextElement());
				// rowCount is never reset here, so running the same task again adds to the
				// previous total and the progress percentage stays lower.
				rowCount += dataRows.length;				
			}

			// determine correct positions
			final double[] maxwidths = PrintUtils.measureColumns(rows, smallFont);
			columnPositions = new double[maxwidths.length];
			for(int columnIndex = 0; columnIndex < maxwidths.length; columnIndex++) {
				if (columnIndex == 0)
					columnPositions[0] = firstColumnX;
				else
					columnPositions[columnIndex] = columnPositions[columnIndex-1] + maxwidths[columnIndex-1] + columnGap;
			}

			// log
			Localizer.log(Level.CONFIG, "maxwidths=");
			for(final double width : maxwidths) Localizer.log(Level.CONFIG, "   -> " + width);
			Localizer.log(Level.CONFIG, "columnPositions=");
			for(final double position : this.columnPositions) Localizer.log(Level.CONFIG, "   -> " + position);

			// create first new page
			this.newPage();

			// add rows
			this.printRows();

			// check for number of pages
			job.numberPages(true);

			// all done
			if ((this.job != null) && (job.getPageCount() != 0)) // success
				this.report(2, Localizer.getFormatted(TablePrinterTask.class, (job.getPageCount() == 1) ? "SUCCESSFUL_SINGLE" : "SUCCESSFUL_MULTI", new String[] { "(%count%)" }, new String[] { String.valueOf(job.getPageCount()) }));
			else 
				this.report(3, Localizer.getMessage(TablePrinterTask.class, "NOT_AVAILABLE"));
				
		} catch (Exception ex) { // cancelled or failed
		
			// Cancellation is detected by the exception's exact class name, so subclasses of
			// InterruptedException are reported as unexpected errors.
			if (ex.getClass().getName().equals("java.lang.InterruptedException")) {
				this.report(6, Localizer.getMessage(TablePrinterTask.class, "CANCELLED"));
			}
			else {
				this.report(5, Localizer.getMessage(TablePrinterTask.class, "UNEXPECTED_ERROR"));
				ex.printStackTrace();
			}
			
		} finally { // end

			// set progress to finished
			monitor.setProgress(100f);				
		}					

	}

	/**
	 * Private method: new page
	 *
	 */
	
	private void newPage() {

		page = new TapePage(this.orientation, this.paper);
		job.addPrintingPage(page);
		// The index is read after the page is added, so the first page is reported as 1.
		final int pageIndex = job.getPageCount();		
		this.report(Localizer.getFormatted(TablePrinterTask.class, "NEW_PAGE", new String[] { "(%index%)" }, new String[] { String.valueOf(pageIndex) }));

		// page has headers
		page.fillHeader(this.jobName, this.subtitle, this.footer, this.logo, this.notes, this.caption, margin, margin, margin, this.tapeOptions);
	
		// page data
		yPos = 3.4;

		if (details != null) {
			
			for(Enumeration en = details.keys(); en.hasMoreElements(); ) {
				
				final String key = (String) en.nextElement();
				final String value = (String) details.get(key);

				page.drawText(firstColumnX, yPos - ascent, key + ":", smallFont, this.contentWidth, (byte) 0, (byte) 1, Color.BLACK, null);
				// Values are placed at a fixed offset of 1.8 from the key, so long keys overlap
				// their values.
				page.drawText(firstColumnX + 1.8, yPos - ascent, value, smallFont, this.contentWidth, (byte) 0, (byte) 1, Color.BLACK, null);
				yPos += this.rowHeight;				
			}
		}
						
		// empty line
		yPos += this.rowHeight;

		// bound rectangles
		final int dataLineCount = (int) Math.floor((job.getPhysicalHeight() - margin - yPos)/this.rowHeight);
		// yPosMax allows one line beyond the counted lines, because yPos is already one row below
		// the top of the box drawn at yPos - rowHeight.
		yPosMax = yPos + (dataLineCount + 1)*this.rowHeight;
		Localizer.log(Level.CONFIG, "datalinecount=" + dataLineCount + ", yPosMax=" + yPosMax);
		
		final double boundWidth = job.getPhysicalWidth() - 2*margin;
		final double boundHeight = yPosMax - yPos; 
		// The bounding box starts one row above yPos, plus 0.1, so that it encloses the text of
		// the first data line, whose y is its baseline.
		page.drawBox(leftMargin, yPos - this.rowHeight + 0.1, boundWidth, boundHeight, (byte) 5, lineColor, null, 0);
	}

	/**
	 * Internal method to print all rows: group rows share same group
	 * 
	 */
	
	private void printRows() {
		
		// print rows
		boolean isLastRow;
		boolean pageBreakWanted;
		final double boundWidth = job.getPhysicalWidth() - 2*margin;
		double xSeparator = 0.05;
		Enumeration keysGenerator = rows.keys();
		while(keysGenerator.hasMoreElements()) {

			String key = (String) keysGenerator.nextElement();
			final String[][] dataRows = (String[][]) rows.get(key);

			// A page break is checked before each group and before each row.
			pageBreakWanted = (yPos > (yPosMax - this.rowHeight));
			if (pageBreakWanted)
				newPage(); // wants new page

			// print group title
			if (! key.equals("null")) {

				page.drawBox(margin + 0.04, yPos - this.rowHeight + 0.08, boundWidth - 0.06, this.rowHeight, (byte) 5, Color.LIGHT_GRAY, Color.LIGHT_GRAY, 0);
				page.drawText(columnPositions[0], yPos - ascent, key, boldFont, contentWidth, (byte) 0, (byte) 1, textColor, null);
				if (this.showSeparators) {
					// No separator is drawn under the last line that fits, because the box border
					// already closes it there.
					isLastRow = yPos + this.rowHeight >= yPosMax;
					if (! isLastRow)
						page.drawLine(margin, yPos + xSeparator, boundWidth, TapePage.SEPARATOR, (byte) 5, lineColor);
				}
				yPos += this.rowHeight;				
			}

			// print each row
			for(final String[] row : dataRows) {
				if (yPos > (yPosMax - this.rowHeight))
					newPage(); // wants new page

				for(int columnIndex = 0; columnIndex < row.length; columnIndex++) {
					final String cellValue = row[columnIndex];
					// Null cells are skipped, but the column keeps its position, so the cells that
					// follow stay aligned.
					if (cellValue == null)
						continue;

					// render cell value
					page.drawText(columnPositions[columnIndex], yPos - ascent, cellValue, smallFont, contentWidth, (byte) 0, (byte) 1, textColor, null);
				}
				if (this.showSeparators) {
					isLastRow = yPos + this.rowHeight >= yPosMax;
					if (! isLastRow)
						page.drawLine(margin, yPos + xSeparator, boundWidth, TapePage.SEPARATOR, (byte) 5, lineColor);
				}
				yPos += this.rowHeight;

				// update monitor
				rowsDone++;
				// Progress runs from 0 to 100 based on the rows printed out of rowCount.
				monitor.setProgress(TaskMonitor.progressOf(0l, this.rowCount, rowsDone));				
			}			
		}
	}

	/**
	 * Private method: report: this is used to report starts of tasks, ends of tasks and actual tasking
	 * 
	 * @param outcome
	 * @param msg
	 */

	private void report(int outcome, String msg) {
		if (monitor != null)
			monitor.update(outcome, msg + ArrayUtil.NEWLINE);
	}

	/**
	 * Private method: report: this is used as intermediate progress report
	 * 
	 * @param msg
	 */

	private void report(String msg) {
		if (monitor != null)
			monitor.update(msg + ArrayUtil.NEWLINE);
	}

	/**
	 * Private method: this will validate that the components of this printer task are OK
	 * 
	 * @return
	 */
	
	private boolean validate() {

		try {
			
			if (this.rows == null) {
				this.report(4, Localizer.getMessage(TablePrinterTask.class, "ROWDATA_INVALID"));
				return false;
			}
			// The values 1 and 2 are the only orientations accepted here, and the same check is
			// made in setOrientation.
			if ( (this.orientation != 1) && (this.orientation != 2) ) {
				this.report(4, Localizer.getMessage(TablePrinterTask.class, "ORIENTATION_INVALID"));
				return false;
			}
			if (this.scale <= 0f) {
				this.report(4, Localizer.getMessage(TablePrinterTask.class, "SCALE_INVALID"));
				return false;
			}
			// The values 6 and 17 are the only paper values accepted here, and the same check is
			// made in setPaperSize.
			if ( (this.paper != 6) && (this.paper != 17) ) {
				this.report(4, Localizer.getMessage(TablePrinterTask.class, "PAPER_INVALID"));
				return false;
			}
			
			return true;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;			
		}
	}

	/*******************************************************************************************************************/
	// Task Interface Methods
	/*******************************************************************************************************************/

	/**
	 * Task interface method: getJobs: returns the generated printing job, if any
	 * 
	 */
	
	@Override
	public Vector getJobs() {
		// The vector holds at most one element, the whole printing job, not the separate pages.
		Vector pages = new Vector(0);
		if (this.job != null) pages.addElement(this.job);
		return pages;
	}

	/**
	 * Task interface method: getAllowedFlags: the settings the preview may change (1 orientation, 2 paper, 4 scale)
	 * 
	 */
	
	@Override
	public int getAllowedFlags() {
		return 7;
	}

	/**
	 * Set printing orientation
	 * 
	 */
	
	@Override
	public void setOrientation(final byte orientation) {
		if ( (orientation != 1) && (orientation != 2) ) 
			throw new IllegalArgumentException("Parameter orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");		
		this.orientation = orientation;
	}

	/**
	 * Set printing paper
	 * 
	 */
	
	@Override
	public void setPaperSize(final int paper) {
		if ( (paper != 6) && (paper != 17) ) 
			throw new IllegalArgumentException("Parameter paper is invalid, must be PAPER_A4 or PAPER_LETTER");

		this.paper = paper;
	}

	/**
	 * Set printing density; not used by this task
	 * 
	 */
	
	public void setDensity(final int density) {
	}

	/**
	 * Set printing scale
	 * 
	 */
	
	@Override
	public void setScale(final float scale) {
		if (scale <= 0f) 
			throw new IllegalArgumentException("Parameter scale is invalid, must be > 0, is " + scale);
		this.scale = scale;
	}

	/**
	 * Create the task with its monitor and register it
	 * 
	 * @param rows
	 * @param orientation
	 * @param scale
	 * @param title
	 * @param paper
	 * @param jobName
	 * @param subtitle
	 * @param footer	
	 * @param logo	
	 * @param notes	
	 * @param caption	
	 * @param showSeparators
	 * @param details
	 * @param rowSpacing	column gap, null keeps the default
	 * @param options
	 * @param icon	null uses the default printer icon
	 * @param help
	 * @param closable
	 * @return the monitor of the task
	 */
	
	public static TaskMonitor create(
			final ItemMap rows, 
			final byte orientation, 
			final float scale, 
			final String title, 
			final int paper,
			String jobName,
			String subtitle,
			String footer,
			BufferedImage logo,
			String notes,
			String caption,
			final boolean showSeparators,
			final ItemMap details,
			Double rowSpacing,
			int options,
			Icon icon,
			String help,
			boolean closable) {
		
		// task name to be reported, group
		String taskName = Localizer.getMessage(TablePrinterTask.class, "PROCESSING");
		if (jobName != null) 
			taskName = StringUtils.replace(taskName, "(%jobname%)", jobName);
		final String taskGroup = "[commons] Form Printer";
		final boolean setButtonNames = true;
		final boolean start = false;
		final int onEndAction = -1;
		final boolean includePercent = false;
		final boolean autoOpen = false;
		final boolean reportTime = true;
		final boolean enableCancel = true;

		// create cancellable monitor monitor
		if (icon == null)
			icon = IconLoader.loadIcon(ICON.toString());
		TablePrinterTask task = new TablePrinterTask();
		// The monitor is created with start false, so the task only runs once the monitor is
		// started elsewhere.
		TaskMonitor monitor = new TaskMonitor(task, taskName, taskName, taskGroup, 1, setButtonNames, start, onEndAction, includePercent, icon, autoOpen, reportTime, enableCancel, true, help, closable);

		// set task data
		task.rows = rows;
		// The monitor must be set before run, because the finally block in run and the progress
		// updates in printRows call it without a null check.
		task.monitor = monitor;
		// Values are assigned to the fields directly, so the setters' checks are skipped; invalid
		// values are caught only by validate when the task runs.
		task.orientation = orientation;
		task.scale = scale;
		task.title = title;
		task.paper = paper;
		task.jobName = jobName;
		task.subtitle = subtitle;
		task.footer = footer;
		task.logo = logo;
		task.notes = notes;
		task.caption = caption;
		task.showSeparators = showSeparators;
		task.details = details;
		// A null rowSpacing keeps the default column gap of 0.2.
		if (rowSpacing != null)
			task.columnGap = rowSpacing.doubleValue();
		task.tapeOptions = options;

		// register
		Localizer.registerTask("Commons_TablePrinterTask", monitor);

		// ok
		return monitor;
	}
}
