/*
 * Tests printing through PrintingSupport and the printing2 tasks, checked through JasperReports
 * print elements and a PDF read back with iText. Preview calls do not return until their dialog is
 * closed, so each one runs in a CompletableFuture. Meanwhile the test thread polls the window list
 * with waitFor, drives the dialog on the EDT, clicks Cancel and then checks the future's result.
 * The run helper starts a task and polls until it ends, so its TapePrinter jobs can be inspected
 * without a preview.
 */
package com.lf.commons.printing;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.g.webservice.PrintPreviewPanel;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.ItemMap;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.printing2.BarcodePrinterTask;
import com.lf.commons.printing2.TablePrinterTask;
import com.lf.commons.printing2.TaskMonitor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.base.JRBasePrintImage;
import net.sf.jasperreports.engine.base.JRBasePrintLine;
import net.sf.jasperreports.engine.base.JRBasePrintRectangle;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.type.ModeEnum;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static com.lf.commons.SwingTestSupport.find;
import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/** Printing through JasperReports: the preview's PDF, the page geometry and the combo selection. */
class PrintingJobsTest {

    /** The shown window of the type that holds a component of the type, waited for. */
    static <T extends Window> T waitFor(Class<T> type, Class<?> content) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, then fails with an AssertionError
        // naming the missing content.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                // Window.getWindows also lists windows that are hidden or already closed, so
                // isShowing keeps an earlier dialog of the same type from matching.
                if (type.isInstance(window) && window.isShowing() && hasChild(window, content)) return type.cast(window);
            }
            Thread.sleep(100);
        }
        throw new AssertionError(content.getSimpleName() + " did not open");
    }

    /**
     * Depth-first search through nested containers that returns true on the first component of the
     * type.
     */
    static boolean hasChild(java.awt.Container container, Class<?> type) {
        for (java.awt.Component child : container.getComponents()) {
            if (type.isInstance(child) || (child instanceof java.awt.Container c && hasChild(c, type))) return true;
        }
        return false;
    }

    static <T> T child(java.awt.Container container, Class<T> type) {
        for (java.awt.Component child : container.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            // When a nested container holds a match, the subtree is searched twice, once to test
            // and once to return it. The result is the first match in depth-first order, or null.
            if (child instanceof java.awt.Container c && child(c, type) != null) return child(c, type);
        }
        return null;
    }

    @Test
    void previewOfTheDemoPageIsSavedAsPdf(@TempDir File dir) throws Exception {
        // Gives the Localizer a registry whose settings file lies in the JUnit temp directory,
        // before PrintingSupport is built.
        Localizer.getInstance().setRegistry(new UnitRegistry(new File(dir, "settings.conf"), new DeployConfig("Test", "1.0.0")));
        PrintingSupport support = new PrintingSupport();
        Localizer.unregisterDialog("PrintingManager"); // as in the demo: no service registered
        // onEdt builds the owner frame on the event thread and hands it back to the test thread.
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame("owner");
            f.setBounds(0, 0, 800, 600);
            f.setVisible(true);
            return f;
        });
        // Orientation 1, scale 1 and paper code 6; the next test shows that code 6 in orientation
        // 1 measures 595 by 842.
        PrintingJob job = new PrintingJob((byte) 1, 1f, "TEST", 6);
        TapePage page = job.newPrintingPage();
        // A border box over the whole page, from the origin to the page's own width and height.
        page.drawBox(0d, 0d, page.getWidth(), page.getHeight(), (byte) 1, Color.BLACK, null, 0);
        page.setHeaderLines("title", "subtitle", "printadmin", null, "(c) 2024", "Commons 1.6.1", 0);
        page.drawText(5d, 3d, "Durchgestrichen", new Font("Arial", Font.PLAIN, 24), (byte) 1, (byte) 0, (byte) 1, Color.BLACK, null);
        // Page numbering adds the "1 / 1" that is later looked for in the PDF's text.
        job.numberPages(true);
        Vector<PrintingJob> jobs = new Vector<>(java.util.List.of(job));

        // Runs off the test thread so the test can find and drive the dialog. The future completes
        // with previewPages' result once Cancel closes it.
        CompletableFuture<Boolean> shown = CompletableFuture.supplyAsync(() -> support.previewPages(false, null, frame, false, jobs, null));
        CustomDialog dialog = waitFor(CustomDialog.class, PrintPreviewPanel.class);
        JRViewer viewer = onEdt(() -> child(dialog, PrintPreviewPanel.class).getViewer());
        assertTrue(viewer.getButtonSave().isEnabled(), "PDF export is offered where iText is there");

        File target = new File(dir, "preview.pdf");
        SwingUtilities.invokeAndWait(viewer.getButtonSave()::doClick);
        // The Save click opens a separate JDialog that holds the JFileChooser; the chooser is
        // taken from inside it.
        JFileChooser chooser = child(waitFor(javax.swing.JDialog.class, JFileChooser.class), JFileChooser.class);
        assertEquals("PDF Documents (*.pdf)", chooser.getFileFilter().getDescription());
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        // File.length is 0 both while the file is missing and while it is empty, so this waits up
        // to ten seconds for the export to write bytes.
        for (int i = 0; i < 100 && target.length() == 0; i++) Thread.sleep(100);
        String text = new PdfTextExtractor(new PdfReader(target.getPath())).getTextFromPage(1);
        assertTrue(text.contains("Durchgestrichen") && text.contains("1 / 1"), text);

        // Closing the dialog lets previewPages return; it must report true within ten seconds.
        SwingUtilities.invokeAndWait(dialog.getCancelButton()::doClick);
        assertTrue(shown.get(10, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void paperCodesGiveThePageSizeAndPagesTurnToTheJobsOrientation() {
        // The same sizes in points, with width and height swapped by orientation: code 6 portrait
        // gives 595 by 842, and code 17 landscape gives 792 by 612.
        assertEquals(new Dimension(595, 842), PrintUtils.getPageDimension(6, (byte) 1));
        assertEquals(new Dimension(792, 612), PrintUtils.getPageDimension(17, (byte) 2));
        // Code 23 is refused as a job's paper, yet a TapePage can still be built on it.
        assertThrows(IllegalArgumentException.class, () -> new PrintingJob((byte) 1, 1f, "tape", 23));
        // a page of the 12 mm tape can be numbered
        TapePage label = new TapePage(23, 3.7);
        // setPageNumber(1, -1) makes the page's first element a text reading "1".
        label.setPageNumber(1, -1);
        assertEquals("1", ((JRBasePrintText) label.getElements().get(0)).getText());

        PrintingJob landscape = new PrintingJob((byte) 2, 1f, "A4 landscape", 6);
        TapePage portrait = new TapePage((byte) 1, 6);
        portrait.drawBox(1d, 2d, 3d, 4d, (byte) 1, Color.BLACK, null, 0);
        // The returned page is the one stored at index 0 and carries the job's orientation 2. The
        // test reads the box from it, not from the portrait page passed in.
        TapePage added = landscape.addPrintingPage(portrait);
        assertEquals(2, added.getOrientation());
        JRPrintElement box = (JRPrintElement) added.getElements().get(0);
        // turned a quarter left: the portrait page's left edge is the landscape page's bottom
        assertArrayEquals(new int[] {57, 595 - 28 - 85, 113, 85}, new int[] {box.getX(), box.getY(), box.getWidth(), box.getHeight()});
        assertSame(added, landscape.getPage(0));
    }

    @Test
    void withoutAPrinterPrintingFailsAndJobsWithoutPagesPrintNothing() {
        // Skipped wherever a print service exists, since the second assertion needs printing to
        // fail.
        org.junit.jupiter.api.Assumptions.assumeTrue(PrintingSupport.listPrintServices().length == 0, "a machine without printers");
        PrintingSupport support = new PrintingSupport();
        PrintingJob job = new PrintingJob((byte) 1, 1f, "TEST", 17);
        // A job with no pages counts as success. Once a page exists, printPages returns false
        // because no service takes it.
        assertTrue(support.printPages(true, null, new Vector<>(java.util.List.of(job))), "no pages: nothing to print");
        job.newPrintingPage();
        assertFalse(support.printPages(true, null, new Vector<>(java.util.List.of(job))), "no print service takes the page");
    }

    @Test
    void comboItemsAreSelectedByTheirValue() throws Exception {
        JComboBox paper = new JComboBox();
        // Value 6 is preselected from a list of five paper items.
        ComboBoxes.addPaperSizeItems(paper, 6, false, true);
        assertEquals(6, ((ComboItem) paper.getSelectedItem()).getValue());
        assertEquals(5, paper.getItemCount(), "Letter, A4 and the three labeler tapes");

        JComboBox orientation = new JComboBox();
        // With the last flag set, an empty item comes first, yet the selection still lands on the
        // item whose value is 2.
        ComboBoxes.addOrientationItems(orientation, (byte) 2, true);
        assertEquals((byte) 2, ((ComboItem) orientation.getSelectedItem()).getValue(), "the empty first item is passed over");

        JComboBox rowStates = new JComboBox();
        ComboBoxes.addFixedRowStateItems(rowStates, false);
        // Item values are parenthesised lists of quoted state codes; the items at indexes 1 and 4
        // are checked.
        assertEquals("('A','I')", ((ComboItem) rowStates.getItemAt(1)).getValue(), "active + inactive filters both codes");
        assertEquals("('A','I','D')", ((ComboItem) rowStates.getItemAt(4)).getValue());
    }

    /**
     * The task's job, once PrintingSupport has run it in the docking panel's task dialog and shown its preview; where a
     * paper is given, the preview's paper and scale are changed and Refresh runs the task again.
     */
    static PrintingJob previewed(TaskMonitor task, Integer paper, String scale) throws Exception {
        PrintingSupport support = new PrintingSupport();
        Localizer.unregisterDialog("PrintingManager"); // as in the README's jshell example
        DockingPanel docking = new DockingPanel();
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame("owner");
            f.add(docking);
            f.setBounds(0, 0, 800, 600);
            f.setVisible(true);
            return f;
        });
        CompletableFuture<Boolean> shown = CompletableFuture.supplyAsync(() -> support.previewTask(false, null, frame, docking, task, false));
        CustomDialog dialog = waitFor(CustomDialog.class, PrintPreviewPanel.class);
        // Refresh closes the first dialog and opens a new one. So the code waits up to ten seconds
        // for the first to stop showing, then waits for its replacement.
        if (paper != null) {
            CustomDialog first = dialog;
            SwingUtilities.invokeAndWait(() -> {
                // find looks components up by their component name inside the dialog.
                JComboBox box = find(first, "comboBoxPaper", JComboBox.class);
                box.setSelectedItem(ComboBoxes.findItemByValue(box, paper));
                find(first, "textFieldScale_I18N", JTextField.class).setText(scale);
                find(first, "buttonRefresh_I18N", JButton.class).doClick();
            });
            for (int i = 0; i < 100 && first.isShowing(); i++) Thread.sleep(100);
            dialog = waitFor(CustomDialog.class, PrintPreviewPanel.class);
        }
        // The task must have ended DONE; its message is shown if it did not.
        assertEquals(TaskMonitor.STATE_DONE, task.getStatus(), task.getMessage());
        // The task's runnable is a TapePrinter, and the job returned is its first one.
        PrintingJob job = ((TapePrinter) task.getTask()).getJobs().get(0);
        SwingUtilities.invokeAndWait(dialog.getCancelButton()::doClick);
        assertTrue(shown.get(20, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(frame::dispose);
        return job;
    }

    @Test
    void aGroupedTableAndBarcodeLabelsArePreviewedPageByPage() throws Exception {
        ItemMap rows = new ItemMap();
        String[][] cells = new String[70][];
        // Every third row has a null third cell. The 70 rows form two groups of 40 and 30.
        for (int i = 0; i < 70; i++) cells[i] = new String[] { "AA-" + i, "NiMH", i % 3 == 0 ? null : "2500 mAh" };
        rows.put("NiMH cells", java.util.Arrays.copyOfRange(cells, 0, 40));
        rows.put("Li-Ion cells", java.util.Arrays.copyOfRange(cells, 40, 70));
        TaskMonitor table = TablePrinterTask.create(rows, (byte) 1, 1f, "Batteries", 6, "Battery list", null, null, null, null, null, true, null, null, 0, null, null, true);
        // 70 rows plus the two group titles make the 72 lines in the message, which spread over
        // two A4 pages.
        assertEquals(2, previewed(table, null, null).getPageCount(), "72 lines do not fit on one A4 page");

        TaskMonitor labels = BarcodePrinterTask.create(new String[] { "AA-1", "AA-2", "18650" }, new String[] { "BAT0001", "BAT0002", "BAT0003" },
                "Labels", 43, "Battery labels", 1, false, null, true);
        // Three codes give three pages on paper 43, one label each.
        assertEquals(3, previewed(labels, null, null).getPageCount(), "one label a page");
    }

    /** The page's first element of the type, and with the text where one is given. */
    static JRPrintElement element(PrintingJob job, Class<?> type, String text) {
        // findFirst().get throws NoSuchElementException when nothing matches. A text filter is
        // only valid for text element types, because of the cast to JRBasePrintText.
        return ((List<JRPrintElement>) job.getPage(0).getElements()).stream()
                .filter(e -> type.isInstance(e) && (text == null || text.equals(((JRBasePrintText) e).getText()))).findFirst().get();
    }

    @Test
    void changingThePaperAndScaleInThePreviewRunsTheTaskAgainAtThatSize() throws Exception {
        ItemMap rows = new ItemMap();
        rows.put("NiMH cells", new String[][] { { "AA-1", "NiMH", "2500 mAh" } });
        TaskMonitor table = TablePrinterTask.create(rows, (byte) 1, 1f, "Batteries", 6, "Battery list", null, null, null, null, null, true, null, null, 0, null, null, true);
        // The preview switches the table from paper 6 to 17 at scale 80, which reruns the task.
        PrintingJob scaled = previewed(table, 17, "80");
        assertEquals(17, scaled.getPaperSize(), "the task ran again on Letter paper");
        // A reference job made straight on Letter at scale 1, run without a preview.
        PrintingJob full = ((TapePrinter) run(TablePrinterTask.create(rows, (byte) 1, 1f, "Batteries", 17, "Battery list", null, null, null, null, null, true, null, null, 0, null, null, true)).getTask()).getJobs().get(0);
        JRPrintElement row = element(scaled, JRBasePrintText.class, "AA-1"), fullRow = element(full, JRBasePrintText.class, "AA-1");
        // Within 1 of 80 % of the unscaled row's y.
        assertEquals(0.8 * fullRow.getY(), row.getY(), 1, "the row at 80 %");
        // 8 pt at 80 % is 6.4, which comes out as font size 6.
        assertEquals(6, ((JRBasePrintText) row).getFontSize(), "8 pt at 80 %");

        String[] one = { "AA-1" };
        // Made on tape 31, then switched in the preview to 43 at 50 %. It is compared with a
        // barcode made directly on 43 at full scale.
        PrintingJob label = previewed(BarcodePrinterTask.create(one, one, "Labels", 31, "Battery labels", 1, false, null, true), 43, "50");
        JRPrintElement fullBarcode = element(((TapePrinter) run(BarcodePrinterTask.create(one, one, "Labels", 43, null, 1, false, null, true)).getTask()).getJobs().get(0), JRBasePrintImage.class, null);
        assertEquals(0.5 * fullBarcode.getHeight(), element(label, JRBasePrintImage.class, null).getHeight(), 1, "the barcode at 50 % on the 24 mm tape");
    }

    static TaskMonitor run(TaskMonitor task) throws InterruptedException {
        // Waits at most 200 × 50 ms, ten seconds. The task is returned even if it is still
        // running, so a later status assertion fails rather than hangs.
        task.start();
        for (int i = 0; i < 200 && !task.isTerminated(); i++) Thread.sleep(50);
        return task;
    }

    @Test
    void theLabelPrinterTakesTapesOnlyAndBarsOfAtLeastOneModule() throws Exception {
        BarcodePrinterTask printer = new BarcodePrinterTask();
        // The setter refuses code 6 with an exception, while create with code 6 ends the task in a
        // warning instead.
        assertThrows(IllegalArgumentException.class, () -> printer.setPaperSize(6));
        printer.setPaperSize(31);
        // The message reads flag value 6 as paper and scale allowed, with orientation excluded.
        assertEquals(6, printer.getAllowedFlags(), "paper and scale, not the orientation");
        String[] one = { "AA-1" };
        TaskMonitor a4 = run(BarcodePrinterTask.create(one, one, "A4", 6, null, 1, false, null, true));
        assertEquals(TaskMonitor.STATE_WARNING, a4.getStatus());
        // Module width 0 ends in a warning with this exact message and leaves the printer with no
        // jobs.
        TaskMonitor noBars = run(BarcodePrinterTask.create(one, one, "density 0", 31, null, 0, false, null, true));
        assertEquals(List.of(TaskMonitor.STATE_WARNING, "Module width is invalid, must be a value >= 1\n"), List.of(noBars.getStatus(), noBars.getMessage()));
        assertTrue(((TapePrinter) noBars.getTask()).getJobs().isEmpty());
        // The 19-character code is over the 16-character limit given in the message.
        TaskMonitor longCode = run(BarcodePrinterTask.create(one, new String[] { "BAT0000000000000001" }, "long", 31, null, 1, false, null, true));
        assertEquals(TaskMonitor.STATE_WARNING, longCode.getStatus(), "at most 16 characters");
    }

    @Test
    void tableRowsSitOnTheirLinesBetweenTheSeparatorsAndAboveThePageNumber() throws Exception {
        ItemMap rows = new ItemMap();
        String[][] cells = new String[70][];
        for (int i = 0; i < 70; i++) cells[i] = new String[] { "AA-" + i, "NiMH", "2500 mAh" };
        rows.put("NiMH cells", java.util.Arrays.copyOfRange(cells, 0, 40));
        rows.put("Li-Ion cells", java.util.Arrays.copyOfRange(cells, 40, 70));
        // Run directly with footer and caption texts set, and the first page inspected.
        TaskMonitor table = run(TablePrinterTask.create(rows, (byte) 1, 1f, "Batteries", 6, "Battery list", null, "footer", null, null, "caption", true, null, null, 0, null, null, true));
        // a text's baseline lies its font's ascent below the top of its box
        float ascent = new Font("Arial", Font.PLAIN, 8).getLineMetrics("H", new java.awt.font.FontRenderContext(null, true, true)).getAscent();
        TapePage page = ((TapePrinter) table.getTask()).getJobs().get(0).getPage(0);
        List<JRPrintElement> elements = page.getElements();
        // Opaque rectangles are taken as the group title bars, and the first non-opaque rectangle
        // as the table's bounds.
        List<JRPrintElement> bars = elements.stream().filter(e -> e instanceof JRBasePrintRectangle && e.getModeValue() == ModeEnum.OPAQUE).toList();
        JRPrintElement bounds = elements.stream().filter(e -> e instanceof JRBasePrintRectangle && e.getModeValue() != ModeEnum.OPAQUE).findFirst().get();
        for (JRPrintElement e : elements) {
            // Only 8 pt texts are checked, and the page number is left out by its key.
            if (!(e instanceof JRBasePrintText text) || text.getFontSize() != 8 || "pageNumber".equals(e.getKey())) continue;
            float baseline = text.getY() + ascent;
            // A baseline belongs to a bar when it lies below the bar's top and no lower than its
            // bottom edge.
            boolean inBar = bars.stream().anyMatch(bar -> bar.getY() < baseline && baseline <= bar.getY() + bar.getHeight());
            // Bold texts, the group titles, must sit in a bar, and non-bold rows outside every
            // bar.
            assertEquals(Boolean.TRUE.equals(text.isBold()), inBar, text.getText() + ": a group title sits in its grey bar, a row outside");
            for (JRPrintElement line : elements) {
                // No separator line may lie strictly between a text's top and its baseline.
                if (line instanceof JRBasePrintLine) assertFalse(line.getY() > text.getY() && line.getY() < baseline, text.getText() + " crossed by a separator");
            }
        }
        JRPrintElement number = elements.stream().filter(e -> "pageNumber".equals(e.getKey())).findFirst().get();
        // The page number's y must be at or below the bottom edge of the table bounds.
        assertTrue(number.getY() >= bounds.getY() + bounds.getHeight(), "the page number is below the table");
    }

    @Test
    void anEmptyTablePrintsItsHeaderPageAndNoTableIsRefused() throws Exception {
        // An empty ItemMap, in landscape on paper 17, with the notes text "Checked in May".
        TaskMonitor empty = run(TablePrinterTask.create(new ItemMap(), (byte) 2, 1f, "Batteries", 17, "Battery list", null, null, null, "Checked in May", null, false, null, null, 0, null, null, true));
        assertEquals(TaskMonitor.STATE_DONE, empty.getStatus(), empty.getMessage());
        assertEquals(1, ((TapePrinter) empty.getTask()).getJobs().get(0).getPageCount());
        assertTrue(((TapePrinter) empty.getTask()).getJobs().get(0).getPage(0).getElements().stream()
                .anyMatch(e -> e instanceof JRBasePrintText text && "Checked in May".equals(text.getText())), "the notes are printed");
        // A null ItemMap ends in a warning and produces no jobs at all.
        TaskMonitor none = run(TablePrinterTask.create(null, (byte) 1, 1f, "Batteries", 6, "Battery list", null, null, null, null, null, false, null, null, 0, null, null, true));
        assertEquals(TaskMonitor.STATE_WARNING, none.getStatus());
        assertTrue(((TapePrinter) none.getTask()).getJobs().isEmpty());
    }
}
