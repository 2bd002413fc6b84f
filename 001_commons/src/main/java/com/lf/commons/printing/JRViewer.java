package com.lf.commons.printing;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRTextAttribute;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.BaseFont;

/**
 * The project's helper for JasperReports' viewer: it hands out the viewer's own buttons, which
 * JasperReports keeps protected, and saves the shown report as a PDF document.
 */
public class JRViewer extends net.sf.jasperreports.view.JRViewer
{	protected JasperPrint print;

	public JRViewer(JasperPrint print, Locale locale)
	{	super(print, locale);
		// Kept so that savePDF can export the report shown.
		this.print = print;}

	public JButton getButtonPrint()
	{	return btnPrint;}

	public JButton getButtonSave()
	{	return btnSave;}

	public JButton getButtonReload()
	{	return btnReload;}

	public JButton getButtonNext()
	{	return btnNext;}

	public JButton getButtonPrevious()
	{	return btnPrevious;}

	/**
	 * Returns false if the document could not be written. A PDF font that iText can neither find
	 * among the fonts of the font directories nor load, such as Courier New where the system lacks
	 * it, is written as PDF's built-in Courier.
	 */
	public boolean savePDF(File target)
	{	try {	JRPdfExporter exporter = new JRPdfExporter()
				{	@Override
					protected Font getFont(Map attributes, Locale locale, boolean okToUseDefault)
					{	Object name = attributes.get(JRTextAttribute.PDF_FONT_NAME);
						// A direct load is tried only when FontFactory gives a font without a base
						// font for the name.
						if ((name!=null)&&(FontFactory.getFont((String)name).getBaseFont()==null))
						{	try {	BaseFont.createFont((String)name, BaseFont.CP1252, false);}
							catch (Exception e)
							{	attributes = new HashMap(attributes);
								attributes.put(JRTextAttribute.PDF_FONT_NAME, BaseFont.COURIER);
								// Courier is one of PDF's built-in fonts, so it is not embedded.
								attributes.put(JRTextAttribute.IS_PDF_EMBEDDED, Boolean.FALSE);}}
						return super.getFont(attributes, locale, okToUseDefault);}};
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE, target);
				exporter.exportReport();
				return true;}
		catch (Exception e) {e.printStackTrace();}
		return false;}
}
