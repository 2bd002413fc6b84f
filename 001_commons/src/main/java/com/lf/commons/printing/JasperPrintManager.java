package com.lf.commons.printing;

import javax.print.PrintService;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

/**
 * The project's helper for a JasperReports call that no version has: printing a report on a
 * chosen javax.print service. A null service means the default one.
 */
public class JasperPrintManager
{	public static boolean printReport(JasperPrint print, PrintService service) throws JRException
	{	JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
		// Without this parameter the exporter uses the default print service.
		if (service!=null) exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, service);
		exporter.exportReport();
		// Always true. A failure surfaces as JRException instead.
		return true;}
}
