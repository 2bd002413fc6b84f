package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Frame for handling screen capture.
 */
public class CaptureToolFrame extends JFrame 
	implements ConfigurableUnit, ActionListener {

	public static final String timeoutKey = "timeout";
	public static final String timerKey = "timer";

	protected BufferedImage image;
	protected DockingPanel 	source = null;
	protected String unitName = null;
	protected UnitRegistry unit = null;
	protected String helpId = null;
	protected JMenu timeoutMenu = null;
	protected JCheckBoxMenuItem timerHideItem = null;
	protected int timeout = 5;
	protected boolean timerEnabled = true;
	protected HierarchyBoundsListener 	hierarchyListener = null;


	/* I18N_TEXTS: */
	JButton buttonWindow_I18N;
	JButton buttonScreen_I18N;
	JButton buttonTimer_I18N;
	JButton buttonDelete_I18N;
	JButton buttonPrint_I18N;
	JButton buttonSave_I18N;
	JButton buttonClipboard_I18N;
	JButton buttonHelp_I18N;
	private JToolBar toolBar;
	private JLabel previewLabel;
	StatusBar statusBar;

	/**
	 * Constructor.
	 */
	@I18nBundle ({
		@I18nEntry(key="TITLE", text="Capture Tool"),
		@I18nEntry(key="STORED_SELECTION", text="Successfully stored image data"),
		@I18nEntry(key="COPIED_SELECTION", text="Image data copied to clipboard"),
		
		@I18nEntry(key="DATA_SOURCE_NAME", text="Screen Shot"),
		@I18nEntry(key="DATA_SOURCE_FULL", text="Full Screen"),
		@I18nEntry(key="TOOLTIP_PREVIEW", text="Screen shot preview (%width% x %height% pixels)"),

		@I18nEntry(key="COUNTDOWN_SINGLE", text="Waiting for 1 second"),
		@I18nEntry(key="COUNTDOWN_MULTI", text="Waiting for %seconds% seconds"),
		@I18nEntry(key="SHOOTING", text="Taking screen shot"),
		
		@I18nEntry(key="POPUP_TIMEOUT", text="Timeout"),
		@I18nEntry(key="POPUP_TIMEOUT_SINGLE", text="1 second"),
		@I18nEntry(key="POPUP_TIMEOUT_MULTI", text="%seconds% seconds"),
		@I18nEntry(key="POPUP_TIMER_HIDE", text="Hide dialog"),

	})
	public CaptureToolFrame() { 
		buildLayout();
		// at design time only the layout is built
		if (Beans.isDesignTime()) { 
			// Localization and listeners are skipped here, so in a designer the buttons do nothing
			// and the popup is absent.
			return;
		}
		// Excluded from application modality so the frame stays usable while a modal dialog of the
		// application is open.
		super.setModalExclusionType (Dialog.ModalExclusionType.APPLICATION_EXCLUDE); 
		initialize();
	}

	/**
	 * Initialization.
	 */
	private void initialize() { 
		Localizer.localize(this, CaptureToolFrame.class);
		super.setTitle(Localizer.getText(CaptureToolFrame.class, "TITLE"));
		Vector v = new Vector (0);
		// Every button in the toolbar, including the help button, gets this frame as its action
		// listener; buttons added after this point are not wired.
		ComponentUtils.findComponents(toolBar, v, javax.swing.JButton.class.getName());
		int s = v.size();
		for(int i=0;i<s;i++) { 
			JButton b = (JButton)v.elementAt(i);
			b.addActionListener(this);
		}
		v.removeAllElements();

		// react to component events of this frame; closing the window hides it
		super.addComponentListener(new ComponentHandler(this));
		super.addWindowListener(new WindowCloseHandler2(this));

		// status bar progress indicator:
		ProgressHandle ph = statusBar.getProgressHandle(); // re-configure progress bar: set maximum and remove its component
		// Only the maximum is kept; the progress component is taken out of the status bar so it is
		// never shown in this frame.
		ph.setMaximum(100); ph.getComponent().getParent().remove(ph.getComponent());

		// popup menu for buttons
		JPopupMenu popup = new JPopupMenu();

		/* Timeout selection popup menu */
		timeoutMenu = new JMenu (Localizer.getText(getClass(), "POPUP_TIMEOUT"));
		ActionListener timeoutMenuAction = new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				try { 
					JCheckBoxMenuItem src = (JCheckBoxMenuItem)e.getSource();
					// The item text is localized, so the seconds are read from the action command,
					// which holds only the number.
					timeout = Integer.parseInt(src.getActionCommand()); // parse the number of seconds from the action command
					// Check boxes toggle on their own when clicked; refreshing restores a single
					// selection, so clicking the checked item keeps it checked.
					refreshMenuSelection();
				} catch (Exception exc) { 
					// ignore action commands that are not numbers
				}
			}
		};
		// Timeout choices in seconds; only the value 1 uses the singular text.
		int[] timeouts = {1,2,3,4,5,10,15,20,25,30,40,50,60};
		for(int l=0;l<timeouts.length;l++) { 
			int value = timeouts[l];
			String name = value == 1
				? Localizer.getText(getClass(), "POPUP_TIMEOUT_SINGLE")
				: Localizer.getReplacedText(getClass(), "POPUP_TIMEOUT_MULTI",
					new String [] {"(%seconds%)"},
					new String [] {String.valueOf(value)})
				;
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(name);
			item.addActionListener(timeoutMenuAction);
			// refreshMenuSelection also parses this action command to decide which item is
			// checked.
			item.setActionCommand(String.valueOf(value));  // keep the time value as action command
			timeoutMenu.add(item);
		}
		popup.add(timeoutMenu);

		/* Timer Hide selection popup menu */
		String timerHideText = Localizer.getText(getClass(), "POPUP_TIMER_HIDE");
		timerHideItem = new JCheckBoxMenuItem(timerHideText);
		timerHideItem.addActionListener(new ActionListener () { 
			public void actionPerformed(ActionEvent e) { // just toggle with every click
				JCheckBoxMenuItem src = (JCheckBoxMenuItem)e.getSource();
				timerEnabled  = src.isSelected();
				refreshMenuSelection();
			}
		});
		popup.add(timerHideItem);

		/* Attach popup to the Timer button */		
		ComponentUtils.attachPopup((Component) buttonTimer_I18N, popup);		

		// The help button stays disabled from the layout until setHelpId is called, even when this
		// global text gives an id.
		helpId = Localizer.getGlobalText("COMMONS_HELP_ID_CAPTURE_DIALOG");

	}

	/**
	 * Display the capture dialog.
	 */
	public void display() {
		Runnable task = new Runnable () {
			public void run() {
				CaptureToolFrame.this.setVisible(true);
			}
		};
		// invokeAndWait must not be called on the event dispatch thread, so that thread shows the
		// frame directly and other threads block until it is visible.
		if (!SwingUtilities.isEventDispatchThread()) {	
			try { 
				SwingUtilities.invokeAndWait(task);
			} catch (Exception e) { 
				// An interrupted or failed wait is only printed; the frame may then still become
				// visible later.
				e.printStackTrace(); 
			}
		} else {
			setVisible(true);
		}
	}

	/**
	 * Show or hide the capture dialog.
	 * @param visible If <code>true</code> the dialog becomes visible, if <code>false</code>,
	 * invisible.
	 */
	@Override
	public void setVisible(boolean visible) {
		// The hierarchy listener exists only while the frame is visible; the null checks keep
		// repeated show or hide calls from adding it twice or removing it twice.
		if (visible && hierarchyListener == null) {
			hierarchyListener = ComponentUtils.addHierarchyListener(statusBar, CaptureToolFrame.this);
		} else if (!visible && hierarchyListener != null) {
			ComponentUtils.removeHierarchyListener(CaptureToolFrame.this, hierarchyListener);
			hierarchyListener = null;
		}
		// The listener is attached before the frame is shown and detached before it is hidden.
		super.setVisible(visible);
	}

	/**
	 * Update the image preview panel.
	 */
	public void updatePreview() {
		boolean imageAvailable = false;
		if (image != null) {
			// The scaled size follows the label's current size, so before the label has been laid
			// out the preview may be scaled to a size of zero.
			Dimension previewSize = previewLabel.getSize();
			ImageIcon imageIcon = new ImageIcon(image);
			Image scaledImage = ComponentUtils.scaleImage(
				imageIcon.getImage(), this, previewSize.width, previewSize.height);
			previewLabel.setIcon(new ImageIcon(scaledImage));
			// The tooltip gives the size of the unscaled captured image, not of the preview.
			previewLabel.setToolTipText(Localizer.getReplacedText(CaptureToolFrame.class, "TOOLTIP_PREVIEW",
				new String [] {"(%width%)", "(%height%)"},
				new String [] {
					String.valueOf(imageIcon.getIconWidth()), 
					String.valueOf(imageIcon.getIconHeight())
				})
			);
			imageAvailable = true;
		} else {
			previewLabel.setIcon(null);
			previewLabel.setToolTipText(null);
		}
		// Actions that need image data are enabled only while an image is held.
		buttonDelete_I18N.setEnabled(imageAvailable);
		buttonPrint_I18N.setEnabled(imageAvailable);
		buttonSave_I18N.setEnabled(imageAvailable);
		buttonClipboard_I18N.setEnabled(imageAvailable);
	}


	/**
	 * Register a hotkey for triggering the capture action.
	 * @param hotkey The key.
	 */
	public void registerHotkey(int hotkey) {
		// The key is registered without modifiers, so the bare key triggers the action anywhere in
		// the focused window.
		KeyStroke ctrlS = KeyStroke.getKeyStroke(hotkey, 0);
		super.getRootPane().registerKeyboardAction(
			this, ctrlS, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Clear the image preview icon and image data.
	 */
	public void clearImage() { 
		image = null;
		updatePreview();		
	}

	/**
	 * Get the captured image.
	 * @return The captured and stored image.
	 */
	public BufferedImage getImage() { 
		return image;
	}
	
	/**
	 * Set a target docking panel for image data.
	 * @param dp The docking panel.
	 */
	public void setDataSource(DockingPanel dp) { 
		source = dp;
	}
	
	/**
	 * Re-do all configuration for the unit. 
	 */
	@Override
	public void configureUnit(String name, Configuration cfg) {
		UnitConfigs.configureComponents(name, cfg, this, "this");
		// Reads "<name>:timeout" and "<name>:timer"; when a key is absent the current field value
		// is kept, so the defaults of 5 seconds and an enabled timer survive a first run with an
		// empty configuration.
		timeout = cfg.getInt(name+":"+timeoutKey, timeout);
		timerEnabled = cfg.getBoolean(name+":"+timerKey, timerEnabled);
		// The menu check marks are derived from the fields, so they must be refreshed after every
		// load or the popup shows stale selections.
		refreshMenuSelection();
	}

	/**
	 * Store all configuration to the given configurator under
	 * keys beginning with <code>name</code> separated by a colon.
	 */
	@Override
	public void storeUnit(String name, Configuration cfg) {
		UnitConfigs.storeComponents(name, cfg, this, "this");
		// Keys mirror those read in configureUnit; changing the separator or key constants breaks
		// reading back stored settings.
		cfg.putInt(name+":"+timeoutKey, timeout);
		cfg.putBoolean(name+":"+timerKey, timerEnabled);
	}

	/**
	 * Set the unit name.
	 */
	@Override
	public void unitRegistered(UnitRegistry owner,String name) {
		unitName =name;
		this.unit = owner;
	}

	/**
	 * Set the help Id to use on the help key.
	 */
	public void setHelpId(String helpId) {
		this.helpId = helpId;
		// A null id disables the help button.
		buttonHelp_I18N.setEnabled(this.helpId != null);
	}

	/**
	 * Clear the unit name and registry.
	 */
	@Override
	public void unitUnregistered(UnitRegistry owner, String id) {
		unitName = null;
		this.unit = null;
	}
	
	public static ImageDataSource[] getWindowSources(boolean fullScreenShot) { // get window captures, one for each window
		ImageDataSource[] imgs = {};
		Window[] windows = Window.getWindows();
		if (fullScreenShot) { // add an additional image data for the full screen shot
			Window[] extended = new Window [windows.length+1];
			System.arraycopy(windows, 0, extended, 0, windows.length);
			// A null entry stands for the whole screen: the loop below skips the visibility test
			// for it and labels it with the full screen name.
			extended[extended.length-1] = null;
			windows = extended;
		}

		for(Window w:windows) {
			// Hidden windows are skipped, so the result can be shorter than Window.getWindows(),
			// and empty when nothing is showing and no full screen shot was asked for.
			if (w != null && !w.isShowing())
				continue;
			BufferedImage bi = WindowUtils.captureWindow(w);
			// Windows that are neither frames nor dialogs keep this generic name, so several
			// results may share the same file name.
			String name = Localizer.getLocalText(CaptureToolFrame.class, "DATA_SOURCE_NAME");
			if (w == null) {
				name = Localizer.getLocalText(CaptureToolFrame.class, "DATA_SOURCE_FULL");
			} else if (w instanceof Frame) {
				name = ((Frame)w).getTitle();
			} else if (w instanceof Dialog) {
				name = ((Dialog)w).getTitle();
			}
					
			ImageDataSource imgDS = new ImageDataSource (name+".png", null, 
				new java.util.Date(), bi, "image/png", -1);
			// The array grows by one per capture; it starts empty so callers never get null.
			imgs = (ImageDataSource[])ArrayUtil.append(imgs, imgDS);
		}
		return imgs;	
	}



	protected void refreshMenuSelection() {
		// Select the menu item of the currently selected time out. Deselect the rest
		int s = timeoutMenu.getItemCount();
		for(int i=0;i<s;i++) { 
			JCheckBoxMenuItem item = (JCheckBoxMenuItem)timeoutMenu.getItem(i);
			try {
				// Exactly one item ends up checked when timeout matches one of the listed values;
				// a configured value outside the list leaves every item unchecked.
				item.setSelected(Integer.parseInt(item.getActionCommand()) == timeout); 
			} catch (Exception e) {
				// ignore action commands that are not numbers
			}
		}		
		timerHideItem.setSelected(timerEnabled);
	}


	/**
	 * Build the main UI layout.
	 */
	private void buildLayout() {
		JPanel dialogPane = new JPanel();
		JPanel contentPanel = new JPanel();
		toolBar = new JToolBar();
		buttonWindow_I18N = new JButton();
		buttonScreen_I18N = new JButton();
		buttonTimer_I18N = new JButton();
		buttonDelete_I18N = new JButton();
		buttonPrint_I18N = new JButton();
		buttonSave_I18N = new JButton();
		buttonClipboard_I18N = new JButton();
		buttonHelp_I18N = new JButton();
		previewLabel = new JLabel();
		statusBar = new StatusBar();

		setTitle("Capture Tool");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this"); 
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 0, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				contentPanel.setName("contentPanel");
				contentPanel.setLayout(new BorderLayout());

				//======== toolBar ========
				{
					toolBar.setFloatable(false);
					toolBar.setOrientation(SwingConstants.VERTICAL);
					toolBar.setName("toolBar");

					//---- buttonWindow_I18N ----
					buttonWindow_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/window_24.png")));
					buttonWindow_I18N.setToolTipText("Shoot single window");
					buttonWindow_I18N.setName("buttonWindow_I18N");
					toolBar.add(buttonWindow_I18N);

					//---- buttonScreen_I18N ----
					buttonScreen_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/monitor_24.png")));
					buttonScreen_I18N.setToolTipText("Shoot full screen");
					buttonScreen_I18N.setName("buttonScreen_I18N");
					toolBar.add(buttonScreen_I18N);

					//---- buttonTimer_I18N ----
					buttonTimer_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/stopwatch_24.png")));
					buttonTimer_I18N.setToolTipText("Shoot full screen after a certain period of time");
					buttonTimer_I18N.setName("buttonTimer_I18N");
					toolBar.add(buttonTimer_I18N);

					//---- buttonDelete_I18N ----
					buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_24.png")));
					buttonDelete_I18N.setEnabled(false);
					buttonDelete_I18N.setToolTipText("Delete image data");
					buttonDelete_I18N.setName("buttonDelete_I18N");
					toolBar.add(buttonDelete_I18N);
					toolBar.addSeparator();

					//---- buttonPrint_I18N ----
					buttonPrint_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/printer_24.png")));
					buttonPrint_I18N.setToolTipText("Print...");
					buttonPrint_I18N.setEnabled(false);
					buttonPrint_I18N.setName("buttonPrint_I18N");
					toolBar.add(buttonPrint_I18N);

					//---- buttonSave_I18N ----
					buttonSave_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/disk_blue_24.png")));
					buttonSave_I18N.setToolTipText("Save as...");
					buttonSave_I18N.setEnabled(false);
					buttonSave_I18N.setName("buttonSave_I18N");
					toolBar.add(buttonSave_I18N);

					//---- buttonClipboard_I18N ----
					buttonClipboard_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/clipboard_24.png")));
					buttonClipboard_I18N.setToolTipText("Copy to clipboard");
					buttonClipboard_I18N.setEnabled(false);
					buttonClipboard_I18N.setName("buttonClipboard_I18N");
					toolBar.add(buttonClipboard_I18N);

					//---- buttonHelp_I18N ----
					buttonHelp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_24.png")));
					buttonHelp_I18N.setToolTipText("Help...");
					buttonHelp_I18N.setEnabled(false);
					buttonHelp_I18N.setName("buttonHelp_I18N");
					toolBar.add(buttonHelp_I18N);
				}
				contentPanel.add(toolBar, BorderLayout.WEST);

				//---- previewLabel ----
				previewLabel.setBorder(new EtchedBorder());
				previewLabel.setName("labelPreview");
				contentPanel.add(previewLabel, BorderLayout.CENTER);

				//---- statusBar ----
				statusBar.setMessageVisible(false);
				statusBar.setProgressVisible(false);
				statusBar.setName("statusBar");
				contentPanel.add(statusBar, BorderLayout.SOUTH);
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		// Runs during construction, before any owner could be set, so the frame is placed relative
		// to a null owner.
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Handle actions for the capture tool.
	 * <br>
	 * The same handler is used both for menu items and buttons. 
	 * @param e The event sent by the component.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// All actions are queued for later on the event dispatch thread, so the handler returns
		// before the capture work runs, including for the hotkey registered on the root pane.
		SwingUtilities.invokeLater(new ActionTask (this, e));
	}


	/**
	 * Runs one action of the capture tool on the event dispatch thread: capture the data source's
	 * window, the screen, or the screen after the timeout (hiding the tool meanwhile if the timer
	 * hide option is on); delete, print, save or copy the captured image; show the help.
	 */
	static class ActionTask implements Runnable {
		final CaptureToolFrame frame;
		final ActionEvent event;

		ActionTask(CaptureToolFrame frame, ActionEvent event) {
			this.frame = frame;
			this.event = event;
		}

		@Override
		public void run() {
			final Object source = event.getSource();
			if (source == frame.buttonWindow_I18N) {
				final Window window = frame.source != null ? WindowUtils.getWindow(frame.source) : null;
				capture(window != null ? window : frame);
			} else if (source == frame.buttonScreen_I18N) {
				capture(null);
			} else if (source == frame.buttonTimer_I18N) {
				startTimer();
			} else if (source == frame.buttonDelete_I18N) {
				frame.clearImage();
			} else if (source == frame.buttonPrint_I18N) {
				print();
			} else if (source == frame.buttonSave_I18N) {
				JFileChooser chooser = new JFileChooser();
				chooser.setSelectedFile(new File(Localizer.getLocalText(CaptureToolFrame.class, "DATA_SOURCE_NAME") + ".png"));
				if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
					save(chooser.getSelectedFile());
				}
			} else if (source == frame.buttonClipboard_I18N) {
				copy();
			} else if (source == frame.buttonHelp_I18N) {
				if (frame.helpId != null) {
					ArrayUtil.showHelp(frame.helpId);
				}
			} else {
				// the hotkey
				capture(null);
			}
		}

		/** Captures the window, or the whole screen for null, and shows it in the preview. */
		void capture(Window window) {
			frame.statusBar.showText(Localizer.getLocalText(CaptureToolFrame.class, "SHOOTING"));
			frame.image = WindowUtils.captureWindow(window);
			frame.updatePreview();
			frame.statusBar.showText("");
		}

		/**
		 * Counts the timeout down in the status bar on a thread of its own, then captures the
		 * screen; the tool is hidden meanwhile if the timer hide option is on.
		 */
		void startTimer() {
			final int seconds = frame.timeout;
			final boolean hide = frame.timerEnabled;
			Thread timer = new Thread(() -> {
				try {
					for (int left = seconds; left > 0; left--) {
						final String text = left == 1
							? Localizer.getLocalText(CaptureToolFrame.class, "COUNTDOWN_SINGLE")
							: Localizer.getReplacedText(CaptureToolFrame.class, "COUNTDOWN_MULTI",
								new String[] {"(%seconds%)"}, new String[] {String.valueOf(left)});
						SwingUtilities.invokeAndWait(() -> frame.statusBar.showText(text));
						if (left == 1 && hide) {
							SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
						}
						Thread.sleep(1000);
					}
					SwingUtilities.invokeAndWait(() -> {
						capture(null);
						if (hide) {
							frame.setVisible(true);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}, "[commons] Capture Timer");
			timer.start();
		}

		/** Writes the image to the file as PNG. */
		void save(File file) {
			try {
				ImageIO.write(frame.image, "png", file);
				frame.statusBar.showText(Localizer.getLocalText(CaptureToolFrame.class, "STORED_SELECTION"));
			} catch (IOException ex) {
				frame.statusBar.showText(ex.getLocalizedMessage());
			}
		}

		/** Puts the image on the system clipboard. */
		void copy() {
			final BufferedImage image = frame.image;
			Transferable transferable = new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] {DataFlavor.imageFlavor};
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.imageFlavor.equals(flavor);
				}

				@Override
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor)) {
						throw new UnsupportedFlavorException(flavor);
					}
					return image;
				}
			};
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
			frame.statusBar.showText(Localizer.getLocalText(CaptureToolFrame.class, "COPIED_SELECTION"));
		}

		/** Prints the image on one page, scaled down to the page's printable area if needed. */
		void print() {
			final BufferedImage image = frame.image;
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable((graphics, pageFormat, page) -> {
				if (page > 0) {
					return Printable.NO_SUCH_PAGE;
				}
				double scale = Math.min(1.0, Math.min(pageFormat.getImageableWidth() / image.getWidth(),
					pageFormat.getImageableHeight() / image.getHeight()));
				Graphics2D g = (Graphics2D) graphics;
				g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
				g.scale(scale, scale);
				g.drawImage(image, 0, 0, null);
				return Printable.PAGE_EXISTS;
			});
			try {
				if (job.printDialog()) {
					job.print();
				}
			} catch (Exception ex) {
				frame.statusBar.showText(ex.getLocalizedMessage());
			}
		}
	}

	/** Scales the preview to the frame's new size. */
	static class ComponentHandler extends ComponentAdapter {
		final CaptureToolFrame frame;

		ComponentHandler(CaptureToolFrame frame) {
			this.frame = frame;
		}

		@Override
		public void componentResized(ComponentEvent e) {
			frame.updatePreview();
		}
	}

	/** Hides the capture tool when the user closes its window. */
	static class WindowCloseHandler2 extends WindowAdapter {
		final CaptureToolFrame frame;

		WindowCloseHandler2(CaptureToolFrame frame) {
			this.frame = frame;
		}

		@Override
		public void windowClosing(WindowEvent e) {
			frame.setVisible(false);
		}
	}
}
