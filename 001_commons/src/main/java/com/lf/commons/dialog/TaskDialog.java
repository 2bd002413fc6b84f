/*
 * Shows a modal progress dialog for a background task described by a TaskMonitor: a progress bar,
 * a border title with elapsed time, an ETA, a status message, an optional custom panel, and
 * Background, Close, Cancel and Help buttons. A caller obtains it through create or
 * createForComponent, calls setTask, then calls updateProgress repeatedly and onTaskFinished once;
 * setTask must come first because the other two read the stored task. showAndGetResult blocks
 * until the dialog is hidden and returns the result that actionPerformed recorded for the button
 * or key that closed it. configureUnit and storeUnit persist the dialog and its auto-close
 * checkbox, and forward to a custom panel that is itself a ConfigurableUnit.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.dialog.LocaleItem;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.codec.Configuration;
import com.lf.commons.util.DurationFormatter;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.printing2.TaskMonitor;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Displays the status of a long running background task.
 * @see <code>TaskMonitor</code>
 */
public class TaskDialog extends JDialog implements ConfigurableUnit, ActionListener {
	/** Resource paths */
	public static URL iconCheck = TaskDialog.class.getResource("/com/lf/commons/resource/check2_16.png");
	/**
	 * These icon locations are converted to strings and loaded by onTaskFinished to mark the final
	 * message according to the task outcome.
	 */
	public static URL iconInformation = TaskDialog.class.getResource("/com/lf/commons/resource/information_16.png");
	public static URL iconFlash = TaskDialog.class.getResource("/com/lf/commons/resource/flash_16.png");
	public static URL iconWarning = TaskDialog.class.getResource("/com/lf/commons/resource/warning_16.png");
	//
    public static final int RESULT_BACKGROUND = 1, RESULT_CLOSE = 2, RESULT_CANCEL = 3;
    //
    private int result = RESULT_CANCEL;
    /**
     * Set by setTask; updateProgress and onTaskFinished dereference it without a null check.
     */
    private TaskMonitor task = null;
    /**
     * Kept so updateProgress can rebuild the border title with the elapsed time appended.
     */
    private String title = null;
    /**
     * Starts at construction time, so the first ETA refresh happens only once a second has passed
     * since the dialog was built.
     */
    private Date lastUpdate = new Date(); // last update time for ETA
    /**
     * Set only by updateProgress when the task's deadline has passed, just before it clicks
     * Cancel.
     */
    private boolean timedOut = false;
    /**
     * Passed to Localizer.showHelp when the Help button is pressed; the Help button is enabled
     * only while this is non-null.
     */
    private String helpTopic = null;
    //
    private TaskPanel customPanel = null;
    
    /**
     * Constructor: do not use outside of design time
     * @throws InstantiationException if this is not design time
     */
    @I18nBundle(entries = @I18nEntry(key = "TITLE", text = "Task Dialog"))
    public TaskDialog() throws InstantiationException {
    	// This constructor exists only for GUI builders; at run time it refuses to build the
    	// dialog.
    	if (!java.beans.Beans.isDesignTime()) {
    		throw new InstantiationException("Do not use this constructor!");
    	}
    	buildLayout();
    }
    
    /**
     * Constructor
     * @param owner <code>Frame</code> 
     */
    public TaskDialog(Frame owner) {
    	// The superclass constructor must run first, so the null check can only follow it; a null
    	// owner still ends in a NullPointerException.
    	super(owner);
    	if (owner == null) {
    		throw new NullPointerException("Frame owner must not be null");
    	}
    	// Modal, so setVisible(true) blocks until the dialog is hidden, which showAndGetResult
    	// relies on.
    	super.setModal(true); // parent disabled when shown
    	buildLayout();
    	// In a GUI builder, localization and button listeners are skipped, so the buttons do
    	// nothing there.
    	if (Beans.isDesignTime()) {
    		return;
    	}
    	localizeAndWire();
    }
    
    /**
     * Constructor
     * @param owner <code>Dialog</code>
     */
    public TaskDialog(Dialog owner) {
    	super(owner);
    	if (owner == null) {
    		throw new NullPointerException("Dialog owner must not be null");
    	}
    	super.setModal(true); // parent disabled when shown
    	buildLayout();
    	if (Beans.isDesignTime()) {
    		return;
    	}
    	localizeAndWire();
    }

	/**
	 * Localize texts and listen to buttons actions
	 */
	private void localizeAndWire() {
		// Localize...
    	Localizer.localize(this, TaskDialog.class);
    	// Localizes the title; it is cleared again at the end of this method, and create later
    	// sets the caller's title.
    	super.setTitle(Localizer.getText(TaskDialog.class, "TITLE"));
    	// Add listeners to all buttons
    	Vector<Component> buttons = new Vector<Component>(0);
    	// Each JButton collected under buttonBar gets this dialog as its listener, so
    	// actionPerformed tells the buttons apart by the event source.
    	ComponentUtils.collectComponents(buttonBar, buttons, JButton.class.getName());
    	for (int i = 0, maxi = buttons.size(); i < maxi; i++) {
    		((JButton) buttons.elementAt(i)).addActionListener(this);
    	}
    	buttons.removeAllElements();
    	// be ready for action...
		checkBoxAutoBackground_I18N.setVisible(false);
		// Starts with an empty title and message until create and updateProgress fill them in.
		setTitle("");
		messageLabel.setText("");
		// Close stays disabled until onTaskFinished enables it, so a running task can only be sent
		// to the background or cancelled.
		buttonClose_I18N.setEnabled(false);
	}
    
    /**
     * Register the given key so that pressing it closes the dialog
     * @param key key code
     */
    public void bindEscapeKey(int key) {
    	// The key is bound without modifiers, for example VK_ESCAPE alone.
    	KeyStroke k = KeyStroke.getKeyStroke(key, 0);
    	// Registered on the root pane, so the event source is getRootPane(), which actionPerformed
    	// treats as Close.
    	super.getRootPane().registerKeyboardAction(this, k, JComponent.WHEN_IN_FOCUSED_WINDOW);
    	// The window's close box no longer hides the dialog by itself; closing is left to the
    	// listener added next.
    	super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    	super.addWindowListener(new InputWindowListener(this));
    }
    
    /**
     * Set text to display in frame border...
     * @param str
     */
    public void setPanelTitle(String str) {
    	// Remembered so updateProgress can rebuild the border title; null shows an empty border
    	// title.
    	title = str; // save current panel name
    	progressPanel.setBorder(new TitledBorder(str != null ? str : ""));
    }
    
    /**
     * @return JCheckBox
     */
    public JCheckBox getCheckBoxAutoBackground_I18N() {
    	return checkBoxAutoBackground_I18N;
    }

    /**
     * @return JCheckBox
     */
    public JCheckBox getCheckBoxAutoClose_I18N() {
    	return checkBoxAutoClose_I18N;
    }
    
    /**
     * Show dialog -- blocks until it is hidden.
     * @return result of the last action: RESULT_CANCEL, RESULT_CLOSE or RESULT_BACKGROUND
     */
    public int showAndGetResult() {
    	// setVisible(true) on this modal dialog blocks until it is hidden, so the show must run on
    	// the event thread.
    	Runnable runShow = () -> { TaskDialog.this.setVisible(true); }; 
    	// Off the event thread, invokeAndWait makes the caller wait until the dialog is hidden as
    	// well.
    	if (!SwingUtilities.isEventDispatchThread()) {
    	    try {
    	    	SwingUtilities.invokeAndWait(runShow);
    	    } catch (Exception ex) {
    	      // On failure the trace is printed and whatever result is stored is returned,
    	      // RESULT_CANCEL if nothing changed it.
    	      ex.printStackTrace();
    	    }
    	} else {
    	  	setVisible(true);
    	}
    	// Holds the value set by actionPerformed before it hid the dialog.
    	return result;
    }
    
    /**
     * 
     * @param component <code>Component</code> used to find parent window
     * @param icon
     * @param title
     * @param panelTitle
     * @return TaskDialog
     */
    public static TaskDialog createForComponent(Component component, Icon icon, String title, String panelTitle) {
    	// Finds the window that contains the component and builds the dialog as create does.
    	return create(WindowUtils.windowOf(component), icon, title, panelTitle);
    }
    
    /**
     * Create and return dialog with given properties
     * @param window parent <code>Window</code>
     * @param icon
     * @param title
     * @param panelTitle
     * @return TaskDialog
     */
    public static TaskDialog create(Window window, Icon icon, String title, String panelTitle) {
    	// A Frame or Dialog owner is used directly; anything else, including null, falls back to
    	// the shared root frame.
    	TaskDialog dialog = null;
    	if (window instanceof Frame) {
    		dialog = new TaskDialog((Frame) window);
    	} else if (window instanceof Dialog) {
    		dialog = new TaskDialog((Dialog) window);
    	} else {
    		// With no Frame or Dialog owner the dialog is owned by the shared hidden root frame.
    		dialog = new TaskDialog(JOptionPane.getRootFrame());
    		// Logs a warning that the dialog has no proper owner window.
    		Localizer.logMessage("COMMONS-0006", Level.WARNING);
    	}
    	// The icon must be an ImageIcon; any other Icon causes a ClassCastException. A task without
    	// an icon keeps the owner's.
    	if (icon != null) dialog.setIconImage(((ImageIcon) icon).getImage());
    	// Overrides the empty title set during localization.
    	dialog.setTitle(title);
    	dialog.setPanelTitle(panelTitle);
    	// now size dialog and position it relative to the owner window
    	dialog.setSize(650, 250);
    	Dimension dd = dialog.getSize();
		if (window != null) {
			// With a null window, the position from setLocationRelativeTo in buildLayout stays.
			dialog.setLocation(WindowUtils.locationFor(window, dd.width, dd.height));
		}
    	return dialog;
    }
    
    /**
     * 
     * @param index
     */
    public void focusButtonAt(int index) {
    	// Children in order are Background (0), Close (1), Cancel (2) and the toolbar holding Help
    	// (3); an index out of range is ignored.
    	Component[] components = buttonPanel.getComponents();
		if (index >= 0 && index < components.length) {
			components[index].requestFocus();
		}
    }
    
    /**
     * @param id
     * @return JButton
     */
    public JButton getButton(int id) {
    	// Maps a RESULT_ constant to its button; any other id yields null, and the Help button
    	// cannot be reached this way.
    	if (id == RESULT_BACKGROUND) {
    		return buttonBackground_I18N;
    	} else if (id == RESULT_CLOSE) {
    		return buttonClose_I18N;
    	} else if (id == RESULT_CANCEL) {
    		return buttonCancel_I18N;
    	}
    	return null;
    }
    
    /**
     * @return boolean
     */
    public boolean isTimedOut() {
    	return timedOut;
    }
    
    /**
     * @param service
     */
    public void setTask(TaskMonitor service) {
    	// service must not be null, since it is dereferenced straight away.
    	task = service;
    	// help...
    	helpTopic = task.getHelpTopic();
    	helpButton.setEnabled(helpTopic != null);
    	// buttons & messages
    	buttonCancel_I18N.setEnabled(service.isCancellable());
    	buttonBackground_I18N.setEnabled(!service.isForeground());
    	checkBoxAutoBackground_I18N.setEnabled(!service.isForeground());
    	// progress-bar
    	boolean isPrintingIndefinite = service.isIndeterminate();
		// An indeterminate task gets an animated bar with no percentage.
		progressBar.setIndeterminate(isPrintingIndefinite);
		if (isPrintingIndefinite) {
			// The string is never painted, because string painting is turned off on the next line.
			progressBar.setString(" ");
		}
		progressBar.setStringPainted(false);
		// eta
		labelETAPrefix_I18N.setVisible(!isPrintingIndefinite);
		etaLabel.setVisible(!isPrintingIndefinite);
    }
    
    /**
     * 
     */
    public void updateProgress() {
    	// freeze current time (used as reference)
    	Date okStartedAt = task.getStartTime();
    	// Captured once, so elapsed time, ETA and the timeout check all use the same instant.
    	Date now = new Date();
    	// Without a start time the task counts as starting now, so elapsed time is zero.
    	if (okStartedAt == null) {
    		okStartedAt = now;
    	}
    	// update elapsed time and ETA unless job is indeterminate
    	if (!task.isIndeterminate()) {
    		// Elapsed time and ETA are computed only for determinate tasks.
    		String sElapsed = DurationFormatter.formatElapsed(okStartedAt, now, 3);
    		if (sElapsed != null) {
    			sElapsed = "[" + sElapsed + "]";
    		}
    		// update title in border
    		String sTitle = (title != null ? title : "");
    		if (sElapsed != null) {
        		// With title "Copy" and elapsed text E, the border reads "Copy  [E]"; with a null
        		// title it reads "[E]" alone.
        		sTitle += (title != null ? "  " : "") + sElapsed;
    		}
        	progressPanel.setBorder(new TitledBorder(sTitle));
        	// progress & eta
        	String sEta = null;
    		float fRatio = task.getProgress();
    		// Progress is read as a percentage on the bar's default 0-100 scale; for example 42.6
    		// is rounded to 43.
    		progressBar.setValue(Math.round(fRatio)); // value is in percent since setMaximum() was not called
    		// update eta at most once per second
    		if (now.getTime() - lastUpdate.getTime() >= 1000) { // one second or more, update eta
        		// With no progress yet there is no ETA, so the placeholder is set and the labels
        		// are hidden.
        		if (fRatio > 0.0f) {
        			sEta = DurationFormatter.formatRemaining(okStartedAt, now, fRatio, 3); // warning: may be null
        		}
        		etaLabel.setText(sEta != null ? sEta : "--:--:--");
            	// The ETA label and its prefix are shown only when an estimate exists.
            	etaLabel.setVisible(sEta != null);
            	labelETAPrefix_I18N.setVisible(sEta != null);
        		// Advances only when the ETA was refreshed, keeping the one-second spacing.
        		lastUpdate = now;
    		}
    	}
    	// timed out ?
    	int maxTime = task.getTimeoutSeconds();
    	// The timeout applies only to foreground tasks with a positive limit while Cancel is still
    	// enabled; onTaskFinished disables Cancel, which stops the countdown.
    	if (task.isForeground() && maxTime > 0 && buttonCancel_I18N.isEnabled()) {
    		// The long multiplier keeps the millisecond product from overflowing int; a start of
    		// 12:00:00 with 90 s gives a deadline of 12:01:30.
    		Date maxTimeAt = new Date(okStartedAt.getTime() + maxTime * 1000L);
    		// Time left from now until the deadline, shown as a countdown on the Cancel button.
    		String sLeft = DurationFormatter.formatElapsed(now, maxTimeAt, 2);
    		if (sLeft != null) {
    			sLeft = "[" + sLeft + "]";
    			// The base text is fetched again each time, so the countdown replaces the previous
    			// suffix instead of piling up.
    			String sCancel = Localizer.getText(TaskDialog.class, "buttonCancel.text");
    			buttonCancel_I18N.setText(sCancel + " " + sLeft);
    		}
    		// Only a moment strictly after the deadline counts as timed out.
    		if (now.getTime() > maxTimeAt.getTime()) {
    			timedOut = true;
        		// doClick goes through actionPerformed with Cancel as the source, so the dialog
        		// hides with RESULT_CANCEL; returning skips the message update.
        		buttonCancel_I18N.doClick(); // close & fire a RESULT_CANCEL
        		return;
    		}
    	}
    	// custom (optional) panel
    	messageLabel.setText(task.getMessage()); // default message
    	if (customPanel != null) {
    		// The custom panel is told after the built-in widgets have been updated.
    		customPanel.onProgress();
    	}
    }
    
    public void onTaskFinished() {
    	// A determinate task shows a zero ETA briefly before the buttons change.
    	if (!task.isIndeterminate()) {
    		etaLabel.setText("00:00:00");
    		try {
    			Thread.sleep(100); // display for 100ms
    		} catch (Exception ex) {
    			// ignore
    		}
    	} else {
    		// Stops the animation of an indeterminate bar.
    		progressBar.setIndeterminate(false);
    	}
    	//
		buttonBackground_I18N.setEnabled(false);
		buttonClose_I18N.setEnabled(true);
		// Escape closes the dialog only from this point on, and it yields RESULT_CLOSE.
		bindEscapeKey(KeyEvent.VK_ESCAPE); // automatically click on Close when triggered "key"
		buttonClose_I18N.requestFocus();
		// Disabling Cancel also ends the timeout check in updateProgress, which requires Cancel to
		// be enabled.
		buttonCancel_I18N.setEnabled(false);
		// done: can quit...
		if (checkBoxAutoClose_I18N.isVisible() && checkBoxAutoClose_I18N.isSelected()
				&& (task.getOutcome() == 2 
						|| task.getOutcome() == 6)) {
			// auto-close after a timeout
			new Thread(() -> {
				// Waits the configured "TaskDialogTimeout" in milliseconds, 2000 if unset.
				try {
					Thread.sleep(((Integer) Localizer.getValue("TaskDialogTimeout", 2000))
							.intValue()); // default: 2 seconds
					// Checked again after the wait, so unticking the box during the delay keeps
					// the dialog open.
					if (checkBoxAutoClose_I18N.isSelected()) {
						// Goes through actionPerformed, which moves the handling onto the event
						// thread and yields RESULT_CLOSE.
						buttonClose_I18N.doClick();
					}
				} catch (Exception ex) {
					// ignore
				}
			}, "[commons] Task Dialog Final Updater").start();
		} else {
			// display final message with an icon matching the outcome
			String sText = task.getMessage();
			// A null or blank message keeps whatever the label already shows.
			if (sText != null && !sText.trim().isEmpty()) {
				ImageIcon icon;
				int nStatus = task.getOutcome();
				// Outcome codes 3, 4 and 5 pick the information, warning and flash icons; any
				// other code gets the check icon.
				if (nStatus == 3) {
					icon = (ImageIcon) IconLoader.getInstance().loadIcon(iconInformation.toString());
				} else if (nStatus == 4) {
					icon = (ImageIcon) IconLoader.getInstance().loadIcon(iconWarning.toString());
				} else if (nStatus == 5) {
					icon = (ImageIcon) IconLoader.getInstance().loadIcon(iconFlash.toString());
				} else {
					icon = (ImageIcon) IconLoader.getInstance().loadIcon(iconCheck.toString());
				}
				messageLabel.setMessage(sText, icon);
			}
			// The custom panel is notified only when the dialog does not auto-close.
			if (customPanel != null) {
	    		customPanel.onFinished();
	    	}
		}
    }
    
	@Override
	public void configureUnit(String prefix, Configuration config) {
		// The custom panel is loaded before the dialog's own widgets; storeUnit saves them in the
		// reverse order.
		if (customPanel != null
				&& customPanel instanceof ConfigurableUnit) {
			((ConfigurableUnit) customPanel).configureUnit(prefix, config);
		}
        // widgets...
		UnitConfigs.load(prefix, config, this, "this");
        UnitConfigs.load(prefix, config, checkBoxAutoClose_I18N, "checkBoxAutoClose");
	}

	@Override
	public void storeUnit(String prefix, Configuration config) {
        // widgets...
		UnitConfigs.save(prefix, config, this, "this");
        UnitConfigs.save(prefix, config, checkBoxAutoClose_I18N, "checkBoxAutoClose");
        //
		if (customPanel != null
				&& customPanel instanceof ConfigurableUnit) {
			((ConfigurableUnit) customPanel).storeUnit(prefix, config);
		}
	}

	/**
	 * Nothing needs doing when the unit is registered or unregistered.
	 */
	@Override
	public void unitRegistered(UnitRegistry registry, String prefix) {		
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String prefix) {
	}

	/**
	 * Set the help topic; the help button is enabled only when a topic is set
	 * 
	 * @param topic help topic, may be null
	 */
	public void setHelpTopic(String topic) {
		// A null topic disables the Help button.
		helpTopic = topic;
		helpButton.setEnabled(helpTopic != null);
	}
	
	/**
	 * Set/register a custom panel that can use task information and listen to events 
	 * 
	 * @param panel <code>TaskPanel</code>
	 */
	public void setCustomPanel(TaskPanel panel) {
		// A panel without a component is rejected before anything changes, so the previous panel
		// stays attached; a null panel fails here too.
		if (panel.getComponent() == null) {
			throw new NullPointerException(); 
		}
		//
		if (customPanel != null) {
			// The old panel is detached before it is replaced, so it stops receiving the dialog's
			// events.
			customPanel.detach(this);
		}
		customPanel = panel;
		//
		customContainer.removeAll();
		// The container holds only the current panel's component, which fills it.
		customContainer.add(customPanel.getComponent(), BorderLayout.CENTER);
		//
		panel.attach(this); // custom panel will listen to dialog's events from now on
	}
	
	/**
	 * @return <code>LocaleItem</code>
	 */
	public LocaleItem getMessageLabel() {
		// Exposes the message label so callers can set messages with icons directly.
		return messageLabel;
	}
    
    /********************************************************************
     * GUI
     *******************************************************************/
	private JPanel progressPanel;
	private JProgressBar progressBar;
	private LocaleItem messageLabel;
	private JPanel customContainer;
	private JCheckBox checkBoxAutoClose_I18N;
	private JCheckBox checkBoxAutoBackground_I18N;
	private JLabel labelETAPrefix_I18N;
	private JLabel etaLabel;
	/**
	 * Root from which localizeAndWire collects the buttons to listen to.
	 */
	private JPanel buttonBar;
	/**
	 * Its child order is what focusButtonAt indexes.
	 */
	private JPanel buttonPanel;
	private JButton buttonBackground_I18N;
	private JButton buttonClose_I18N;
	private JButton buttonCancel_I18N;
	private JButton helpButton;
	
	/**
	 * Every constructor runs this before anything else touches the widget fields, since it creates
	 * all of them.
	 */
	private void buildLayout() {
		JPanel dialogPane = new JPanel();
		progressPanel = new JPanel();
		JPanel panel5 = new JPanel();
		progressBar = new JProgressBar();
		messageLabel = new LocaleItem();
		customContainer = new JPanel();
		JPanel panel7 = new JPanel();
		checkBoxAutoClose_I18N = new JCheckBox();
		checkBoxAutoBackground_I18N = new JCheckBox();
		labelETAPrefix_I18N = new JLabel();
		etaLabel = new JLabel();
		buttonBar = new JPanel();
		JPanel panel3 = new JPanel();
		buttonPanel = new JPanel();
		buttonBackground_I18N = new JButton();
		buttonClose_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		helpButton = new JButton();
		JPanel panel6 = new JPanel();

		//======== this ========
		setTitle("Task Dialog");
		// Blocks input to the application's other windows while the dialog is shown.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// The close box does nothing until bindEscapeKey adds a window listener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			//======== progressPanel ========
			{
				progressPanel.setBorder(new TitledBorder(null, "Running background task", TitledBorder.LEADING, TitledBorder.TOP));
				progressPanel.setName("panel1");
				// A single cell that fills the titled panel.
				progressPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.FILL}}));
				((TableLayout)progressPanel.getLayout()).setHGap(5);
				((TableLayout)progressPanel.getLayout()).setVGap(5);

				//======== panel5 ========
				{
					panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
					panel5.setName("panel5");
					// Four columns, with the first filling the width, and seven rows: bar (0),
					// gap, message at a fixed 20 pixels (2), gap, custom panel filling the rest
					// (4), gap, checkboxes and ETA (6).
					panel5.setLayout(new TableLayout(new double[][] {
						{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
						{TableLayout.PREFERRED, 5, 20, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}}));
					((TableLayout)panel5.getLayout()).setHGap(5);

					//---- progressBar ----
					progressBar.setName("progressBar");
					// The bar spans all four columns of the top row.
					panel5.add(progressBar, new TableLayoutConstraints(0, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

					//---- messageLabel ----
					messageLabel.setText("<html><i>C:\\Temp\\sample.txt</i></html>");
					messageLabel.setVerticalAlignment(SwingConstants.TOP);
					messageLabel.setName("labelMessage");
					panel5.add(messageLabel, new TableLayoutConstraints(0, 2, 3, 2, TableLayout.FULL, TableLayout.CENTER));

					//======== customContainer ========
					{
						customContainer.setBorder(new EmptyBorder(5, 0, 0, 0));
						customContainer.setName("panelCustom");
						customContainer.setLayout(new BorderLayout());
					}
					// The custom container takes all the spare height of the dialog.
					panel5.add(customContainer, new TableLayoutConstraints(0, 4, 3, 4, TableLayout.FULL, TableLayout.FULL));

					//======== panel7 ========
					{
						panel7.setName("panel7");
						panel7.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel7.getLayout()).setHGap(5);
						((TableLayout)panel7.getLayout()).setVGap(5);

						//---- checkBoxAutoClose_I18N ----
						checkBoxAutoClose_I18N.setText("Close when finished");
						checkBoxAutoClose_I18N.setName("checkBoxAutoClose_I18N");
						panel7.add(checkBoxAutoClose_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

						//---- checkBoxAutoBackground_I18N ----
						checkBoxAutoBackground_I18N.setText("Always in background");
						checkBoxAutoBackground_I18N.setName("checkBoxAutoBackground_I18N");
						panel7.add(checkBoxAutoBackground_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
					}
					// The checkboxes sit in the filling first column, which pushes the ETA to the
					// right.
					panel5.add(panel7, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

					//---- labelETAPrefix_I18N ----
					labelETAPrefix_I18N.setText("ETA");
					labelETAPrefix_I18N.setName("labelETAPrefix_I18N");
					panel5.add(labelETAPrefix_I18N, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));

					//---- etaLabel ----
					etaLabel.setText("00:00:00");
					etaLabel.setName("labelETA");
					// The ETA value spans the last two columns of the bottom row.
					panel5.add(etaLabel, new TableLayoutConstraints(2, 6, 3, 6, TableLayout.FULL, TableLayout.FULL));
				}
				progressPanel.add(panel5, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
			}
			dialogPane.add(progressPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
				buttonBar.setName("buttonBar");
				buttonBar.setLayout(new BorderLayout());

				//======== panel3 ========
				{
					panel3.setName("panel3");
					panel3.setLayout(new FlowLayout());

					//======== buttonPanel ========
					{
						buttonPanel.setName("panel2");
						// Four cells: Background, Close, Cancel and the toolbar with Help.
						buttonPanel.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)buttonPanel.getLayout()).setHGap(5);

						//---- buttonBackground_I18N ----
						buttonBackground_I18N.setText("Background");
						buttonBackground_I18N.setName("buttonBackground_I18N");
						buttonPanel.add(buttonBackground_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

						//---- buttonClose_I18N ----
						buttonClose_I18N.setText("Close");
						buttonClose_I18N.setName("buttonClose_I18N");
						buttonPanel.add(buttonClose_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

						//---- buttonCancel_I18N ----
						buttonCancel_I18N.setText("Cancel");
						buttonCancel_I18N.setName("buttonCancel_I18N");
						buttonPanel.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

						//======== toolBar ========
						{
							toolBar.setFloatable(false);
							toolBar.setName("toolBar");

							//---- buttonHelp ----
							helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
							// Help starts disabled until setTask or setHelpTopic provides a topic.
							helpButton.setEnabled(false);
							helpButton.setName("buttonHelp");
							toolBar.add(helpButton);
						}
						buttonPanel.add(toolBar, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.CENTER));
					}
					panel3.add(buttonPanel);
				}
				// Placed east, so the buttons sit at the right edge.
				buttonBar.add(panel3, BorderLayout.EAST);

				//======== panel6 ========
				{
					panel6.setBorder(new EmptyBorder(0, 5, 0, 0));
					panel6.setName("panel6");
					panel6.setLayout(new BorderLayout());
				}
				buttonBar.add(panel6, BorderLayout.WEST);
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Packs to the preferred size; create then replaces it with a fixed size.
		pack();
		setLocationRelativeTo(getOwner());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Deferred to the event thread, so clicks from the auto-close thread also change the
		// dialog there.
		SwingUtilities.invokeLater(() -> {
			Object evtSource = e.getSource();
			// Background hides the dialog while the task keeps running.
			if (evtSource == buttonBackground_I18N) {
				// move dialog to background (still running)
				result = RESULT_BACKGROUND;
				TaskDialog.this.setVisible(false);
			} else if (evtSource == getRootPane() 
					|| evtSource == buttonClose_I18N) {
				// done: can quit...
				result = RESULT_CLOSE;
				// The root-pane source, meaning the bound key, is matched here and yields
				// RESULT_CLOSE.
				TaskDialog.this.setVisible(false);
			} else if (evtSource == getRootPane() 
					|| evtSource == buttonCancel_I18N) {
				// interrupt and quit...
				result = RESULT_CANCEL;
				TaskDialog.this.setVisible(false);
			} else if (evtSource == helpButton) {
				// Opens help for the current topic.
				Localizer.showHelp(helpTopic);
			}
		});
	}

	/** A panel of its own that a task shows in the dialog. */
	public interface TaskPanel {
		/**
		 * Shown in the custom container; must not be null or setCustomPanel refuses the panel.
		 */
		Component getComponent();

		/**
		 * Called at the end of each updateProgress call that did not time out.
		 */
		void onProgress();

		/**
		 * Called from onTaskFinished only when the dialog does not auto-close.
		 */
		void onFinished();

		/**
		 * Called by setCustomPanel after the component has been added.
		 */
		void attach(TaskDialog dialog);

		/**
		 * Called by setCustomPanel on the previous panel before it is replaced.
		 */
		void detach(TaskDialog dialog);
	}
}
