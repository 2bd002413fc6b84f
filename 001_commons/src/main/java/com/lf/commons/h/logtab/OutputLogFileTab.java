/*
 * Shows a text log file read-only in a tab and follows it as it grows. A line reader is opened
 * once in the constructor and kept open, and each appendNewLines call reads only the lines written
 * since the last read and adds them to the text area. The text is held under characterLimit
 * characters by dropping whole lines from the front, using lineLengths as a queue of appended line
 * lengths. Reloads come from the host docking layout's layout events (at most one per 500 ms), the
 * Refresh action and the toolbar or popup actions. When reading fails, readFailed keeps the tab
 * marked busy until Refresh reopens the file.
 */
package com.lf.commons.h.logtab;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.filecopy.FileSystemWindow;
import com.lf.commons.autooff.ui.OutputSettingsPanel;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.docking.Dockable;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.Context;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Document;

public class OutputLogFileTab extends JPanel implements TabItem, Actionable, ConfigurableUnit, ActionListener, PopupMenuListener
{
	/**
	 * Resource URL whose string form is the key passed to IconLoader in getIcon.
	 */
	public static URL	documentIcon	= DockingPanel.class.getResource("/com/lf/commons/resource/document_16.png");
	
	protected TabbedPanel	host			= null;
	protected boolean		stopped			= false;
	
	protected File					logFile		= null;
	protected JPopupMenu			popupMenu;
	
	/**
	 * Added as a layout listener in onOpen and removed in onClose, so both calls must get this
	 * same lambda instance.
	 */
	protected Runnable				refreshTask	= null;
	/**
	 * Starts at construction time, so layout events in the first 500 ms after construction trigger
	 * no reload.
	 */
	protected Date					lastRefresh	= new Date();
	
	/**
	 * Stays open across calls: readLine returns null at the current end of file, and a later call
	 * picks up lines appended since then. If opening fails in the constructor, it stays null, and
	 * the appendNewLines call that follows fails inside its try and sets readFailed.
	 */
	protected LineNumberReader		reader			= null;
	protected String				charset			= null;
	/**
	 * While set, reload only marks the tab busy, and only the Refresh action reopens the file.
	 */
	protected boolean				readFailed		= false;
	
	/**
	 * These strings must match the names looked up in setActions and the cases in handleAction.
	 */
	protected String[]				actionNames		= new String[] { "Refresh", "Hide Window", "Help" };
	protected ActionHolder[]		actionItems		= null;
	
	/**
	 * One entry per appended line, holding its length including the line separator, in document
	 * order. It must be cleared whenever the text area is cleared, or trimming would remove the
	 * wrong ranges.
	 */
	protected LinkedBlockingDeque	lineLengths		= null;
	/**
	 * Default cap on the document length, replaced by readCharacterLimit from the configuration.
	 */
	protected int					characterLimit	= 50000;
	/**
	 * Takes priority over the host's help id in handleAction.
	 */
	protected String				helpId			= null;
	
	
	
	/**
	 * Used only by GUI builders at design time; at runtime it builds the components and then
	 * throws.
	 */
	@I18nBundle(entries = { @I18nEntry(key = "LOG_SUCCESS", text = "Log file %file% successfully reloaded"), @I18nEntry(key = "LOG_ERROR", text = "Log file %file% could not be reloaded!"), @I18nEntry(key = "ITEM_CLEAR_TEXT", text = "Clear Text"), @I18nEntry(key = "ITEM_COPY_TO_CLIPBOARD", text = "Copy to Clipboard"), @I18nEntry(key = "ITEM_SHOW_LOG_FILE", text = "Show Log File") })
	public OutputLogFileTab() throws InstantiationException
	{
		initComponents();
		
		if (!java.beans.Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	public OutputLogFileTab(File logFile, String charset)
	{
		initComponents();
		
		if (Beans.isDesignTime())
			return;
		
		
		Localizer.localize(this, OutputLogFileTab.class);
		
		this.logFile = logFile;
		this.charset = charset;
		
		// Must exist before the first appendNewLines below, which records line lengths in it.
		this.lineLengths = new LinkedBlockingDeque<Integer>();
		
		this.popupMenu = new JPopupMenu();
		this.popupMenu.addPopupMenuListener(this);
		
		// attach popup menu
		LogMouseListener mouseListener = new LogMouseListener(this);
		
		this.textArea.addMouseListener(mouseListener);
		
		// Read before the first load, so the initial trimming already uses the configured limit.
		readCharacterLimit();
		
		this.refreshTask = () ->
		{
			// Example: a layout event 300 ms after the last reload is ignored, one at 600 ms
			// reloads and resets the timestamp.
			if (new Date().getTime() - lastRefresh.getTime() >= 500)
			{
				reload();
				
				lastRefresh = new Date();
			}
		};
		
		this.buttonClear_I18N.addActionListener(this);
		this.buttonClipboard_I18N.addActionListener(this);
		this.toggleButtonAutoScroll_I18N.addActionListener(this);
		this.buttonShow_I18N.addActionListener(this);
		
		// The reader starts at the beginning of the file, so the first load shows the whole file,
		// trimmed to the character limit.
		try
		{
			FileInputStream stream = new FileInputStream(logFile);
			
			// A null charset falls back to the platform default encoding.
			if (charset != null)
				this.reader = new LineNumberReader(new InputStreamReader(stream, charset));
			else
				this.reader = new LineNumberReader(new InputStreamReader(stream));
		}
		catch (Exception e)
		{
			this.readFailed = true;
			
			e.printStackTrace();
		}
		

		appendNewLines();
		
		this.helpId = Localizer.getGlobalText("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB");
	}
	
	
	
	/**
	 * Falls back to 50000 when no value is stored; if the lookup throws, the current value is kept
	 * and a warning is logged.
	 */
	protected void readCharacterLimit()
	{
		UnitRegistry registry = Localizer.getInstance().getUnitManager().getRegistry();
		
		try
		{
			this.characterLimit = OutputSettingsPanel.readMaxChars(registry.getUnitId(OutputSettingsPanel.class), registry.getConfiguration(), 50000);
			
			Localizer.log(Level.CONFIG, "Setting character limit of OutputLogFileTab to " + this.characterLimit);
		}
		catch (Exception e)
		{
			Localizer.log(Level.WARNING, "Character limit of OutputLogFileTab could not be read!");
		}
	}
	
	
	@Override
	public String getTitle()
	{
		return this.logFile.getName();
	}
	
	@Override
	public String getTooltip()
	{
		return this.logFile.getAbsolutePath();
	}
	
	@Override
	public Icon getIcon()
	{
		return (ImageIcon)IconLoader.getInstance().getIcon(OutputLogFileTab.documentIcon.toString());
	}
	
	@Override
	public Component getComponent()
	{
		return this;
	}
	
	@Override
	public Context getState()
	{
		return null;
	}
	
	public boolean isStopped()
	{
		return this.stopped;
	}
	
	@Override
	public void attach(TabbedPanel host, String filePath)
	{
		this.host = host;
	}
	
	@Override
	public void onHide()
	{
	}
	
	@Override
	public void onDetach(TabbedPanel host, String filePath)
	{
	}
	
	/**
	 * Relies on attach having set host first; the first reload shows lines written while the tab
	 * was closed.
	 */
	@Override
	public void onOpen()
	{
		reload();
		
		DockingPanel dockingPanel = this.host.getDockingPanel();
		
		if (dockingPanel != null)
			dockingPanel.getDockingLayout().addLayoutListener(this.refreshTask);
	}
	
	@Override
	public void onClose()
	{
		DockingPanel dockingPanel = this.host.getDockingPanel();
		
		if (dockingPanel != null)
			dockingPanel.getDockingLayout().removeLayoutListener(this.refreshTask);
	}
	
	@Override
	public boolean isCloseable()
	{
		return true;
	}
	
	/**
	 * Closes the log file.
	 */
	@Override
	public void dispose()
	{
		// Any exception is ignored, including the one raised when the reader was never opened.
		try
		{
			this.reader.close();
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public void onFocus()
	{
	}
	
	@Override
	public void onBlur()
	{
	}
	
	
	public TabbedPanel getHost()
	{
		return this.host;
	}
	
	@Override
	public void reload()
	{
		// The busy flag is how the failure shows in the tab; no read is attempted until Refresh
		// reopens the file.
		if (this.readFailed)
		{
			this.host.setItemBusy(this, true);
			return;
		}
		
		this.host.setItemBusy(this, false);
		
		
		appendNewLines();
		
		
		updateButtons();
	}
	
	
	@Override
	public Actionable getActionable()
	{
		return this;
	}
	
	@Override
	public String[] getActionNames()
	{
		return this.actionNames;
	}
	
	@Override
	public void setActions(ActionHolder[] items)
	{
		this.actionItems = items;
		
		if (this.actionItems == null)
			return;
		
		ActionHolder refreshItem = ActionHolder.find(items, "Refresh");
		
		if (refreshItem != null)
			refreshItem.setEnabled(true);
		
		ActionHolder hideItem = ActionHolder.find(items, "Hide Window");
		
		if (hideItem != null)
			hideItem.setEnabled(true);
		
		ActionHolder helpItem = ActionHolder.find(items, "Help");
		
		// Help is enabled when either help id exists, matching the fallback order in handleAction.
		String h1 = this.host != null ? this.host.getHelpId() : null;
		
		if (helpItem != null && (this.helpId != null || h1 != null))
			helpItem.setEnabled(true);
	}
	
	@Override
	public void clearActions()
	{
		this.actionItems = null;
	}
	
	@Override
	public void handleAction(ActionHolder u)
	{
		switch (u.getName())
		{
			case "Refresh":
				// Reopening happens only after a failure; otherwise Refresh only reads newly
				// appended lines.
				if (this.readFailed)
				{
					try
					{
						// The old reader is closed first; exceptions, including a null reader, are
						// ignored.
						this.reader.close();
					}
					catch (Exception e)
					{
					}
					
					
					try
					{
						FileInputStream stream = new FileInputStream(this.logFile);
						
						if (this.charset != null)
							this.reader = new LineNumberReader(new InputStreamReader(stream, this.charset));
						else
							this.reader = new LineNumberReader(new InputStreamReader(stream));
						
						// clear window and reset fail flag
						this.textArea.setText(null);
						// The file is read again from the start, so both the text and the length
						// queue are emptied together.
						this.lineLengths.clear();
						
						this.readFailed = false;
						
						
						// notify user
						String message = Localizer.getText(OutputLogFileTab.class, "LOG_SUCCESS").replaceAll("(%file%)", this.logFile.toString());
						URL icon = MessageType.SUCCESS;
						
						// Success messages disappear after 10000 ms, while the error message below
						// stays until dismissed.
						this.host.getDockingPanel().getDockingLayout().showTimedMessage(message, icon, 10000);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						
						String message = Localizer.getText(OutputLogFileTab.class, "LOG_ERROR").replaceAll("(%file%)", this.logFile.toString());
						URL icon = MessageType.ERROR;
						
						this.host.getDockingPanel().getDockingLayout().showMessage(message, icon);
					}
				}
				
				
				// After a successful reopen this loads the whole file; if reopening failed,
				// readFailed is still set and the tab stays busy.
				reload();
				
				
				break;
			case "Hide Window":
				// Closes the host dockable that contains this tab, not only this tab.
				DockingPanel dockingPanel = Dialogs.findDockingPanel(this);
				
				if (dockingPanel != null)
					dockingPanel.closeItem((Dockable)this.host, false);
				
				break;
			case "Help":
				// The tab's own help id wins; the host's id is used only when the tab has none.
				String w = this.host != null ? this.host.getHelpId() : null;
				
				if (this.helpId != null)
					ArrayUtil.showHelp(this.helpId);
				else if (w != null)
				{
					ArrayUtil.showHelp(w);
				}
				
				break;
		}
	}
	
	
	/**
	 * Synchronized because the constructor, layout events, actions and configureUnit all call it,
	 * and the reader and the length queue must advance together.
	 */
	protected synchronized void appendNewLines()
	{
		try
		{
			Document doc = this.textArea.getDocument();
			
			String line;
			
			while ((line = this.reader.readLine()) != null)
			{
				// readLine strips the terminator, so the separator is added back, and the stored
				// length includes it.
				line += System.lineSeparator();
				
				int newLength = doc.getLength() + line.length();
				
				while (newLength > this.characterLimit)
				{
					Integer lineLength = (Integer)this.lineLengths.removeFirst();
					
					doc.remove(0, lineLength);
					
					newLength = doc.getLength() + line.length();
				}
				
				// A Swing document's end position sits one past its length, so this offset equals
				// the current length and the line goes at the end.
				doc.insertString(doc.getEndPosition().getOffset() - 1, line, null);
				
				this.lineLengths.add(line.length());
			}
		}
		catch (Exception e)
		{
			// Returning here skips the auto-scroll; reload will mark the tab busy on its next
			// call.
			this.readFailed = true;
			e.printStackTrace();
			
			return;
		}
		
		
		// The scroll is queued so it runs after the text area has resized for the new text.
		if (this.toggleButtonAutoScroll_I18N.isSelected())
			SwingUtilities.invokeLater( () ->
			{
				Dimension size = this.textArea.getSize();
				
				// A rectangle starting at the current height makes the scroll pane show the bottom
				// of the text.
				this.textArea.scrollRectToVisible(new Rectangle(0, size.height, size.width, size.height));
			});
	}
	
	
	/**
	 * Restores the auto-scroll toggle and then appends, so a restored selection scrolls to the end
	 * at once.
	 */
	@Override
	public void configureUnit(String context, Configuration configuration)
	{
		UnitConfigs.restore(context, configuration, this.toggleButtonAutoScroll_I18N, "toggleButtonAutoScroll");
		
		appendNewLines();
	}
	
	@Override
	public void storeUnit(String context, Configuration configuration)
	{
		UnitConfigs.store(context, configuration, this.toggleButtonAutoScroll_I18N, "toggleButtonAutoScroll");
	}
	
	@Override
	public void unitRegistered(UnitRegistry provider, String context)
	{
	}
	
	@Override
	public void unitUnregistered(UnitRegistry provider, String context)
	{
	}
	
	public void setHelpId(String helpId)
	{
		this.helpId = helpId;
	}
	
	
	protected void updateButtons()
	{
		// check whether there is text to copy to clipboard
		boolean hasText = !this.textArea.getText().isEmpty();
		
		// check whether there are any file system windows that can show the file
		boolean hasWindow = DockingPanel.findItemsInByClass(this, FileSystemWindow.class).length > 0;
		
		// enable buttons
		this.buttonClear_I18N.setEnabled(hasText);
		this.buttonClipboard_I18N.setEnabled(hasText);
		// Show Log File needs the file to exist and at least one FileSystemWindow in the docking
		// panel.
		this.buttonShow_I18N.setEnabled(this.logFile.exists() && hasWindow);
	}
	
	
	private void initComponents()
	{
		javax.swing.JPanel panelFiles = new javax.swing.JPanel();
		this.scrollPane = new javax.swing.JScrollPane();
		this.textArea = new javax.swing.JTextArea();
		javax.swing.JToolBar toolBar = new javax.swing.JToolBar();
		this.toggleButtonAutoScroll_I18N = new javax.swing.JToggleButton();
		this.buttonClear_I18N = new javax.swing.JButton();
		this.buttonClipboard_I18N = new javax.swing.JButton();
		this.buttonShow_I18N = new javax.swing.JButton();
		
		this.setBorder(null);
		this.setName("this");
		this.setLayout(new java.awt.BorderLayout());
		
		panelFiles.setName("panelFiles");
		// TableLayout sizes: the text column fills the width, the toolbar column takes its
		// preferred width.
		panelFiles.setLayout(new info.clearthought.layout.TableLayout(new double[][] { { -1.0, -2.0 }, { -1.0 } }));
		
		this.scrollPane.setName("scrollPane");
		
		this.textArea.setEditable(false);
		this.textArea.setFont(new java.awt.Font("Monospaced", 0, 12));
		this.textArea.setName("textArea");
		this.scrollPane.setViewportView(this.textArea);
		
		panelFiles.add(this.scrollPane, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));
		
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		// Orientation 1 is vertical, so the buttons stack beside the text.
		toolBar.setOrientation(1);
		toolBar.setName("toolBar");
		
		this.toggleButtonAutoScroll_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/scroll_16.png")));
		this.toggleButtonAutoScroll_I18N.setToolTipText("Auto-scroll to end of file (newest log entries)");
		// Action commands are the dispatch keys in actionPerformed and are copied onto the popup
		// items.
		this.toggleButtonAutoScroll_I18N.setActionCommand("autoscroll");
		// Auto-scroll is on by default until configureUnit restores a stored state.
		this.toggleButtonAutoScroll_I18N.setSelected(true);
		this.toggleButtonAutoScroll_I18N.setName("toggleButtonAutoScroll_I18N");
		toolBar.add(this.toggleButtonAutoScroll_I18N);
		
		this.buttonClear_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/document_plain_16.png")));
		this.buttonClear_I18N.setToolTipText("Clear text area (not log file)");
		this.buttonClear_I18N.setActionCommand("clear");
		this.buttonClear_I18N.setName("buttonClear_I18N");
		toolBar.add(this.buttonClear_I18N);
		
		this.buttonClipboard_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/clipboard_16.png")));
		this.buttonClipboard_I18N.setToolTipText("Copy contents to clipboard");
		this.buttonClipboard_I18N.setActionCommand("clipboard");
		this.buttonClipboard_I18N.setName("buttonClipboard_I18N");
		toolBar.add(this.buttonClipboard_I18N);
		
		this.buttonShow_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_goto_16.png")));
		this.buttonShow_I18N.setActionCommand("goto");
		this.buttonShow_I18N.setToolTipText("Show log file in file system window");
		this.buttonShow_I18N.setName("buttonShow_I18N");
		toolBar.add(this.buttonShow_I18N);
		
		panelFiles.add(toolBar, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, 2, 2));
		
		this.add(panelFiles, java.awt.BorderLayout.CENTER);
	}
	
	private javax.swing.JScrollPane		scrollPane;
	
	private javax.swing.JTextArea		textArea;
	
	private javax.swing.JToggleButton	toggleButtonAutoScroll_I18N;

	private javax.swing.JButton			buttonClear_I18N;

	private javax.swing.JButton			buttonClipboard_I18N;

	private javax.swing.JButton			buttonShow_I18N;

	
	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	/**
	 * The menu is rebuilt each time so that item states copy the current button states.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		// remove all items
		this.popupMenu.removeAll();
		
		// clear text
		JMenuItem item = new JMenuItem(Localizer.getText(OutputLogFileTab.class, "ITEM_CLEAR_TEXT"));
		
		item.setEnabled(this.buttonClear_I18N.isEnabled());
		item.setActionCommand(this.buttonClear_I18N.getActionCommand());
		item.addActionListener(this);
		this.popupMenu.add(item);
		
		// copy to clipboard
		JMenuItem item2 = new JMenuItem(Localizer.getText(OutputLogFileTab.class, "ITEM_COPY_TO_CLIPBOARD"));
		item2.setEnabled(this.buttonClipboard_I18N.isEnabled());
		item2.setActionCommand(this.buttonClipboard_I18N.getActionCommand());
		item2.addActionListener(this);
		this.popupMenu.add(item2);
		
		// show log file
		JMenuItem item4 = new JMenuItem(Localizer.getText(OutputLogFileTab.class, "ITEM_SHOW_LOG_FILE"));
		item4.setEnabled(this.buttonShow_I18N.isEnabled());
		item4.setActionCommand(this.buttonShow_I18N.getActionCommand());
		item4.addActionListener(this);
		this.popupMenu.add(item4);
	}

	/**
	 * Handling is queued on the event thread; commands are compared with the buttons' commands, so
	 * buttons and popup items share one path, and button states are refreshed after each.
	 */
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		SwingUtilities.invokeLater( () ->
		{
			String cmd = event.getActionCommand();
			
			if (cmd.equals(this.buttonClear_I18N.getActionCommand()))
			{
				this.textArea.setText(null);
				// Clearing the queue with the text keeps trimming aligned; the reader position is
				// unchanged, so only new lines come back.
				this.lineLengths.clear();
			}
			else if (cmd.equals(this.buttonClipboard_I18N.getActionCommand()))
			{
				ComponentUtils.copyToClipboard(this.textArea.getText());
			}
			else if (cmd.equals(this.buttonShow_I18N.getActionCommand()))
			{
				Dockable[] i = DockingPanel.findItemsInByClass(this, FileSystemWindow.class);
				
				if (i.length == 0)
					return;
				
				// Only the first FileSystemWindow found is used.
				FileSystemWindow f = (FileSystemWindow)i[0];
				
				// A hidden window is shown first; if that throws, the file is still passed to
				// showFile.
				if (!f.isShowing() && f.getDockingPanel() != null)
				{
					try
					{
						f.getDockingPanel().showItem(f);
					}
					catch (Exception e)
					{
					}
				}
				
				f.showFile(this.logFile, true);
			}
			else if (cmd.equals(this.toggleButtonAutoScroll_I18N.getActionCommand()))
			{
				// Turning auto-scroll on or off appends pending lines, and a selected toggle then
				// scrolls to the end.
				appendNewLines();
			}
			
			// update button states
			updateButtons();
		});
	}
	
	/**
	 * Shows the context menu of the text area.
	 */
	static class LogMouseListener extends java.awt.event.MouseAdapter
	{
		private final OutputLogFileTab tab;
		
		LogMouseListener(OutputLogFileTab tab)
		{
			this.tab = tab;
		}
		
		@Override
		public void mousePressed(java.awt.event.MouseEvent event)
		{
			// Platforms signal the popup trigger on either press or release, so both events go
			// through the same check.
			mouseReleased(event);
		}
		
		@Override
		public void mouseReleased(java.awt.event.MouseEvent event)
		{
			if (event.isPopupTrigger())
				this.tab.popupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
	}
}
