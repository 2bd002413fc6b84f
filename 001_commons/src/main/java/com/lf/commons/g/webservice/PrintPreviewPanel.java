/*
 * Shows a preview of one or more printing jobs and lets the user switch between them, print the
 * shown job, save it as PDF, or ask the job source to rebuild its pages with another orientation,
 * paper size or scale. The working constructor hands the job vector to setPages, which picks the
 * first job, switches to a split layout with a job list when there are two or more jobs, and calls
 * refresh. refresh builds a new viewer for currentJob, rewires the viewer's buttons to
 * actionPerformed and loads the job's settings into the controls. Job list selection, the scale
 * field's document listener and the buttons all lead back into refresh, updateRefreshButton or
 * actionPerformed. PDF saving, status messages, key bindings and the refresh path need an owner
 * from attachToOwner, which refresh calls again for every new viewer.
 */
package com.lf.commons.g.webservice;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.FileChooser;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.io.FileEntry;
import com.lf.commons.printing.PrintingJob;
import com.lf.commons.printing.PrintingSupport;
import com.lf.commons.printing.PrintUtils;
import com.lf.commons.printing.TapePrinter;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.filebrowser.HeaderPanel;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.validation.DefaultValidator;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.beans.Beans;
import java.io.File;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.lf.commons.printing.JasperPrintManager;
import com.lf.commons.printing.JRViewer;

/**
 * The panel can be used to process a number of reports at once without merging
 * them into one large report.
 */
public class PrintPreviewPanel extends JPanel implements ConfigurableUnit, ActionListener, ListSelectionListener {

    /**
     * Viewer for currentJob, replaced by refresh on every call; null while no job is shown. Its
     * print and save buttons are rewired to this panel.
     */
    protected JRViewer printViewer = null;
    /**
     * The vector passed to the constructor, kept as the same object rather than a copy; its
     * elements are cast to PrintingJob wherever they are read.
     */
    protected Vector pages = null;
    /**
     * Job currently shown; the first element of pages at first, then whatever single entry is
     * selected in the job list, or null when the selection is empty.
     */
    protected PrintingJob currentJob = null;
    /**
     * Dialog set by attachToOwner; savePdf, the refresh button and status messages do nothing
     * while it is null.
     */
    protected CustomDialog owner = null;
    /**
     * When true, savePdf opens the written file after a successful save.
     */
    protected boolean openAfterSave = false;
    /**
     * Passed to JasperPrintManager.printReport on each print; it stays null unless setPrintService
     * is called.
     */
    protected PrintService printService = null;
    /**
     * When its task is a TapePrinter, that task decides which settings may change and receives
     * them on refresh; it is also handed back to previewTask.
     */
    protected TaskMonitor jobSource = null;
    /**
     * Only forwarded to previewTask when the refresh button is used.
     */
    protected boolean refreshing = false;
    /**
     * Only forwarded to previewTask when the refresh button is used.
     */
    protected DockingPanel listener = null;
    /**
     * Checks the scale text; only the working constructor creates it, and validateScaleField reads
     * it on every text change.
     */
    protected TextValidator validator = null;

    /**
     * Holds the viewer at CENTER and the settings row at SOUTH; it sits directly in this panel for
     * a single job and moves to the split pane's right side for two or more.
     */
    private JPanel mainPanel;
    private JPanel compsPanel;
    private JLabel labelOrientation_I18N;
    private JComboBox orientationBox;
    private JLabel labelPaper_I18N;
    private JComboBox paperBox;
    private JLabel labelScale_I18N;
    private JTextField textFieldScale_I18N;
    private JLabel labelScaleSuffix_I18N;
    private JToolBar toolBar;
    private JButton buttonRefresh_I18N;
    /**
     * Built in initComponents but added to this panel only by setPages when there are at least two
     * jobs.
     */
    private JSplitPane splitPane;
    private JScrollPane jobsScrollPane;
    private JList jobList;
    private JLabel labelMain_I18N;

    /**
     * Creates new custom component PrintPreviewPanel
     * @exception InstantiationException
     * Thrown in RUNTIME mode
     */

    @I18nBundle({
        // Keys read through Localizer.getText and Localizer.format with this class; the %width%
        // and %height% placeholders are filled in refresh from the job's page size.
        @I18nEntry(key = "CANCEL_SAVE_PDF", text="Saving as PDF was cancelled"),
        @I18nEntry(key = "SUCCESS_SAVE_PDF", text="The PDF document has been saved"),
        @I18nEntry(key = "ERROR_SAVE_PDF", text="The PDF document could not be saved"),
        @I18nEntry(key = "SAVE_PDF_TITLE", text="Export as PDF document"),
        @I18nEntry(key = "TOOLTIP_A4_PORTRAIT", text="The current page size is 21 cm x 29.7 cm (width x height)"),
        @I18nEntry(key = "TOOLTIP_LETTER_PORTRAIT", text="The current page size is 8.5 in x 11 in width x height)"),
        @I18nEntry(key = "TOOLTIP_A4_LANDSCAPE", text="The current page size is 29.7 cm x 21 cm (width x height)"),
        @I18nEntry(key = "TOOLTIP_LETTER_LANDSCAPE", text="The current page size is 11 in x 8.5 in width x height)"),
        @I18nEntry(key = "TOOLTIP_PIXEL_SIZE", text="The current page size is %width% x %height% pixels (width x height)"),
        @I18nEntry(key = "MSG_NULL_PAGES", text="Sorry, no new printing pages available")
    })
    public PrintPreviewPanel() throws InstantiationException {
        // Allowed only in a design tool; at runtime it throws, because this constructor leaves out
        // the validator, listeners and combo items the other constructor sets up.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
        initComponents();
    }

    /**
     * Creates new <code>PrintPreviewPanel</code> to control printing properties
     * refreshing started printing tasks
     * @param pages
     * Printing jobs instantiated
     * @param jobSource
     * Where to refresh printing pages
     */
    public PrintPreviewPanel(Vector pages, TaskMonitor jobSource) {
        // Must come first, since every following step uses the components it creates.
        initComponents();
        this.jobSource = jobSource;
        Localizer.register(this, getClass());
        ComponentUtils.decorateTextComponent(textFieldScale_I18N);

        // The validator has to exist before the document listener is added, because each text
        // change calls updateRefreshButton, which calls validateScaleField and so the validator.
        validator = new DefaultValidator();
        ScaleFieldListener listener = new ScaleFieldListener(this);
        textFieldScale_I18N.getDocument().addDocumentListener(listener);

        // These first selections are only defaults; refresh resets both boxes and then selects the
        // job's own values.
        ComboBoxes.addOrientationItems(orientationBox, Byte.valueOf((byte) PageFormat.PORTRAIT), false);
        ComboBoxes.addPaperSizeItems(paperBox, Integer.valueOf(6), false, true); // 6=a4
        buttonRefresh_I18N.addActionListener(this);
        // Runs last because refresh reads the combo boxes, the scale field and the validator set
        // up above. owner is still null here, so a null vector leaves the panel empty without any
        // status message.
        setPages(pages);
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Empties the caller's vector itself, since pages is the same object that was passed in.
        super.finalize();
        if (pages != null) {
            pages.removeAllElements();
        }
    }

    /**
     * Stores the owner and, when a viewer exists, routes PageUp and PageDown to the viewer's
     * previous and next listeners through accelerator menu items on the dialog and through actions
     * on the job list, then binds Ctrl+P on the whole dialog to this panel. refresh calls it again
     * after each new viewer so the keys reach the current viewer's buttons.
     */
    public void attachToOwner(CustomDialog owner) {
        this.owner = owner;
        if (owner != null && printViewer != null) {
            // The item has no text; it carries the accelerator and the action command that
            // PageUpAction later sends on to the viewer's listeners.
            JMenuItem menuPageUp = new JMenuItem();
            menuPageUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
            menuPageUp.setActionCommand("actionPageUp");

            JMenuItem menuPageDown = new JMenuItem();
            menuPageDown.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
            menuPageDown.setActionCommand("actionPageDown");

            // Takes a snapshot of the listeners present now; listeners added to the viewer buttons
            // later are not forwarded.
            ActionListener[] previous = printViewer.getButtonPrevious().getActionListeners();
            for (ActionListener l : previous) {
                menuPageUp.addActionListener(l);
            }
            ActionListener[] next = printViewer.getButtonNext().getActionListeners();
            for (ActionListener l : next) {
                menuPageDown.addActionListener(l);
            }
            ComponentUtils.addMenuItems((JDialog) owner, new JMenuItem[]{menuPageUp, menuPageDown});
            // The bindings put right after replace any the list's focused input map had for these
            // keys, so while the list has focus PageUp and PageDown page through the report
            // instead of moving the job selection.
            jobList.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
            jobList.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
            PageDownAction forward = new PageDownAction(this, "pageDown", next, menuPageDown);
            jobList.getActionMap().put("pageDown", forward);
            jobList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "pageDown");
            PageUpAction backward = new PageUpAction(this, "pageUp", previous, menuPageUp);
            jobList.getActionMap().put("pageUp", backward);
            jobList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "pageUp");

            // Fires actionPerformed with the root pane as source and the Ctrl modifier set, which
            // there clicks the viewer's print button.
            KeyStroke kst = KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
            owner.getRootPane().registerKeyboardAction(this, kst, WHEN_IN_FOCUSED_WINDOW);
        }
    }

    public void setOpenAfterSave(boolean flag) {
        this.openAfterSave = flag;
    }

    public void setPrintService(PrintService printService) {
        this.printService = printService;
    }

    public JRViewer getViewer() {
        return printViewer;
    }

    @Override
    public void configureUnit(String name, Configuration configuration) {
        // Restores the split pane's saved settings under the key "splitPane"; storeUnit writes
        // them under the same key, and the divider default of 170 applies until then.
        UnitConfigs.load(name, configuration, splitPane, "splitPane");
    }

    @Override
    public void storeUnit(String name, Configuration configuration) {
        UnitConfigs.store(name, configuration, splitPane, "splitPane");
    }

    @Override
    public void unitRegistered(UnitRegistry registry, String unitName) {
    }

    @Override
    public void unitUnregistered(UnitRegistry registry, String unitName) {
    }

    /**
     * Asks for a target through a save-mode file chooser with a PDF filter, confirms overwriting
     * an existing file, then lets the viewer write the PDF. Every outcome is reported on the
     * owner's status bar: cancel and success as INFO for 5000 ms, failure as ERROR for 15000 ms;
     * without an owner nothing happens. Reached from the viewer's save button, so a viewer exists
     * when it runs.
     */
    protected void savePdf() {
        if (owner == null) {
            return;
        }

        try {
            UnitRegistry units = Localizer.getContext().getRegistry();
            String filterText = Localizer.getText(ComponentUtils.class, "IMAGE_PDF");
            FileEntry filterPdf = (FileEntry) Localizer.lookup("FilterPDF",
                    new FileEntry(new String[]{"pdf"}, filterText, true, "FilterPDF"));
            String dialogTitle = Localizer.getText(getClass(), "SAVE_PDF_TITLE");

            String helpIdDialog = Localizer.getHelpId("COMMONS_HELP_ID_SAVE_PRINTING_PDF");
            String helpIdOverwrite = Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE");
            File[] selFiles = FileChooser.chooseFiles(this, dialogTitle, helpIdDialog,
                    new FileEntry[]{filterPdf}, true, filterPdf, 0,
                    false, null, units, "Commons_SavePrintingPDF",
                    FileChooser.MODE_SAVE, null, null, null, null);
            // A null result means the chooser was closed without a choice.
            if (selFiles == null) {
                owner.getStatusBar().showMessage(Localizer.getText(getClass(), "CANCEL_SAVE_PDF"),
                        MessageType.INFO, 5000);
                return;
            }

            // Only the first chosen file is used, even if several are returned.
            File target = selFiles[0];
            if (target.exists() && !ChoiceDialog.confirmOverwrite(this, target, helpIdOverwrite)) {
                owner.getStatusBar().showMessage(Localizer.getText(getClass(), "CANCEL_SAVE_PDF"),
                        MessageType.INFO, 5000);
                return;
            }

            if (printViewer.savePDF(target)) {
                owner.getStatusBar().showMessage(Localizer.getText(getClass(), "SUCCESS_SAVE_PDF"),
                        MessageType.INFO, 5000);
                if (openAfterSave) {
                    // The file is opened only after savePDF reported success.
                    ComponentUtils.openFile(target, owner, owner.getStatusBar());
                }
            } else {
                owner.getStatusBar().showMessage(Localizer.getText(getClass(), "ERROR_SAVE_PDF"),
                        MessageType.ERROR, 15000);
            }
        } catch (Exception ex) {
            // Exceptions from the chooser, the dialogs or the export reach only the stack trace;
            // no status message is shown for them.
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the preview for currentJob: it drops the old viewer and resets the controls, then,
     * for a non-null job, builds a new viewer, rewires its buttons, loads the job's orientation,
     * paper and scale, and enables the controls the TapePrinter allows. With no job the settings
     * row is hidden and the main panel stays empty. It always ends with updateRefreshButton.
     */
    private void refresh() {
        Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false) + " currentJob="
                + (currentJob != null ? currentJob.getName() : "null"));
        if (printViewer != null) {
            // The old viewer is removed before the new one is added, so the main panel never holds
            // two.
            mainPanel.remove(printViewer);
            printViewer = null;
        }

        // Reset first, so a job whose values are not in the lists shows the first entries rather
        // than the previous job's choices.
        orientationBox.setSelectedIndex(0);
        paperBox.setSelectedIndex(0);
        textFieldScale_I18N.setText("");

        if (currentJob != null) {
            Locale ml = LocaleCode.toLocale(Localizer.getContext().getLocale());
            printViewer = new JRViewer(currentJob, ml);
            // Must follow the assignment of printViewer, because attachToOwner reads the listeners
            // of the current viewer's buttons.
            attachToOwner(owner); // register new key listeners ...
            printViewer.getButtonReload().getParent().remove(printViewer.getButtonReload());
            PrintingSupport printer = (PrintingSupport) Localizer.lookup("PrintingManager", null);
            // PDF export is offered only when a PrintingManager is registered and reports PDF
            // support.
            boolean pdfAvailable = printer != null && printer.isPdfAvailable();
            printViewer.getButtonSave().setEnabled(pdfAvailable);
            // The viewer's own print handling is removed so printing goes through actionPerformed
            // and uses printService on a separate thread.
            for (ActionListener a : printViewer.getButtonPrint().getActionListeners()) {
                printViewer.getButtonPrint().removeActionListener(a);
            }
            printViewer.getButtonPrint().addActionListener(this);
            if (pdfAvailable) {
                // Only with PDF support does the save button get this panel as listener; otherwise
                // it keeps the viewer's listeners but stays disabled.
                for (ActionListener a : printViewer.getButtonSave().getActionListeners()) {
                    printViewer.getButtonSave().removeActionListener(a);
                }
                printViewer.getButtonSave().addActionListener(this);
            }

            byte aoi = currentJob.getOrientation();
            // findItemByValue gives null for a value missing from the list, and the box then keeps
            // index 0.
            ComboItem item = ComboBoxes.findItemByValue(orientationBox, Byte.valueOf(aoi));
            if (item != null) {
                orientationBox.setSelectedItem(item);
            }
            int pageSize = currentJob.getPaperSize();
            item = ComboBoxes.findItemByValue(paperBox, Integer.valueOf(pageSize));
            if (item != null) {
                paperBox.setSelectedItem(item);
            }

            String tt = null;
            // Paper size 6 picks the A4 tooltips and any other size the Letter ones; any
            // orientation other than PORTRAIT picks the landscape text.
            if (pageSize == 6) {
                if (aoi == PageFormat.PORTRAIT) {
                    tt = Localizer.getText(getClass(), "TOOLTIP_A4_PORTRAIT");
                } else {
                    tt = Localizer.getText(getClass(), "TOOLTIP_A4_LANDSCAPE");
                }
            } else {
                if (aoi == PageFormat.PORTRAIT) {
                    tt = Localizer.getText(getClass(), "TOOLTIP_LETTER_PORTRAIT");
                } else {
                    tt = Localizer.getText(getClass(), "TOOLTIP_LETTER_LANDSCAPE");
                }
            }
            paperBox.setToolTipText(tt);

            double ps = currentJob.getPrintScale();
            // Shown as a whole percent, truncated: a scale of 0.954 gives 95.4 and displays as 95.
            textFieldScale_I18N.setText(String.valueOf((int) (ps * 100)));
            // Supplies the job's page width and height for the %width% and %height% placeholders
            // of the tooltip.
            String toolTip = Localizer.format(getClass(), "TOOLTIP_PIXEL_SIZE",
                    new String[]{"(%width%)", "(%height%)"},
                    new String[]{String.valueOf(currentJob.getPageWidth()),
                        String.valueOf(currentJob.getPageHeight())});
            textFieldScale_I18N.setToolTipText(toolTip);

            if (jobSource != null && jobSource.getTask() instanceof TapePrinter) {
                TapePrinter tape = (TapePrinter) jobSource.getTask();
                // Example: flags 5 sets bits 1 and 4, so orientation and scale become editable and
                // paper size stays disabled. Without a TapePrinter task all three stay disabled,
                // which also keeps the refresh button disabled.
                int flags = tape.getAllowedFlags();
                // bit 1: orientation, bit 2: paper size, bit 4: scale
                orientationBox.setEnabled((flags & 1) == 1);
                paperBox.setEnabled((flags & 2) == 2);
                textFieldScale_I18N.setEnabled((flags & 4) == 4);
            } else {
                orientationBox.setEnabled(false);
                paperBox.setEnabled(false);
                textFieldScale_I18N.setEnabled(false);
            }
        }
        compsPanel.setVisible(currentJob != null);

        if (printViewer != null) {
            mainPanel.add(BorderLayout.CENTER, printViewer);
            mainPanel.repaint();
            // Re-applies the current divider location after the main panel's contents changed.
            splitPane.setDividerLocation(splitPane.getDividerLocation());
        } else {
            mainPanel.repaint();
            splitPane.setDividerLocation(splitPane.getDividerLocation());
        }
        updateRefreshButton();
    }

    /**
     * Enables refresh only when at least one setting is editable and the scale text passes the
     * validator; validation runs even when the scale field itself is disabled, and an invalid text
     * also turns the field pink.
     */
    final void updateRefreshButton() {
        boolean valid = validateScaleField();
        buttonRefresh_I18N.setEnabled((orientationBox.isEnabled() || paperBox.isEnabled()
                || textFieldScale_I18N.isEnabled()) && valid);
    }

    /**
     * A null vector shows MSG_NULL_PAGES when an owner exists and refreshes with the current job
     * unchanged. An empty vector leaves currentJob null. One job keeps mainPanel directly in this
     * panel; two or more move it into the split pane next to the job list.
     */
    private void setPages(Vector pages) {
        if (pages == null) {
            if (owner != null) {
                String msg = Localizer.getText(getClass(), "MSG_NULL_PAGES");
                owner.getStatusBar().showMessage(msg, null, 15000);
            }
            refresh();
            return;
        }

        this.pages = pages;
        if (!this.pages.isEmpty()) {
            currentJob = (PrintingJob) this.pages.elementAt(0);
            if (this.pages.size() >= 2) {
                // mainPanel moves from this panel's center to the split pane's right side, and the
                // split pane takes its place.
                super.remove(mainPanel);
                super.add(BorderLayout.CENTER, splitPane);
                splitPane.setRightComponent(mainPanel);
                jobList.setCellRenderer(new JobCellRenderer());
                jobList.removeAll();
                jobList.setListData(this.pages);
                // Selecting the first entry before adding the listener keeps this selection from
                // causing a second refresh; the refresh below shows that job.
                jobList.setSelectedIndex(0);
                jobList.addListSelectionListener(this);
            }
        }
        refresh();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setListener(DockingPanel listener) {
        this.listener = listener;
    }

    /**
     * Resets the background to the look and feel's text field color first, so a field that was
     * pink turns normal again once its text validates; the result is the validator's verdict.
     */
    public boolean validateScaleField() {
        Color c = UIManager.getDefaults().getColor("TextField.background");
        textFieldScale_I18N.setBackground(c);
        boolean valid = validator.validate(textFieldScale_I18N);
        if (!valid) {
            textFieldScale_I18N.setOpaque(true);
            textFieldScale_I18N.setBackground(Color.PINK);
        }
        return valid;
    }

    /**
     * Builds the component tree: mainPanel with the settings row at SOUTH sits in this panel's
     * center, while the split pane with the job header and list on its left is built here but
     * added only by setPages. The settings controls and the refresh button start disabled until
     * refresh enables them.
     */
    private void initComponents() {
        this.mainPanel = new JPanel();
        this.compsPanel = new JPanel();
        this.labelOrientation_I18N = new JLabel();
        this.orientationBox = new JComboBox<>();
        this.labelPaper_I18N = new JLabel();
        this.paperBox = new JComboBox<>();
        this.labelScale_I18N = new JLabel();
        this.textFieldScale_I18N = new JTextField();
        this.labelScaleSuffix_I18N = new JLabel();
        this.toolBar = new JToolBar();
        this.buttonRefresh_I18N = new JButton();
        this.splitPane = new JSplitPane();
        JPanel panel1 = new JPanel();
        this.jobsScrollPane = new JScrollPane();
        this.jobList = new JList<>();
        HeaderPanel panel4 = new HeaderPanel();
        this.labelMain_I18N = new JLabel();

        //======== this ========
        setBorder(BorderFactory.createEmptyBorder());
        setName("this");
        setLayout(new BorderLayout(0, 5));

        //======== mainPanel ========
        {
            mainPanel.setName("panelMain");
            mainPanel.setLayout(new BorderLayout(0, 5));

            //======== compsPanel ========
            {
                compsPanel.setName("panelComps");
                // Nine columns: label and control pairs in columns 0 to 5, the percent sign in
                // column 6 at a fixed 20 pixels, column 7 empty, and the toolbar in column 8.
                compsPanel.setLayout(new TableLayout(new double[][]{
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));

                //---- labelOrientation_I18N ----
                labelOrientation_I18N.setText("Orientation");
                labelOrientation_I18N.setBorder(new EmptyBorder(0, 5, 0, 5));
                labelOrientation_I18N.setName("labelOrientation_I18N");
                compsPanel.add(labelOrientation_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                //---- orientationBox ----
                orientationBox.setEnabled(false);
                orientationBox.setName("comboBoxOrientation");
                compsPanel.add(orientationBox, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

                //---- labelPaper_I18N ----
                labelPaper_I18N.setText("Paper");
                labelPaper_I18N.setBorder(new EmptyBorder(0, 15, 0, 5));
                labelPaper_I18N.setName("labelPaper_I18N");
                compsPanel.add(labelPaper_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

                //---- paperBox ----
                paperBox.setEnabled(false);
                paperBox.setName("comboBoxPaper");
                compsPanel.add(paperBox, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.LEFT, TableLayout.FULL));

                //---- labelScale_I18N ----
                labelScale_I18N.setText("Scale");
                labelScale_I18N.setBorder(new EmptyBorder(0, 15, 0, 5));
                labelScale_I18N.setName("labelScale_I18N");
                compsPanel.add(labelScale_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));

                //---- textFieldScale_I18N ----
                textFieldScale_I18N.setToolTipText("Scale printing pages with a certain factor e.g. 95% for smaller size (default: 100%)");
                textFieldScale_I18N.setColumns(4);
                // This text is replaced by refresh, which clears it and then fills in the job's
                // scale.
                textFieldScale_I18N.setText("100");
                textFieldScale_I18N.setEnabled(false);
                textFieldScale_I18N.setName("textFieldScale_I18N");
                compsPanel.add(textFieldScale_I18N, new TableLayoutConstraints(5, 0, 5, 0, TableLayout.LEFT, TableLayout.FULL));

                //---- labelScaleSuffix_I18N ----
                labelScaleSuffix_I18N.setText("%");
                labelScaleSuffix_I18N.setName("labelScaleSuffix_I18N");
                compsPanel.add(labelScaleSuffix_I18N, new TableLayoutConstraints(6, 0, 6, 0, TableLayout.FULL, TableLayout.FULL));

                //======== toolBar ========
                {
                    toolBar.setFloatable(false);
                    toolBar.setName("toolBar");

                    //---- buttonRefresh_I18N ----
                    buttonRefresh_I18N.setToolTipText("Adjust the settings and click here to recreate the printing pages (may not be supported)");
                    buttonRefresh_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
                    buttonRefresh_I18N.setEnabled(false);
                    buttonRefresh_I18N.setName("buttonRefresh_I18N");
                    toolBar.add(buttonRefresh_I18N);
                }
                compsPanel.add(toolBar, new TableLayoutConstraints(8, 0, 8, 0, TableLayout.FULL, TableLayout.CENTER));
            }
            mainPanel.add(compsPanel, BorderLayout.SOUTH);
        }
        add(mainPanel, BorderLayout.CENTER);

        //======== splitPane ========
        {
            // Starting width in pixels of the job list side; configureUnit may replace it.
            splitPane.setDividerLocation(170);
            splitPane.setName("splitPane");

            //======== panel1 ========
            {
                panel1.setName("panel1");
                // One column; the header takes its preferred height and the list fills the rest.
                panel1.setLayout(new TableLayout(new double[][]{
                            {TableLayout.FILL},
                            {TableLayout.PREFERRED, TableLayout.FILL}}));

                //======== jobsScrollPane ========
                {
                    jobsScrollPane.setName("scrollPaneJobs");

                    //---- jobList ----
                    jobList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    jobList.setName("listJobs");
                    jobsScrollPane.setViewportView(jobList);
                }
                panel1.add(jobsScrollPane, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                //======== panel4 ========
                {
                    panel4.setBackground(Color.white);
                    panel4.setBorder(new EtchedBorder());
                    panel4.setGradientColor(UIManager.getColor("InternalFrame.activeTitleBackground"));
                    panel4.setName("panel4");
                    // A 3 pixel margin column before the label, and a single row 35 pixels high.
                    panel4.setLayout(new TableLayout(new double[][]{
                                {3, TableLayout.FILL},
                                {35}}));

                    //---- labelMain_I18N ----
                    labelMain_I18N.setText("Jobs");
                    labelMain_I18N.setFont(new Font("Tahoma", Font.BOLD, 12));
                    labelMain_I18N.setBorder(new EmptyBorder(3, 3, 3, 3));
                    labelMain_I18N.setForeground(Color.white);
                    labelMain_I18N.setName("labelMain_I18N");
                    panel4.add(labelMain_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));
                }
                panel1.add(panel4, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
            }
            splitPane.setLeftComponent(panel1);
        }
    }

    /**
     * Defers all handling onto the event queue, so it runs after the current event completes. Save
     * is checked on its own; then exactly one of Ctrl+P from the root pane, print from the viewer
     * or the owner's OK button, or the refresh button is handled.
     */
    @Override
    public void actionPerformed(final ActionEvent ae) {
        SwingUtilities.invokeLater(() -> {
            final Object source = ae.getSource();

            if (source == printViewer.getButtonSave()) {
                savePdf();
            }

            if (owner != null && source == owner.getRootPane() && ae.getModifiers() != 0) { // keyboard shortcut with a modifier key
                // The click comes back here with the print button as source and is handled in a
                // later pass.
                printViewer.getButtonPrint().doClick();
            } else if (source == printViewer.getButtonPrint() || (owner != null && source == owner.getOkButton())) {
                // Printing runs on its own named thread so the event thread is not blocked;
                // failures only reach the stack trace.
                new Thread(() -> {
                    try {
                        JasperPrintManager.printReport(currentJob, printService);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }, "[commons] PrintingCustom").start();
            } else if (source == buttonRefresh_I18N) {
                PrintingSupport printer = (PrintingSupport) Localizer.lookup("PrintingManager", null);
                if (printer == null || owner == null) {
                    return;
                }
                // The cast relies on the button being enabled only when refresh found a
                // TapePrinter task, since otherwise all settings stay disabled.
                TapePrinter tape = (TapePrinter) jobSource.getTask();
                int flags = tape.getAllowedFlags();

                // Each setting is written only when its flag allows it, and each has its own try,
                // so a bad value in one, such as the scale text "abc" failing parseInt, still lets
                // the others be applied.
                if ((flags & 1) == 1) {
                    try {
                        tape.setOrientation(((Byte) ((ComboItem) orientationBox.getSelectedItem()).getValue()).byteValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if ((flags & 2) == 2) {
                    try {
                        tape.setPaperSize(((Integer) ((ComboItem) paperBox.getSelectedItem()).getValue()).intValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if ((flags & 4) == 4) {
                    try {
                        // The field holds a percent, for example "95", which
                        // PrintUtils.toPrintScale turns into the task's scale.
                        tape.setScale(PrintUtils.toPrintScale(Integer.parseInt(textFieldScale_I18N.getText())));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Hides the dialog, then on a later event asks the PrintingManager to preview the
                // task again with the new settings.
                owner.setVisible(false);
                SwingUtilities.invokeLater(() -> {
                    printer.previewTask(refreshing, null, null, listener, jobSource, false);
                });
            }
        });
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        // Adjusting events during a drag are skipped so only the final selection causes a refresh.
        if (lse.getSource() == jobList) {
            if (lse.getValueIsAdjusting()) {
                return;
            }
            Object[] values = jobList.getSelectedValues();
            // Exactly one selected value becomes the current job; an empty selection clears it and
            // refresh hides the settings row.
            if (values.length == 1) {
                currentJob = (PrintingJob) values[0];
            } else {
                currentJob = null;
            }
            refresh();
        }
    }

    /** Checks the scale again on each change of its text. */
    static class ScaleFieldListener implements javax.swing.event.DocumentListener {
        private final PrintPreviewPanel panel;

        ScaleFieldListener(PrintPreviewPanel panel) {
            this.panel = panel;
        }

        @Override
        public void insertUpdate(javax.swing.event.DocumentEvent e) {
            // All three document events, attribute changes included, recompute the refresh button
            // state.
            panel.updateRefreshButton();
        }

        @Override
        public void removeUpdate(javax.swing.event.DocumentEvent e) {
            panel.updateRefreshButton();
        }

        @Override
        public void changedUpdate(javax.swing.event.DocumentEvent e) {
            panel.updateRefreshButton();
        }
    }

    /** Hands the key on to the viewer's listeners of one paging button, as its menu item. */
    static class PageAction extends javax.swing.AbstractAction {
        /**
         * The viewer button's listeners as copied in attachToOwner.
         */
        private final ActionListener[] listeners;
        private final JMenuItem item;

        PageAction(PrintPreviewPanel panel, String name, ActionListener[] listeners, JMenuItem item) {
            super(name);
            this.listeners = listeners;
            this.item = item;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            for (ActionListener l : listeners) {
                // Each listener gets a new event whose source is the menu item and whose command
                // is its action command, the same form the item's accelerator delivers.
                l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
            }
        }
    }

    /**
     * Adds nothing to PageAction; it only tells the two directions apart by type.
     */
    static class PageUpAction extends PageAction {
        PageUpAction(PrintPreviewPanel panel, String name, ActionListener[] listeners, JMenuItem item) {
            super(panel, name, listeners, item);
        }
    }

    static class PageDownAction extends PageAction {
        PageDownAction(PrintPreviewPanel panel, String name, ActionListener[] listeners, JMenuItem item) {
            super(panel, name, listeners, item);
        }
    }

    /** Shows each job by its name and number of pages. */
    static class JobCellRenderer extends javax.swing.DefaultListCellRenderer {
        @Override
        public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
            // Each value comes from the pages vector, so it is cast to PrintingJob; a job named
            // Invoice with 3 pages shows as "Invoice (3)".
            PrintingJob job = (PrintingJob) value;
            return super.getListCellRendererComponent(list, job.getName() + " (" + job.getPageCount() + ")", index, selected, focus);
        }
    }
}
