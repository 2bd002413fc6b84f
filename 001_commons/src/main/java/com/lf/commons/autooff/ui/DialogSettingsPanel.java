/*
 * Settings page for dialogs: it offers two mutually exclusive radio buttons for the file chooser
 * style and a text field for the task dialog's auto-close timeout in milliseconds. The Swing
 * components are built lazily: outside design time, nothing exists until initialize runs initOnce,
 * which builds, localizes and wires the timeout field. After that, configureUnit and storeUnit
 * move the component state to and from a Configuration through UnitConfigs. The static load/store
 * helpers read and write the same settings directly under keys built as id plus a fixed suffix, so
 * callers need no panel instance. search and resetSearch share componentList and must be called as
 * a pair.
 */
package com.lf.commons.autooff.ui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.swing.VectorUtil;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.swing.validation.NumberValidator;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.event.DocumentListener;
import javax.swing.event.DocumentEvent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import com.lf.commons.dialog.options.ConfigurablePanel;

/**
 * This panel maintains the global settings for the dialogs: the file chooser
 * style and the auto-close timeout of the task dialog.
 */
public class DialogSettingsPanel extends JPanel implements ConfigurablePanel, ConfigurableUnit
{
    /**
     * Resolved once when the class loads; getIcon passes its string form to IconLoader as the
     * lookup key.
     */
    public static URL windowIcon =
         DialogSettingsPanel.class.getResource("/com/lf/commons/resource/window_16.png");

    /**
     * Guards initOnce so the UI is built and wired at most once through it; isInitialized reports
     * this flag.
     */
    protected boolean initialized = false;

    /**
     * Components gathered by the last search call; null before any search and again after
     * resetSearch.
     */
    protected Vector componentList = null;

    /**
     * Stays null until initOnce creates the NumberValidator.
     */
    protected TextValidator validator = null;

    /**
     * Style codes used by the static helpers: storeAll and storeStyle compare the given style
     * against these, and loadStyle returns one of them.
     */
    public static int javaStyle = 1;

    public static int osStyle = 2;

    private JPanel panelChooser_I18N;

    private JRadioButton radioButtonJavaStyle_I18N;

    private JRadioButton radioButtonOSStyle_I18N;

    private JPanel panelTask_I18N;

    private JLabel labelTaskTimeout_I18N;

    private JTextField textFieldTaskTimeout_I18N;

    private JLabel labelTaskTimeoutMillis_I18N;

    @I18nBundle({
         @I18nEntry(
              key = "OVERVIEW_TEXT",
              value = "Dialogs"),
         @I18nEntry(
              key = "BORDER_TITLE_CHOOSER",
              value = "File Chooser"),
         @I18nEntry(
              key = "BORDER_TITLE_TASK",
              value = "Task Dialog"),
         @I18nEntry(
              key = "TITLE",
              value = "This option unit provides the settings for dialogs"),
    })
    public DialogSettingsPanel()
    {
        super();
        // the UI is built eagerly only inside GUI builders, otherwise on first use
        if (Beans.isDesignTime())
        {
            buildUi();
        }
    }

    protected void initOnce()
    {
        if (initialized)
        {
            return;
        }
        // Set before building so a nested or repeated call returns early instead of creating a
        // second set of components.
        initialized = true;
        buildUi();
        // Must follow buildUi because the components to localize only exist after it; the two
        // border titles are then set from their own bundle keys.
        Localizer.localize(this, getClass());
        I18nBorders.setTitle(panelChooser_I18N, Localizer.getString(getClass(), "BORDER_TITLE_CHOOSER"));
        I18nBorders.setTitle(panelTask_I18N, Localizer.getString(getClass(), "BORDER_TITLE_TASK"));
        // isInputValid uses this validator, so initialize must have run before input is
        // validated.
        this.validator = new NumberValidator();
        ComponentUtils.prepareTextField(this.textFieldTaskTimeout_I18N, false);
        // Attached after prepareTextField so the listener sees only edits made once the field is
        // set up.
        final TaskTimeoutListener listener = new TaskTimeoutListener(this);
        this.textFieldTaskTimeout_I18N.getDocument().addDocumentListener(listener);
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // Empties the list if a search call was not followed by resetSearch.
        if (componentList != null)
        {
            componentList.removeAllElements();
        }
    }

    @Override
    public void configureUnit(final String id, final Configuration configuration)
    {
        // Both radio buttons are loaded; the ButtonGroup created in buildUi keeps at most one of
        // them selected.
        UnitConfigs.loadComponent(id, configuration, this.radioButtonJavaStyle_I18N, "radioButtonJavaStyle");
        UnitConfigs.loadComponent(id, configuration, this.radioButtonOSStyle_I18N, "radioButtonOSStyle");
        UnitConfigs.loadComponent(id, configuration, this.textFieldTaskTimeout_I18N, "textFieldTaskTimeout");
    }

    @Override
    public void storeUnit(final String id, final Configuration configuration)
    {
        UnitConfigs.storeComponent(id, configuration, this.radioButtonJavaStyle_I18N, "radioButtonJavaStyle");
        UnitConfigs.storeComponent(id, configuration, this.radioButtonOSStyle_I18N, "radioButtonOSStyle");
        UnitConfigs.storeComponent(id, configuration, this.textFieldTaskTimeout_I18N, "textFieldTaskTimeout");
    }

    public static void storeAll(String id, final Configuration configuration, final int style,
         final int timeout)
    {
        // Fails before any key is built; without it string concatenation would write keys starting
        // with "null:".
        if (id == null)
        {
            throw new NullPointerException();
        }
        // Example: style 2 stores JavaStyle false and OSStyle true; a code matching neither, such
        // as 3, stores both false, and loadStyle then falls back to its default.
        configuration.setBoolean(id + ":radioButtonJavaStyle.selected", style == javaStyle);
        configuration.setBoolean(id + ":radioButtonOSStyle.selected", style == osStyle);
        // The timeout is stored as decimal text, so 2000 becomes "2000", the same form the text
        // field holds and loadTimeout parses.
        configuration.putEntry(id + ":textFieldTaskTimeout.text", String.valueOf(timeout));
    }

    @Override
    public void unitRegistered(UnitRegistry registry, String id) {}

    @Override
    public void unitUnregistered(UnitRegistry registry, String id) {}

    @Override
    public String getTitle()
    {
        return Localizer.getString(getClass(), "OVERVIEW_TEXT");
    }

    public ImageIcon getLargeIcon()
    {
        // Builds the large variant from the small icon by scaling it to 32 pixels.
        return ComponentUtils.scaleIcon(getIcon(), 32);
    }

    @Override
    public ImageIcon getIcon()
    {
        return (ImageIcon) IconLoader.getInstance().getIcon(
             windowIcon.toString());
    }

    @Override
    public String getDescription()
    {
        return Localizer.getString(getClass(), "TITLE");
    }

    @Override
    public Component getPanel()
    {
        return this;
    }

    @Override
    public synchronized int search(String id)
    {
        // Each count starts a new list, and resetSearch works on that list and then drops it.
        // Calls therefore come in pairs: count first, then clear with the same id.
        this.componentList = new Vector(0);
        // Collects the components of this panel into the new list; the list size becomes the match
        // count returned to the caller.
        ComponentUtils.collectComponents(this, this.componentList, null);
        VectorUtil.register(componentList, id);
        return this.componentList.size();
    }

    @Override
    public synchronized void resetSearch(String id)
    {
        // Requires a preceding search: if none ran, componentList is null and removeAllElements
        // throws a NullPointerException.
        VectorUtil.unregister(componentList, id);
        this.componentList.removeAllElements();
        this.componentList = null;
    }

    @Override
    public boolean isInitialized()
    {
        return initialized;
    }

    @Override
    public boolean isInputValid()
    {
        // Restores the look-and-feel default background first, so a field marked pink by an
        // earlier failed check returns to normal once it is valid.
        final Color textFieldBackground = UIManager.getDefaults().getColor("TextField.background");
        this.textFieldTaskTimeout_I18N.setBackground(textFieldBackground);
        final boolean valid = this.validator.validate(this.textFieldTaskTimeout_I18N);
        if (!valid)
        {
            // Made opaque so the pink background is actually painted, since Swing skips painting
            // the background of a non-opaque component.
            this.textFieldTaskTimeout_I18N.setOpaque(true);
            this.textFieldTaskTimeout_I18N.setBackground(Color.PINK);
        }
        return valid;
    }

    @Override
    public void addedTo(final OptionsDialog dialog, final String dialogId) {}

    @Override
    public void removedFrom(final OptionsDialog dialog, final String dialogId) {}

    @Override
    public void initialize()
    {
        initOnce();
    }

    @Override
    public void activated() {}

    @Override
    public void deactivating() {}

    @Override
    public void deactivated() {}

    public static int loadStyle(String id, final Configuration configuration, final int defaultStyle)
    {
        try
        {
            // Java style is checked first, so if both flags are true it wins; when both keys are
            // absent or false, the caller's defaultStyle is returned.
            if (configuration.getBoolean(id + ":radioButtonJavaStyle.selected", false))
            {
                return javaStyle;
            }
            else if (configuration.getBoolean(id + ":radioButtonOSStyle.selected", false))
            {
                return osStyle;
            }
        }
        catch (Exception e)
        {
            // Any failure while reading is only printed, and control falls through to return
            // defaultStyle.
            e.printStackTrace();
        }
        return defaultStyle;
    }

    public static void storeStyle(String id, final Configuration configuration, final int style)
    {
        try
        {
            configuration.setBoolean(id + ":radioButtonJavaStyle.selected", style == javaStyle);
            configuration.setBoolean(id + ":radioButtonOSStyle.selected", style == osStyle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static int loadTimeout(final String id, final Configuration configuration,
         final int defaultTimeout)
    {
        try
        {
            // Example: stored text "2000" gives 2000. Text "abc", or a null result
            // (Integer.parseInt throws on null), raises NumberFormatException, which is caught, so
            // defaultTimeout is returned.
            return Integer.parseInt((String) configuration.getObject(
                 id + ":textFieldTaskTimeout.text", String.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return defaultTimeout;
    }

    public static void storeTimeout(final String id, final Configuration configuration,
         final int timeout)
    {
        try
        {
            // Any failure while writing is printed and swallowed, so callers get no sign that the
            // value was not stored.
            configuration.putEntry(id + ":textFieldTaskTimeout.text", String.valueOf(timeout));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildUi()
    {
        this.panelChooser_I18N = new JPanel();
        this.radioButtonJavaStyle_I18N = new JRadioButton();
        this.radioButtonOSStyle_I18N = new JRadioButton();
        this.panelTask_I18N = new JPanel();
        this.labelTaskTimeout_I18N = new JLabel();
        this.textFieldTaskTimeout_I18N = new JTextField();
        this.labelTaskTimeoutMillis_I18N = new JLabel();
        setBorder(new EmptyBorder(5, 5, 5, 5));
        setName("this");
        // Row 0 has zero height, so the chooser and task panels sit in rows 1 and 2, one above the
        // other, each stretched to the full width.
        setLayout(new TableLayout(new double[][]
        {
          {TableLayout.FILL},
          {0, TableLayout.PREFERRED, TableLayout.PREFERRED}
        }));
        ((TableLayout) getLayout()).setHGap(10);
        ((TableLayout) getLayout()).setVGap(5);
        this.panelChooser_I18N.setBorder(new TitledBorder(null, "File Chooser",
             TitledBorder.LEADING, TitledBorder.TOP));
        this.panelChooser_I18N.setName("panelChooser_I18N");
        this.panelChooser_I18N.setLayout(new TableLayout(new double[][]
        {
          {TableLayout.PREFERRED},
          {TableLayout.PREFERRED, TableLayout.PREFERRED}
        }));
        ((TableLayout) this.panelChooser_I18N.getLayout()).setHGap(5);
        ((TableLayout) this.panelChooser_I18N.getLayout()).setVGap(5);
        this.radioButtonJavaStyle_I18N.setText("Java style (default)");
        // Java style starts selected; configureUnit may replace this with the stored choice.
        this.radioButtonJavaStyle_I18N.setSelected(true);
        this.radioButtonJavaStyle_I18N
             .setToolTipText("Use the cross platform file chooser dialogs not matter the platform");
        this.radioButtonJavaStyle_I18N.setName("radioButtonJavaStyle_I18N");
        this.panelChooser_I18N.add(this.radioButtonJavaStyle_I18N, new TableLayoutConstraints(0, 0,
             0, 0, TableLayout.FULL, TableLayout.FULL));
        this.radioButtonOSStyle_I18N.setText("Operating system style (native)");
        this.radioButtonOSStyle_I18N
             .setToolTipText("File chooser dialogs use the operating system style (preferred by Mac OS X users)");
        this.radioButtonOSStyle_I18N.setName("radioButtonOSStyle_I18N");
        this.panelChooser_I18N.add(this.radioButtonOSStyle_I18N, new TableLayoutConstraints(0, 1, 0,
             1, TableLayout.FULL, TableLayout.FULL));
        add(this.panelChooser_I18N, new TableLayoutConstraints(0, 1, 0, 1,
             TableLayout.FULL, TableLayout.FULL));
        this.panelTask_I18N.setBorder(new TitledBorder("Task Dialog"));
        this.panelTask_I18N.setName("panelTask_I18N");
        // The trailing FILL column takes up spare width, so the label, the field and the unit
        // label keep their preferred widths on the left.
        this.panelTask_I18N.setLayout(new TableLayout(new double[][]
        {
          {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
          {TableLayout.PREFERRED}
        }));
        ((TableLayout) this.panelTask_I18N.getLayout()).setHGap(5);
        ((TableLayout) this.panelTask_I18N.getLayout()).setVGap(5);
        this.labelTaskTimeout_I18N.setText("Auto-close timeout");
        this.labelTaskTimeout_I18N.setName("labelTaskTimeout_I18N");
        this.panelTask_I18N.add(this.labelTaskTimeout_I18N, new TableLayoutConstraints(0, 0, 0, 0,
             TableLayout.FULL, TableLayout.FULL));
        this.textFieldTaskTimeout_I18N.setColumns(4);
        this.textFieldTaskTimeout_I18N
             .setToolTipText("Time in milliseconds to show the dialog after the task has finished (auto-close mode)");
        // Default shown until configureUnit loads a stored value; isInputValid checks whatever
        // text is present.
        this.textFieldTaskTimeout_I18N.setText("2000");
        this.textFieldTaskTimeout_I18N.setName("textFieldTaskTimeout_I18N");
        this.panelTask_I18N.add(this.textFieldTaskTimeout_I18N, new TableLayoutConstraints(1, 0, 1,
             0, TableLayout.FULL, TableLayout.FULL));
        this.labelTaskTimeoutMillis_I18N.setText("milliseconds");
        this.labelTaskTimeoutMillis_I18N.setName("labelTaskTimeoutMillis_I18N");
        this.panelTask_I18N.add(this.labelTaskTimeoutMillis_I18N, new TableLayoutConstraints(2, 0,
             2, 0, TableLayout.FULL, TableLayout.FULL));
        add(this.panelTask_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL,
             TableLayout.FULL));
        // Grouping makes selecting one style button clear the other.
        final ButtonGroup group = new ButtonGroup();
        group.add(this.radioButtonJavaStyle_I18N);
        group.add(this.radioButtonOSStyle_I18N);
    }

    /** Checks the task dialog timeout while it is typed, so a wrong value is marked at once. */
    static class TaskTimeoutListener extends AutoOffPanel.CancelSecondsListener
    {
        /**
         * Only hands the panel to the base listener; all behavior on document changes comes from
         * AutoOffPanel.CancelSecondsListener.
         */
        TaskTimeoutListener(DialogSettingsPanel panel)
        {
            super(panel);
        }
    }
}
