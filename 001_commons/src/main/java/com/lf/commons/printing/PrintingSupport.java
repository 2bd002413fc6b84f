/*
 * Sends lists of PrintingJob objects to a print service or into a preview dialog, after checking
 * by class lookup that JasperReports is present. printPages and previewPages take a ready list and
 * work at once. printTask and previewTask instead swap the TaskMonitor's task for a step that
 * fetches the jobs from its TapePrinter task, and runTask picks between these two. These paths
 * merge through PrintingJob.mergePages when asked, which folds all jobs into the first one; they
 * count pages across the result and skip printing or preview when there are none. Helpers look up
 * printers by name and point the PDF export at a system font directory.
 */
package com.lf.commons.printing;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.g.webservice.PrintPreviewPanel;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.tasks.TaskPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.printing2.TaskComponent;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.printing2.TaskMonitor2;
import com.lf.commons.util.ArrayUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Vector;
import java.util.logging.Level;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.sf.jasperreports.engine.util.JRProperties;

public class PrintingSupport
{	
	/**
	 * Each instance sets the PDF font directory on creation, but only when JasperReports can be
	 * loaded.
	 */
	@I18nBundle(entries={	@I18nEntry(key="NO_PAGES_TITLE", text="No Printing Pages"),
					@I18nEntry(key="NO_PAGES_MSG", text="<html>The specified printing job does not contain any printable data.</html>"),
					@I18nEntry(key="PREVIEW_TITLE", text="Printing Preview"),
					@I18nEntry(key="PREVIEW_PRINT", text="Print..."),
					@I18nEntry(key="PREVIEW_CLOSE", text="Close")})
	public PrintingSupport()
	{	if (isJasperAvailable()) configureFontDirectory();}
	
	@Override
	protected void finalize() 
		throws Throwable 
	{	super.finalize();}
	
	/**
	 * Probes by loading the class; a missing class makes forName throw, and the method answers
	 * false.
	 */
	public boolean isJasperAvailable()
	{	try {	Class.forName("net.sf.jasperreports.engine.util.JRProperties"); 
				return true;} 
		catch (Exception e) {}
		return false;} 
	
	public boolean isPdfAvailable()
	{	try {	Class.forName("com.lowagie.text.pdf.PdfReader"); 
				return true;} 
		catch (Exception e) {}
		return false;} 

	public static PrintService[] listPrintServices()
	{	return PrinterJob.lookupPrintServices();}

	/**
	 * Only the first service with a matching name decides. With checkAcceptingJobs, the answer is
	 * true only when that service reports the printer-is-accepting-jobs attribute as
	 * accepting-jobs. An unknown name gives false.
	 */
	public static boolean isPrinterAvailable(String name, boolean checkAcceptingJobs)
	{	PrintService[] services = listPrintServices();
		for (PrintService cur : services) if (cur.getName().equals(name))
		{   if (checkAcceptingJobs)
			{	Attribute[] attr = cur.getAttributes().toArray();
				for (Attribute a : attr) if (a.getName().equals("printer-is-accepting-jobs")&&a.toString().equals("accepting-jobs")) return true;
				return false;}
			else return true;}
		return false;}
	
	public static PrintService findPrintService(String name)
	{	PrintService[] services = listPrintServices();
		for (PrintService cur : services) if (cur.getName().equals(name)) return cur;
		return null;}

	/**
	 * On Windows the windir variable is used, with a backslash appended when missing and then
	 * Fonts. Other systems get a fixed X11 truetype path. A path that is not an existing directory
	 * yields null and a warning, and the JasperReports PDF font directory property is then left
	 * unset.
	 */
	public static String configureFontDirectory()
	{	String dir = null;
		String os = System.getProperty("os.name");
		if (os.toUpperCase().startsWith("WINDOWS"))
		{	dir = System.getenv("windir");
			if (!dir.endsWith("\\")) dir += "\\";
			dir += "Fonts";}
		else dir = "/usr/X11/lib/X11/fonts/truetype";
		File fa = new File(dir);
		if (!fa.exists() || !fa.isDirectory()) dir = null;
		if (dir==null) Localizer.log(Level.WARNING,  "Font directory for printing engine not available (os="+os+")");
		else
		{	Localizer.log(Level.CONFIG,  "Font directory for printing engine set to "+dir); 
			JRProperties.setProperty("net.sf.jasperreports.export.pdf.fontdir.1", dir);}
		return dir;}
	
	/**
	 * Returns false when JasperReports is missing or when merging or printing throws. A list with
	 * no pages at all still returns true.
	 */
	public boolean printPages(boolean merge, PrintService ps, Vector<PrintingJob> jobs)
	{	Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false));
		if (!isJasperAvailable())
		{	Localizer.log(Level.WARNING, "Printing is not supported");
			return false;}
		boolean success = true;
		Vector<PrintingJob> output = new Vector<PrintingJob>(0);
		// After a failed merge, output stays empty, so the method goes on to log that no pages
		// exist and returns false.
		try { 	if (merge)
				{	PrintingJob job = PrintingJob.mergePages(jobs);
					if (job!=null) output.addElement(job);}
				else for (PrintingJob job : jobs) output.addElement(job);}
		catch (Exception e)
		{	success = false;
			Localizer.log(Level.WARNING, "Error: The printing job(s) could not be processed due to errors (merge)");
			e.printStackTrace();}
		int pages = 0;
		for (PrintingJob j : output) pages += j.getPageCount();
		if (pages>=1)
		{	try { 	for (PrintingJob j : output) JasperPrintManager.printReport(j, ps);}
			catch (Exception e)
			{	success = false;
				Localizer.log(Level.WARNING, "Error: The printing job(s) could not be processed due to errors (print)");
				e.printStackTrace();}}
		else Localizer.log(Level.INFO, "No printing pages available");
		// Clears only this local list; the jobs and their pages are not touched.
		output.removeAllElements();
		return success;}

	/**
	 * Returns true once the runner has been handed to the task dialog. Errors inside the replaced
	 * task are only logged and never reach this return value.
	 */
	public boolean printTask(boolean merge, PrintService ps, DockingPanel docking, TaskMonitor runner)
	{	Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false));
		if (!isJasperAvailable())
		{	Localizer.log(Level.WARNING, "Printing is not supported");
			return false;}
		if (!(runner.getTask() instanceof TapePrinter))
		{	Localizer.log(Level.WARNING, "Invalid printing task, must implement the PrintingTask interface");
			return false;}
		// The task is replaced by a step that reads the jobs through runner.getTask() as a
		// TapePrinter, merges or copies them and prints them. Missing jobs, a status other than 2,
		// or zero pages are logged as warnings but do not stop the step.
		runner.setTask(p ->
			{	Vector<PrintingJob> input = ((TapePrinter)runner.getTask()).getJobs();
				if ((input==null)||input.isEmpty()||(runner.getStatus()!=2)) Localizer.log(Level.WARNING, "The printing job could not be generated due to errors");
				int pages = 0; 
				if (null!=input) for (PrintingJob j : input) pages += j.getPageCount();
				if (pages==0) Localizer.log(Level.WARNING, "No printing pages available");
				Vector<PrintingJob> output = new Vector<PrintingJob>(0);
				try { 	if (merge)
						{	PrintingJob job = PrintingJob.mergePages(input);
							if (job!=null) output.addElement(job);}
						else if (input!=null) for (PrintingJob job : input) output.addElement(job);}
				catch (Exception e)
				{	Localizer.log(Level.WARNING, "Error: The printing job(s) could not be processed due to errors (merge)");
					e.printStackTrace();}
				pages = 0;
				for (PrintingJob j : output) pages += j.getPageCount();
				if (pages>=1)
				{	try { 	for (PrintingJob j : output) JasperPrintManager.printReport(j, ps);}
					catch (Exception e)
					{	Localizer.log(Level.WARNING, "Error: The printing job(s) could not be processed due to errors (print)");
						e.printStackTrace();}}
				else Localizer.log(Level.INFO, "No printing pages available");
				output.removeAllElements();
				// When the step ends, a one-shot Swing timer is started on the event thread. After
				// TaskDialogTimeout milliseconds it closes every TaskPanel in the docking panel;
				// the delay is 2000 by default and when the lookup or the cast fails.
				SwingUtilities.invokeLater(new Runnable()
				{	public void run()
					{	int delay = 2000;
						try {delay = (Integer)Localizer.getValue("TaskDialogTimeout", 2000);} catch (Exception e) {}
						Timer timer = new Timer(delay, ev -> docking.closeAllOfClass(TaskPanel.class));
						timer.setRepeats(false);
						timer.start();}});});
		docking.showTaskDialog(runner, runner.getIcon(), "Commons_TablePrinterTaskDialog", null);
		return true;}

	/**
	 * Runs at once on the calling thread. With no pages it shows the empty-pages dialog instead.
	 * runner may be null, as the main method passes it. The merge flag doubles as the preview's
	 * refresh setting, and no docking listener is set.
	 */
	public boolean previewPages(boolean merge, PrintService ps, Component dummy, boolean path, Vector<PrintingJob> jobs, TaskMonitor runner)
	{	Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false));
		if (!isJasperAvailable()) 
		{	Localizer.log(Level.WARNING, "Printing is not supported");
			return false;}
		boolean success = true;
		Vector<PrintingJob> output = new Vector<PrintingJob>(0);
		try { 	if (merge)
				{	PrintingJob job = PrintingJob.mergePages(jobs);
					if (job!=null) output.addElement(job);}
				else for (PrintingJob job : jobs) output.addElement(job);}
		catch (Exception e)
		{	success = false;
			Localizer.log(Level.WARNING, "Error: The printing job(s) could not be processed due to errors (merge)");
			e.printStackTrace();}
		int pages = 0;
		for (PrintingJob j : output) pages += j.getPageCount();
		if (pages>=1)
		{	try {	showPreviewDialog(ps, dummy, output, path, runner, merge, null);}
			catch (Exception e)
			{	success = false;
				Localizer.log(Level.WARNING, "Error: The printing job(s) could not be processed due to errors (preview)");
				e.printStackTrace();}}
		else 
		{	Localizer.log(Level.INFO, "No printing pages available");
			showEmptyDialog(dummy);}
		return success;}
		
	public boolean previewTask(boolean merge, PrintService ps, Component dummy, DockingPanel docking, TaskMonitor runner, boolean path)
	{	Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false));
		if (!isJasperAvailable())
		{	Localizer.log(Level.WARNING, "Printing is not supported");
			return false;}
		if (!(runner.getTask() instanceof TapePrinter))
		{	Localizer.log(Level.WARNING, "Invalid printing task, must implement the PrintingTask interface");
			return false;}
		// attach the preview handler only if no PrintingManager listener is present
		boolean found = false;
		// The match is by class-name prefix, so nested and inner classes of PrintingManager also
		// count. When one is found the runner's task is left unchanged, and only the dialog step
		// below runs.
		for (TaskComponent sub : runner.getListeners()) if (sub.getClass().getName().startsWith("com.lf.commons.printing.PrintingManager")) 
		{	found = true;
			break;}
		// Same step as in printTask, except that instead of printing it opens the preview with
		// docking as listener, or the empty-pages dialog.
		if (!found) runner.setTask(p ->
			{	Vector<PrintingJob> input = ((TapePrinter)runner.getTask()).getJobs();
				if ((input==null)||input.isEmpty()||(runner.getStatus()!=2)) Localizer.log(Level.WARNING, "The printing job could not be generated due to errors");
				int pages = 0; 
				if (null!=input) for (PrintingJob j : input) pages += j.getPageCount();
				if (pages==0) Localizer.log(Level.WARNING, "No printing pages available");
				Vector<PrintingJob> output = new Vector<PrintingJob>(0);
				try { 	if (merge)
						{	PrintingJob job = PrintingJob.mergePages(input);
							if (job!=null) output.addElement(job);}
						else if (input!=null) for (PrintingJob job : input) output.addElement(job);}
				catch (Exception e)
				{	Localizer.log(Level.WARNING, "Error: The printing job(s) could not be processed due to errors (merge)");
					e.printStackTrace();}
				pages = 0;
				for (PrintingJob j : output) pages += j.getPageCount();
				if (pages>=1)
				{	try {	showPreviewDialog(ps, dummy, output, path, runner, merge, docking);}
					catch (Exception e)
					{	Localizer.log(Level.WARNING, "Error: The printing job(s) could not be processed due to errors (preview)");
						e.printStackTrace();}}
				else 
				{	Localizer.log(Level.INFO, "No printing pages available");
					showEmptyDialog(dummy);}
				SwingUtilities.invokeLater(new Runnable()
				{	public void run()
					{	int delay = 2000;
						try {delay = (Integer)Localizer.getValue("TaskDialogTimeout", 2000);} catch (Exception e) {}
						Timer timer = new Timer(delay, ev -> docking.closeAllOfClass(TaskPanel.class));
						timer.setRepeats(false);
						timer.start();}});});
		TaskMonitor2 registry = docking.getTaskRegistry();
		if (registry.isRegistered(runner)) registry.register(runner);
		else docking.showTaskDialog(runner, runner.getIcon(), "Commons_TablePrinterTaskDialog", null);
		return true;}
	
	/**
	 * Repeats the availability and task checks, so a bad runner returns false before either
	 * branch. preview true goes to previewTask and false to printTask, which takes neither dummy
	 * nor path.
	 */
	public boolean runTask(boolean merge, PrintService ps, Component dummy, DockingPanel docking, TaskMonitor runner, boolean preview, boolean path)
	{	Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false));
		if (!isJasperAvailable())
		{	Localizer.log(Level.WARNING, "Printing is not supported");
			return false;}
		if (!(runner.getTask() instanceof TapePrinter))
		{	Localizer.log(Level.WARNING, "Invalid printing task, must implement the PrintingTask interface");
			return false;}
		return ((preview)?previewTask(merge, ps, dummy, docking, runner, path):printTask(merge, ps, docking, runner));}
	
	/**
	 * The dialog is registered under its name before showAndGetChoice and unregistered right after
	 * that call returns.
	 */
	protected void showEmptyDialog(Component dummy)
	{	ChoiceDialog dialog = ChoiceDialog.showInfo(dummy);
		dialog.setSize(new Dimension(550, 200));
		dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_EMPTY_PRINTING"));
		dialog.setTitle(Localizer.getString(getClass(), "NO_PAGES_TITLE"));
		dialog.setMessage(Localizer.getString(getClass(), "NO_PAGES_MSG"));
		dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getDialogHelper().register((JDialog)dialog);
    	dialog.addStandardButton(11).setName("BUTTON_CLOSE");
    	dialog.focusButton(0);
    	String name = "Commons_EmptyPrintingDialog";
    	Localizer.registerDialog(name, dialog);
    	dialog.showAndGetChoice();
    	Localizer.unregisterDialog(name);}

	protected void showPreviewDialog(PrintService ps, Component dummy, Vector<PrintingJob> jobs, boolean path, TaskMonitor runner, boolean refresh, DockingPanel listener)
	{	String title = Localizer.getString(getClass(), "PREVIEW_TITLE");
		String msg = null;
		// The preview saves and refreshes through the service "PrintingManager": without one (a demo) this is it.
		Localizer.getSharedObject("PrintingManager", this);
		PrintPreviewPanel ppp = new PrintPreviewPanel(jobs, runner);
		// The print listeners are read from the viewer's own button before the panel is placed in
		// the dialog. They are then added to the OK button, so Print... runs the viewer's print
		// action.
		ActionListener[] print = ppp.getViewer().getButtonPrint().getActionListeners();
		CustomDialog dlg = CustomDialog.createDialog(dummy, null, msg, null, ppp);
		// APPLICATION_EXCLUDE keeps this preview usable while other application-modal dialogs are
		// open.
		dlg.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		ppp.attachToOwner(dlg);
		ppp.setOpenAfterSave(path);
		ppp.setPrintService(ps);
		ppp.setRefreshing(refresh);
		ppp.setListener(listener);
		dlg.setTitle(title);
		Dimension dim = new Dimension(600,800);
		dlg.setSize(dim);
		// Centering and the owner's first icon are best effort. A null dummy, no owning window or
		// an owner without icons leaves the default location or icon, and any exception is
		// swallowed.
		try {	Window owner = (dummy!=null)?WindowUtils.getWindow(dummy):null;
				if (null!=owner)
				{	dlg.setLocation(WindowUtils.getCenteredLocation(owner, dim.width, dim.height));
					dlg.setIconImage((Image)owner.getIconImages().get(0));}}
		catch (Exception e) {}
		dlg.addCloseKey(KeyEvent.VK_ESCAPE);
		dlg.getOkButton().setText(Localizer.getString(getClass(), "PREVIEW_PRINT"));
		dlg.getCancelButton().setText(Localizer.getString(getClass(), "PREVIEW_CLOSE"));
		dlg.getOkButton().requestFocus();
		for (ActionListener a : print) dlg.getOkButton().addActionListener(a);
		Localizer.getDialogHelper().register((JDialog)dlg);
		Localizer.registerDialog("Commons_PrintingDialog", dlg);
		dlg.showModal();}

	/**
	 * Demonstration: builds a job with paper code 6 at scale 1 and prints its pixel and physical
	 * sizes. It draws a frame over the whole first page, header lines and a text, then numbers the
	 * pages with totals. Finally it opens the preview without merging, print service, parent or
	 * runner, and exits.
	 */
	public static void main(String[] sArgs)
	{	PrintingSupport p = new PrintingSupport();
		PrintingJob j = new PrintingJob((byte)1, 1f, "TEST", 6);
		System.out.println("pixelwidth="+j.getPixelWidth()+" pixelheight="+j.getPixelHeight());
		System.out.println("width="+j.getPhysicalWidth()+" height="+j.getPhysicalHeight());
		TapePage pp = j.newPrintingPage();
		System.out.println("rightpos="+PrintUtils.formatPosition(pp.getWidth()));
		pp.drawBox(0d, 0d, pp.getWidth(), pp.getHeight(), (byte)1, Color.BLACK, null, 0);
		pp.setHeaderLines(
				"title title title title title title title title title title title title title title title title title title title title title title title title", 
				"subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle", 
				"printadmin", 
				null, 
				"(c) 2024 Example Company", 
				"Commons 1.6.1 Build 187", 
				0);
		double xpos = 5d;
		pp.drawText(xpos, 1d, "Durchgestrichen", new Font("Arial", Font.PLAIN, 24), (byte)1, (byte)0, (byte)1, Color.BLACK,  null);
		j.numberPages(true);
		Vector<PrintingJob> output = new Vector<PrintingJob>(1);
		output.add(j);
		p.previewPages(false, null, null, true, output, null);
		System.exit(0);}	
}
