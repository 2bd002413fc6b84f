/*
 * Models one print job as a JasperPrint whose pages are TapePage objects, sized either from a
 * sheet paper code and orientation or from a tape code and width. Pages enter only through
 * addPrintingPage, because the inherited addPage is blocked. addPrintingPage rotates each page to
 * the job's orientation and stamps it with the job's print scale. Both sizing constructors add the
 * same static default font, and createStyle draws on one process-wide style cache keyed by font.
 * mergePages folds a list of jobs into the first one, and numberPages then writes page numbers
 * over its pages in order.
 */
package com.lf.commons.printing;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;

import java.awt.Dimension;
import java.awt.Font;
import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import lombok.SneakyThrows;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRReportFont;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignReportFont;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.type.OrientationEnum;

public class PrintingJob
extends JasperPrint
{
	/**
	 * Both sizing constructors register this same instance, and getDefaultReportFont hands it out,
	 * so changing it changes the default font of every job.
	 */
	public static final JRDesignReportFont defaultFont = new JRDesignReportFont();
	static{	defaultFont.setName("Courier_Normal");
			defaultFont.setDefault(true);
			defaultFont.setFontName("Courier New");
			defaultFont.setFontSize(12);
			defaultFont.setPdfFontName("Courier New");
			defaultFont.setPdfEncoding("Cp1252");
			defaultFont.setPdfEmbedded(true);}
	protected int paperSize;
	protected float printScale = 1f;
	/**
	 * Set only by the tape constructor; it stays null for sheet jobs.
	 */
	public Double tapeWidth = null;
	
	@I18nBundle(entries={})
	@SneakyThrows
	public PrintingJob()
	{	// only allowed at design time
		// @SneakyThrows lets the checked InstantiationException escape undeclared, so outside
		// design time no job can exist without a page size and orientation.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");}
	
	public PrintingJob(byte orientation, float scale, String name, int paper)  	
	{	Localizer.log(Level.CONFIG, "PrintingJob: orientation="+orientation+", scale="+scale+", name="+name+", paper="+paper);
		// Orientation must be 1 or 2 (the values OrientationEnum gives portrait and landscape),
		// scale must be above zero and paper must be code 6 or 17; all are checked before any
		// state is set.
		if ((orientation!=1)&&(orientation!=2)) throw new IllegalArgumentException("Parameter orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");
		if (scale<=0f) throw new IllegalArgumentException("Parameter scale is invalid, must be > 0, is "+scale);
		if ((paper!=6)&&(paper!=17)) throw new IllegalArgumentException("Parameter paper is invalid, must be PAPER_A4 or PAPER_LETTER");
		super.setOrientation(OrientationEnum.getByValue(orientation));
		setPrintScale(scale);
		super.setName((name!=null)?name:"Commons");
		paperSize = paper;		
		Dimension pdim = PrintUtils.getPageDimension(paperSize, orientation);
		super.setPageWidth(pdim.width);
		super.setPageHeight(pdim.height);
		try {	super.addFont(defaultFont);}
		catch (Exception e) {e.printStackTrace();}}

	/**
	 * Tape jobs are always orientation 2 and start at scale 1, and their page size comes from the tape width
	 * instead of the orientation.
	 */
	public PrintingJob(String name, int paper, double tapeWidth)  	
	{	if ((paper!=23)&&(paper!=31)&&(paper!=43)) throw new IllegalArgumentException("Parameter paper is invalid, must be one of the tape sizes");
		if (tapeWidth<=0d) throw new IllegalArgumentException("Parameter tapeWidth is invalid, must be > 0, is "+tapeWidth);
		super.setOrientation(OrientationEnum.LANDSCAPE);
		setPrintScale(1f);
		super.setName((name!=null)?name:"Commons");
		paperSize = paper;		
		this.tapeWidth = tapeWidth;
		// Page size comes from the tape code and width, not from the orientation.
		Dimension pdim = PrintUtils.getTapeDimension(paperSize, tapeWidth);
		super.setPageWidth(pdim.width);
		super.setPageHeight(pdim.height);
		try {	super.addFont(defaultFont);}
		catch (Exception e) {e.printStackTrace();}}
	
	@Override
	@SneakyThrows
	protected void finalize()
	{	super.finalize();}

	@Override
	@Deprecated
	public void addPage(JRPrintPage page)
	{	throw new IllegalArgumentException("New printing pages must be added using addPrintingPage() due to auto-rotation");}
	
	/**
	 * Returns the page actually stored, which may be a rotated object other than the argument, so
	 * callers should keep using the returned one. A page with another paper code throws
	 * IllegalArgumentException. A failed rotation is printed, and the page is then added
	 * unrotated.
	 */
	public TapePage addPrintingPage(TapePage page)
	{	if (page==null) throw new NullPointerException();
		if (page.getPaperSize()!=paperSize) throw new IllegalArgumentException("Parameter page is invalid, paper size is "+((page.getPaperSize()==6)?"A4":"Letter")+", must be "+((paperSize==6)?"A4":"Letter"));
		TapePage p2 = page;
		// rotate the page to match the orientation of the job
		try {	if ((page.getOrientation()==1)&&(super.getOrientation()==2)) p2 = PrintUtils.rotateToLandscape(page);
				else if ((page.getOrientation()==2)&&(super.getOrientation()==1)) p2 = PrintUtils.rotateToPortrait(page);}
		catch (Exception e) {e.printStackTrace();}
		// The float is copied, so a later setPrintScale leaves pages that were already added at
		// their old scale.
		p2.scale = printScale;
		super.addPage(p2);
		return p2;}
	
	public TapePage newPrintingPage()
	{	return addPrintingPage(new TapePage(super.getOrientation(), paperSize));}
	
	public int getPaperSize()
	{	return paperSize;}
	
	public int getPixelWidth()
	{	return PrintUtils.getPageDimension(paperSize, getOrientation()).width;}

	public int getPixelHeight()
	{	return PrintUtils.getPageDimension(paperSize, getOrientation()).height;}

	/** The width in cm that the pages are drawn in: the paper's divided by the print scale, by which their drawing is scaled. */
	public double getPhysicalWidth()
	{	return PrintUtils.getPhysicalSize(paperSize, getOrientation())[0]/printScale;}
	
	public double getPhysicalHeight()
	{	return PrintUtils.getPhysicalSize(paperSize, getOrientation())[1]/printScale;}

	public void clearPages()
	{	super.getPages().clear();}

	public int getPageCount()
	{	return super.getPages().size();}
	
	/**
	 * Returns null for an index out of range or for a stored page that is not a TapePage, since
	 * every exception is swallowed.
	 */
	public TapePage getPage(int n)
	{	try {	return (TapePage)getPages().get(n);}
		catch (Exception e) {}
		return null;}

	public JRDesignReportFont getDefaultReportFont()
	{	return defaultFont;}
	
	/**
	 * The style comes from the shared cache under the font's key. With add set it is also
	 * registered with the job, where the true flag lets an already present style of that name
	 * pass; any error is printed.
	 */
	public JRDesignStyle createStyle(Font font, boolean add)
	{	String key = PrintUtils.getFontKey(font);
		JRDesignStyle style = (JRDesignStyle)ReportStyles.getInstance().getStyle(key);
		if (add) {	try {	super.addStyle(style, true);}
					catch (Exception e) {e.printStackTrace();}}
		return style;}
		
	/**
	 * Returns null for an empty list. The first job itself becomes the result and receives the
	 * pages of every later job through addPrintingPage, so they are rotated to its orientation and
	 * given its scale. A page with another paper code throws out of the loop. Example: jobs of 2,
	 * 3 and 1 pages leave the first job with 6 pages.
	 */
	public static PrintingJob mergePages(Vector<PrintingJob> jobs)
	{	PrintingJob merged = null;
		for (PrintingJob job : jobs)
		{	if (merged==null) merged = job;
			else
			{	int n = job.getPageCount();
				for (int i=0; i<n; i++) merged.addPrintingPage(job.getPage(i));}}
		return merged;}
	
	public void numberPages(boolean show)
	{	int n = getPageCount();
		// Each page gets its 1-based number and the total, or -1 in place of the total when show
		// is false; for example, three pages with show true get (1,3), (2,3) and (3,3).
		for (int i=0; i<n; i++) getPage(i).setPageNumber(i+1, (show)?n:-1);}
	
	/**
	 * Builds a job with paper code 6, clears it, prints Math.toRadians for 0 to 360 degrees in
	 * steps of 90, then exits the VM.
	 */
	public static void main(String[] args)
	{	PrintingJob job = new PrintingJob((byte)1, 1f, "Test", 6);
		job.clearPages();
		System.out.println("radians(0 degrees) = "+Math.toRadians(0d));
		System.out.println("radians(90 degrees) = "+Math.toRadians(90d));
		System.out.println("radians(180 degrees) = "+Math.toRadians(180d));
		System.out.println("radians(270 degrees) = "+Math.toRadians(270d));
		System.out.println("radians(360 degrees) = "+Math.toRadians(360d));
		System.exit(0);}

	public JRReportFont getDefaultFont()
	{	return getDefaultReportFont();}		

	/** JasperPrint has no print scale, so the job keeps it. */
	public float getPrintScale()
	{	return printScale;}

	public void setPrintScale(float scale)
	{	printScale = scale;}

	/** One style for each font, made on first use from its key (name-style-size). */
	static class ReportStyles
	{	private static final ReportStyles instance = new ReportStyles();
		private final java.util.Map<String, JRDesignStyle> styles = new java.util.HashMap<>();

		static ReportStyles getInstance()
		{	return instance;}

		/**
		 * The key is split on '-': for example, 'Arial-3-10' gives font Arial, bold and italic (3
		 * holds both the Font.BOLD bit 1 and the Font.ITALIC bit 2) and size 10. A key without
		 * three parts, or with a non-numeric second or third part, throws inside computeIfAbsent,
		 * and nothing is cached for it.
		 */
		synchronized JRDesignStyle getStyle(String key)
		{	return styles.computeIfAbsent(key, k ->
			{	String[] part = k.split("-");
				JRDesignStyle style = new JRDesignStyle();
				style.setName(k);
				style.setFontName(part[0]);
				style.setBold((Integer.parseInt(part[1])&Font.BOLD)!=0);
				style.setItalic((Integer.parseInt(part[1])&Font.ITALIC)!=0);
				style.setFontSize(Integer.parseInt(part[2]));
				return style;});}
	}
}
