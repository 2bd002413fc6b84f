package com.lf.commons.printing;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.base.JRBasePrintElement;
import net.sf.jasperreports.engine.base.JRBasePrintImage;
import net.sf.jasperreports.engine.base.JRBasePrintLine;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintRectangle;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.type.OnErrorTypeEnum;

import lombok.SneakyThrows;
import net.sf.jasperreports.engine.JRImageRenderer;

/**
 * One page of a PrintingJob of a paper code and orientation. Positions and sizes are in cm from
 * the top left corner; pens, rotations and alignments are JasperReports' byte codes.
 */
public class TapePage extends JRBasePrintPage
{	protected static final double MARGIN = 1d;
	/** The height of a separator line: none, it runs flat across the page. */
	public static final double SEPARATOR = 0d;
	protected byte orientation;
	protected int paperSize;
	/** The print scale of the job that holds the page: what is drawn is that much smaller or larger on the paper. */
	protected float scale = 1f;
	/** The length in cm of a labeler tape's page; 0 for a sheet of paper. */
	protected double length;

	public TapePage(byte orientation, int paperSize)
	{	this.orientation = orientation;
		this.paperSize = paperSize;}

	/** A page of a labeler tape (paper 23, 31 or 43); it lies along the tape as the tape's job does, as long as the job's tape. */
	public TapePage(int paperSize, double length)
	{	this((byte)2, paperSize);
		this.length = length;}

	public byte getOrientation()
	{	return orientation;}

	public int getPaperSize()
	{	return paperSize;}

	public double getWidth()
	{	return ((length>0d)?length:PrintUtils.getPhysicalSize(paperSize, orientation)[0])/scale;}

	public double getHeight()
	{	return ((length>0d)?PrintUtils.toPoints(PrintUtils.getTapeDimension(paperSize, length).height):PrintUtils.getPhysicalSize(paperSize, orientation)[1])/scale;}

	protected <E extends JRBasePrintElement> E place(E element, double x, double y, double width, double height)
	{	element.setX(PrintUtils.toPixels(x*scale, 72));
		element.setY(PrintUtils.toPixels(y*scale, 72));
		element.setWidth(PrintUtils.toPixels(width*scale, 72));
		element.setHeight(PrintUtils.toPixels(height*scale, 72));
		addElement(element);
		return element;}

	/** A rectangle; a null fill leaves it transparent. */
	public JRBasePrintRectangle drawBox(double x, double y, double width, double height, byte pen, Color line, Color fill, int radius)
	{	JRBasePrintRectangle box = place(new JRBasePrintRectangle(null), x, y, width, height);
		box.setPen(pen);
		box.setForecolor(line);
		box.setMode((byte)((fill!=null)?1:2));
		box.setBackcolor(fill);
		box.setRadius(radius);
		return box;}

	/** A line from x, y as wide and as high as given (0: a horizontal line). */
	public JRBasePrintLine drawLine(double x, double y, double width, double height, byte pen, Color color)
	{	JRBasePrintLine line = place(new JRBasePrintLine(null), x, y, width, height);
		line.setHeight(Math.max(1, line.getHeight()));
		line.setPen(pen);
		line.setForecolor(color);
		return line;}

	/** An image of width x height pixels at the resolution in dots per inch. */
	@SneakyThrows
	public JRBasePrintImage drawImage(double x, double y, BufferedImage image, int width, int height, int dpi)
	{	JRBasePrintImage i = place(new JRBasePrintImage(null), x, y, width*2.54d/dpi, height*2.54d/dpi);
		i.setRenderer(JRImageRenderer.getInstance(image, OnErrorTypeEnum.BLANK));
		i.setScaleImage((byte)2);
		return i;}

	/** One line of text in a box just as wide as the text. */
	public JRBasePrintText drawFittedText(double x, double y, String text, Font font, byte rotation, byte alignment, Color color, Color background)
	{	return drawText(x, y, text, font, 0d, rotation, alignment, color, background);}

	/**
	 * One line of text; its box is at least as wide as the text. A font with the strikethrough
	 * attribute strikes the text through; a null background leaves it transparent.
	 */
	public JRBasePrintText drawText(double x, double y, String text, Font font, double width, byte rotation, byte alignment, Color color, Color background)
	{	double height = font.getSize2D()*1.3d/72d*2.54d;
		float size = Math.max(1, (int)(font.getSize2D()*scale));
		width = Math.max(width, PrintUtils.stringWidth(text, font)*1.05d);
		JRBasePrintText t = place(new JRBasePrintText(null), x, y, (rotation%3==0)?width:height, (rotation%3==0)?height:width);
		t.setText(text);
		t.setFontName(font.getFamily());
		t.setFontSize((int)size);
		t.setBold(font.isBold());
		t.setItalic(font.isItalic());
		t.setStrikeThrough(TextAttribute.STRIKETHROUGH_ON.equals(font.getAttributes().get(TextAttribute.STRIKETHROUGH)));
		t.setRotation(rotation);
		t.setHorizontalAlignment(alignment);
		t.setLineSpacingFactor(1.3f);
		t.setLeadingOffset(-size*0.25f);
		t.setTextHeight(size*1.3f);
		t.setForecolor(color);
		t.setMode((byte)((background!=null)?1:2));
		t.setBackcolor(background);
		return t;}

	/**
	 * The header (title, subtitle, user at the right, an optional logo at the left) and the footer
	 * (copyright at the left, version at the right) of a page; titleStyle is the title's font style.
	 */
	@SneakyThrows
	public void setHeaderLines(String title, String subtitle, String user, BufferedImage logo, String copyright, String version, int titleStyle)
	{	double left = MARGIN, right = getWidth()-MARGIN;
		if (logo!=null)
		{	JRBasePrintImage image = place(new JRBasePrintImage(null), left, MARGIN, 1.5d, 1.5d);
			image.setRenderer(JRImageRenderer.getInstance(logo, OnErrorTypeEnum.BLANK));
			image.setScaleImage((byte)2);
			left += 2d;}
		clip(drawText(left, MARGIN, title, new Font("Arial", titleStyle, 14), 0d, (byte)0, (byte)1, Color.BLACK, null), right-left);
		if (subtitle!=null) clip(drawText(left, MARGIN+0.7d, subtitle, new Font("Arial", Font.PLAIN, 10), 0d, (byte)0, (byte)1, Color.DARK_GRAY, null), right-left);
		Font small = new Font("Arial", Font.PLAIN, 8);
		if (user!=null) drawText(right-4d, MARGIN+1.3d, user, small, 4d, (byte)0, (byte)3, Color.DARK_GRAY, null);
		double bottom = getHeight()-MARGIN+0.1d;
		if (copyright!=null) drawText(MARGIN, bottom, copyright, small, 0d, (byte)0, (byte)1, Color.DARK_GRAY, null);
		if (version!=null) drawText(right-6d, bottom, version, small, 6d, (byte)0, (byte)3, Color.DARK_GRAY, null);}

	/** The header and footer of setHeaderLines; the margins are the page's, options the title's font style. */
	public void fillHeader(String title, String subtitle, String user, BufferedImage logo, String copyright, String version, double left, double top, double right, int options)
	{	setHeaderLines(title, subtitle, user, logo, copyright, version, options);}

	protected void clip(JRBasePrintText text, double width)
	{	text.setWidth(Math.min(text.getWidth(), PrintUtils.toPixels(width*scale, 72)));}

	/** "n / total" centred below the page, or only n when total is -1; a second call replaces it. */
	public void setPageNumber(int n, int total)
	{	List<JRPrintElement> elements = getElements();
		elements.removeIf(e -> "pageNumber".equals(e.getKey()));
		String text = (total<0)?String.valueOf(n):n+" / "+total;
		drawText(getWidth()/2d-2d, getHeight()-MARGIN+0.1d, text, new Font("Arial", Font.PLAIN, 8), 4d, (byte)0, (byte)2, Color.BLACK, null).setKey("pageNumber");}
}
