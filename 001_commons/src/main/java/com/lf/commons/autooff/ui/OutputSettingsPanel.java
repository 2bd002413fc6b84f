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
import javax.swing.event.DocumentListener;
import javax.swing.event.DocumentEvent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import com.lf.commons.dialog.options.ConfigurablePanel;

/**
 * Panel to choose output window settings.
 */
public class OutputSettingsPanel extends JPanel
	implements ConfigurablePanel, ConfigurableUnit
{
	/**
	 * The icon url
	 */
	public static URL messagesIconUrl =
		OutputSettingsPanel.class.getResource( "/com/lf/commons/resource/messages_16.png" );
	
	/** Option constant */
	public static int OPTION_1 = 1;

	/** Option constant */
	public static int OPTION_2 = 2;

	/** Option constant */
	public static int OPTION_3 = 3;

	/** Option constant */
	public static int OPTION_10 = 10;
	
	/** Option constant */
	public static int OPTION_11 = 11;

	/**
	 * flag determining whether this component has already been initialized
	 */
	protected boolean initialized = false;
	
	/**
	 * A list of subcomponents.
	 */
	protected Vector components = null;
	
	/**
	 * The context dialog
	 */
	protected OptionsDialog context = null;
	
	/**
	 * The validator
	 */
	protected TextValidator validator = null;

	/**
	 * Minimum number of characters to display.
	 */
	protected int minChars = 1000;

	/**
	 * Maximum number of characters to display.
	 */
	protected int maxChars = 500000;
	
	//Variables declaration - do not modify
	private JPanel panelLimits;
	private JLabel labelMaxChars_I18N;
	private JTextField textFieldMaxChars_I18N;
	//End of variables declaration
	
	/** Creates new panel; the components are only built here at design time. */
	@I18nBundle({
		@I18nEntry(key="TEXT", value="Output Window"),
		@I18nEntry(key="TITLE", value="Shows the output window configuration options"),
		@I18nEntry(key="BORDER_TITLE_LIMITS", value="Output Limits"),
		@I18nEntry(key="LIMITS_TOOLTIP", value="<html>The application output is line based. If a maximum of characters is exceeded,<br>"
			+"then the oldest lines are removed. Only the latest text lines are being displayed.<br>"
			+"Please specify a maximum number of characters to be displayed.<br>"
			+"The possible range here is %rangeleft% to %rangeright% characters.</html>")
	})
	public OutputSettingsPanel
		()
	{
		// Outside a GUI builder the components are built only by initialize(). The setters and
		// isInputValid need it to have run first.
		if (Beans.isDesignTime())
		{
			initComponents();
		}
	}

	protected void localize
		()
	{
		if (!initialized)
		{
			// The flag is set before building, so isInitialized() is true from here on.
			initialized = true;
			
		    initComponents();
		    
		    Localizer.localize( this, OutputSettingsPanel.class );
		    I18nBorders.setTitle(
		    	panelLimits, Localizer.getString( getClass(), "BORDER_TITLE_LIMITS" )
		    );
			
			// The validator accepts values from minChars to maxChars, which are 1000 to 500000
			// unless changed earlier. setMinChars and setMaxChars rebuild it.
			validator = com.lf.commons.swing.validation.Validators.range(
				Integer.valueOf( minChars ), Integer.valueOf( maxChars )
			);
			// The placeholders are filled with the current bounds. For example, the defaults yield
			// "The possible range here is 1000 to 500000 characters."
			textFieldMaxChars_I18N.setToolTipText(
				Localizer.getReplacedText(
					getClass(),
					"LIMITS_TOOLTIP",
					new String[] { "%rangeleft%", "%rangeright%" },
					new String[] { String.valueOf( minChars ), String.valueOf( maxChars ) }
				)
			);
			// Prepared after localization, so it operates on the finished text field.
			ComponentUtils.prepareTextField( textFieldMaxChars_I18N, false );
			// The listener receives this panel so it can react to edits of the field.
			textFieldMaxChars_I18N.getDocument().addDocumentListener( new MaxCharsListener( this ) );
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
        if (components != null) components.removeAllElements();
    }

	/**
	 * Gets the minimum number of characters to be displayed at least.
	 */
	public int getMinChars
		()
	{
		return minChars;
	}

	/**
	 * Changes the minimum number of characters to be displayed at least.
	 *
	 * This will also adjust the tooltip.
	 */
	public void setMinChars
		( int minimum )
	{
		// The text field must already exist, so this is only usable after initialize(). The new
		// minimum is paired with the current maxChars in the rebuilt validator and tooltip.
		minChars = minimum;
		validator = com.lf.commons.swing.validation.Validators.range(
			Integer.valueOf( minimum ), Integer.valueOf( maxChars )
		);
		textFieldMaxChars_I18N.setToolTipText(
			Localizer.getReplacedText(
				getClass(),
				"LIMITS_TOOLTIP",
				new String[] { "%rangeleft%", "%rangeright%" },
				new String[] { String.valueOf( minChars ), String.valueOf( maxChars ) }
			)
		);
	}


	/**
	 * Gets the maximum number of characters to be displayed at most.
	 */
	public int getMaxChars
		()
	{
		return maxChars;
	}

	/**
	 * Changes the maximum number of characters to be displayed at most.
	 *
	 * This will also adjust the tooltip.
	 */
	public void setMaxChars
		( int maximum )
	{
		// Like setMinChars, this requires initialize() to have run. The new maximum is paired with
		// the current minChars.
		maxChars = maximum;
		validator = com.lf.commons.swing.validation.Validators.range(
			Integer.valueOf( minChars ), Integer.valueOf( maximum )
		);
		textFieldMaxChars_I18N.setToolTipText(
			Localizer.getReplacedText(
				getClass(),
				"LIMITS_TOOLTIP",
				new String[] { "%rangeleft%", "%rangeright%" },
				new String[] { String.valueOf( minChars ), String.valueOf( maxChars ) }
			)
		);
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
    	// The stem "textFieldMaxChars" must match the ":textFieldMaxChars.text" key used by
    	// putMaxChars and readMaxChars.
    	UnitConfigs.loadState( context, config, textFieldMaxChars_I18N, "textFieldMaxChars" );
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
    	UnitConfigs.storeState( context, config, textFieldMaxChars_I18N, "textFieldMaxChars" );
    }
	
    /**
     * Stores configuration data.
     */
    public static void putMaxChars( String context, Configuration config, int maxChars )
    {
    	if (context == null)throw new NullPointerException();
    	// The value is stored as text under the same key that readMaxChars reads through getInt.
    	config.putEntry( context + ":textFieldMaxChars.text", String.valueOf( maxChars ) );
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
    	return Localizer.getString( OutputSettingsPanel.class, "TEXT" );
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
    	return ComponentUtils.scaleIcon( getBaseIcon(), 32 );
    }
	
	/**
	 * Gets access to the base icon.
	 */
	public ImageIcon getBaseIcon
		()
	{
    	return (ImageIcon)IconLoader.getInstance().loadIcon( messagesIconUrl.toString() );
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
    	return Localizer.getString( OutputSettingsPanel.class, "TITLE" );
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
    	// reset background and validate
    	Color background = UIManager.getDefaults().getColor( "TextField.background" );
    	// The background is reset first, so a pink marker from an earlier failed check does not
    	// remain once the input becomes valid.
    	textFieldMaxChars_I18N.setBackground( background );
    	textFieldMaxChars_I18N.setBackground( background );
    	
    	// The validator exists only after initialize(), so validation depends on the panel having
    	// been built.
    	boolean passed = validator.validate( textFieldMaxChars_I18N );
    	if (!passed)
    	{
    		// Making the field opaque lets the pink background actually show.
    		textFieldMaxChars_I18N.setOpaque( true );
    		textFieldMaxChars_I18N.setBackground( Color.PINK );
    	}
    	
    	return passed;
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
    	this.context = context;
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
	 * Read the maximum characters setting from the configuration.
	 */
	public static int readMaxChars
		( String context, Configuration config, int defaultMaxChars )
	{
		try
		{
			// No default is passed to getInt. A missing or unreadable entry ends up in the catch
			// block, which returns the caller's default.
			return config.getInt( context + ":textFieldMaxChars.text" );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
			return defaultMaxChars;
		}
	}
	
	/**
	 * Save the maximum characters setting to the configuration.
	 */
	public static void saveMaxChars
		( String context, Configuration config, int maxChars )
	{
		try
		{
			config.setInt( context + ":textFieldMaxChars.text", maxChars );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
		}
	}
	
	
    //<editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        panelLimits = new JPanel();
        labelMaxChars_I18N = new JLabel();
        textFieldMaxChars_I18N = new JTextField();

        setBorder(new EmptyBorder(10, 5, 5, 5));
        setName("this");
        setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED}}));
        ((TableLayout)getLayout()).setHGap(10);
        ((TableLayout)getLayout()).setVGap(6);

        panelLimits.setBorder(new TitledBorder(null, "Output Limits", TitledBorder.LEADING, TitledBorder.TOP));
        // The component name differs from the field name. Anything looking the panel up by name
        // must use "panelOutputLimits".
        panelLimits.setName("panelOutputLimits");
        panelLimits.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((TableLayout)panelLimits.getLayout()).setHGap(5);
        ((TableLayout)panelLimits.getLayout()).setVGap(5);

        labelMaxChars_I18N.setText("Maximum characters to display");
        labelMaxChars_I18N.setToolTipText("File are only opened by the editor if the size does not exceed this threshold");
        labelMaxChars_I18N.setName("labelMaxChars_I18N");
        panelLimits.add(labelMaxChars_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // Five columns is the preferred width of the field, sized for numbers of about that many
        // digits.
        textFieldMaxChars_I18N.setColumns(5);
        // The initial text of 10000 lies inside the default range of 1000 to 500000, until
        // configureUnit loads stored state.
        textFieldMaxChars_I18N.setText("10000");
        textFieldMaxChars_I18N.setHorizontalAlignment(SwingConstants.RIGHT);
        textFieldMaxChars_I18N.setName("textFieldMaxChars_I18N");
        panelLimits.add(textFieldMaxChars_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        add(panelLimits, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }
    //</editor-fold>
	

	/** Checks the character limit while it is typed, so a wrong value is marked at once. */
	static class MaxCharsListener extends AutoOffPanel.CancelSecondsListener
	{
		MaxCharsListener(OutputSettingsPanel panel)
		{
			super(panel);
		}
	}
}
