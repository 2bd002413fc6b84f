package com.lf.commons.printing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.List;

import com.lf.commons.util.ItemMap;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.base.JRBasePrintText;

/**
 * Page geometry of the paper codes (6: A4, 17: Letter, 23/31/43: labeler tapes of 12/18/24 mm),
 * unit conversions (positions in centimetres, JasperReports at 72 dpi) and page rotation.
 */
public class PrintUtils
{	public static final int PAPER_A4 = 6, PAPER_LETTER = 17;

	/** The page width and height in cm of A4 or Letter paper. */
	public static double[] getPhysicalSize(int paper, byte orientation)
	{	double[] size;
		// A4 is 21 x 29.7 cm and Letter is 8.5 x 11 in. Tape codes have no size here and throw
		// like any other code.
		if (paper==PAPER_A4) size = new double[] {21d, 29.7d};
		else if (paper==PAPER_LETTER) size = new double[] {21.59d, 27.94d};
		else throw new IllegalArgumentException("Unknown paper size "+paper);
		// Orientation 2 swaps width and height, so A4 becomes 29.7 x 21. Any other value keeps the
		// page upright.
		return (orientation==2)?new double[] {size[1], size[0]}:size;}

	/** The page size in points (1/72 inch), as JasperReports measures it. */
	public static Dimension getPageDimension(int paper, byte orientation)
	{	double[] size = getPhysicalSize(paper, orientation);
		// For A4 upright: 21 cm gives 595.3, rounded to 595 points, and 29.7 cm gives 841.9,
		// rounded to 842 points.
		return new Dimension(toPixels(size[0], 72), toPixels(size[1], 72));}

	/** A tape page: as long as the given length in cm, as high as the tape is wide. */
	public static Dimension getTapeDimension(int paper, double length)
	{	double width = (paper==23)?1.2d:(paper==31)?1.8d:(paper==43)?2.4d:0d;
		if (width==0d) throw new IllegalArgumentException("Unknown tape size "+paper);
		return new Dimension(toPixels(length, 72), toPixels(width, 72));}

	public static int toPixels(double cm, int dpi)
	{	return (int)Math.round(cm/2.54d*dpi);}

	/** The width in cm of the text written in the font. */
	public static double stringWidth(String text, Font font)
	{	double points = font.getStringBounds(text, new FontRenderContext(null, true, true)).getWidth();
		return points/72d*2.54d;}

	/** A length in points (1/72 inch, as JasperReports measures pages) in cm. */
	public static double toPoints(int points)
	{	return points/72d*2.54d;}

	/** The font at the largest size (from 72 pt down) at which the text fits width x height cm; null where none does. */
	public static Font fitFont(String text, Font font, double width, double height)
	{	for (float size=72f; size>=1f; size--)
		{	Font f = font.deriveFont(size);
			// The line height is taken as 1.3 times the size, as drawText uses. At 72 pt that is
			// 3.302 cm. Sizes step down by 1 pt, and sizes below 1 are not tried.
			if ((stringWidth(text, f)<=width)&&(size*1.3d/72d*2.54d<=height)) return f;}
		return null;}

	/** The widest cell in cm of each column of the rows (String[][] per group); null cells are left out. */
	public static double[] measureColumns(ItemMap rows, Font font)
	{	double[] widths = new double[0];
		// Every value must be a String[][], or a ClassCastException follows. Rows of different
		// lengths widen the array, and a column that is absent from a row counts as 0.
		for (Object group : rows.values())
			for (String[] row : (String[][])group)
			{	if (row.length>widths.length) widths = java.util.Arrays.copyOf(widths, row.length);
				for (int i=0; i<row.length; i++) if (row[i]!=null) widths[i] = Math.max(widths[i], stringWidth(row[i], font));}
		return widths;}

	/**
	 * String.format uses the default locale, so the decimal separator may be a comma.
	 */
	public static String formatPosition(double cm)
	{	return String.format("%.2f cm", cm);}

	/** A scale in percent as the factor a printing job keeps. */
	public static float toPrintScale(int percent)
	{	return percent/100f;}

	public static String getFontKey(Font font)
	{	return font.getName()+"-"+font.getStyle()+"-"+font.getSize();}

	/** The page turned a quarter left, so that a portrait page prints across a landscape job. */
	public static TapePage rotateToLandscape(TapePage page)
	{	return rotate(page, (byte)2, true);}

	/** The page turned a quarter right, so that a landscape page prints along a portrait job. */
	public static TapePage rotateToPortrait(TapePage page)
	{	return rotate(page, (byte)1, false);}

	protected static TapePage rotate(TapePage page, byte orientation, boolean left)
	{	TapePage turned = new TapePage(orientation, page.getPaperSize());
		// Measured in the source page's own orientation, before turning.
		int width = getPageDimension(page.getPaperSize(), page.getOrientation()).width;
		int height = getPageDimension(page.getPaperSize(), page.getOrientation()).height;
		for (JRPrintElement e : (List<JRPrintElement>)page.getElements())
		{	int x = e.getX(), y = e.getY(), w = e.getWidth(), h = e.getHeight();
			// A left turn maps new x = y and new y = width - x - w. On upright A4 (595 wide), an
			// element at x 100 with w 50 moves to y 445.
			e.setX((left)?y:height-y-h);
			e.setY((left)?width-x-w:x);
			e.setWidth(h);
			e.setHeight(w);
			// JasperReports' rotation codes: 0 none, 1 left, 2 right, 3 upside down
			if (e instanceof JRBasePrintText)
			{	JRBasePrintText t = (JRBasePrintText)e;
				// The table is indexed by the old code. Turning left: none→left, left→upside down,
				// right→none, upside down→right. Turning right: none→right, left→none,
				// right→upside down, upside down→left.
				int[] next = (left)?new int[] {1, 3, 0, 2}:new int[] {2, 0, 3, 1};
				t.setRotation((byte)next[t.getRotationValue().getValue()]);}
			// The elements are changed in place, not copied, so the source page holds the same
			// turned objects.
			turned.addElement(e);}
		return turned;}
}
