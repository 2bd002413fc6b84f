package com.lf.commons.autooff.ui;

import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.swing.VectorUtil;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.validation.DefaultValidator;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import com.lf.commons.dialog.options.ConfigurablePanel;

public class PrintingPanel extends JPanel implements ConfigurablePanel, ConfigurableUnit {

    public static URL iconURL = PrintingPanel.class.getResource("/com/lf/commons/resource/printer_16.png");

    protected boolean initialized = false;
    protected Vector pageList = null;
    protected TextValidator validator = null;

    @I18nBundle({
        @I18nEntry(key = "OVERVIEW_TEXT", value = "Printing"),
        @I18nEntry(key = "TITLE", value = "Here you can configure the default settings used for printing"),
        @I18nEntry(key = "NEVER", value = "never"),
        @I18nEntry(key = "BORDER_TITLE_MAIN", value = "Default Settings"),
        @I18nEntry(key = "BORDER_TITLE_DISPLAY", value = "Display Settings")
    })
    public PrintingPanel() {
        
        // Components are built eagerly only in a GUI designer; at run time they are created lazily
        // by initialize(), so every field stays null until then.
        if (Beans.isDesignTime()) {
            createComponents();
        }
    }

    /**
     * Builds the components, localizes them and fills the combo boxes, at most once;
     * configureUnit, storeUnit and isInputValid touch the components and so depend on this
     * having run first.
     */
    protected void initializeOnce() {
        
        if (initialized) {
            return;
        }
        // The flag is set before the work starts, so a re-entrant call made while the components
        // are still being built returns at once instead of creating them twice.
        initialized = true;
        
        createComponents();
        
        // Localization runs after createComponents so that the _I18N-suffixed components already
        // exist; the titled borders are set separately on the next lines from the bundle entries
        // declared on the constructor.
        Localizer.localize(this, PrintingPanel.class);

        I18nBorders.setTitle(mainPanel, Localizer.getString(getClass(), "BORDER_TITLE_MAIN"));
        I18nBorders.setTitle(displayPanel, Localizer.getString(getClass(), "BORDER_TITLE_DISPLAY"));
        
        // Listener
        ComponentUtils.prepareTextField(textFieldScale_I18N, false);
        // The validator must exist before isInputValid is called, which in turn means
        // initialize() must have run; otherwise validator is null.
        validator = new DefaultValidator();
        // The listener receives this panel so it can react to edits of the scale text field.
        ScaleDocumentListener scaleListener = new ScaleDocumentListener(this);
        textFieldScale_I18N.getDocument().addDocumentListener(scaleListener);
        
        // ComboBoxes
        ComboBoxes.addPaperSizeItems(comboBoxPaper, 6, false, false);
        // The printer and labeler combo boxes are filled by the same call with the same arguments,
        // so they offer the same choices.
        ComboBoxes.addPrinterItems(comboBoxPrinter, null, true);
        ComboBoxes.addPrinterItems(comboBoxLabeler, null, true);
        // The module width can be picked from the range 1 to 10.
        ComboBoxes.addNumberRangeItems(comboBoxModuleWidth, 1, 10, null, false);
        
        // Both bordered panels are aligned so their label and combo box columns line up.
        ComponentUtils.alignPanels(new Component[] {
            mainPanel,
            barcodePanel
        });
    }

    /**
     * On collection any page list still held is emptied, covering the case where resetSearch was
     * never called.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (pageList != null) {
            pageList.removeAllElements();
        }
    }

    /**
     * Each component is restored under the same name that storeUnit writes, so the two methods
     * must change together whenever a key name changes.
     */
    @Override
    public void configureUnit(String id, Configuration config) {
        UnitConfigs.restoreComboBox(id, config, comboBoxPaper, "comboBoxPaper");

        UnitConfigs.configureTextField(id, config, textFieldScale_I18N, "textFieldScale");

        UnitConfigs.restoreComboBox(id, config, this.comboBoxPrinter, "comboBoxPrinter");
        
        UnitConfigs.restoreComboBox(id, config, this.comboBoxLabeler, "comboBoxLabeler");
        
        UnitConfigs.restoreComboBox(id, config, this.comboBoxModuleWidth, "comboBoxModuleWidth");
        
        UnitConfigs.load(id, config, this.checkBoxPreview_I18N, "checkBoxPreview");
        
        UnitConfigs.load(id, config, this.checkBoxOpenPDF_I18N, "checkBoxOpenPDF");
    }

    /**
     * Writes the current component state under the names configureUnit reads; the scale is saved
     * as the raw field text, whatever it holds.
     */
    @Override
    public void storeUnit(String id, Configuration config) {
        UnitConfigs.storeComboBox(id, config, comboBoxPaper, "comboBoxPaper");

        UnitConfigs.storeTextField(id, config, textFieldScale_I18N, "textFieldScale");

        UnitConfigs.storeComboBox(id, config, comboBoxPrinter, "comboBoxPrinter");

        UnitConfigs.storeComboBox(id, config, comboBoxLabeler, "comboBoxLabeler");
        
        UnitConfigs.storeComboBox(id, config, comboBoxModuleWidth, "comboBoxModuleWidth");
        
        UnitConfigs.store(id, config, checkBoxPreview_I18N, "checkBoxPreview");
        
        UnitConfigs.store(id, config, checkBoxOpenPDF_I18N, "checkBoxOpenPDF");
    }

    public static void storeAllSettings(String id, Configuration config,
            int paperSize, int scale, String printer, String labeler,
            int moduleWidth, boolean preview, boolean openPDF) {
        
        // An id of null is rejected up front, because string concatenation would otherwise quietly
        // produce keys like "null:comboBoxPaper.selection".
        if (id == null) {
            throw new NullPointerException();
        }

        // These keys must match the "<id>:<name>.<property>" form the per-setting load methods
        // read, such as "plugin:comboBoxPaper.selection", so values written here come back through
        // loadPaperSelection and the others.
        config.putEntry(id + ":comboBoxPaper.selection", String.valueOf(paperSize));
        config.putEntry(id + ":textFieldScale.text", String.valueOf(scale));
        config.putEntry(id + ":comboBoxPrinter.selection", printer);
        config.putEntry(id + ":comboBoxLabeler.selection", labeler);
        // The module width is stored through setObject, not as text like the paper size, and
        // loadModuleWidth reads it back with getInt; both store paths use the same call, so they
        // stay consistent.
        config.setObject(id + ":comboBoxModuleWidth.selection", moduleWidth);
        config.setBoolean(id + ":checkBoxPreview.selected", preview);
        config.setBoolean(id + ":checkBoxOpenPDF.selected", openPDF);
    }

    @Override
    public void unitRegistered(UnitRegistry registry, String id) {
    }

    @Override
    public void unitUnregistered(UnitRegistry registry, String id) {
    }

    @Override
    public String getTitle() {
        return Localizer.getString(PrintingPanel.class, "OVERVIEW_TEXT");
    }

    public ImageIcon getScaledIcon() {
        return ComponentUtils.scaleIcon(getIcon(), 32);
    }

    @Override
    public ImageIcon getIcon() {
        return (ImageIcon)IconLoader.getInstance().loadIcon(iconURL.toString());
    }

    @Override
    public String getDescription() {
        return Localizer.getString(PrintingPanel.class, "TITLE");
    }

    @Override
    public Component getPanel() {
        return this;
    }

    @Override
    public synchronized int search(String dialogId) {
        // A fresh list is built on every call, replacing any earlier one; resetSearch must follow
        // with the same dialogId, because the list registered here is the one it unregisters.
        pageList = new Vector(0);
        ComponentUtils.collectComponents(this, pageList, null);
        VectorUtil.register(pageList, dialogId);
        return pageList.size();
    }

    @Override
    public synchronized void resetSearch(String dialogId) {
        // This needs a prior search call; pageList is null after construction and after a
        // previous release, so calling this twice in a row fails on the removeAllElements line.
        VectorUtil.unregister(pageList, dialogId);
        pageList.removeAllElements();
        pageList = null;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isInputValid() {
        // The background is reset to the look-and-feel default first, so a field marked pink by an
        // earlier failed check turns normal again once it becomes valid.
        Color normal = UIManager.getDefaults().getColor("TextField.background");
        textFieldScale_I18N.setBackground(normal);
        boolean valid = validator.validate(textFieldScale_I18N);
        if (!valid) {
            // The field is made opaque so the pink background actually shows.
            textFieldScale_I18N.setOpaque(true);
            textFieldScale_I18N.setBackground(Color.PINK);
        }
        return valid;
    }

    @Override
    public void addedTo(OptionsDialog dialog, String id) {
    }

    @Override
    public void removedFrom(OptionsDialog dialog, String id) {
    }

    @Override
    public void initialize() {
        initializeOnce();
    }

    @Override
    public void activated() {
    }

    @Override
    public void deactivating() {
    }

    @Override
    public void deactivated() {
    }

    /**
     * Loads the selection of paper size combo box from the configuration.
     * @param id id of the plugin
     * @param config configuration to get the selection from
     * @param defaultSize default paper size
     * @return paper size
     */
    public static int loadPaperSelection(String id, Configuration config,
            int defaultSize) {
        // Every load method here falls back to its default if the read throws, so a malformed
        // stored value, such as non-numeric scale text, yields the default instead of an error.
        try {
            return config.getInt(id + ":comboBoxPaper.selection", defaultSize);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultSize;
        }
    }

    /**
     * Stores the paper size 
     * @param id id of the plugin
     * @param config configuration to put the paper size in
     * @param size paper size
     */
    public static void storePaperSelection(String id, Configuration config, int size) {
        // Store failures are only printed; the caller is not told that the value was not written.
        try {
            config.putEntry(id + ":comboBoxPaper.selection", String.valueOf(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the scale of printed document.
     * @param id id of the plugin
     * @param config configuration to get the scale from
     * @param defaultScale default scale e.g. 100
     * @return scale
     */
    public static int loadScale(String id, Configuration config, int defaultScale) {
        try {
            // The scale is read from the key the text field is saved under, so the value a user
            // typed must parse as an int, for example "95" for 95%; otherwise the default comes
            // back.
            return config.getInt(id + ":textFieldScale.text", defaultScale);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultScale;
        }
    }
    
    /**
     * Stores the scale of printed document.
     * @param id id of the plugin
     * @param config configuration to store the scale in
     * @param scale scale such as 110
     */
    public static void storeScale(String id, Configuration config, int scale) {
        try {
            config.putEntry(id + ":textFieldScale.text", String.valueOf(scale));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the printer
     * @param id id of the plugin
     * @param config configuration to get the printer from
     * @param defaultPrinter default printer
     * @return printer
     */
    public static String loadPrinter(String id, Configuration config, String defaultPrinter) {
        try {
            // The value is requested as a String; anything else stored under this key ends up in
            // the catch block and returns the default.
            return (String)config.getObject(id + ":comboBoxPrinter.selection", String.class, defaultPrinter);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultPrinter;
        }
    }
    
    /**
     * Stores the printer
     * @param id id of the unit
     * @param config configuration to store the printer in
     * @param printer printer name
     */
    public static void storePrinter(String id, Configuration config, String printer) {
        try {
            config.putEntry(id + ":comboBoxPrinter.selection", printer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the labeler
     * @param id id of the plugin
     * @param config configuration to get the labeler from
     * @param defaultLabeler default labeler
     * @return labeler
     */
    public static String loadLabeler(String id, Configuration config, String defaultLabeler) {
        try {
            return (String)config.getObject(id + ":comboBoxLabeler.selection", String.class, defaultLabeler);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultLabeler;
        }
    }
    
    /**
     * Stores the labeler
     * @param id id of the unit
     * @param config configuration to store the labeler in
     * @param labeler labeler name
     */
    public static void storeLabeler(String id, Configuration config, String labeler) {
        try {
            config.putEntry(id + ":comboBoxLabeler.selection", labeler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads the module width
     * @param id id of the plugin
     * @param config configuration to get the module width from
     * @param defaultWidth default module width
     * @return module width
     */
    public static int loadModuleWidth(String id, Configuration config, int defaultWidth) {
        try {
            return config.getInt(id + ":comboBoxModuleWidth.selection", defaultWidth);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultWidth;
        }
    }
    
    /**
     * Stores the module width
     * @param id id of the plugin
     * @param config configuration to store the module width in
     * @param moduleWidth module width to store
     */
    public static void storeModuleWidth(String id, Configuration config, int moduleWidth) {
        try {
            config.setObject(id + ":comboBoxModuleWidth.selection", moduleWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads the preview status
     * @param id id of the plugin
     * @param config configuration to get the preview status from
     * @param defaultPreview default preview status
     * @return preview status
     */
    public static boolean loadPreview(String id, Configuration config, boolean defaultPreview) {
        try {
            return config.getBoolean(id + ":checkBoxPreview.selected", defaultPreview);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultPreview;
        }
    }
    
    /**
     * Stores the preview status
     * @param id id of the plugin
     * @param config configuration to store the preview status in
     * @param preview preview status to store
     */
    public static void storePreview(String id, Configuration config, boolean preview) {
        try {
            config.setBoolean(id + ":checkBoxPreview.selected", preview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the status of the 'open pdf' option
     * @param id id of the plugin
     * @param config configuration to get the status from
     * @param defaultOpenPDF default status
     * @return status
     */
    public static boolean loadOpenPdf(String id, Configuration config, boolean defaultOpenPDF) {
        try {
            return config.getBoolean(id + ":checkBoxOpenPDF.selected", defaultOpenPDF);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultOpenPDF;
        }
    }
    
    /**
     * Stores the status of the 'open pdf' option
     * @param id id of the plugin
     * @param config configuration to store the status in
     * @param openPDF status to store
     */
    public static void storeOpenPdf(String id, Configuration config, boolean openPDF) {
        try {
            config.setBoolean(id + ":checkBoxOpenPDF.selected", openPDF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the component tree: three bordered panels stacked in rows 1 to 3 of this panel, with
     * row 0 at zero height. Defaults set here are a scale of "100", and both checkboxes selected,
     * until configureUnit loads the stored values.
     */
    private void createComponents() {
        JPanel panel1;
        
        mainPanel = new JPanel();
        labelPaper_I18N = new JLabel();
        comboBoxPaper = new JComboBox();
        labelScale_I18N = new JLabel();
        panel1 = new JPanel();
        textFieldScale_I18N = new JTextField();
        labelScaleSuffix_I18N = new JLabel();
        labelPrinter_I18N = new JLabel();
        comboBoxPrinter = new JComboBox();
        barcodePanel = new JPanel();
        labelLabeler_I18N = new JLabel();
        comboBoxLabeler = new JComboBox();
        labelModuleWidth_I18N = new JLabel();
        comboBoxModuleWidth = new JComboBox();
        displayPanel = new JPanel();
        checkBoxPreview_I18N = new JCheckBox();
        checkBoxOpenPDF_I18N = new JCheckBox();

        //======== this ========
        setBorder(new EmptyBorder(5, 5, 5, 5));
        setName("this");
        // The zero-height first row together with the 10-pixel vertical gap leaves the same
        // spacing above the first panel as between the panels.
        setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)getLayout()).setHGap(10);
        ((TableLayout)getLayout()).setVGap(10);

        //======== mainPanel ========
        {
            mainPanel.setBorder(new TitledBorder(null, "Default Settings", TitledBorder.LEADING, TitledBorder.TOP));
            mainPanel.setName("panelMain");
            // The trailing 1-pixel row and the FILL column keep the label and combo box columns at
            // their preferred widths.
            mainPanel.setLayout(new TableLayout(new double[][] {
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 1}}));
            ((TableLayout)mainPanel.getLayout()).setHGap(5);
            ((TableLayout)mainPanel.getLayout()).setVGap(5);

            //---- labelPaper_I18N ----
            labelPaper_I18N.setText("Paper size");
            labelPaper_I18N.setToolTipText("Please choose the paper size used for printing pages");
            labelPaper_I18N.setBorder(new EmptyBorder(0, 5, 0, 0));
            labelPaper_I18N.setName("labelPaper_I18N");
            mainPanel.add(labelPaper_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

            //---- comboBoxPaper ----
            comboBoxPaper.setName("comboBoxPaper");
            mainPanel.add(comboBoxPaper, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

            //---- labelScale_I18N ----
            labelScale_I18N.setText("Scale factor");
            labelScale_I18N.setToolTipText("Scale printing pages with a certain factor e.g. 95% for smaller size (default: 100%)");
            labelScale_I18N.setBorder(new EmptyBorder(0, 5, 0, 0));
            labelScale_I18N.setName("labelScale_I18N");
            mainPanel.add(labelScale_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

            //======== panel1 ========
            {
                panel1.setName("panel1");
                panel1.setLayout(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED}}));
                ((TableLayout)panel1.getLayout()).setHGap(5);
                ((TableLayout)panel1.getLayout()).setVGap(5);

                //---- textFieldScale_I18N ----
                textFieldScale_I18N.setToolTipText("Scale printing pages with a certain factor e.g. 95% for smaller size (default: 100%)");
                // Four columns are enough for a percentage such as "100".
                textFieldScale_I18N.setColumns(4);
                textFieldScale_I18N.setText("100");
                textFieldScale_I18N.setName("textFieldScale_I18N");
                panel1.add(textFieldScale_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- labelScaleSuffix_I18N ----
                labelScaleSuffix_I18N.setText("%");
                labelScaleSuffix_I18N.setName("labelScaleSuffix_I18N");
                panel1.add(labelScaleSuffix_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            }
            // The scale field and its "%" suffix share a nested panel that spans columns 1 and 2,
            // so the suffix sits right next to the field.
            mainPanel.add(panel1, new TableLayoutConstraints(1, 1, 2, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            //---- labelPrinter_I18N ----
            labelPrinter_I18N.setText("Default printer");
            labelPrinter_I18N.setBorder(new EmptyBorder(0, 5, 0, 0));
            labelPrinter_I18N.setToolTipText("Please choose a default printer to process the printing jobs without the system printing dialog being displayed");
            labelPrinter_I18N.setName("labelPrinter_I18N");
            mainPanel.add(labelPrinter_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

            //---- comboBoxPrinter ----
            comboBoxPrinter.setName("comboBoxPrinter");
            mainPanel.add(comboBoxPrinter, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
        }
        add(mainPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //======== barcodePanel ========
        {
            barcodePanel.setBorder(new TitledBorder(null, "Barcode Printing On Tape", TitledBorder.LEADING, TitledBorder.TOP));
            // The component name "panelBarcodes" differs from the field name barcodePanel; other
            // name-based lookups must use this string.
            barcodePanel.setName("panelBarcodes");
            barcodePanel.setLayout(new TableLayout(new double[][] {
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                {1, TableLayout.PREFERRED, TableLayout.PREFERRED, 1}}));
            ((TableLayout)barcodePanel.getLayout()).setHGap(5);
            ((TableLayout)barcodePanel.getLayout()).setVGap(5);

            //---- labelLabeler_I18N ----
            labelLabeler_I18N.setText("Default Labeler");
            labelLabeler_I18N.setBorder(new EmptyBorder(0, 5, 0, 0));
            labelLabeler_I18N.setToolTipText("Please choose a default printer to process the printing jobs without the system printing dialog being displayed");
            labelLabeler_I18N.setName("labelLabeler_I18N");
            barcodePanel.add(labelLabeler_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

            //---- comboBoxLabeler ----
            comboBoxLabeler.setName("comboBoxLabeler");
            barcodePanel.add(comboBoxLabeler, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

            //---- labelModuleWidth_I18N ----
            labelModuleWidth_I18N.setText("Module width");
            labelModuleWidth_I18N.setToolTipText("Scale printing pages with a certain factor e.g. 95% for smaller size (default: 100%)");
            labelModuleWidth_I18N.setBorder(new EmptyBorder(0, 5, 0, 0));
            labelModuleWidth_I18N.setName("labelModuleWidth_I18N");
            barcodePanel.add(labelModuleWidth_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            //---- comboBoxModuleWidth ----
            comboBoxModuleWidth.setActionCommand("comboBoxModuleWidth");
            comboBoxModuleWidth.setName("comboBoxModuleWidth");
            barcodePanel.add(comboBoxModuleWidth, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
        }
        add(barcodePanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //======== displayPanel ========
        {
            displayPanel.setBorder(new TitledBorder(null, "Display Settings", TitledBorder.LEADING, TitledBorder.TOP));
            // As with the other panels, the component name "panelDisplay" differs from the field
            // name.
            displayPanel.setName("panelDisplay");
            displayPanel.setLayout(new TableLayout(new double[][] {
                {TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
            ((TableLayout)displayPanel.getLayout()).setHGap(5);
            ((TableLayout)displayPanel.getLayout()).setVGap(5);

            //---- checkBoxPreview_I18N ----
            checkBoxPreview_I18N.setText("Show printing preview");
            checkBoxPreview_I18N.setToolTipText("Automatically display the preview showing the printing pages?");
            checkBoxPreview_I18N.setSelected(true);
            checkBoxPreview_I18N.setName("checkBoxPreview_I18N");
            // Each checkbox spans both columns so its longer text is not clipped by the narrow
            // first column.
            displayPanel.add(checkBoxPreview_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

            //---- checkBoxOpenPDF_I18N ----
            checkBoxOpenPDF_I18N.setText("Open PDF documents after export");
            checkBoxOpenPDF_I18N.setToolTipText("<html>\nLet the operating system open PDF documents right after the export?<br>\nA PDF viewer like Adobe Acrobat must be installed and configured before.<br>\n</html>\n");
            checkBoxOpenPDF_I18N.setSelected(true);
            checkBoxOpenPDF_I18N.setName("checkBoxOpenPDF_I18N");
            displayPanel.add(checkBoxOpenPDF_I18N, new TableLayoutConstraints(0, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
        }
        add(displayPanel, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }

    private JPanel mainPanel;
    private JLabel labelPaper_I18N;
    private JComboBox comboBoxPaper;
    private JLabel labelScale_I18N;
    private JTextField textFieldScale_I18N;
    private JLabel labelScaleSuffix_I18N;
    private JLabel labelPrinter_I18N;
    private JComboBox comboBoxPrinter;
    private JPanel barcodePanel;
    private JLabel labelLabeler_I18N;
    private JComboBox comboBoxLabeler;
    private JLabel labelModuleWidth_I18N;
    private JComboBox comboBoxModuleWidth;
    private JPanel displayPanel;
    private JCheckBox checkBoxPreview_I18N;
    private JCheckBox checkBoxOpenPDF_I18N;

    /** Checks the scale while it is typed, so a wrong value is marked at once. */
    static class ScaleDocumentListener extends AutoOffPanel.CancelSecondsListener {
        ScaleDocumentListener(PrintingPanel panel) {
            super(panel);
        }
    }
}
