/*
 * Builds a Swing options page with a percent slider, hang-detection and auto-save check boxes that
 * each have a number field, a font scaling field, a tips check box, two scroll-mode radio buttons
 * and a log level combo box. It moves their values to and from a Configuration under keys prefixed
 * by a panel id. The form is built lazily. The hosting code calls initialize, which runs localize
 * once to create, translate and wire the components, and only after that may configureUnit,
 * storeUnit and isInputValid be used. search and resetSearch register and release the collected
 * component list for a panel id and must be called in that order. Static load and save helpers,
 * plus writeSettings, read and write the same keys without a live panel; the helpers print and
 * swallow exceptions, and each load then returns the caller's default.
 */
package com.lf.commons.autooff.ui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.swing.VectorUtil;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.swing.validation.NumberValidator;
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
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.lf.commons.dialog.options.ConfigurablePanel;

/**
 * Miscellaneous options panel.
 * 
 */
public class MiscOptionsPanel extends javax.swing.JPanel implements ConfigurablePanel, ConfigurableUnit
{
    
    /** Path to icon. */
    public static URL icon = MiscOptionsPanel.class.getResource("/com/lf/commons/resource/wrench_16.png");

    /**
     * Constructs the panel.
     */
    @I18nBundle(entries = {
            @I18nEntry(key = "OVERVIEW_TEXT", text = "Miscellaneous"),
            @I18nEntry(key = "TITLE", text = "Options that do not fit into the other categories"),
            @I18nEntry(key = "NEVER", text = "never"),
            @I18nEntry(key = "BORDER_TITLE_MC", text = "Memory Management"),
            @I18nEntry(key = "BORDER_TITLE_EDT_HANG", text = "Hang Detection"),
            @I18nEntry(key = "BORDER_TITLE_FILE_LIMITS", text = "File Limits"),
            @I18nEntry(key = "BORDER_TITLE_FONT_SIZE", text = "Font Size"),
            @I18nEntry(key = "BORDER_TITLE_TOOL_TIPS", text = "Tool Tips"),
            @I18nEntry(key = "BORDER_TITLE_LISTS", text = "Data Lists"),
            @I18nEntry(key = "BORDER_TITLE_LOGGING", text = "Logging"),
            @I18nEntry(key = "BORDER_TITLE_AUTO_SAVE", text = "Automatic Save")
    })
    public MiscOptionsPanel()
    {
        // Components are built here only for a GUI builder at design time. At runtime they stay
        // null until localize() runs on the first initialize(). Calling configureUnit, storeUnit
        // or isInputValid before that dereferences null fields.
        if (Beans.isDesignTime() == true)
        {
            // At design time initialized stays false, so a later initialize would still run
            // localize and call initComponents a second time.
            initComponents();
        }
    }

    // =========================================================================
    //  DialogConfigurator

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        // Returns the short text under OVERVIEW_TEXT from the bundle declared on the constructor,
        // "Miscellaneous" by default. getDescription returns the longer sentence stored under
        // TITLE.
        return Localizer.getString(MiscOptionsPanel.class, "OVERVIEW_TEXT");
    }

    /**
     * {@inheritDoc}
     */
    public ImageIcon getLargeIcon()
    {
        // Derived from getIcon instead of a separate resource, so both sizes come from the one
        // icon URL; 32 is the target size passed to scaleIcon.
        return (ComponentUtils.scaleIcon(getIcon(), 32));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageIcon getIcon()
    {
        // Loads through IconLoader by the URL's string form; the cast expects loadIcon to hand
        // back an ImageIcon for this resource.
        return ((ImageIcon)IconLoader.getInstance().loadIcon(icon.toString()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        // Counterpart of getTitle: this is the long sentence from the TITLE key.
        return Localizer.getString(MiscOptionsPanel.class, "TITLE");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getPanel()
    {
        // The panel itself is the page content, so no wrapper component is created.
        return this;
    }

    // =========================================================================
    //  ConfigurableUnit

    @Override
    public synchronized int search(String panelId)
    {
        // Collect components
        registeredComponents = new Vector(0);
        // Each search replaces any earlier vector with a fresh one, so resetSearch must run before
        // the next search for the earlier registrations to be undone.
        ComponentUtils.collectComponents(this, registeredComponents, null);
        // Registers every collected component under panelId; resetSearch undoes this with the same
        // id.
        VectorUtil.register(registeredComponents, panelId);
        // The result is simply the number of components collected from this panel's tree.
        return (registeredComponents.size());
    }

    /**
     * resetSearch needs a preceding search, because registeredComponents is null otherwise and the
     * unregister and clear calls would dereference it. Both methods are synchronized on the panel,
     * so neither can swap the vector while the other uses it.
     */
    @Override
    public synchronized void resetSearch(String panelId)
    {
        // The matching entries are removed first, then the remaining ones. Afterwards the list is
        // null until the next search call.
        VectorUtil.unregister(registeredComponents, panelId);
        // Remove components
        registeredComponents.removeAllElements();
        // Nulling the field lets finalize skip its own clear and marks that no search is active.
        registeredComponents = null;
    }

    /**
     * Registration with a UnitRegistry needs no setup here; the component list is built per search
     * instead.
     */
    @Override
    public void unitRegistered(UnitRegistry registry, String panelId)
    {
        // Empty
    }

    /**
     * Nothing is held per registry, so there is nothing to release.
     */
    @Override
    public void unitUnregistered(UnitRegistry registry, String panelId)
    {
        // Empty
    }

    /**
     * {@inheritDoc}
     * @see com.lf.commons.unit.ConfigurableUnit#configureUnit(String, com.lf.commons.codec.Configuration)
     */
    @Override
    public void configureUnit(String panelId, Configuration dOut)
    {
        System.out.println("configureUnit");
        // Each call reads one component's state under panelId, with the component's name as the
        // sub-key. The names are the same ones storeUnit uses and that writeSettings turns into
        // keys, such as panelId + ":sliderMC.value". The components exist only after initialize,
        // so this call must come after it.
        UnitConfigs.load(panelId, dOut, sliderMC_I18N, "sliderMC");
        UnitConfigs.load(panelId, dOut, checkBoxEDTHang_I18N, "checkBoxEDTHang");
        UnitConfigs.load(panelId, dOut, textFieldEDTHang_I18N, "textFieldEDTHang");
        UnitConfigs.load(panelId, dOut, textFieldFontSize_I18N, "textFieldFontSize");
        UnitConfigs.load(panelId, dOut, checkBoxBalloonTips_I18N, "checkBoxBalloonTips");
        UnitConfigs.load(panelId, dOut, radioButtonScrollTop_I18N, "radioButtonScrollTop");
        UnitConfigs.load(panelId, dOut, radioButtonScrollRestore_I18N, "radioButtonScrollRestore");
        // Only the combo box uses restore instead of load, paired with storeSelection in
        // storeUnit. Its items are added in localize, so before that the combo box is empty.
        UnitConfigs.restore(panelId, dOut, comboBoxLogLevel_I18N, "comboBoxLogLevel");
        // In both check box and field pairs, the check box is loaded first. bindEnabled from
        // localize then ties the field's enabled state to that box.
        UnitConfigs.load(panelId, dOut, checkBoxAutoSave_I18N, "checkBoxAutoSave");
        UnitConfigs.load(panelId, dOut, textFieldAutoSave_I18N, "textFieldAutoSave");
    }

    /**
     * {@inheritDoc}
     * @see com.lf.commons.unit.ConfigurableUnit#storeUnit(String, com.lf.commons.codec.Configuration)
     */
    @Override
    public void storeUnit(String panelId, Configuration dIn)
    {
        // Mirrors configureUnit name for name, so a value stored here is found by the next
        // configureUnit with the same panelId. A new component has to be added to both lists.
        UnitConfigs.store(panelId, dIn, sliderMC_I18N, "sliderMC");
        UnitConfigs.store(panelId, dIn, checkBoxEDTHang_I18N, "checkBoxEDTHang");
        UnitConfigs.store(panelId, dIn, textFieldEDTHang_I18N, "textFieldEDTHang");
        UnitConfigs.store(panelId, dIn, textFieldFontSize_I18N, "textFieldFontSize");
        UnitConfigs.store(panelId, dIn, checkBoxBalloonTips_I18N, "checkBoxBalloonTips");
        UnitConfigs.store(panelId, dIn, radioButtonScrollTop_I18N, "radioButtonScrollTop");
        UnitConfigs.store(panelId, dIn, radioButtonScrollRestore_I18N, "radioButtonScrollRestore");
        // storeSelection pairs with restore in configureUnit for the log level combo box.
        UnitConfigs.storeSelection(panelId, dIn, comboBoxLogLevel_I18N, "comboBoxLogLevel");
        UnitConfigs.store(panelId, dIn, checkBoxAutoSave_I18N, "checkBoxAutoSave");
        UnitConfigs.store(panelId, dIn, textFieldAutoSave_I18N, "textFieldAutoSave");
    }

    /**
     * Writes configuration parameters from the arguments.
     * 
     * @param panelId name of the panel in order to build sub-keys
     * @param dOut config destination
     * @param memoryControllerThreshold a value between 0 and 100
     * @param enableHangDetection value for the hang detection control component
     * @param hangTimeout value for the hang detection timeout text field
     * @param fontSizePercent value for the font size text field
     * @param scrollRestore true if the previous scroll position shall be restored
     * @param logLevel for the logger
     * @param balloonTips true if hints shall be displayed
     * @param enableAutoSave value for the auto save check box
     * @param interval value for the auto save interval text component
     * 
     */
    public static void writeSettings(String panelId, Configuration dOut,
            int memoryControllerThreshold,
            boolean enableHangDetection, int hangTimeout, 
            int fontSizePercent, boolean scrollRestore, Level logLevel,
            boolean balloonTips, boolean enableAutoSave, int interval)
    {
        // Checked explicitly because string concatenation would otherwise turn a null panelId into
        // the prefix "null" and write keys like "null:sliderMC.value" without any error.
        if (panelId == null)
        {
            throw (new NullPointerException());
        }
        // Memory
        dOut.setInt(panelId + ":sliderMC.value", memoryControllerThreshold);

        // Other
        dOut.setBoolean(panelId + ":checkBoxEDTHang.selected", enableHangDetection);
        // Text field values are written as strings. For example, hangTimeout 30 becomes "30" under
        // panelId + ":textFieldEDTHang.text", the text the field shows once loaded;
        // loadHangTimeout reads this key back with getInt.
        dOut.putEntry(panelId + ":textFieldEDTHang.text", String.valueOf(hangTimeout));
        dOut.putEntry(panelId + ":textFieldFontSize.text", String.valueOf(fontSizePercent));
        dOut.setBoolean(panelId + ":checkBoxBalloonTips.selected", balloonTips);

        // Scroll restore
        dOut.setBoolean(panelId + ":radioButtonScrollTop.selected", (scrollRestore == true) ? false : true);
        // The two radio keys are always written as opposites, so exactly one is true.
        // scrollRestore true gives Top false and Restore true, and false gives the reverse;
        // saveScrollMode writes the same pair.
        dOut.setBoolean(panelId + ":radioButtonScrollRestore.selected", (scrollRestore == true) ? true : false);
        
        // Log level
        dOut.putEntry(panelId + ":comboBoxLogLevel.selection", String.valueOf(logLevel));
        
        // Auto Save
        dOut.setBoolean(panelId + ":checkBoxAutoSave.selected", enableAutoSave);
        // Like the log level above, which String.valueOf stores as the level's name (Level.INFO as
        // "INFO", a null level as "null"), the interval is stored as text.
        dOut.putEntry(panelId + ":textFieldAutoSave.text", String.valueOf(interval));
    }
    
    /**
     * Dispose and cleanup code.
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Clears the component list only if search left one behind.
        super.finalize();
        // Clear registered components vector
        if (registeredComponents != null)
        {
            registeredComponents.removeAllElements();
        }
    }

    // If localized already then always true otherwise false
    protected boolean initialized = false;
    /**
     * initialized becomes true on the first localize and is never reset, so repeated initialize
     * calls leave the built form in place.
     */
    @Override
    public boolean isInitialized()
    {
        return (initialized);
    }

    // Registered components
    protected Vector registeredComponents = null;

    // Validator
    protected TextValidator validator = null;

    // Validate everything
    @Override
    public boolean isInputValid()
    {
        // All three fields are first reset to the look-and-feel text field background, so a pink
        // mark from an earlier call disappears once the value passes. validator is created in
        // localize, so this method also needs initialize to have run.
        Color normal = UIManager.getDefaults().getColor("TextField.background");
        textFieldEDTHang_I18N.setBackground(normal);
        textFieldFontSize_I18N.setBackground(normal);
        textFieldAutoSave_I18N.setBackground(normal);
        // A failing field is marked pink, and every field together with the scroll choice decides
        // the returned result.
        boolean fieldsValid = validator.validate(textFieldEDTHang_I18N);
        if (fieldsValid == false)
        {
            textFieldEDTHang_I18N.setOpaque(true);
            textFieldEDTHang_I18N.setBackground(Color.PINK);
        }
        // Validated even when the first field failed, so every failing field is marked in one pass
        // rather than only the first one.
        if (validator.validate(textFieldFontSize_I18N) == false)
        {
            fieldsValid = false;
            textFieldFontSize_I18N.setOpaque(true);
            textFieldFontSize_I18N.setBackground(Color.PINK);
        }
        // The auto save result is kept in its own flag but joins the same conjunction at the end,
        // so it weighs exactly like fieldsValid.
        boolean autoSaveAllowed = validator.validate(textFieldAutoSave_I18N);
        if (autoSaveAllowed == false)
        {
            textFieldAutoSave_I18N.setOpaque(true);
            textFieldAutoSave_I18N.setBackground(Color.PINK);
        }
        // The result is true only if all number fields pass validation and one of the two
        // scroll options is selected.
        return ((fieldsValid == true) && (autoSaveAllowed == true) && (radioButtonScrollTop_I18N.isSelected() == true || radioButtonScrollRestore_I18N.isSelected() == true));
    }

    // Localizes the panel on activation
    @Override
    public void initialize()
    {
        // Every activation may call this; the guard in localize makes only the first call build
        // the form.
        localize();
    }
    
    /**
     * Nothing in this panel depends on the dialog it is added to.
     */
    @Override
    public void addedTo(OptionsDialog optionsDialog, String panelId)  {
        // Empty
    }

    @Override
    public void removedFrom(OptionsDialog optionsDialog, String panelId)
    {
        // Empty
    }

    /**
     * Activation needs no work; initialize has already built the form.
     */
    @Override
    public void activated()
    {
        // Empty
    }

    /**
     * Reads the slider value stored by storeUnit or writeSettings. def serves both as getInt's
     * fallback and as the result on any exception, so loadMemoryThreshold(id, cfg, 75) yields 75
     * whenever the call throws.
     */
    public static int loadMemoryThreshold(String configKey, Configuration config, int def)
    {
        try
        {
            return (config.getInt(configKey + ":sliderMC.value", def));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (def);
        }
    }

    /**
     * Writes the key loadMemoryThreshold reads. Exceptions are printed and dropped, so the caller
     * gets no signal that nothing was stored.
     */
    public static void saveMemoryThreshold(String configKey, Configuration config, int memoryThreshold)
    {
        try
        {
            config.setInt(configKey + ":sliderMC.value", memoryThreshold);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * balloonTips is both the default passed to getBoolean and the value returned if the call
     * throws.
     */
    public static boolean loadBalloonTips(String configKey, Configuration config, boolean balloonTips)
    {
        try
        {
            return (config.getBoolean(configKey + ":checkBoxBalloonTips.selected", balloonTips));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (balloonTips);
        }
    }
    
    /**
     * Same key as loadBalloonTips and the check box name used by configureUnit and storeUnit.
     */
    public static void saveBalloonTips(String configKey, Configuration config, boolean balloonTips)
    {
        try
        {
            config.setBoolean(configKey + ":checkBoxBalloonTips.selected", balloonTips);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the text field key with getInt, although writeSettings stores the same key as a string
     * such as "30". Any exception returns the timeout argument.
     */
    public static int loadHangTimeout(String configKey, Configuration config, int timeout)
    {
        try
        {
            return (config.getInt(configKey + ":textFieldEDTHang.text", timeout));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (timeout);
        }
    }
    
    /**
     * Writes with setInt to the text key that writeSettings fills with putEntry; both forms share
     * one key name.
     */
    public static void saveAutoSaveInterval(String configKey, Configuration config, int interval)
    {
        try
        {
            config.setInt(configKey + ":textFieldAutoSave.text", interval);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Counterpart of saveAutoSaveInterval. interval is both the default and the result on any
     * exception.
     */
    public static int loadAutoSaveInterval(String configKey, Configuration config, int interval)
    {
        try
        {
            return (config.getInt(configKey + ":textFieldAutoSave.text", interval));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (interval);
        }
    }
    
    /**
     * Counterpart of loadHangTimeout, using the same text field key.
     */
    public static void saveHangTimeout(String configKey, Configuration config, int timeout)
    {
        try
        {
            config.setInt(configKey + ":textFieldEDTHang.text", timeout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Font size is a percentage, 100 being the field's initial text. On any exception
     * fontSizePercent is returned unchanged.
     */
    public static int loadFontSizePercent(String configKey, Configuration config, int fontSizePercent)
    {
        try
        {
            return (config.getInt(configKey + ":textFieldFontSize.text", fontSizePercent));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (fontSizePercent);
        }
    }
    
    /**
     * Writes the percentage that loadFontSizePercent reads back.
     */
    public static void saveFontSizePercent(String configKey, Configuration config, int fontSizePercent)
    {
        try
        {
            config.setInt(configKey + ":textFieldFontSize.text", fontSizePercent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the hang detection check box state. enabled is the default and also the result on any
     * exception.
     */
    public static boolean loadHangDetectionEnabled(String configKey, Configuration config, boolean enabled)
    {
        try
        {
            return (config.getBoolean(configKey + ":checkBoxEDTHang.selected", enabled));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (enabled);
        }
    }
    
    /**
     * Same key as loadHangDetectionEnabled.
     */
    public static void saveHangDetectionEnabled(String configKey, Configuration config, boolean enabled)
    {
        try
        {
            config.setBoolean(configKey + ":checkBoxEDTHang.selected", enabled);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the auto save check box state, with enabled as the fallback for both the default and
     * the exception case.
     */
    public static boolean loadAutoSaveEnabled(String configKey, Configuration config, boolean enabled)
    {
        try
        {
            return (config.getBoolean(configKey + ":checkBoxAutoSave.selected", enabled));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (enabled);
        }
    }
    
    /**
     * Same key as loadAutoSaveEnabled.
     */
    public static void saveAutoSaveEnabled(String configKey, Configuration config, boolean enabled)
    {
        try
        {
            config.setBoolean(configKey + ":checkBoxAutoSave.selected", enabled);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Only the Restore key decides the result. The Top key is written alongside it but never read
     * here.
     */
    public static boolean loadScrollRestore(String configKey, Configuration config, boolean scrollRestore)
    {
        try
        {
            return (config.getBoolean(configKey + ":radioButtonScrollRestore.selected", scrollRestore));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (scrollRestore);
        }
    }

    /**
     * Writes both radio keys as opposites, matching writeSettings, so a later configureUnit can
     * select one button. For example, scrollRestore false stores Top true and Restore false.
     */
    public static void saveScrollMode(String configKey, Configuration config, boolean scrollRestore)
    {
        try
        {
            config.setBoolean(configKey + ":radioButtonScrollTop.selected", !scrollRestore);
            config.setBoolean(configKey + ":radioButtonScrollRestore.selected", scrollRestore);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The stored text goes through Level.parse, which accepts a name like "INFO" or a number like
     * "800". If parse fails, for example on a null value or on the text "null", the exception is
     * caught and logLevel is returned. logLevel is not passed to getObject, so the fallback comes
     * only through the catch.
     */
    public static Level loadLogLevel(String configKey, Configuration config, Level logLevel)
    {
        try
        {
            return (Level.parse((String)config.getObject(configKey + ":comboBoxLogLevel.selection", String.class)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (logLevel);
        }
    }
    
    /**
     * Stores the level's name, for example Level.WARNING as "WARNING", the same format
     * writeSettings uses and loadLogLevel parses.
     */
    public static void saveLogLevel(String configKey, Configuration config, Level logLevel)
    {
        try
        {
            config.putEntry(configKey + ":comboBoxLogLevel.selection", String.valueOf(logLevel));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    protected void localize()
    {
        // Guards against building the form twice. initialize() can run on every activation, and a
        // second initComponents() would create new fields and drop the ones already loaded.
        if (initialized == true)
        {
            return;
        }
        initialized = true;
        // At runtime the components are created here, instead of on the constructor's design-time
        // path.
        initComponents();
        // Translates this panel's components with the class's bundle. The titled borders get their
        // texts separately below from the BORDER_TITLE keys through I18nBorders.
        Localizer.localize(this, MiscOptionsPanel.class);
        I18nBorders.setTitle(memoryPanel, Localizer.getString(getClass(), "BORDER_TITLE_MC"));
        I18nBorders.setTitle(hangDetectionPanel, Localizer.getString(getClass(), "BORDER_TITLE_EDT_HANG"));
        I18nBorders.setTitle(fontSizePanel, Localizer.getString(getClass(), "BORDER_TITLE_FONT_SIZE"));
        I18nBorders.setTitle(toolTipsPanel, Localizer.getString(getClass(), "BORDER_TITLE_TOOL_TIPS"));
        I18nBorders.setTitle(listsPanel, Localizer.getString(getClass(), "BORDER_TITLE_LISTS"));
        I18nBorders.setTitle(loggingPanel, Localizer.getString(getClass(), "BORDER_TITLE_LOGGING"));
        I18nBorders.setTitle(autoSavePanel, Localizer.getString(getClass(), "BORDER_TITLE_AUTO_SAVE"));
        
        // Link the text fields to their check boxes
        ComponentUtils.prepareTextField(textFieldEDTHang_I18N, false);
        // The hang timeout field is enabled only while its check box is selected.
        ComponentUtils.bindEnabled(checkBoxEDTHang_I18N, new Component[]{textFieldEDTHang_I18N});
        // The font size field is prepared like the other two fields but, unlike them, is not linked
        // to a check box.
        ComponentUtils.prepareTextField(textFieldFontSize_I18N, false);
        ComponentUtils.prepareTextField(textFieldAutoSave_I18N, false);
        // The auto save interval field is enabled only while the auto save check box is selected.
        ComponentUtils.bindEnabled(checkBoxAutoSave_I18N, new Component[]{textFieldAutoSave_I18N});
        
        // Validator for the text fields
        validator = new NumberValidator();
        
        // Register the change listener
        sliderMC_I18N.addChangeListener(new ChangeListener()
        {
            // Rebuilds the percent label on each slider change. For example, 75 gives "75 %", and
            // 100, the slider's default maximum, gives "100 % (never)" with the localized NEVER
            // text. The listener is added after initComponents set the value to 75, so the label
            // reads "%" until the value changes.
            public void stateChanged(ChangeEvent e)
            {
                int value = ((JSlider)e.getSource()).getValue();
                String neverString = Localizer.getString(MiscOptionsPanel.class, "NEVER");
                labelMCPercent_I18N.setText(value + " %" + ((value == 100) ? (" (" + neverString + ")") : ""));
            }
        });
        // A single listener instance, built with this panel, serves all three number fields.
        MiscOptionsTextListener listener = new MiscOptionsTextListener(this);
        textFieldEDTHang_I18N.getDocument().addDocumentListener(listener);
        textFieldFontSize_I18N.getDocument().addDocumentListener(listener);
        textFieldAutoSave_I18N.getDocument().addDocumentListener(listener);
        // Filled last; until this runs, the log level combo box has no items.
        ComboBoxes.addLogLevelItems(comboBoxLogLevel_I18N, Level.INFO, false);
    }
    
    /**
     * No state needs saving when the page is left.
     */
    @Override
    public void deactivated()
    {
        // Empty
    }
    
    @Override
    public void deactivating()
    {
        // Empty
    }
    
    /**
     *
     * Creates and lays out the components of the form.
     */
    private void initComponents()
    {
        // All fields are created before any is configured or placed, so the layout code below can
        // refer to any of them.
        memoryPanel = new javax.swing.JPanel();
        labelMC_I18N = new javax.swing.JLabel();
        sliderMC_I18N = new javax.swing.JSlider();
        labelMCPercent_I18N = new javax.swing.JLabel();
        hangDetectionPanel = new javax.swing.JPanel();
        checkBoxEDTHang_I18N = new javax.swing.JCheckBox();
        textFieldEDTHang_I18N = new javax.swing.JTextField();
        labelEDTHang_I18N = new javax.swing.JLabel();
        fontSizePanel = new javax.swing.JPanel();
        labelFontSize_I18N = new javax.swing.JLabel();
        textFieldFontSize_I18N = new javax.swing.JTextField();
        labelFontsizePercent_I18N = new javax.swing.JLabel();
        toolTipsPanel = new javax.swing.JPanel();
        checkBoxBalloonTips_I18N = new javax.swing.JCheckBox();
        listsPanel = new javax.swing.JPanel();
        radioButtonScrollTop_I18N = new javax.swing.JRadioButton();
        radioButtonScrollRestore_I18N = new javax.swing.JRadioButton();
        loggingPanel = new javax.swing.JPanel();
        labelLogLevel_I18N = new javax.swing.JLabel();
        comboBoxLogLevel_I18N = new javax.swing.JComboBox<>();
        labelNotice_I18N = new javax.swing.JLabel();
        autoSavePanel = new javax.swing.JPanel();
        checkBoxAutoSave_I18N = new javax.swing.JCheckBox();
        textFieldAutoSave_I18N = new javax.swing.JTextField();
        labelAutoSave_I18N = new javax.swing.JLabel();

        // Empty 5-pixel margin on every side of the whole form.
        setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
        setName("this"); // NOI18N
        // Two equal FILL columns and eight rows. Row 0 has height 0 and rows 1 to 7 take their
        // preferred height. Panels in rows 1, 2, 4, 5 and 6 span both columns, while row 3 holds
        // font size in column 0 and tool tips in column 1. Nothing is placed in row 7.
        setLayout(new TableLayout(new double[][]{{TableLayout.FILL, TableLayout.FILL},{0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)getLayout()).setHGap(10);
        ((TableLayout)getLayout()).setVGap(5);

        // The literal border titles set here are replaced in localize through I18nBorders.
        memoryPanel.setBorder(new javax.swing.border.TitledBorder(null, "Memory Management", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        memoryPanel.setName("panelMC"); // NOI18N
        // Columns are a zero-width spacer, the label, a fixed 286-pixel column for the slider and
        // the percent label.
        memoryPanel.setLayout(new TableLayout(new double[][]{{0, TableLayout.PREFERRED, 286, TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
        ((TableLayout)memoryPanel.getLayout()).setHGap(5);
        ((TableLayout)memoryPanel.getLayout()).setVGap(5);

        labelMC_I18N.setText("Show controller at");
        labelMC_I18N.setName("labelMC_I18N"); // NOI18N
        // TableLayoutConstraints take first column, first row, last column, last row, then
        // horizontal and vertical alignment; the label fills column 1 and is top-aligned.
        memoryPanel.add(labelMC_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.TOP));

        // 75 is the value before any configuration is loaded. With JSlider's default range of 0 to
        // 100, major spacing 10 and minor spacing 5, the labelled ticks fall at 0, 10, up to 100.
        sliderMC_I18N.setValue(75);
        sliderMC_I18N.setPaintLabels(true);
        sliderMC_I18N.setPaintTicks(true);
        sliderMC_I18N.setToolTipText("100% deactivates controller (never shown), default is to show at 75% ");
        sliderMC_I18N.setMajorTickSpacing(10);
        sliderMC_I18N.setMinorTickSpacing(5);
        sliderMC_I18N.setName("sliderMC_I18N"); // NOI18N
        memoryPanel.add(sliderMC_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        labelMCPercent_I18N.setText("%");
        labelMCPercent_I18N.setName("labelMCPercent_I18N"); // NOI18N
        memoryPanel.add(labelMCPercent_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.TOP));

        // Spans both columns in row 1.
        add(memoryPanel, new TableLayoutConstraints(0, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

        hangDetectionPanel.setBorder(new javax.swing.border.TitledBorder(null, "Hang Detection", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        hangDetectionPanel.setName("panelEDTHang"); // NOI18N
        // Three preferred columns: check box, number field and unit label. The font size and auto
        // save panels use the same pattern.
        hangDetectionPanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
        ((TableLayout)hangDetectionPanel.getLayout()).setHGap(5);
        ((TableLayout)hangDetectionPanel.getLayout()).setVGap(5);

        checkBoxEDTHang_I18N.setText("Detect and unlock frozen GUI after");
        checkBoxEDTHang_I18N.setToolTipText("Automatically detect and interrupt a hanging application?");
        checkBoxEDTHang_I18N.setName("checkBoxEDTHang_I18N"); // NOI18N
        hangDetectionPanel.add(checkBoxEDTHang_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        textFieldEDTHang_I18N.setToolTipText("Time in seconds the event dispatch thread must have been blocked");
        // Four columns sets the field's preferred width.
        textFieldEDTHang_I18N.setColumns(4);
        textFieldEDTHang_I18N.setName("textFieldEDTHang_I18N"); // NOI18N
        hangDetectionPanel.add(textFieldEDTHang_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        labelEDTHang_I18N.setText("seconds");
        labelEDTHang_I18N.setName("labelEDTHang_I18N"); // NOI18N
        hangDetectionPanel.add(labelEDTHang_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        add(hangDetectionPanel, new TableLayoutConstraints(0, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

        fontSizePanel.setBorder(new javax.swing.border.TitledBorder(null, "Font Size", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        fontSizePanel.setName("panelFontSize"); // NOI18N
        fontSizePanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
        ((TableLayout)fontSizePanel.getLayout()).setHGap(5);
        ((TableLayout)fontSizePanel.getLayout()).setVGap(5);

        labelFontSize_I18N.setText("Scale fonts");
        labelFontSize_I18N.setToolTipText("Scale fonts with a certain factor e.g. 200% for double font size (default: 100%)");
        labelFontSize_I18N.setName("labelFontSize_I18N"); // NOI18N
        fontSizePanel.add(labelFontSize_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        textFieldFontSize_I18N.setToolTipText("Scale fonts with a certain factor e.g. 200% for double font size (default: 100%)");
        textFieldFontSize_I18N.setColumns(4);
        // Only the font size field starts with text. The hang and auto save fields stay empty
        // until configureUnit fills them.
        textFieldFontSize_I18N.setText("100");
        textFieldFontSize_I18N.setName("textFieldFontSize_I18N"); // NOI18N
        fontSizePanel.add(textFieldFontSize_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        labelFontsizePercent_I18N.setText("%");
        labelFontsizePercent_I18N.setName("labelFontsizePercent_I18N"); // NOI18N
        fontSizePanel.add(labelFontsizePercent_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        // Takes only column 0 of row 3, leaving column 1 for the tool tips panel.
        add(fontSizePanel, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

        toolTipsPanel.setBorder(new javax.swing.border.TitledBorder(null, "Tool Tips", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        toolTipsPanel.setName("panelToolTips"); // NOI18N
        toolTipsPanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
        ((TableLayout)toolTipsPanel.getLayout()).setHGap(5);
        ((TableLayout)toolTipsPanel.getLayout()).setVGap(5);

        checkBoxBalloonTips_I18N.setText("Display ballon tips");
        checkBoxBalloonTips_I18N.setToolTipText("Shall hints for the usage of this application be displayed?");
        checkBoxBalloonTips_I18N.setName("checkBoxBalloonTips_I18N"); // NOI18N
        toolTipsPanel.add(checkBoxBalloonTips_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        add(toolTipsPanel, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

        listsPanel.setBorder(new javax.swing.border.TitledBorder(null, "Data Lists", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        listsPanel.setName("panelLists"); // NOI18N
        // A 1-pixel spacer row, then one preferred row per radio button; only the horizontal gap
        // is set on this layout.
        listsPanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED},{1, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)listsPanel.getLayout()).setHGap(5);

        radioButtonScrollTop_I18N.setText("Always scroll to top of list");
        radioButtonScrollTop_I18N.setToolTipText("If a list is being refreshed then always display the top entries afterward");
        radioButtonScrollTop_I18N.setName("radioButtonScrollTop_I18N"); // NOI18N
        listsPanel.add(radioButtonScrollTop_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.LEFT, TableLayout.FULL));

        radioButtonScrollRestore_I18N.setText("Restore previous scroll position");
        radioButtonScrollRestore_I18N.setToolTipText("Automatically display the previous items if a list is being refreshed and the items still exist afterward");
        // Restore is the default choice, so a fresh form already satisfies the scroll check in
        // isInputValid.
        radioButtonScrollRestore_I18N.setSelected(true);
        radioButtonScrollRestore_I18N.setName("radioButtonScrollRestore_I18N"); // NOI18N
        listsPanel.add(radioButtonScrollRestore_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.LEFT, TableLayout.FULL));

        add(listsPanel, new TableLayoutConstraints(0, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));

        loggingPanel.setBorder(new javax.swing.border.TitledBorder(null, "Logging", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        loggingPanel.setName("panelLogging"); // NOI18N
        // Columns are the label, the combo box, a 10-pixel spacer and the notice. The second row
        // is 5 pixels high, so the notice, spanning rows 0 and 1, can reach below the combo box
        // row.
        loggingPanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED},{TableLayout.PREFERRED, 5}}));
        ((TableLayout)loggingPanel.getLayout()).setHGap(5);
        ((TableLayout)loggingPanel.getLayout()).setVGap(5);

        labelLogLevel_I18N.setText("Log level");
        labelLogLevel_I18N.setName("labelLogLevel_I18N"); // NOI18N
        loggingPanel.add(labelLogLevel_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        comboBoxLogLevel_I18N.setToolTipText("The log level determines which log messages are being written into the log file");
        comboBoxLogLevel_I18N.setName("comboBoxLogLevel_I18N"); // NOI18N
        loggingPanel.add(comboBoxLogLevel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        labelNotice_I18N.setText("<html><b>Caution:</b> The finer log levels may produce a lot of messages!<br>\nThe levels FINE/FINER/FINEST/ALL should be handled with care.\n</html>");
        labelNotice_I18N.setName("labelNotice_I18N"); // NOI18N
        loggingPanel.add(labelNotice_I18N, new TableLayoutConstraints(3, 0, 3, 1, TableLayout.FULL, TableLayout.TOP));

        add(loggingPanel, new TableLayoutConstraints(0, 5, 1, 5, TableLayout.FULL, TableLayout.FULL));

        autoSavePanel.setBorder(new javax.swing.border.TitledBorder(null, "Automatic Save", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        autoSavePanel.setName("panelAutoSave"); // NOI18N
        autoSavePanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
        ((TableLayout)autoSavePanel.getLayout()).setHGap(5);
        ((TableLayout)autoSavePanel.getLayout()).setVGap(5);

        checkBoxAutoSave_I18N.setText("Automatically save the preferences each");
        checkBoxAutoSave_I18N.setToolTipText("Automatically store the preferences to the file system?");
        checkBoxAutoSave_I18N.setName("checkBoxAutoSave_I18N"); // NOI18N
        autoSavePanel.add(checkBoxAutoSave_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        textFieldAutoSave_I18N.setToolTipText("Time interval in minutes to save the preferences");
        textFieldAutoSave_I18N.setColumns(4);
        textFieldAutoSave_I18N.setName("textFieldAutoSave_I18N"); // NOI18N
        autoSavePanel.add(textFieldAutoSave_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        labelAutoSave_I18N.setText("minutes");
        labelAutoSave_I18N.setName("labelAutoSave_I18N"); // NOI18N
        autoSavePanel.add(labelAutoSave_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        // Last used row, row 6, spanning both columns.
        add(autoSavePanel, new TableLayoutConstraints(0, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));

        // The group is a local variable; once both buttons are added, selecting one clears the
        // other.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButtonScrollTop_I18N);
        buttonGroup.add(radioButtonScrollRestore_I18N);

    }
    
    /**
     * Variable declarations<br>
     * 
     */
    private javax.swing.JPanel memoryPanel;
    private javax.swing.JLabel labelMC_I18N;
    /**
     * Threshold in percent, persisted under the name sliderMC. Its change listener from localize
     * keeps labelMCPercent_I18N in step.
     */
    private javax.swing.JSlider sliderMC_I18N;
    private javax.swing.JLabel labelMCPercent_I18N;
    private javax.swing.JPanel hangDetectionPanel;
    private javax.swing.JCheckBox checkBoxEDTHang_I18N;
    private javax.swing.JTextField textFieldEDTHang_I18N;
    private javax.swing.JLabel labelEDTHang_I18N;
    private javax.swing.JPanel fontSizePanel;
    private javax.swing.JLabel labelFontSize_I18N;
    private javax.swing.JTextField textFieldFontSize_I18N;
    private javax.swing.JLabel labelFontsizePercent_I18N;
    private javax.swing.JPanel toolTipsPanel;
    private javax.swing.JCheckBox checkBoxBalloonTips_I18N;
    private javax.swing.JPanel listsPanel;
    /**
     * Grouped with radioButtonScrollRestore_I18N, so at most one of the two is selected.
     */
    private javax.swing.JRadioButton radioButtonScrollTop_I18N;
    private javax.swing.JRadioButton radioButtonScrollRestore_I18N;
    private javax.swing.JPanel loggingPanel;
    private javax.swing.JLabel labelLogLevel_I18N;
    /**
     * Raw JComboBox, empty until localize adds the log level items; stored by selection rather
     * than by value.
     */
    private javax.swing.JComboBox comboBoxLogLevel_I18N;
    private javax.swing.JLabel labelNotice_I18N;
    private javax.swing.JPanel autoSavePanel;
    private javax.swing.JCheckBox checkBoxAutoSave_I18N;
    private javax.swing.JTextField textFieldAutoSave_I18N;
    private javax.swing.JLabel labelAutoSave_I18N;
    

    /** Checks the number fields while they are typed, so a wrong value is marked at once. */
    static class MiscOptionsTextListener extends AutoOffPanel.CancelSecondsListener
    {
        /**
         * Hands the panel to the superclass listener; localize shares this one instance across all
         * three number fields.
         */
        MiscOptionsTextListener(MiscOptionsPanel panel)
        {
            super(panel);
        }
    }
}
