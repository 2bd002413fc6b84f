/*
 * Provides the options page where the user edits the standby, log off, reboot and shutdown system
 * commands, a flag for leaving the program on standby, and the number of seconds the user has to
 * cancel an auto-off. Field values move to and from a Configuration through UnitConfigs under
 * names tied to the unit id, and the static getters and setters and setDefaults use the same key
 * names, so code without a panel instance can read the settings. performAutoOff reads those
 * settings, shows a cancellable countdown dialog, then either prepares an exit or runs the chosen
 * command and ends the process. initialize must run before configureUnit, isInputValid or the
 * buttons are used, and search must come before resetSearch.
 */
package com.lf.commons.autooff.ui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.swing.VectorUtil;
import com.lf.commons.swing.validation.NumberValidator;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.event.DocumentListener;
import javax.swing.event.DocumentEvent;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import com.lf.commons.dialog.options.ConfigurablePanel;

public class AutoOffPanel extends JPanel implements ConfigurablePanel, ConfigurableUnit, ActionListener {

	/**
	 * Loaded from the class path once, when the class loads; getIcon hands its text form to
	 * IconLoader.
	 */
	public static URL treeIconUrl = AutoOffPanel.class.getResource("/com/lf/commons/resource/tree_16.png");

	/**
	 * performAutoOff compares its type argument against these five strings with equals. The page's
	 * buttons only ever pass the standby, log off, reboot and shutdown values.
	 */
	public static String EXIT_ACTION = "exit";
	public static String STANDBY_ACTION = "standby";
	public static String LOGOFF_ACTION = "logoff";
	public static String REBOOT_ACTION = "reboot";
	public static String SHUTDOWN_ACTION = "shutdown";

	/**
	 * Set once by initialize and reported by isInputValid's sibling isInitialized, so the options
	 * dialog can tell whether the components exist yet.
	 */
	protected boolean initialized = false;

	/**
	 * Null except between a search call and the matching resetSearch.
	 */
	protected Vector searchResults = null;

         /**
          * Created in initialize; isInputValid dereferences it, so it must not be called earlier.
          */
         protected TextValidator validator = null;

	/**
	 * Both are saved by configureUnit so that a button click can write the current field values
	 * back before running a command; they stay null until then, and the click then skips the
	 * store.
	 */
	protected String unitId = null;
	protected Configuration unitStore = null;


	/**
	 * Default texts for the three keys that getTitle, getDescription and the border title in
	 * initialize look up through Localizer.
	 */
	@I18nBundle(  {
		@I18nEntry(key = "OVERVIEW_TEXT", defaultValue = "Energy Saving"),
		@I18nEntry(key = "TITLE", defaultValue = "The options to save energy and help protecting the environment"),
		@I18nEntry(key = "BORDER_TITLE_AUTO_OFF", defaultValue = "Status Bar Auto-off"),
	} )
	public AutoOffPanel() {
		// Outside design time the components are built lazily by initialize, so configureUnit must
		// not run before initialize.
		if (Beans.isDesignTime()) {
			initComponents();
		}
	}

	/**
	 * Builds and localizes the components only once, because the options dialog calls this every time.
	 * Nothing else in this class sets initialized back to false.
	 */
	@Override
	public void initialize() {
		if (initialized) {
			return;
		}

		// The flag is set before the work so that a re-entrant initialize during setup returns at
		// once.
		initialized = true;

		// initComponents runs here, not in the constructor, so the form is built only when the
		// page is first shown.
		initComponents();

		Localizer.localize(this, AutoOffPanel.class);

		// Replaces the fixed English border title set by initComponents with the localized text.
		I18nBorders.setTitle(panelAutoOff, Localizer.getString(getClass(), "BORDER_TITLE_AUTO_OFF"));

		ComponentUtils.prepareTextField(textFieldCancelSeconds_I18N, false);

		// The validator has to exist before the listener is attached below, because every edit of
		// the cancel field calls isInputValid, which uses it.
		validator = new NumberValidator();

		CancelSecondsListener listener = new CancelSecondsListener(this);
		textFieldCancelSeconds_I18N.getDocument().addDocumentListener(listener);

		// Each of the four run buttons goes through actionPerformed, which tells them apart by
		// event source.
		buttonExecStandby_I18N.addActionListener(this);
		buttonExecLogOff_I18N.addActionListener(this);
		buttonExecReboot_I18N.addActionListener(this);
		buttonExecShutdown_I18N.addActionListener(this);
	}

	/**
	 * Empties any search list left over when resetSearch was never called.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (searchResults != null) {
			searchResults.removeAllElements();
		}
	}

	/*
	 * Implemented methods from interface ConfigurableUnit
	 */

	@Override
	public void configureUnit(String unitId, Configuration store) {
		// Saved before loading so that actionPerformed can later store into the same unit and
		// Configuration.
		this.unitId = unitId;
		this.unitStore = store;

		// Each field is paired with a name without the _I18N suffix; storeUnit must use the same
		// name for each field, or values are written where load will not find them.
		UnitConfigs.load(unitId, store, textFieldStandby_I18N, "textFieldStandby");
		UnitConfigs.load(unitId, store, checkBoxStandby_I18N, "checkBoxStandby");
		UnitConfigs.load(unitId, store, textFieldLogOff_I18N, "textFieldLogOff");
		UnitConfigs.load(unitId, store, textFieldReboot_I18N, "textFieldReboot");
		UnitConfigs.load(unitId, store, textFieldShutdown_I18N, "textFieldShutdown");
		UnitConfigs.load(unitId, store, textFieldCancelSeconds_I18N, "textFieldCancelSeconds");

	}

	@Override
	public void storeUnit(String unitId, Configuration store) {
		// Uses the unit id and Configuration passed in, not the ones saved by configureUnit.
		UnitConfigs.store(unitId, store, textFieldStandby_I18N, "textFieldStandby");
		UnitConfigs.store(unitId, store, checkBoxStandby_I18N, "checkBoxStandby");
		UnitConfigs.store(unitId, store, textFieldLogOff_I18N, "textFieldLogOff");
		UnitConfigs.store(unitId, store, textFieldReboot_I18N, "textFieldReboot");
		UnitConfigs.store(unitId, store, textFieldShutdown_I18N, "textFieldShutdown");
		UnitConfigs.store(unitId, store, textFieldCancelSeconds_I18N, "textFieldCancelSeconds");
	}

	/**
	 * Writes platform default commands, the standby-exit flag and the cancel delay straight into
	 * the Configuration under the keys the static getters read. On a platform none of the four
	 * checks matches, every command stays the empty string.
	 */
	public static void setDefaults(String unitId,
									Configuration store,
									int cancelSeconds,
									boolean cbStandbyExitDefault) {

		// Checked explicitly because a null id would otherwise be concatenated into keys beginning
		// with "null:" without any error.
		if (unitId == null) throw new NullPointerException();

		String stbCommand = "";
		String loCommand = "";
		String rbCommand = "";
		String sdCommand = "";
		if (ArrayUtil.isWindows()) {
			stbCommand = "rundll32.exe PowrProf.dll,SetSuspendState";
			loCommand = "shutdown.exe -l";
			rbCommand = "shutdown.exe -r";
			sdCommand = "shutdown.exe -s";
		} else if (ArrayUtil.isMacOS()) {
			stbCommand = "pmset sleepnow";
			loCommand = "killall -9 loginwindow";
			rbCommand = "shutdown -r now";
			sdCommand = "shutdown -h now";
		} else if (ArrayUtil.isLinux()) {
			stbCommand = "sudo pm-suspend";
			loCommand = "sudo qdbus org.kde.ksmserver /KSMServer logout 0 0 0";
			rbCommand = "sudo reboot";
			sdCommand = "sudo poweroff";
		} else if (ArrayUtil.isSolaris()) {
			stbCommand = "sys-suspend -f";
			loCommand = "gnome-session-save --kill";
			rbCommand = "reboot";
			sdCommand = "poweroff";
		}
		store.putEntry(unitId + ":textFieldStandby.text", stbCommand);
		store.setBoolean(unitId + ":checkBoxStandby.selected", cbStandbyExitDefault);
		store.putEntry(unitId + ":textFieldLogOff.text", loCommand);
		store.putEntry(unitId + ":textFieldReboot.text", rbCommand);
		store.putEntry(unitId + ":textFieldShutdown.text", sdCommand);
		// Stored as decimal text, for example 30 becomes "30", matching what the cancel text field
		// holds.
		store.putEntry(unitId + ":textFieldCancelSeconds.text", String.valueOf(cancelSeconds));
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String unitId) {
		/* NOP */
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String unitId) {
		/* NOP */
	}

	/*
	 * Implemented methods from interface ConfigurablePanel
	 */

	@Override
	public String getTitle() {
		return Localizer.getString(AutoOffPanel.class, "OVERVIEW_TEXT");
	}

	public ImageIcon getScaledIcon() {
		// Produces a 32-pixel version of the icon returned by getIcon.
		return ComponentUtils.scaleIcon(getIcon(), 32);
	}

	@Override
	public ImageIcon getIcon() {
		return (ImageIcon) IconLoader.getInstance().load(treeIconUrl.toString());
	}

	@Override
	public String getDescription() {
		return Localizer.getString(AutoOffPanel.class, "TITLE");
	}

	@Override
	public Component getPanel() {
		return this;
	}

	/**
	 * Rebuilds the result list on every call. It stays filled until resetSearch clears it and
	 * sets it back to null.
	 */
	@Override
	public synchronized int search(String searchTerm) {
		// A fresh list on each call replaces any earlier one, so results never carry over from a
		// previous search term.
		searchResults = new Vector(0);

		/* Collect the components of this panel */
		ComponentUtils.collectComponents(this, searchResults, null);

		/* Filter by search term */
		VectorUtil.register(searchResults, searchTerm);

		// The count of components left in the list after VectorUtil.register has been applied with
		// the term.
		return searchResults.size();
	}

	@Override
	public synchronized void resetSearch(String searchTerm) {
		// This must follow search, because searchResults is null before that call and
		// again after this one.
		VectorUtil.unregister(searchResults, searchTerm);

		// Emptied and dropped after unregistering, so finalize finds nothing left and a second
		// resetSearch without a new search would fail on the null list.
		searchResults.removeAllElements();
		searchResults = null;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}
	
	 @Override
	 public boolean isInputValid() {
                  boolean valid;
                  
                 // The background is reset to the look-and-feel default first, so a field marked
                 // pink by an earlier check turns normal again once its value passes.
                 Color bg = UIManager.getDefaults().getColor("TextField.background");
                  textFieldCancelSeconds_I18N.setBackground(bg);
                  valid = this.validator.validate(textFieldCancelSeconds_I18N);
                  if (!valid) {
                            // Made opaque so the pink background is actually painted even if the
                            // look and feel draws text fields transparent.
                            this.textFieldCancelSeconds_I18N.setOpaque(true);
                            this.textFieldCancelSeconds_I18N.setBackground(Color.PINK);
                  }
                  return valid;
         }

	@Override
	public void addedTo(OptionsDialog dialog, String contextId) {
		/* NOP */
	}

	@Override
	public void removedFrom(OptionsDialog dialog, String contextId) {
		/* NOP */
	}

	@Override
	public void activated() {
		/* NOP */
	}

	@Override
	public void deactivating() {
		/* NOP */
	}

	@Override
	public void deactivated() {
		/* NOP */
	}


	/*
	 * Static property accessors
	 */

	public static String getStandbyCommand(String unitId, Configuration store, String defaultValue) {
		// Each getter builds its key as unitId plus the field name and ".text", the same form
		// setDefaults writes. Any exception is printed and the caller's default is returned
		// instead.
		try {
			Object p = store.getObject(unitId + ":textFieldStandby.text", String.class, defaultValue);

			return (String) p;
		} catch (Exception ex) {
			ex.printStackTrace();

			return defaultValue;
		}
	}

	/**
	 * Stores the number boxed as an Integer under the key the standby getter reads back as a
	 * String.
	 */
	public static void setStandbyCommandValue(String unitId, Configuration store, int value) {
		try {
			store.setObject(unitId + ":textFieldStandby.text", Integer.valueOf(value));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The flag is the only boolean setting and uses the ".selected" suffix that setDefaults writes
	 * for the check box.
	 */
	public static boolean getStandbyExit(String unitId, Configuration store, boolean defaultValue) {
		try {
			return store.getBoolean(unitId + ":checkBoxStandby.selected", defaultValue);
		} catch (Exception ex) {
			ex.printStackTrace();

			return defaultValue;
		}
	}

	public static void setStandbyExit(String unitId, Configuration store, boolean value) {
		try {
			store.setBoolean(unitId + ":checkBoxStandby.selected", value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getLogOffCommand(String unitId, Configuration store, String defaultValue) {
		try {
			Object p = store.getObject(unitId + ":textFieldLogOff.text", String.class, defaultValue);

			return (String) p;
		} catch (Exception ex) {
			ex.printStackTrace();

			return defaultValue;
		}
	}

	public static void setLogOffCommandValue(String unitId, Configuration store, int value) {
		try {
			store.setObject(unitId + ":textFieldLogOff.text", Integer.valueOf(value));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getRebootCommand(String unitId, Configuration store, String defaultValue) {
		try {
			Object p = store.getObject(unitId + ":textFieldReboot.text", String.class, defaultValue);

			return (String) p;
		} catch (Exception ex) {
			ex.printStackTrace();

			return defaultValue;
		}
	}

	public static void setRebootCommandValue(String unitId, Configuration store, int value) {
		try {
			store.setObject(unitId + ":textFieldReboot.text", Integer.valueOf(value));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getShutdownCommand(String unitId, Configuration store, String defaultValue) {
		try {
			Object p = store.getObject(unitId + ":textFieldShutdown.text", String.class, defaultValue);

			return (String) p;
		} catch (Exception ex) {
			ex.printStackTrace();

			return defaultValue;
		}
	}

	public static void setShutdownCommandValue(String unitId, Configuration store, int value) {
		try {
			store.setObject(unitId + ":textFieldShutdown.text", Integer.valueOf(value));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The delay is read as an int from the text field's key, where setDefaults and storeUnit keep
	 * it as text.
	 */
	public static int getCancelSeconds(String unitId, Configuration store, int defaultValue) {
		try {
			return store.getInt(unitId + ":textFieldCancelSeconds.text", defaultValue);
		} catch (Exception ex) {
			ex.printStackTrace();

			return defaultValue;
		}
	}

	public static void setCancelSeconds(String unitId, Configuration store, int value) {
		try {
			store.setInt(unitId + ":textFieldCancelSeconds.text", value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Carries out one auto-off action for a type string that is one of the five action constants.
	 * Returns true as soon as ChoiceDialog.confirmAutoOffCancel returns true, and false on the
	 * other paths that return at all. Most non-cancel paths end the JVM with System.exit(0).
	 */
	public static boolean performAutoOff(String type, Component parent) {
		// The unit id is looked up by class through the application's registry, so this static
		// method reads the same settings the page stores without needing a panel instance.
		UnitRegistry registry = Localizer.getContext().getApplication().getUnitManager().getRegistry();
		String unitId = registry.getUnitId(AutoOffPanel.class);

		String command = null;
		boolean standbyExit = false;
		// The type is compared with equals, so a null type throws here. For EXIT_ACTION or an
		// unknown string, command stays null.
		if (type.equals(AutoOffPanel.STANDBY_ACTION)) {
			command = getStandbyCommand(unitId, registry.getConfiguration(), "");
			// The standby-exit flag matters only for standby and stays false for the other types.
			standbyExit = getStandbyExit(unitId, registry.getConfiguration(), false);
		} else if (type.equals(AutoOffPanel.LOGOFF_ACTION)) {
			command = getLogOffCommand(unitId, registry.getConfiguration(), "");
		} else if (type.equals(AutoOffPanel.REBOOT_ACTION)) {
			command = getRebootCommand(unitId, registry.getConfiguration(), "");
		} else if (type.equals(AutoOffPanel.SHUTDOWN_ACTION)) {
			command = getShutdownCommand(unitId, registry.getConfiguration(), "");
		}

		/* Get cancel seconds for the auto-off dialog */
		int timeoutSeconds = AutoOffPanel.getCancelSeconds(unitId, registry.getConfiguration(), 30);

		/* Display a dialog, if auto-off is cancelled, return to the program */
		if (ChoiceDialog.confirmAutoOffCancel(parent, timeoutSeconds, type)) {
			return true;
		} else
		if (type.equals(AutoOffPanel.EXIT_ACTION)) {
			Localizer.log(Level.INFO,
					"Exiting application now for selected auto-off function " +
					type);

			// The exit path differs from the command path below only in the first argument to
			// prepareExit. It returns without running a command or calling System.exit.
			registry.prepareExit(true, true);

			/* Return to the program */
			return false;
		} else {
			registry.prepareExit(false, true);

			// For example, type "reboot" with command "sudo reboot" logs: Executing system command
			// for selected auto-off function "reboot", command is [sudo reboot].
			String msg =
					"Executing system command for selected auto-off function \"" +
					type +
					"\", command is [" + command + "]";
			if (type.equals(AutoOffPanel.STANDBY_ACTION)) {
				msg += ", standbyexit=" + standbyExit;
			}

			Localizer.log(Level.INFO, msg);

			// Null only for a type that matched none of the four command branches; then nothing
			// runs, but the exit logic below still applies.
			if (command != null) {
				if (ArrayUtil.isMacOS()) {
					/* To execute a system command under MacOS X
					 * correctly, we must parse "command" for
					 * text in single quotes...
					 */
					String[] tokens = command.split(" ");
					String[] tmpResult = new String[0];
					StringBuilder sb = null;
					for (String token : tokens) {
						// A token starting with a quote opens a group, and later tokens are
						// appended to it with single spaces until a token ends with a quote. A
						// token that both starts and ends with a quote is added on its own.
						if (sb == null && token.startsWith("'") && !(token.length() > 1 && token.endsWith("'"))) {
							/* Start put together tokens */
							sb = new StringBuilder(token);
						} else if (sb != null && token.endsWith("'")) {
							/* Last item of a series of tokens */
							tmpResult = (String[]) ArrayUtil.append(tmpResult, sb + " " + token);
							sb = null;
						} else if (sb != null) {
							sb.append(' ').append(token);
						} else {
							/* Single token */
							tmpResult = (String[]) ArrayUtil.append(tmpResult, token);
						}
					}
					// A group that never meets a closing quote is still added as one final
					// argument, so no words are lost.
					if (sb != null) {
						tmpResult = (String[]) ArrayUtil.append(tmpResult, sb.toString());
					}

					try {
						// The array form passes each grouped token as a single argument and does
						// not split it again.
						Runtime.getRuntime().exec(tmpResult);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					try {
						// This single-string form of Runtime.exec splits the command on whitespace
						// and ignores quotes, so a quoted argument with spaces is broken into
						// several arguments here.
						Runtime.getRuntime().exec(command);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// Only standby with the exit flag cleared keeps the program running. Every other type
			// that gets this far, including one with a null command, reaches System.exit(0).
			if (type.equals(AutoOffPanel.STANDBY_ACTION) && !standbyExit) {
				Localizer.log(Level.INFO,
						"Program is kept on screen (standby mode with " +
						"standbyexit=false, see options)");
			} else {
				System.exit(0);
			}

			// Reached only in the standby case that keeps the program running.
			return false;
		}
	}

	/**
	 * Creates and lays out the form components.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		panelAutoOff = new JPanel();
		labelStandby_I18N = new JLabel();
		textFieldStandby_I18N = new JTextField();
		checkBoxStandby_I18N = new JCheckBox();
		JToolBar toolBar4 = new JToolBar();
		buttonExecStandby_I18N = new JButton();
		labelLogOff_I18N = new JLabel();
		textFieldLogOff_I18N = new JTextField();
		JToolBar toolBar1 = new JToolBar();
		buttonExecLogOff_I18N = new JButton();
		labelReboot_I18N = new JLabel();
		textFieldReboot_I18N = new JTextField();
		JToolBar toolBar2 = new JToolBar();
		buttonExecReboot_I18N = new JButton();
		labelShutdown_I18N = new JLabel();
		textFieldShutdown_I18N = new JTextField();
		JToolBar toolBar3 = new JToolBar();
		buttonExecShutdown_I18N = new JButton();
		labelNotice_I18N = new JLabel();
		JPanel panel1 = new JPanel();
		labelCancelSeconds_I18N = new JLabel();
		textFieldCancelSeconds_I18N = new JTextField();
		labelCancelSecondsUnits_I18N = new JLabel();

		//======== this ========
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setName("this");
		// The first row has zero height, so the titled panel, added at row 1, sits at the top.
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{0.0, TableLayout.PREFERRED}}));
		((TableLayout)getLayout()).setHGap(10);
		((TableLayout)getLayout()).setVGap(5);

		//======== panelAutoOff ========
		{
			panelAutoOff.setBorder(new TitledBorder(null, "Status Bar Auto-off", TitledBorder.LEADING, TitledBorder.TOP));
			panelAutoOff.setName("panelAutoOff");
			// Four columns (label, stretching field, exit check box, run button) and six rows
			// (four commands, the notice, the cancel-delay line).
			panelAutoOff.setLayout(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
			((TableLayout)panelAutoOff.getLayout()).setHGap(5);
			((TableLayout)panelAutoOff.getLayout()).setVGap(5);

			//---- labelStandby_I18N ----
			labelStandby_I18N.setText("Standby Command");
			labelStandby_I18N.setName("labelStandby_I18N");
			panelAutoOff.add(labelStandby_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

			//---- textFieldStandby_I18N ----
			textFieldStandby_I18N.setToolTipText("System command to execute if the application is configured for standby mode");
			textFieldStandby_I18N.setName("textFieldStandby_I18N");
			panelAutoOff.add(textFieldStandby_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

			//---- checkBoxStandby_I18N ----
			checkBoxStandby_I18N.setText("Exit");
			checkBoxStandby_I18N.setToolTipText("Exit the program before the computer goes to standby mode?");
			checkBoxStandby_I18N.setName("checkBoxStandby_I18N");
			panelAutoOff.add(checkBoxStandby_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

			//======== toolBar4 ========
			{
				toolBar4.setFloatable(false);
				toolBar4.setName("toolBar4");

				//---- buttonExecStandby_I18N ----
				buttonExecStandby_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
				buttonExecStandby_I18N.setToolTipText("Click here to execute the standby command directly (use with caution, computer is moved to standby mode!)");
				buttonExecStandby_I18N.setName("buttonExecStandby_I18N");
				toolBar4.add(buttonExecStandby_I18N);
			}
			panelAutoOff.add(toolBar4, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

			//---- labelLogOff_I18N ----
			labelLogOff_I18N.setText("Log Off Command");
			labelLogOff_I18N.setName("labelLogOff_I18N");
			panelAutoOff.add(labelLogOff_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

			//---- textFieldLogOff_I18N ----
			textFieldLogOff_I18N.setToolTipText("System command to execute if the application is configured to log off");
			textFieldLogOff_I18N.setName("textFieldLogOff_I18N");
			// Fields in the rows without a check box span columns 1 to 2, so they line up with the
			// standby field plus its check box.
			panelAutoOff.add(textFieldLogOff_I18N, new TableLayoutConstraints(1, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

			//======== toolBar1 ========
			{
				toolBar1.setFloatable(false);
				toolBar1.setName("toolBar1");

				//---- buttonExecLogOff_I18N ----
				buttonExecLogOff_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
				buttonExecLogOff_I18N.setToolTipText("Click here to execute the log off command directly (use with caution, current user is logged off!)");
				buttonExecLogOff_I18N.setName("buttonExecLogOff_I18N");
				toolBar1.add(buttonExecLogOff_I18N);
			}
			panelAutoOff.add(toolBar1, new TableLayoutConstraints(3, 1, 3, 1, TableLayout.FULL, TableLayout.FULL));

			//---- labelReboot_I18N ----
			labelReboot_I18N.setText("Reboot Command");
			labelReboot_I18N.setName("labelReboot_I18N");
			panelAutoOff.add(labelReboot_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

			//---- textFieldReboot_I18N ----
			textFieldReboot_I18N.setToolTipText("System command to execute if the application is configured for reboot");
			textFieldReboot_I18N.setName("textFieldReboot_I18N");
			panelAutoOff.add(textFieldReboot_I18N, new TableLayoutConstraints(1, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

			//======== toolBar2 ========
			{
				toolBar2.setFloatable(false);
				toolBar2.setName("toolBar2");

				//---- buttonExecReboot_I18N ----
				buttonExecReboot_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
				buttonExecReboot_I18N.setToolTipText("Click here to execute the reboot command directly (use with caution, computer is rebooted!)");
				buttonExecReboot_I18N.setName("buttonExecReboot_I18N");
				toolBar2.add(buttonExecReboot_I18N);
			}
			panelAutoOff.add(toolBar2, new TableLayoutConstraints(3, 2, 3, 2, TableLayout.FULL, TableLayout.FULL));

			//---- labelShutdown_I18N ----
			labelShutdown_I18N.setText("Shutdown Command");
			labelShutdown_I18N.setName("labelShutdown_I18N");
			panelAutoOff.add(labelShutdown_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

			//---- textFieldShutdown_I18N ----
			textFieldShutdown_I18N.setToolTipText("System command to execute if the application is configured to shutdown");
			textFieldShutdown_I18N.setName("textFieldShutdown_I18N");
			panelAutoOff.add(textFieldShutdown_I18N, new TableLayoutConstraints(1, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

			//======== toolBar3 ========
			{
				toolBar3.setFloatable(false);
				toolBar3.setName("toolBar3");

				//---- buttonExecShutdown_I18N ----
				buttonExecShutdown_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
				buttonExecShutdown_I18N.setToolTipText("Click here to execute the shutdown command directly (use with caution, computer is turned off!)");
				buttonExecShutdown_I18N.setName("buttonExecShutdown_I18N");
				toolBar3.add(buttonExecShutdown_I18N);
			}
			panelAutoOff.add(toolBar3, new TableLayoutConstraints(3, 3, 3, 3, TableLayout.FULL, TableLayout.FULL));

			//---- labelNotice_I18N ----
			labelNotice_I18N.setText("<html><b>Notice:</b> Commands may require administrator permissions</html>");
			labelNotice_I18N.setName("labelNotice_I18N");
			// The notice starts in column 1, under the fields, leaving the label column empty.
			panelAutoOff.add(labelNotice_I18N, new TableLayoutConstraints(1, 4, 3, 4, TableLayout.FULL, TableLayout.FULL));

			//======== panel1 ========
			{
				panel1.setBorder(new EmptyBorder(10, 0, 0, 0));
				panel1.setName("panel1");
				panel1.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}}));
				((TableLayout)panel1.getLayout()).setHGap(5);

				//---- labelCancelSeconds_I18N ----
				labelCancelSeconds_I18N.setText("Allow auto-off be cancelled within");
				labelCancelSeconds_I18N.setName("labelCancelSeconds_I18N");
				panel1.add(labelCancelSeconds_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//---- textFieldCancelSeconds_I18N ----
				textFieldCancelSeconds_I18N.setToolTipText("Time in seconds the event dispatch thread must have been blocked");
				textFieldCancelSeconds_I18N.setColumns(4);
				// This starting text matches the fallback of 30 seconds in performAutoOff.
				textFieldCancelSeconds_I18N.setText("30");
				textFieldCancelSeconds_I18N.setName("textFieldCancelSeconds_I18N");
				panel1.add(textFieldCancelSeconds_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

				//---- labelCancelSecondsUnits_I18N ----
				labelCancelSecondsUnits_I18N.setText("seconds");
				labelCancelSecondsUnits_I18N.setName("labelCancelSecondsUnits_I18N");
				panel1.add(labelCancelSecondsUnits_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
			}
			// The cancel-delay row spans all four columns of the outer grid.
			panelAutoOff.add(panel1, new TableLayoutConstraints(0, 5, 3, 5, TableLayout.FULL, TableLayout.FULL));
		}
		add(panelAutoOff, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
	}//GEN-END:initComponents
    
    @Override
    public void actionPerformed(ActionEvent e) {
            // The work is queued for later on the event thread instead of running inside the
            // button's own event handling. The settings are stored first so that performAutoOff,
            // which reads the commands back from a Configuration, sees what was just typed
            // whenever unitStore is that Configuration.
            SwingUtilities.invokeLater(() -> {
                /* Store the settings of this panel */
                if (unitId != null && unitStore != null) {
                    storeUnit(unitId, unitStore);
                }

                Object source = e.getSource();
                // Buttons are matched by identity against the fields, so the listener only acts
                // for the four run buttons.
                if (source == buttonExecStandby_I18N) {
                    AutoOffPanel.performAutoOff(AutoOffPanel.STANDBY_ACTION, this);
                } else if (source == buttonExecLogOff_I18N) {
                    AutoOffPanel.performAutoOff(AutoOffPanel.LOGOFF_ACTION, this);
                } else if (source == buttonExecReboot_I18N) {
                    AutoOffPanel.performAutoOff(AutoOffPanel.REBOOT_ACTION, this);
                } else if (source == buttonExecShutdown_I18N) {
                    AutoOffPanel.performAutoOff(AutoOffPanel.SHUTDOWN_ACTION, this);
                }
            });
    }

	// JFormDesigner - Variables declaration - DO NOT MODIFY//GEN-BEGIN:variables
	private JPanel panelAutoOff;
	private JLabel labelStandby_I18N;
	private JTextField textFieldStandby_I18N;
	private JCheckBox checkBoxStandby_I18N;
	private JButton buttonExecStandby_I18N;
	private JLabel labelLogOff_I18N;
	private JTextField textFieldLogOff_I18N;
	private JButton buttonExecLogOff_I18N;
	private JLabel labelReboot_I18N;
	private JTextField textFieldReboot_I18N;
	private JButton buttonExecReboot_I18N;
	private JLabel labelShutdown_I18N;
	private JTextField textFieldShutdown_I18N;
	private JButton buttonExecShutdown_I18N;
	private JLabel labelNotice_I18N;
	private JLabel labelCancelSeconds_I18N;
	private JTextField textFieldCancelSeconds_I18N;
	private JLabel labelCancelSecondsUnits_I18N;
	// JFormDesigner - End of variables declaration//GEN-END:variables

	/**
	 * Checks the cancel time while it is typed, so a wrong value is marked at once; the other pages'
	 * number fields are checked alike.
	 */
	static class CancelSecondsListener implements DocumentListener {
		private final ConfigurablePanel panel;

		CancelSecondsListener(ConfigurablePanel panel) {
			this.panel = panel;
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			// The boolean result is ignored; the call is made for its side effect of coloring the
			// cancel field pink or back to normal.
			panel.isInputValid();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			panel.isInputValid();
		}

		/**
		 * Left empty because attribute changes do not alter the text of a plain text field's
		 * document, so there is nothing to recheck.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
		}
	}
}
