package com.lf.commons.printing;

import java.io.File;
import java.util.Locale;

import javax.swing.JButton;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * The project's helper for JasperReports' viewer: it hands out the viewer's own buttons, which
 * JasperReports keeps protected, and saves the shown report as a PDF document.
 */
public class JRViewer extends net.sf.jasperreports.view.JRViewer
{	protected JasperPrint print;

	public JRViewer(JasperPrint print, Locale locale)
	{	super(print, locale);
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

	/** Returns false if the document could not be written. */
	public boolean savePDF(File target)
	{	try {	JasperExportManager.exportReportToPdfFile(print, target.getPath());
				return true;}
		catch (Exception e) {e.printStackTrace();}
		return false;}
}
