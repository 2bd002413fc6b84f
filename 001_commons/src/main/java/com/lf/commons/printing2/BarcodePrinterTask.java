package com.lf.commons.printing2;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.printing.PrintUtils;
import com.lf.commons.printing.PrintingJob;
import com.lf.commons.printing.TapePage;
import com.lf.commons.printing.TapePrinter;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Vector;

import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.output.Java2DRenderer;

/**
 * The <code>BarcodePrinterTask</code> implements the task
 * for printing barcodes on tape printers.
 * 
 */
public class BarcodePrinterTask implements TapePrinter, Runnable {
	
	
	public static final URL ICON = BarcodePrinterTask.class.getResource(
		"/com/lf/commons/resource/printer_16.png"
	);
	
	
	// +-----------------+
	// | Task Parameters |
	// +-----------------+

	/**
	 * The task monitor to display the progress.
	 */
	private TaskMonitor monitor = null;
	
	/**
	 * The label texts, one for each label.
	 */
	private String[] data = null;
	
	/**
	 * The barcode contents, one for each label.
	 */
	private String[] alternatives = null;
	
	/**
	 * The job name.
	 */
	private String jobName = null;
	
	/**
	 * The paper.
	 */
	private int paper;
	
	/**
	 * Where : 1 is the narrowest bar width of Code128
	 * and increases sequential.
	 */
	private int moduleWidth;
	
	/**
	 * If set, only the label text is printed with a font fitted to the page.
	 */
	private boolean autoRotate;
	
	/**
	 * The scale at which the labels are printed.
	 */
	private float scale = 1f;
	
	
	
	// +-----------------+
	// | Task attributes |
	// +-----------------+
	
	/**
	 * The printing job containing the printed barcodes.
	 */
	private PrintingJob job = null;
	
	/**
	 * The index of the currently processed barcode label.
	 */
	private int index = 0;
	
	private static final double MARGIN = 0.2;
	
	private static final double GAP = 0.05;
	
	private static final double PAGE_SIZE = 3.7;
	
	
	// +--------------+
	// | Constructors |
	// +--------------+
	
	/**
	 * Constructor.
	 */
	@I18nBundle(entries = {
		@I18nEntry(
			key = "PAPER_INVALID",
			text = "Paper is invalid, must be PAPER_TAPE_12MM or PAPER_TAPE_18MM or PAPER_TAPE_24MM"
		),
		@I18nEntry(
			key = "MODULE_WIDTH_INVALID",
			text = "Module width is invalid, must be a value >= 1"
		)
	})
	public BarcodePrinterTask() {
		
		super();
	}
	
	// +----------------+
	// | Public Methods |
	// +----------------+
	
	/**
	 * Build and print the barcode labels.
	 */
	@Override
	public void run() {
		
		// A failed validation returns before the try block, so the finally below never runs and
		// the monitor percent is left as it is.
		if (!validate()) { return;}
		
		try {
			
			// Create the printing job
			job = new PrintingJob(jobName, paper, PAGE_SIZE);
			// The field scale is the print scale of the whole job; printOne() has a local of the
			// same name meaning the bar height.
			job.setPrintScale(scale);
			job.numberPages(false);
			
			// The loop has no increment: printOne() and printFitted() each advance index exactly
			// once per page, and without that the loop never ends.
			for (index=0; index<data.length; ) {
				
				if (autoRotate) {
					printFitted();
				}
				else {
					printOne();
				}

			}
			
			// One page is added per label, so the page count equals the number of labels printed
			// and picks the singular or plural text.
			if (job != null && job.getPageCount() != 0) {
				reportStatus(2, Localizer.getFormattedText(BarcodeMessages.class, (job.getPageCount() == 1) ? "SUCCESSFUL_SINGLE" : "SUCCESSFUL_MULTI",
					new String[] {"(%count%)"}, new String[] {String.valueOf(job.getPageCount())}
				));
			}
			else {
				reportStatus(3, Localizer.getText(BarcodeMessages.class, "NOT_AVAILABLE"));
			}
		}
		catch (Exception ex) {
			// Only the exact class name counts as a cancel (status 6); any subclass of
			// InterruptedException is reported as an unexpected error (status 5).
			if (ex.getClass().getName().equals("java.lang.InterruptedException")) {
				reportStatus(6, Localizer.getText(BarcodeMessages.class, "CANCELLED"));
				return;
			}
			else {
				reportStatus(5, Localizer.getText(BarcodeMessages.class, "UNEXPECTED_ERROR"));
				ex.printStackTrace();
				return;
			}
		}
		finally {
			// Runs on success, cancel and error alike, so the monitor always ends at 100%.
			monitor.setPercent(100f);
		}
	}

	/**
	 * Prints one page with one barcode.
	 */
	private void printOne () {
		TapePage page = new TapePage(paper, PAGE_SIZE);
		
		job.addPrintingPage(page);
		
		int cnt2 = job.getPageCount();
		reportMessage(Localizer.getFormattedText(BarcodeMessages.class, "NEW_PAGE", new String[] {"(%index%)"},
			new String[] {String.valueOf(cnt2)}
		));
		
		// data and alternatives are parallel arrays; validate() guarantees equal length and no
		// null entries.
		String label = data[index];
		String barcode = alternatives[index];
		
		// Render the barcode label on the tape
		int size = getFontSize(paper);
		Font font = new Font("Arial", Font.PLAIN, size);
		Color color = Color.BLACK;
		double ypos = MARGIN;
		// This is the bar height passed to renderBarcode(), not the print scale, which this local
		// hides.
		double scale = getLabelScale(paper);
		// The label text may run to the page length less one margin.
		double xpos = PAGE_SIZE - MARGIN;
		
		// Create the barcode image
		BufferedImage bim = renderBarcode(barcode, scale);
		
		// The image is placed at 300 dpi. The text start converts its pixel width to centimetres:
		// a 300 px barcode is 300 * 2.54 / 300 = 2.54, so the text starts at 0.2 + 2.54 + 0.05 =
		// 2.79.
		page.drawImage(MARGIN, MARGIN, bim, bim.getWidth(), bim.getHeight(), 300);
		
		// Text position right of the barcode
		double xpos_b = MARGIN //left margin
			+ bim.getWidth() * 2.54 / 300 //barcode width
			+ GAP; //gap between barcode and text

		// Text -- starts right of the barcode
		page.drawText(
			xpos_b,
			ypos,
			label,
			font,
			xpos,
			(byte) 0,
			(byte) 1,
			color,
			null
		);

		// Advance only after the page is complete, so the progress shows labels finished.
		index++;
		monitor.setPercent(TaskMonitor.computeProgress(0L, data.length, index));
	}
	
	/**
	 * Prints one page with the label text only, using a font fitted to the page.
	 */
	private void printFitted () {
			
		Color color = Color.BLACK;
		double xpos = PAGE_SIZE;
		String label = data[index];
		
		TapePage page = new TapePage(paper, PAGE_SIZE);
		job.addPrintingPage(page);
		
		int cnt2 = job.getPageCount();
		reportMessage(Localizer.getFormattedText(BarcodeMessages.class, "NEW_PAGE", new String[] {"(%index%)"},
			new String[] {String.valueOf(cnt2)}
		));
		
		double width = PAGE_SIZE - MARGIN*2;
		double height = PrintUtils.toPoints(job.getPageHeight()) - MARGIN*2;
		
		// 6 pt is the smallest size accepted from fitFont(); it is also the fallback size.
		int size = 6;
		Font font = new Font("Arial", Font.PLAIN, size);
		
		
		
		// May return null when no size fits; the check below falls back to the 6 pt font.
		Font rotate = PrintUtils.fitFont(label, font, width, height);
		
		// If no fitting font is found or if its size is smaller than 6pt
		// then print with the default font
		if (rotate == null || rotate.getSize() < size) {
			width = PrintUtils.stringWidth(label, font) / 2.0;
			
			// Text -- centered 
			page.drawText(
				MARGIN + height / 2 + width,
				MARGIN ,
				label,
				font,
				xpos - MARGIN,
				(byte) 0,
				(byte) 1,
				color,
				null
			);
		}
		else {
			width = PrintUtils.stringWidth(label, rotate) / 3.0;
			
			// Text -- centered 
			page.drawFittedText(
				MARGIN + height / 2 + width,
				MARGIN,
				label,
				rotate,
				(byte) 0,
				(byte) 1,
				color,
				null
			);
		}

		index++;
		monitor.setPercent(TaskMonitor.computeProgress(0L, data.length, index));
		
		
	}
	
	/**
	 * Sets the graphics of the barcode.
	 *
	 * @param data
	 * the data to be represented
	 * @param scale
	 * the scaling to be set
	 *
	 * @return imageGraphic2D of the drawn barcode
	 */
	private BufferedImage renderBarcode(String data, double scale) {
		
		//newScale 1/300 die Skalierung auf Pixel umgerechnet
		int newScale = PrintUtils.toPixels(scale, 300) ;

		// A zero quiet zone makes the image start at the first bar, so GAP alone separates the
		// bars from the text.
		Code128 barcode = new Code128();
		barcode.setQuietZoneHorizontal(0);
		// validate() ensures this is at least 1.
		barcode.setModuleWidth(this.moduleWidth);
		barcode.setBarHeight(newScale);
		// No human-readable line is drawn under the bars, because the label text is drawn beside
		// them.
		barcode.setHumanReadableLocation(HumanReadableLocation.NONE);
		barcode.setContent(data);
		
		// Read only after setContent(), since the width depends on the encoded symbols.
		int length = barcode.getWidth();

		BufferedImage canvas =
		new BufferedImage(length, newScale, BufferedImage.TYPE_BYTE_GRAY);

		Graphics2D g = canvas.createGraphics();

		// Magnification 1 makes the rendered symbol exactly getWidth() pixels wide, matching the
		// canvas.
		Java2DRenderer renderer = new Java2DRenderer(g, 1, uk.org.okapibarcode.graphics.Color.WHITE, uk.org.okapibarcode.graphics.Color.BLACK);

		renderer.render(barcode);
		
		return canvas;
	}
	
	/**
	 * The codes 23, 31 and 43 are the only papers validate() accepts; the default equals the value
	 * for 23.
	 */
	private Double getLabelScale(int paper2) {
		if (paper2 == 23 ) {
			return 0.7;
		}
		else if (paper2 == 31) {
			return 1.1;
		}
		else if (paper2 == 43) {
			return 1.7;
		}
		//Default
		return 0.7;
	}
	
	/**
	 * Font size in points per paper, using the same codes and default as getLabelScale().
	 */
	private int getFontSize(int paper2) {
		if (paper2 == 23 ) {
			return 7;
		}
		else if (paper2 == 31) {
			return 8;
		}
		else if (paper2 == 43) {
			return 10;
		}
		//Default
		return 7;
	}
	
	
	// +------------------+
	// | Internal Methods |
	// +------------------+

	/**
	 * Forward the status report to monitor.
	 * @param status The status code.
	 * @param msg The report text.
	 */
	private void reportStatus(int status, String msg) {
		if (monitor != null) {
			monitor.setStatus(status, msg + ArrayUtil.NEWLINE);
		}
	}
	
	
	/**
	 * Forward the informational message to monitor.
	 * @param msg The message.
	 */
	private void reportMessage(String msg) {
		if (monitor != null) {
			monitor.setMessage(msg + ArrayUtil.NEWLINE);
		}
	}
	
	
	/**
	 * Validate the task attributes and parameters.
	 * @return True if attributes are valid.
	 */
	private boolean validate() {
		
		try {
			
			// The data must be given
			if ((data == null) || (data.length == 0)) {
				reportStatus(4, Localizer.getText(BarcodeMessages.class, "DATA_INVALID"));
				return false;
			}
			
			// All data items must be non-null
			for (String item : data) {
				if (item == null) {
					reportStatus(4, Localizer.getText(BarcodeMessages.class, "DATA_INVALID"));
					return false;
				}
			}
			
			// A non-null string is specified for each data item
			if ((alternatives == null) || (alternatives.length != data.length)) {
				reportStatus(4, Localizer.getText(BarcodeMessages.class, "ALTERNATIVES_INVALID"));
				return false;
			}
			
			for (String item : alternatives) {
				// Each barcode must be non-null, at most 16 characters long and accepted by
				// StringUtils.isValidText().
				if ((item == null) || (item.length() > 16) || !StringUtils.isValidText(item)) {
					reportStatus(4, Localizer.getText(BarcodeMessages.class, "ALTERNATIVES_INVALID"));
					return false;
				}
			}
			
			// Paper is one of constants
			if ((paper != 23) && (paper != 31)
					&& (paper != 43)) {
				reportStatus(4, Localizer.getText(BarcodePrinterTask.class, "PAPER_INVALID"));
				return false;
			}
			
			// The modular width have to be 1 or larger
			if (moduleWidth < 1) {
				reportStatus(4, Localizer.getText(BarcodePrinterTask.class, "MODULE_WIDTH_INVALID"));
				return false;
			}
			
			return true;
		}
		catch(Exception ex) {					
			ex.printStackTrace();
			return false;
		}
	}

	
	// +------------------------+
	// | TapePrinter Interface  |
	// +------------------------+
	
	/**
	 * Get the printing jobs to be printed.
	 * @return Vector containing the printing job, if one was created.
	 */
	@Override
	public Vector getJobs() {
		Vector pages = new Vector(0);
		
		if (job != null) {
			pages.addElement(job);
		}
		
		return pages;
	}

	
	/**
	 * The settings the preview may change: paper (2) and scale (4).
	 * @return The allowed flags.
	 */
	@Override
	public int getAllowedFlags() {
		// 2 (paper) | 4 (scale) = 6.
		return 6;
	}

	
	/**
	 * Not supported: the tape runs along the label.
	 * @param orientation Orientation.
	 */
	@Override
	public void setOrientation(byte orientation) {
	}

	/**
	 * Set the scale.
	 * @param scale Scale.
	 */
	@Override
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Not supported.
	 * @param density Density.
	 */
	public void setDensity(byte density) {
	}

	
	/**
	 * Set the paper.
	 * @param paper The paper constant.
	 */
	@Override
	public void setPaperSize(int paper) {
		
		// The same three codes as validate(); create() assigns paper directly, so that path is
		// checked only when run() starts.
		if ((paper != 23) && (paper != 31)
				&& (paper != 43)) {
			throw new IllegalArgumentException(
				"Parameter paper is invalid, must be PAPER_TAPE_12MM or PAPER_TAPE_18MM or PAPER_TAPE_24MM"
			);
		}
		this.paper = paper;
	}

	
	/**
	 * Not supported.
	 * @param offset Offset (negative value = to the left).
	 */
	public void setOffset(int offset) {
	}


	/**
	 * Not supported.
	 * @param speed Speed (0.0 - 1.0).
	 */
	public void setSpeed(float speed) {
	}


	/**
	 * The texts of the task's progress and outcome.
	 */
	@I18nBundle(entries = {
		@I18nEntry(key = "PROCESSING", text = "Printing barcodes %jobname%"),
		@I18nEntry(key = "NEW_PAGE", text = "Creating new label %index%"),
		@I18nEntry(key = "SUCCESSFUL_SINGLE", text = "Successfully generated 1 label"),
		@I18nEntry(key = "SUCCESSFUL_MULTI", text = "Successfully generated %count% labels"),
		@I18nEntry(key = "NOT_AVAILABLE", text = "No labels available"),
		@I18nEntry(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log"),
		@I18nEntry(key = "CANCELLED", text = "Printing was cancelled"),
		@I18nEntry(key = "DATA_INVALID", text = "Label texts are invalid, each label needs a text"),
		@I18nEntry(key = "ALTERNATIVES_INVALID", text = "Barcodes are invalid, each label needs a barcode of at most 16 printable characters")
	})
	static class BarcodeMessages {
	}

	// +-------------------------------+
	// | Operations for Static Members |
	// +-------------------------------+
	
	/**
	 * Create a task manager.
	 * @return The task handler of the managed task.
	 */
	public static TaskMonitor create(String[] data, String[] alternatives, String jobName,
			int paper, String task, int width, boolean rotate, String status, boolean show) {
		
		// The task id
		int taskId = 1;

		
		// Localize the task strings
		String title = Localizer.getText(BarcodeMessages.class, "PROCESSING");
		if (task != null)
		{
			title = StringUtils.replace(title, "(%jobname%)", task);
		}
		String name = "[commons] Barcode On Tape Printer";
		boolean showStatus = true;
		boolean showProgress = false;
		int total = -1;
		boolean showTime = false;
		boolean showLog = false;
		boolean modal = true;
		boolean resizable = true;
		boolean allways = true;
		
		// Create the task instance
		BarcodePrinterTask task2 = new BarcodePrinterTask();
		TaskMonitor monitor = new TaskMonitor(
			task2,
			title,
			title,
			name,
			taskId,
			showStatus,
			showProgress,
			total,
			showTime,
			null,
			showLog,
			modal,
			resizable,
			allways,
			status,
			show
		);
		// Assigned before the task can run; run() uses monitor in its finally block without a null
		// check.
		task2.monitor = monitor;
		
		// Store the parameters
		task2.data = data;
		task2.alternatives = alternatives;
		task2.jobName = jobName;
		// Not checked here; an invalid paper or module width is reported by validate() when run()
		// starts.
		task2.paper = paper;
		task2.moduleWidth = width;
		task2.autoRotate = rotate;
		
		// Register for dynamic localization
		Localizer.register("Commons_BarcodePrinterTask", task2.monitor);
		
		// The task is now initialized, return the monitor
		return task2.monitor;
	}

}
