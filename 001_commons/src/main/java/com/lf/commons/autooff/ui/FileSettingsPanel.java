package com.lf.commons.autooff.ui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.swing.VectorUtil;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import com.lf.commons.dialog.options.ConfigurablePanel;

/**
 * Panel to choose common file settings.
 */
public class FileSettingsPanel extends JPanel
	implements ConfigurablePanel, ConfigurableUnit
{
	/**
	 * The icon url
	 */
	public static URL documentIconUrl =
		FileSettingsPanel.class.getResource( "/com/lf/commons/resource/folder3_document_16.png" );
	
	/**
	 * flag determining whether this component has already been initialized
	 */
	protected boolean initialized = false;
	
	/**
	 * A list of subcomponents.
	 */
	protected Vector components = null;
	
	//Variables declaration - do not modify
	private JPanel panelPGPHeader_I18N;
	private JLabel labelPGPHeaderVersion_I18N;
	private JTextField textFieldPGPHeaderVersion_I18N;
	private JPanel panelDirectory_I18N;
	private JRadioButton radioButtonDefaultData_I18N;
	private JRadioButton radioButtonLocalData_I18N;
	private JCheckBox checkBoxCaching_I18N;
	//End of variables declaration
	
	/** Creates new panel; the components are only built here at design time. */
	@I18nBundle({
		@I18nEntry(key="OVERVIEW_TEXT", value="Files"),
		@I18nEntry(key="TITLE", value="Here you can finetune common settings to deal with files"),
		@I18nEntry(key="BORDER_PGP_HEADER", value="OpenPGP File Header"),
		@I18nEntry(key="BORDER_NETWORK", value="Network File Display")
	})
	public FileSettingsPanel
		()
	{
		// Outside a GUI builder the child components are not created here. They stay null until
		// initialize() calls localize(), so configureUnit, storeUnit and the static-free accessors
		// need initialize() to have run first.
		if (Beans.isDesignTime())
		{
			initComponents();
		}
	}
	
	protected void localize
		()
	{
		// The guard makes initialize() idempotent. A second call does not rebuild the components
		// or add a second enabled-binding.
		if (!initialized)
		{
			// The flag is set before the components are built, so isInitialized() already reports
			// true while the build is running.
			initialized = true;
			
		    initComponents();
		    
		    // Localization runs after initComponents(), because it works on the components that
		    // were just created. The two border titles are then set explicitly from the BORDER_*
		    // keys, replacing the literal titles set in initComponents().
		    Localizer.localize( this, FileSettingsPanel.class );
		    I18nBorders.setTitle(
		    	panelPGPHeader_I18N, Localizer.getString( getClass(), "BORDER_PGP_HEADER" )
		    );
		    I18nBorders.setTitle(
		    	panelDirectory_I18N, Localizer.getString( getClass(), "BORDER_NETWORK" )
		    );
		    // Ties the caching check box to the local-data radio button through
		    // ComponentUtils.bindEnabled. Caching is thereby governed by the local-data choice
		    // rather than being independent.
		    ComponentUtils.bindEnabled( radioButtonLocalData_I18N, new Component[] { checkBoxCaching_I18N } );
		}
	}
	
    /**
     * Release any system resources before this object is discarded by the garbage
     * collector.
     *
     * @exception Throwable if an error occurs.
     */
    @Override
    protected void finalize
    	()
    	throws Throwable
    {
    	// remove all subcomponents
    	
    	super.finalize();
        // The superclass finalizer runs first. The collected list is then emptied if search
        // left one behind without a matching resetSearch.
        if (components != null) components.removeAllElements();
    }
	
    /**
     * Sets the configuration from the given object.
     *
     * @param context node; name of the corresponding component;
     * @param config Configuration object to take the data from
     */
    @Override
    public void configureUnit( String context, Configuration config )
    {
    	// State keys use the field stem without the "_I18N" suffix. They must stay identical to
    	// the stems in storeUnit and to the "context:stem.property" keys written by putSettings
    	// and the static read/save helpers.
    	UnitConfigs.loadState( context, config, textFieldPGPHeaderVersion_I18N, "textFieldPGPHeaderVersion" );
    	UnitConfigs.loadState( context, config, radioButtonDefaultData_I18N, "radioButtonDefaultData" );
    	UnitConfigs.loadState( context, config, radioButtonLocalData_I18N, "radioButtonLocalData" );
    	UnitConfigs.loadState( context, config, checkBoxCaching_I18N, "checkBoxCaching" );
    }
    
    
    /**
     * Stores the configuration to the given object.
     *
     * @param context node; name of the corresponding component;
     * @param config Configuration object to take the data and write it out
     */
    @Override
    public void storeUnit( String context, Configuration config )
    {
    	// Uses the same stems as configureUnit, so a stored configuration loads back into the same
    	// components.
    	UnitConfigs.storeState( context, config, textFieldPGPHeaderVersion_I18N, "textFieldPGPHeaderVersion" );
    	UnitConfigs.storeState( context, config, radioButtonDefaultData_I18N, "radioButtonDefaultData" );
    	UnitConfigs.storeState( context, config, radioButtonLocalData_I18N, "radioButtonLocalData" );
    	UnitConfigs.storeState( context, config, checkBoxCaching_I18N, "checkBoxCaching" );
    }
    
    /**
     * Stores configuration data.
     */
    public static void putSettings( String context, Configuration config,
    	String textFieldPGPHeaderVersion, boolean localData, boolean caching )
    {
    	// The check is explicit because string concatenation would otherwise turn a null context
    	// into keys starting with "null:" without any error.
    	if (context == null)throw new NullPointerException();
    	
    	// For example, a context of "files" gives the key "files:textFieldPGPHeaderVersion.text".
    	config.putEntry( context + ":textFieldPGPHeaderVersion.text", textFieldPGPHeaderVersion );
    	// Both radio keys are written as complements, so exactly one of them is true. This matches
    	// the ButtonGroup that makes the two buttons exclusive.
    	config.setBoolean( context + ":radioButtonDefaultData.selected", !localData );
    	config.setBoolean( context + ":radioButtonLocalData.selected", localData );
    	config.setBoolean( context + ":checkBoxCaching.selected", caching );
    }
    
    /**
     * Callback invoked when the unit has been registered.
     *
     * @param loader the related registry;
     * @param caller context where the modification occurred;
     */
    @Override
    public void unitRegistered( UnitRegistry loader, String caller )
    {
    }
    
    /**
     * Callback invoked when the unit should be unregistered.
     *
     * @param loader the related registry;
     * @param caller context where the modification occurred;
     */
    @Override
    public void unitUnregistered( UnitRegistry loader, String caller )
    {
    }
    
    /**
     * Gets the overview text for this component.
     *
     * @return text description;
     */
    @Override
    public String getTitle
    	()
    {
    	return Localizer.getString( FileSettingsPanel.class, "OVERVIEW_TEXT" );
    }
	
    /**
     * Gets the icon of this object to be displayed.
     *
     * @return icon;
     */
    @Override
    public ImageIcon getIcon
    	()
    {
    	// The base icon is the 16-pixel resource, scaled up here to 32 pixels.
    	return ComponentUtils.scaleIcon( getBaseIcon(), 32 );
    }
	
	/**
	 * Gets access to the base icon.
	 */
	public ImageIcon getBaseIcon
		()
	{
    	// The cast requires the loader to return an ImageIcon for this URL.
    	return (ImageIcon)IconLoader.getInstance().loadIcon( documentIconUrl.toString() );
	}
	
    /**
     * Gets the title of this component.
     *
     * @return title;
     */
    @Override
    public String getDescription
    	()
    {
    	return Localizer.getString( FileSettingsPanel.class, "TITLE" );
    }
	
    /**
     * This component has a visual representation, which can be accessed
     * through this method.
     *
     * @return displayable representation;
     */
    @Override
    public Component getPanel
    	()
    {
    	return this;
    }
    
    /**
     * Gets the number of component matching a given property.
     *
     * @param property property that should be satisfied;
     *
     * @return number of matching components;
     */
    @Override
    public synchronized int search
    	( String property )
    {
    	// Each call replaces the list with a fresh one. resetSearch() works on the list built here, so
    	// search must be called before resetSearch.
    	components = new Vector(0);
    	ComponentUtils.collectComponents( this, components, null );
    	VectorUtil.register( components, property );
    	
    	return components.size();
    }
    
    /**
     * Releases any component satisfying the given property.
     *
     * @param property property that should be satisfied;
     */
    @Override
    public synchronized void resetSearch
    	( String property )
    {
    	// Releases the components gathered by the last search, then drops the list. Another
    	// search is needed before the next resetSearch.
    	VectorUtil.unregister( components, property );
    	components.removeAllElements();
    	components = null;
    }
    
    /**
     * Is the configurator completely initialized?
     *
     * @return true if completely initialized, false otherwise
     */
    @Override
    public boolean isInitialized
    	()
    {
    	return initialized;
    }
    
    /**
     * Validates the contents of this unit. This is typically the case when
     * the user uses the OK button of its parent dialog to indicate that
     * the changes made should now be validated. Problems should be indicated
     * through alerts or any other message box.
     *
     * @return true if the contents are correct and valid, false otherwise
     */
    @Override
    public boolean isInputValid
    	()
    {
    	// This panel has no constraints to check, so every input is accepted.
    	return true;
    }
    
    /**
     * Gives access the dialog containing this configurator
     *
     * @param context the concerned dialog;
     * @param resourceNode the related resource node;
     */
    @Override
    public void addedTo
    	( OptionsDialog context, String resourceNode )
    {
    	// not interested
    }
    
    /**
     * Forwards information about detaching this configurator from a previously attached
     * dialog.
     *
     * @param context the concerned dialog;
     * @param resourceNode the related resource node;
     */
    @Override
    public void removedFrom
    	( OptionsDialog context, String resourceNode )
    {
    }
    
    /**
     * Initializes this configurator, building and localizing its components.
     */
    @Override
    public void initialize()
    {
    	localize();
    }
	
	/**
	 * This method is invoked when the parent dialog of this configurator is shown.
	 */
	@Override
	public void activated()
	{
	}
	
	
	/**
	 * This method is invoked when the parent dialog of this configurator is hidden.
	 */
	@Override
	public void deactivating()
	{
	}
	
	
	/**
	 * This method is invoked when the parent dialog of this configurator is closed.
	 */
	@Override
	public void deactivated()
	{
	}

	/**
	 * Read the version header setting from the configuration.
	 */
	public static String readVersion
		( String context, Configuration config, String defaultVersion )
	{
		try
		{
			// Any failure during the lookup is printed and the caller's default is returned
			// instead. The same holds for the other read helpers.
			return (String) config.getObject( context + ":textFieldPGPHeaderVersion.text",
				String.class, defaultVersion );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
			return defaultVersion;
		}
	}
	
	/**
	 * Save the version header setting to the configuration.
	 */
	public static void saveVersion
		( String context, Configuration config, String version )
	{
		try
		{
			config.putEntry(  context + ":textFieldPGPHeaderVersion.text",
				version );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
		}
	}

	/**
	 * Read whether to use local data or not.
	 */
	public static boolean readLocalData
		( String context, Configuration config, boolean defaultData )
	{
		try
		{
			// Only the local-data key is read. The default-data key is written elsewhere but never
			// consulted here.
			return config.getBoolean( context + ":radioButtonLocalData.selected", defaultData );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
			return defaultData;
		}
	}
	
	/**
	 * Saves whether to use local data or not.
	 */
	public static void saveLocalData
		( String context, Configuration config, boolean localData )
	{
		try
		{
			config.setBoolean( context + ":radioButtonLocalData.selected", localData );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
		}
	}

	/**
	 * Read whether to use fast caching or not.
	 */
	public static boolean readCaching
		( String context, Configuration config, boolean defaultCaching )
	{
		try
		{
			return config.getBoolean( context + ":checkBoxCaching.selected", defaultCaching );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
			return defaultCaching;
		}
	}

	/**
	 * Saves whether to use fast caching or not.
	 */
	public static void saveCaching
		( String context, Configuration config, boolean caching )
	{
		try
		{
			config.setBoolean( context + ":checkBoxCaching.selected", caching );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
		}
	}
    
    //<editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        panelPGPHeader_I18N = new JPanel();
        labelPGPHeaderVersion_I18N = new JLabel();
        textFieldPGPHeaderVersion_I18N = new JTextField();
        panelDirectory_I18N = new JPanel();
        radioButtonDefaultData_I18N = new JRadioButton();
        JPanel panel1 = new JPanel();
        radioButtonLocalData_I18N = new JRadioButton();
        JPanel panel2 = new JPanel();
        checkBoxCaching_I18N = new JCheckBox();

        setBorder(new EmptyBorder(5, 5, 5, 5));
        setName("this");
        // One column with three rows: the header panel, the directory panel, and a filler row that
        // takes the remaining height.
        setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
        ((TableLayout)getLayout()).setHGap(10);
        ((TableLayout)getLayout()).setVGap(5);

        panelPGPHeader_I18N.setBorder(new TitledBorder(null, "OpenPGP File Header", TitledBorder.LEADING, TitledBorder.TOP));
        panelPGPHeader_I18N.setName("panelPGPHeader_I18N");
        panelPGPHeader_I18N.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
        ((TableLayout)panelPGPHeader_I18N.getLayout()).setHGap(5);
        ((TableLayout)panelPGPHeader_I18N.getLayout()).setVGap(5);

        labelPGPHeaderVersion_I18N.setText("Version");
        labelPGPHeaderVersion_I18N.setName("labelPGPHeaderVersion_I18N");
        panelPGPHeader_I18N.add(labelPGPHeaderVersion_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        textFieldPGPHeaderVersion_I18N.setToolTipText("The text for the version header of written PGP files, leave empty to suppress version info");
        textFieldPGPHeaderVersion_I18N.setName("textFieldPGPHeaderVersion_I18N");
        panelPGPHeader_I18N.add(textFieldPGPHeaderVersion_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        add(panelPGPHeader_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelDirectory_I18N.setBorder(new TitledBorder("Network File Display"));
        panelDirectory_I18N.setName("panelDirectory_I18N");
        panelDirectory_I18N.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED}}));

        radioButtonDefaultData_I18N.setText("Use default icons and types");
        // These are the preselected values until configureUnit loads stored state: default data,
        // with caching on.
        radioButtonDefaultData_I18N.setSelected(true);
        radioButtonDefaultData_I18N.setToolTipText("Display default icons for network files and directories (fast)");
        radioButtonDefaultData_I18N.setName("radioButtonDefaultData_I18N");
        panelDirectory_I18N.add(radioButtonDefaultData_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panel1.setName("panel1");
        panel1.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)panel1.getLayout()).setHGap(20);

        radioButtonLocalData_I18N.setText("Use local icons and types (costly)");
        radioButtonLocalData_I18N.setToolTipText("The application creates temporary files to determine the local icons and types");
        radioButtonLocalData_I18N.setName("radioButtonLocalData_I18N");
        panel1.add(radioButtonLocalData_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // The 20-pixel left inset indents the caching box beneath the local-data radio button.
        panel2.setBorder(new EmptyBorder(0, 20, 0, 0));
        panel2.setName("panel2");
        panel2.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((TableLayout)panel2.getLayout()).setHGap(20);

        checkBoxCaching_I18N.setText("Use fast cache");
        checkBoxCaching_I18N.setToolTipText("The icons and types of network files are cached for faster operation, the memory consumption may grow significantly if enabled");
        checkBoxCaching_I18N.setSelected(true);
        checkBoxCaching_I18N.setName("checkBoxCaching_I18N");
        panel2.add(checkBoxCaching_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panel1.add(panel2, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // panel1 spans both columns of the directory panel's second row.
        panelDirectory_I18N.add(panel1, new TableLayoutConstraints(0, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        add(panelDirectory_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // The group makes the two radio buttons mutually exclusive.
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(radioButtonDefaultData_I18N);
        buttonGroup1.add(radioButtonLocalData_I18N);
    }
    //</editor-fold>
	
}
