package com.lf.commons.editor.window;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.dialog.options.AutoOffPolicy;
import com.lf.commons.docking.CloseableDockable;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.h.logtab.TabListener;
import com.lf.commons.filecopy.EntryFilter;
import com.lf.commons.filecopy.FileTypesOpener;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.docking.vfs.VFSSession;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.FileEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.SystemFileInfoProvider;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.TabComponent;
import com.lf.commons.ui.editor.Editor;
import com.lf.commons.ui.editor.EditorFactory;
import com.lf.commons.ui.link.HyperlinkLabel;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.toolbar.ToolBarItem;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.view.chooser.PanelView;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.vfs2.FileObject;

/**
 * Dockable item that contains a tabbed pane for editing data.
 */
public class EditorWindow extends TabbedPanel implements CloseableDockable
{
	/**
	 * Predefined task that refreshes the window.
	 */
	protected Runnable refreshTask = null;
	
	/**
	 * Last refresh time.
	 */
	protected Date lastRefresh = new Date();

	/**
	 * Tab listener.
	 */
	protected TabListener tabListener = null;
	
	/**
	 * Current action listener.
	 */
	protected EditorActionListener actionHandler = null;

	/**
	 * Collected refresh tasks.
	 */
	protected Vector refreshTasks = null;
	
	/**
	 * Session manager.
	 */
	protected FileTypesOpener sessionManager = null;

	/**
	 * Entry filters.
	 */
	protected Vector<EntryFilter> sessionListeners = new Vector(0);
	
	/**
	 * Session history entries<br>
	 * - key can be VFSURI or File<br>
	 * - value is the action of the data source<br>
	 */
	protected ItemMap history = new ItemMap(0);
	
	/**
	 * History limit (default=10).
	 */
	protected int historyLimit = 10;
	
	
	/**
	 * History reset item.
	 */
	protected JMenuItem resetItem = null;

	/**
	 * History item listener.
	 */
	protected ActionListener itemListener = null;

	/**
	 * Editor factory.
	 */
	protected EditorFactory editorFactory = null;

	/**
	 * File menu.
	 */
	protected JMenu fileMenu = null;

	
	/**
	 * Edit file command item.
	 */
	protected JMenuItem editFileItem = null;
	
	/**
	 * Edit URL command item.
	 */
	protected JMenuItem editUrlItem = null;
	
	/**
	 * History menu.
	 */
	protected JMenu historyMenu = null;
	
	
	/**
	 * Primary "save" menu item.
	 */
	protected JMenuItem saveItem = null;

	/**
	 * Primary "save as" menu item.
	 */
	protected JMenuItem saveAsItem = null;

	/**
	 * Primary "save as URL" menu item.
	 */
	protected JMenuItem saveAsUrlItem = null;

	/**
	 * Toolbar on the top.
	 */
	protected JToolBar toolBar = null;

	
	/**
	 * Default constructor.
	 */
	@I18nBundle(entries={
		@I18nEntry(key="TITLE_", value="Documents"),
		@I18nEntry(key="TOOLTIP", value="Tabbed window for data editing"),
		@I18nEntry(key="ITEM_RESET", value="Reset"),
		@I18nEntry(key="ERROR_REOPEN", value="History file %file% could not be opened"),
		@I18nEntry(key="CAN_EXIT_ERROR", value="<html>The following resource could not be saved:<br>&nbsp;<br>%resource%</html>"),
		@I18nEntry(key="CAN_EXIT_DISCARD", value="Discard"),
		@I18nEntry(key="CAN_EXIT_DISCARD_ALL", value="Discard All"),
		@I18nEntry(key="MENU_EDIT_FILE", value="Edit Files..."),
		@I18nEntry(key="MENU_EDIT_URL", value="Edit Network Files..."),
		@I18nEntry(key="MENU_HISTORY", value="Recently Opened"),
		@I18nEntry(key="MENU_SAVE", value="Save"),
		@I18nEntry(key="MENU_SAVE_AS", value="Save As..."),
		@I18nEntry(key="MENU_SAVE_AS_URL", value="Save As Network File..."),
		@I18nEntry(key="PRESELECT_TITLE", value="Please choose an action for the changed files"),
		@I18nEntry(key="PRESELECT_SUBTITLE", value="Changed files to be saved now:"),
		@I18nEntry(key="PRESELECT_HINT", value="Changes applied to non-selected files will be lost"),
		@I18nEntry(key="PRESELECT_SAVE", value="Save selection"),
		@I18nEntry(key="PRESELECT_SAVE_TOOLTIP", value="Only the selected files are saved"),
		@I18nEntry(key="PRESELECT_REJECT", value="Reject all"),
		@I18nEntry(key="PRESELECT_REJECT_TOOLTIP", value="Changed files are NOT saved, the changes will be lost"),
		@I18nEntry(key="MAXIMUM_FILES", value="The document cannot be loaded (exceeds maximum number of files), please adjust settings")})
	public EditorWindow()
	{
		super();
		// Stop after the bare component is built when a GUI builder instantiates the class, so the
		// docking info, listeners and factory lookup are skipped in design mode.
		if(Beans.isDesignTime()) return;
		
		settings.title = Localizer.getString(EditorWindow.class, "TITLE_");
		settings.description = Localizer.getString(EditorWindow.class, "TOOLTIP");
		settings.iconUrl = EditorWindow.class.getResource("/com/lf/commons/resource/document_16.png");
		settings.preferredWidth = 190;
		settings.preferredHeight = 190;
		settings.placement = 1;
		settings.resizable = true;
		settings.groupName = EditorWindow.class.getSimpleName();
		
		actionHandler = new EditorActionListener(this);
		// Tabs carry no close button of their own; closing goes through removeItem/removeItemById
		// so the modified-check in canCloseTab always runs.
		closableTabs = false;

		//refresh task
		refreshTask = () -> {
			Date date = new Date();
			// Throttles the refresh: the layout may run this task far more often, but icons,
			// titles and tooltips are rebuilt at most once every 500 ms, e.g. a call 300 ms after
			// the last one does nothing and keeps the old timestamp.
			if((date.getTime() - lastRefresh.getTime()) >= 500)
			{
				refreshIcons();
				refreshTitles();
				refreshTooltips();
				getHost().refreshSelectedInfo(EditorWindow.this);
				// The timestamp only moves when a refresh really ran, so skipped calls never push
				// the next refresh further out.
				lastRefresh = date;
			}
		};
		
		itemListener = new ReopenActionListener(this);
		resetItem = new JMenuItem(Localizer.getString(EditorWindow.class, "ITEM_RESET"));
		resetItem.addActionListener(itemListener);
		
		editorFactory = EditorFactory.getDefault();
		
		helpId = Localizer.getHelpId("COMMONS_HELP_ID_EDITOR_WINDOW");
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		if(refreshTasks != null) refreshTasks.removeAllElements();
		if(history != null) history.clear();
		if(sessionListeners != null) sessionListeners.removeAllElements();
	}

	/**
	 * Finds a tab by examining its data source path and class in all currently opened tabs.
	 * If no such tab exists, the item is added.
	 * Important: only EditorTab objects are allowed.
	 * 
	 * @param item Item.
	 * @param addHistory Adds the data source to the history if the item is added.
	 * @return Key.
	 */
	protected String findTabKey(TabItem item, boolean addHistory)
	{
		// Every item in this pane is cast to EditorTab elsewhere (refreshTitles, canCloseTab,
		// storeUnit), so any other TabItem type is refused up front.
		if(!(item instanceof EditorTab)) throw new IllegalArgumentException("Tabs must be of the type EditorTab here!");
		EditorTab tab = (EditorTab)item;
		if(!items.isEmpty())
		{
			try
			{
				//match by source (file) and editor (class of both, the editor and its source)
				String path1 = tab.getDataSource().getPath();
				// Sources without a path are matched by tab title instead, so two unnamed sources
				// with the same title count as the same document.
				if(path1 == null) path1 = tab.getTitle();
				for(Enumeration enumeration = items.keys(); enumeration.hasMoreElements();)
				{
					String key = (String)enumeration.nextElement();
					EditorTab t = (EditorTab)items.get(key);
					String path2 = t.getDataSource().getPath();
					if(path2 == null) path2 = t.getTitle();
					
					//compare file paths and editor classes
					if(path2.equals(path1))
					{
						//compare editor classes
						if(t.getEditor().getClass().equals(tab.getEditor().getClass()))
						{
							//compare editor source classes
							if(t.getEditor().getSource().getClass().equals(tab.getEditor().getSource().getClass()))
							{
								//equal
								super.selectItem(key);
								return key;
							}
						}
					}
				}
			}
			catch(Exception ignored)
			{
				// A failing comparison only logs and falls through, so the item is then added as a
				// new tab rather than lost.
				ignored.printStackTrace();
			}
		}
		
		//add to history
		if(addHistory) addToHistory(tab.getDataSource());
		
		//not found: add a new one with auto key
		return super.addItem(item);
	}
	
	
	/**
	 * Adds a new item to the pane. If the item/data source is already edited, it is re-selected.
	 * Important: only EditorTab objects are allowed.
	 * 
	 * @param item Item.
	 * @return Key.
	 */
	@Override
	public String addItem(TabItem item)
	{
		//set a limit on the maximum amount of tabs as configured
		UnitRegistry registry = Localizer.getContext().getApplication().getRegistry();
		// Fallback limit if the policy cannot be read; a configured value below 1 switches the
		// limit off.
		int maxTabs = 25;
		try
		{
			maxTabs = AutoOffPolicy.readMaxTabs(registry.getHandler(AutoOffPolicy.class), registry.getConfiguration(), maxTabs);
		}
		catch(Exception ignored) {}
		// The check counts the tab about to be added, e.g. with a limit of 25 and 25 open tabs the
		// 26th is refused, even if it would only reselect an open tab.
		if(maxTabs >= 1 && items.size() + 1 > maxTabs)
		{
			// The warning is posted to the event thread so it shows after the current call
			// returns; the caller receives null and must treat that as "not added".
			SwingUtilities.invokeLater(() -> {
				String message = Localizer.getString(EditorWindow.class, "MAXIMUM_FILES");
				getHost().getDockingLayout().showMessage(message, MessageType.WARNING, 30000);
			});
			return null;
		}
		
		//ok
		return findTabKey(item, true);
	}
	
	/**
	 * Removes an item from the pane. If no tabs are left, the pane will be hidden. If the item is modified, a dialog is opened
	 * to discard the item. <br>
	 * 
	 * @param key Key.
	 * @return Item.
	 */
	@Override
	public TabItem removeItemById(String key)
	{
		EditorTab item = (EditorTab)items.get(key);
		if(item != null)
		{
			// A null return means the user kept the tab open; the base removal is skipped
			// entirely.
			if(!canCloseTab(item)) return null;
		}
		TabItem removed = super.removeItemById(key);
		
		//if empty, hide the opener
		if(super.isCloseable() && items.isEmpty()) super.getHost().minimizeItem((Dockable)this);
		
		return removed;
	}

	/**
	 * Removes an item from the pane. If no tabs are left, the pane will be hidden. If the item is modified, a dialog is opened
	 * to discard the item. <br>
	 * 
	 * @param item Item.
	 * @return Item.
	 */
	@Override
	public TabItem removeItem(TabItem item)
	{
		EditorTab editorTab = (EditorTab)item;
		if(editorTab != null)
		{
			if(!canCloseTab(editorTab)) return null;
		}
		TabItem removed = super.removeItem(item);
		
		//if empty, hide the opener
		if(super.isCloseable() && items.isEmpty()) super.getHost().minimizeItem((Dockable)this);
		
		return removed;
	}
	
	/**
	 * Attaches to a host and updates the history menu.
	 * 
	 * @param host Host object.
	 * @param position Position (see order).
	 */
	@Override
	public void onAdded(DockingPanel host, int position)
	{
		// Rebuild the history menu before attaching so it is current once the host shows it.
		initComponents();
		super.onAdded(host, position);
	}

	/**
	 * This is invoked when the window is shown and ready to use.
	 * 
	 * @param reason Logical reason.
	 */
	@Override
	public void notifyActivated(int reason)
	{
		super.notifyActivated(reason);
		
		initComponents();
		
		DockingPanel host = getHost();
		if(host != null)
		{
			StatusBar statusBar = host.getDockingLayout();
			
			//refresh tasks are registered at the docking layout
			statusBar.addRefreshTask(refreshTask);
			if(refreshTasks != null)
			{
				for(Runnable task : (Vector<Runnable>)refreshTasks)
				{
					statusBar.addRefreshTask(task);
				}
			}
		}
	}
	
	/**
	 * This is invoked when the window is hidden and will not be used for a longer time.
	 * 
	 * @param reason Logical reason.
	 */
	@Override
	public void notifyDeactivated(int reason)
	{
		super.notifyDeactivated(reason);
		
		DockingPanel host = getHost();
		if(host != null)
		{
			//remove refresh tasks
			host.getDockingLayout().removeRefreshTask(refreshTask);
			if(refreshTasks != null)
			{
				for(Runnable task : (Vector<Runnable>)refreshTasks)
				{
					host.getDockingLayout().removeRefreshTask(task);
				}
			}
		}
	}

	/**
	 * Sets the tab listener.
	 * 
	 * @param listener Listener.
	 */
	public void setTabListener(TabListener listener)
	{
		this.tabListener = listener;
	}

	/**
	 * Adds a refresh task to the window. The task runs while the window is shown.
	 * 
	 * @param task Task.
	 */
	public void addRefreshTask(Runnable task)
	{
		// The task list is created lazily; notifyShown and notifyHidden treat a null list as
		// empty.
		if(refreshTasks == null) refreshTasks = new Vector(0);
		refreshTasks.addElement(task);
	}
	
	/**
	 * Removes a refresh task from the window.
	 * 
	 * @param task Task.
	 */
	public void removeRefreshTask(Runnable task)
	{
		if(refreshTasks != null) refreshTasks.remove(task);
	}

	/**
	 * Sets the limit on the amount of items in the local history.
	 * 
	 * @param limit Limit; values below 1 disable the history.
	 */
	public void setHistoryLimit(int limit)
	{
		// Values of 0 or less keep the stored history but stop it being listed and stop
		// addToHistory from adding.
		this.historyLimit = limit;
		initComponents();
	}
	
	/**
	 * Returns the limit on the amount of items in the local history.
	 * 
	 * @return Limit.
	 */
	public int getHistoryLimit()
	{
		return historyLimit;
	}
	
	/**
	 * Updates the components.
	 */
	public void initComponents()
	{
		// Nothing to rebuild until installMenus has created the history menu.
		if(historyMenu == null) return;
		
		//asynchronous update of the history menu
		Thread t = new Thread(() -> {
			synchronized(historyMenu)
			{
				historyMenu.removeAll();
				boolean hasItems = (history != null && !history.isEmpty());
				historyMenu.setEnabled(hasItems);
				
				//history disabled or empty
				if(historyLimit <= 0 || !hasItems) return;

				//look up the network session
				VFSSession session = null;
				boolean foundFrame = (settings.host != null);
				if(foundFrame)
				{
					session = (VFSSession)settings.host.findItemByClass(VFSSession.class);
				}

				//object conversions
				FileSystemView fsv = FileSystemView.getFileSystemView();
				Vector names = history.getOrderedKeys();
				int limit = history.size();
				for(int i=0; i<limit; i++)
				{
					Object key = names.elementAt(i);
					
					//information to be collected
					String name = null;
					Icon icon = null;
					int editType = -1;
					
					if(key instanceof VFSURI)
					{
						VFSURI uri = (VFSURI)key;
						
						//collect info
						name = VFSUtils.getDisplayURIWithoutCredentials(uri, null);
						// Long names keep their last 150 characters, e.g. a 180-character path
						// shows as "..." plus its final 150 characters, so the file name stays
						// visible.
						if(name.length() > 150) name = "..." + name.substring(name.length() - 150);
						// Network entries are skipped when no VFSSession is docked, but the index
						// i still advances, so menu numbers and action commands keep matching the
						// history positions.
						if(session == null)
						{
							Localizer.log(Level.INFO, "Ignoring URI "+name+" (no network support)");
							continue;
						}
						
						//file info
						if((Boolean)Localizer.lookup("URLLocalData", Boolean.valueOf(false)))
						{
							try
							{
								icon = (Icon)SystemFileInfoProvider.getInstance().getFileInfo(VFSLibSettings.getManagerNetwork().resolveFile(uri.toString())).get("KEY_ICON");
							}
							catch(Exception ignored) {}
						}
						if(icon == null) icon = (ImageIcon)IconLoader.getInstance().loadIcon(settings.iconUrl.toString());
						editType = ((Integer)history.get(key));
					}
					else
					{
						File uri = (File)key;
						
						//collect info
						name = uri.getAbsolutePath();
						if(name.length() > 150) name = "..." + name.substring(name.length() - 150);
						// System icons are only asked for files that exist; a missing file gets
						// the window's default icon.
						if(uri.exists())
						{
							try
							{
								icon = fsv.getSystemIcon(uri);
							}
							catch(Exception ignored) {}
						}
						else icon = (ImageIcon)IconLoader.getInstance().loadIcon(settings.iconUrl.toString());
						editType = ((Integer)history.get(key));
					}
					
					JMenuItem item = new JMenuItem((i+1)+": "+name, icon);
					item.setActionCommand(String.valueOf(i)+"_"+String.valueOf(editType));
					item.addActionListener(itemListener);
					historyMenu.add(item);
				}
				historyMenu.addSeparator();
				historyMenu.add(resetItem);
			}
		}, "[commons] Editor Window Updater");
		t.start();
	}
	
	/**
	 * Configures the unit.
	 * 
	 * @param id ID.
	 * @param configuration Configuration.
	 */
	@Override
	public void configureUnit(String id, Configuration configuration)
	{
		super.configureUnit(id, configuration);
		
		//recover history
		history.clear();
		// History keys are numbered from 1: "<id>.history.1", "<id>.history.1.action",
		// "<id>.history.1.type"; entries without a type are read as files.
		int size = configuration.getInt(id+".history.count", 0);
		for(int i=0; i<size; i++)
		{
			try
			{
				String type = (String)configuration.getObject(id+".history."+(i+1)+".type", String.class, null);
				if(type == null || type.equals("File"))
				{
					File file = new File((String)configuration.getObject(id+".history."+(i+1), String.class));
					int action = configuration.getInt(id+".history."+(i+1)+".action", -1);
					history.put(file, action);
				}
				else
				{
					String spec = (String)configuration.getObject(id+".history."+(i+1), String.class);
					VFSURI uri = new VFSURI(spec);
					int action = configuration.getInt(id+".history."+(i+1)+".action", -1);
					history.put(uri, action);
				}
			}
			catch(Exception ignored)
			{}
		}

		//recover sessions in dependence of the configured load mode
		UnitRegistry registry = Localizer.getContext().getApplication().getRegistry();
		int loadMode = AutoOffPolicy.DEFAULT_LOAD_MODE;
		try
		{
			loadMode = AutoOffPolicy.readLoadMode(registry.getHandler(AutoOffPolicy.class), registry.getConfiguration(), loadMode);
		}
		catch(Exception ignored) {}
		// Open documents are recreated only when the load policy is RESTORE; the history is
		// restored in any mode.
		if(loadMode == AutoOffPolicy.RESTORE)
		{
			size = configuration.getInt(id+".resources.count", 0);
			for(int i=0; i<size; i++)
			{
				DataSourceUnit source = null;
				try
				{
					// The data source class is created by reflection and needs a public
					// no-argument constructor; it is registered only for the time it takes to read
					// its settings and unregistered in the finally block.
					source = (DataSourceUnit)Class.forName((String)configuration.getObject(id+".resources."+(i+1)+".class", String.class)).newInstance();
					((ConfigurableUnit)source).unitRegistered(registry, "");
					source.configureUnit(id+".resources."+(i+1), configuration);
					
					//create and configure the editor
					Editor editor = (Editor)Class.forName((String)configuration.getObject(id+".resources."+(i+1)+".editor", String.class)).newInstance();
					int filterCount = configuration.getInt(id+".resources."+(i+1)+".editor.filters", 0);
					FileEntry[] filters = new FileEntry[0];
					for(int j=0; j<filterCount; j++)
					{
						try
						{
							filters = (FileEntry[])ArrayUtil.append(filters,
									registry.findFilter(
											(String)configuration.getObject(id+".resources."+(i+1)+".editor.filters."+(j+1), String.class)));
						}
						catch(Exception e)
						{
							// An unknown filter name is logged and skipped; the remaining filters
							// still apply.
							e.printStackTrace();
						}
					}
					editor.setFilters(
							filters,
							registry.findFilter(
									(String)configuration.getObject(id+".resources."+(i+1)+".editor.defaultfilter", String.class, "")));
					editor.setReadOnly(configuration.getBoolean(id+".resources."+(i+1)+".editor.readonly", false));
					// Restored tabs bypass addItem, so neither the tab limit nor the history
					// applies to them.
					findTabKey(new EditorTab(source, editor, true, getHost().getDockingLayout()), false);
				}
				catch(Exception ignored)
				{
					ignored.printStackTrace();
				}
				finally
				{
					try
					{
						((ConfigurableUnit)source).unitUnregistered(registry, "");
					}
					catch(Exception ignored) {}
				}
			}
			
			//selected tab index
			try
			{
				// An out-of-range saved selection is ignored and the default selection stays.
				tabbedPane.setSelectedIndex(configuration.getInt(id+".resources.selection", 0));
			}
			catch(Exception ignored) {}
		}
		
		//update GUI
		initComponents();
	}
	
	/**
	 * Stores the unit.
	 * 
	 * @param id ID.
	 * @param configuration Configuration.
	 */
	@Override
	public void storeUnit(String id, Configuration configuration)
	{
		super.storeUnit(id, configuration);

		//store history
		int size = history.size();
		configuration.setInt(id+".history.count", size);
		Vector names = history.getOrderedKeys();
		for(int i=0; i<size; i++)
		{
			Object key = names.elementAt(i);
			int editType = ((Integer)history.get(key));
			if(key instanceof VFSURI)
			{
				VFSURI uri = (VFSURI)key;
				// A network entry is written with type "FileObject"; configureUnit treats any type
				// other than "File" as a network URI.
				configuration.putEntry(id+".history."+(i+1), String.valueOf(uri));
				configuration.setInt(id+".history."+(i+1)+".action", editType);
				configuration.putEntry(id+".history."+(i+1)+".type", "FileObject");
			}
			else
			{
				File uri = (File)key;
				configuration.putEntry(id+".history."+(i+1), uri.getAbsolutePath());
				configuration.setInt(id+".history."+(i+1)+".action", editType);
				configuration.putEntry(id+".history."+(i+1)+".type", "File");
			}
		}

		//store sessions
		int count = 0;
		int limit = tabbedPane.getTabCount();
		// Tabs are visited in on-screen order so the stored selection index lines up with the
		// restored order.
		for(int i=0; i<limit; i++)
		{
			TabComponent comp = (TabComponent)tabbedPane.getTabComponentAt(i);
			EditorTab tab = (EditorTab)super.findItemByTabComponent(comp);
			if(tab != null)
			{
				//only session units can be stored!
				if(tab.getDataSource() instanceof ConfigurableUnit)
				{
					DataSourceUnit unit = (DataSourceUnit)tab.getDataSource();
					try
					{
						// Keys use count+1, so stored tabs are numbered without gaps and
						// configureUnit, which reads 1..count, reaches all of them.
						configuration.putEntry(id+".resources."+(count+1)+".class", unit.getClass().getName());
						configuration.putEntry(id+".resources."+(count+1)+".editor", tab.getEditor().getClass().getName());
						configuration.setBoolean(id+".resources."+(count+1)+".editor.readonly", tab.getEditor().isReadOnly());
						FileEntry[] filters = tab.getEditor().getFilters();
						if(filters == null) filters = new FileEntry[0];
						configuration.setInt(id+".resources."+(count+1)+".editor.filters", filters.length);
						for(int j=0; j<filters.length; j++)
						{
							configuration.putEntry(id+".resources."+(count+1)+".editor.filters."+(j+1), filters[j].getName());
						}
						FileEntry filter = tab.getEditor().getDefaultFilter();
						configuration.putEntry(id+".resources."+(count+1)+".editor.defaultfilter", filter != null ? filter.getName() : "");

						//store the source
						((ConfigurableUnit)unit).unitRegistered(Localizer.getContext().getApplication().getRegistry(), "");
						unit.storeUnit(id+".resources."+(count+1), configuration);
						count++;
					}
					catch(Exception ignored)
					{}
					finally
					{
						try
						{
							((ConfigurableUnit)unit).unitUnregistered(Localizer.getContext().getApplication().getRegistry(), "");
						}
						catch(Exception ignored)
						{}
					}
				}
			}
		}
		configuration.setInt(id+".resources.count", count);
		configuration.setInt(id+".resources.selection", tabbedPane.getSelectedIndex());
	}
	
	/**
	 * Updates the tab titles to indicate if a resource is currently being edited.
	 */
	@Override
	public void refreshTitles()
	{
		for(Enumeration enumeration = items.keys(); enumeration.hasMoreElements();)
		{
			String key = (String)enumeration.nextElement();
			TabItem tab = (TabItem)items.get(key);
			EditorTab item = (EditorTab)tab;
			int id = tabbedPane.indexOfComponent(tab.getComponent());
			String title = tab.getTitle();
			// A trailing "*" marks a tab whose editor has unsaved changes.
			if(item.getEditor().isModified()) title += "*";
			tabbedPane.setTitleAt(id, title);
			
			//custom tab component
			TabComponent comp = (TabComponent)tabbedPane.getTabComponentAt(id);
			if(comp != null)
			{
				comp.setTitle(title);
			}
		}
	}

	/**
	 * Retrieves whether the tabs can be closed. <br>
	 * A user dialog is opened for the tabs to specify whether the modifications should be discarded.<br>
	 * 
	 * @param filterTab Optional tab to restrict the check to (all tabs if null).
	 * @return Boolean flag.
	 */
	protected boolean canCloseTab(EditorTab filterTab)
	{
		//find changed tabs
		int canceled = 0;
		// With filterTab null every tab is checked (application exit); otherwise only that one
		// tab.
		for(Enumeration enumeration = items.keys(); enumeration.hasMoreElements();)
		{
			String key = (String)enumeration.nextElement();
			EditorTab tab = (EditorTab)items.get(key);
			if(filterTab != null && filterTab != tab) continue;
			if(tab.getEditor().isModified()) canceled++;
		}
		// Nothing is modified, so closing needs no questions.
		if(canceled == 0) return true;
		
		//get configured mode
		UnitRegistry registry = Localizer.getContext().getApplication().getRegistry();
		// When the close policy cannot be read, the user is asked which tabs to save.
		int saveMode = AutoOffPolicy.ASK_SELECTION;
		try
		{
			saveMode = AutoOffPolicy.readCloseMode(
					registry.getHandler(AutoOffPolicy.class),
					registry.getConfiguration(),
					saveMode);
		}
		catch(Exception ignored) {}
		
		//cancel depending on the mode
		if(saveMode == AutoOffPolicy.DISCARD)
		{
			return true;
		}

		//"save all" affects all elements, otherwise there is a selection dialog
		Vector changed = new Vector(0);
		if(saveMode == AutoOffPolicy.ASK_SELECTION)
		{
			//ask for tabs to be saved now
			EditorTab[] tabs = chooseTabsToSave(filterTab);
			// null means the selection dialog was cancelled, so nothing is closed; an empty array
			// means the user chose to discard every change.
			if(tabs == null) return false;//close canceled
			
			if(tabs.length == 0)
			{
				//rejected, just return
				return true;
			}
			else
			{
				//ok, add the listed items
				for(EditorTab tab : tabs)
				{
					// A running save is cancelled before the saved state is checked, so a save
					// that was still in progress is treated as not saved.
					BackgroundTask task = tab.getEditor().getSaveTask();
					if(task != null)
					{
						//stop a running save task
						try
						{
							task.cancel();
						}
						catch(Exception ignored) {}
					}
					if(!tab.getEditor().isSaved())
					{
						changed.addElement(tab);
					}
				}
			}
		}
		else if(saveMode == AutoOffPolicy.SAVE_ALL)
		{
			for(Enumeration enumeration = items.keys(); enumeration.hasMoreElements();)
			{
				BackgroundTask task;
				String key = (String)enumeration.nextElement();
				EditorTab tab = (EditorTab)items.get(key);
				if(filterTab != null && filterTab != tab) continue;
				if(tab.getEditor().isModified())
				{
					task = tab.getEditor().getSaveTask();
					if(task != null)
					{
						//stop a running save task
						try
						{
							task.cancel();
						}
						catch(Exception ignored) {}
					}
					if(!tab.getEditor().isSaved())
					{
						changed.addElement(tab);
					}
				}
			}
		}

		//show modal dialog if modified items have been found
		int size = changed.size();
		for(int i=0; i<size; i++)
		{
			//retry saving until success or cancellation
			EditorTab tab = (EditorTab)changed.elementAt(i);
			try
			{
				// Loops on one tab until it is saved, discarded or the close is cancelled; every
				// pass rebuilds the dialog.
				while(true)
				{
					BackgroundTask task = tab.getEditor().getSaveTask();
					if(task != null)
					{
						//stop a running save task
						try
						{
							task.cancel();
						}
						catch(Exception ignored) {}
					}
					if(tab.getEditor().isSaved()) break;
					
					//open modal dialog
					final ChoiceDialog dialog = ChoiceDialog.showWarning((JFrame)WindowUtils.getWindow(getHost()));
					dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_EDITOR_CAN_EXIT"));
					dialog.setMessage(
							Localizer.getString(EditorWindow.class, "CAN_EXIT_ERROR").replaceAll("(%resource%)",
									Matcher.quoteReplacement(FileUtils.getDisplayPath(tab.getEditor().getSource().getPath()))));
					dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getContext().addDialog((JDialog)dialog);
					dialog.addStandardButton(9).setName("BUTTON_RETRY");
					JButton discard = dialog.addStandardButton(7);
					discard.setText(Localizer.getString(EditorWindow.class, "CAN_EXIT_DISCARD"));
					discard.setName("CAN_EXIT_DISCARD");
					JButton discardAll = dialog.addStandardButton(8);
					discardAll.setText(Localizer.getString(EditorWindow.class, "CAN_EXIT_DISCARD_ALL"));
					discardAll.setName("CAN_EXIT_DISCARD_ALL");
					// "Discard All" only makes sense while other changed tabs are still waiting.
					discardAll.setEnabled(i+1 < size);//no sense if this is the last changed item
					dialog.addStandardButton(2).setName("BUTTON_CANCEL");
					dialog.focusButton(0);
					
					final String key = "Commons_EditorWindowCanExit";
					Localizer.registerDialog(key, dialog);
					int answer = dialog.showAndGetChoice();
					Localizer.unregisterDialog(key);
					
					//handle answers
					if(answer == 0)//IDRETRY: continue to retry
					{
						// Retry only checks the saved state again and shows the dialog again while
						// the tab stays unsaved.
						continue;
					}
					if(answer == 1)//IDYES: close this file without saving
					{
						break;
					}
					if(answer == 2)//IDYES_TO_ALL: discard all further changes
					{
						return true;
					}
					if(answer == 3 || answer == -1)//IDCANCEL: do not close
					{
						return false;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		//closing allowed
		return true;
	}

	/**
	 * Notifies the item that it is being closed.
	 */
	@Override
	public void close()
	{
		//nothing to do here...
	}
	
	/**
	 * Lets the user choose a modified tabs to be saved.
	 * 
	 * @param closing Non-null if only a single tab is being closed.
	 * @return Selection or null if the operation has been canceled.
	 */
	protected EditorTab[] chooseTabsToSave(EditorTab closing)
	{
		//create dialog
		String title = Localizer.getString(getClass(), "PRESELECT_TITLE");
		String subTitle = Localizer.getString(getClass(), "PRESELECT_SUBTITLE");
		String hint = Localizer.getString(getClass(), "PRESELECT_HINT");
		CustomDialog dialog = CustomDialog.createPanelDialog(
				(JFrame)WindowUtils.getWindow(getHost()),
				title,
				subTitle,
				hint);

		Vector boxes = new Vector(0);
		PanelView panel = (PanelView)dialog.getContent();
		Hashtable keys = new Hashtable(0);
		for(Enumeration enumeration = items.keys(); enumeration.hasMoreElements();)
		{
			String key = (String)enumeration.nextElement();
			EditorTab tab = (EditorTab)items.get(key);
			// With a single tab being closed only that tab is listed; otherwise every modified tab
			// is.
			if(closing != null && closing != tab) continue;
			if(tab.getEditor().isModified())
			{
				JCheckBox check = panel.addCheckBox(key, tab.getTitle());
				check.setToolTipText(tab.getTooltip());
				boxes.addElement(check);
				keys.put(check, tab);
				panel.registerKey(key);
			}
		}
		ComponentUtils.alignComponents((JCheckBox[])boxes.toArray(new JCheckBox[0]));
	
		//position dialog
		dialog.setSize(500, 330);
		Dimension d = dialog.getSize();
		Window window = WindowUtils.getWindow(this);
		if(window != null)
		{
			dialog.setLocation(WindowUtils.getCenteredLocation(window, d.width, d.height));
		}
		
		//remove status bar
		dialog.getStatusBar().getParent().remove(dialog.getStatusBar());
		
		//replace the OK button by custom buttons
		dialog.getOkButton().getParent().remove(dialog.getOkButton());
		dialog.addButton(Localizer.getString(getClass(), "PRESELECT_SAVE"),
				Localizer.getString(getClass(), "PRESELECT_SAVE_TOOLTIP"),
				3, 0);
		dialog.addButton(Localizer.getString(getClass(), "PRESELECT_REJECT"),
				Localizer.getString(getClass(), "PRESELECT_REJECT_TOOLTIP"),
				4, 1);
		
		dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CUSTOM_DIALOG_EDITOR_SAVE"));
		dialog.addCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getContext().addDialog((JDialog)dialog);
		final String klass_method = "Commons_CustomDialogEditorSave";
		Localizer.registerDialog(klass_method, dialog);
		
		//activate all boxes
		for(JCheckBox box : (Vector<JCheckBox>)boxes)
		{
			box.setSelected(true);
		}
		
		//show and get the result
		int result = dialog.showModal();
		Localizer.unregisterDialog(klass_method);
		
		//evaluate
		if(result == 2) return null;//IDCANCEL
		else if(result == 4) return new EditorTab[]{}; //IDNO
		else//save selection
		{
			EditorTab[] selection = new EditorTab[]{};
			for(JCheckBox box : (Vector<JCheckBox>)boxes)
			{
				if(box.isSelected()) selection = (EditorTab[])ArrayUtil.append(selection, keys.get(box));
			}
			return selection;
		}
	}

	/**
	 * Retrieves whether the application can be exited. The application is exited if all tabs can be closed,
	 * see canCloseTab(EditorTab). <br>
	 * A user dialog is opened for the tabs to specify whether the modifications should be discarded.<br>
	 * 
	 * @return Boolean flag.
	 */
	@Override
	public boolean canClose()
	{
		return canCloseTab(null);
	}
	
	/**
	 * Whether the window shows itself when a document is opened while it is hidden.
	 * 
	 * @return Boolean flag.
	 */
	public boolean isAutoShow()
	{
		return isVisibleByDefault();
	}

	/**
	 * Returns the editor factory.
	 * 
	 * @return Factory.
	 */
	public EditorFactory getEditorFactory()
	{
		return editorFactory;
	}

	/**
	 * Sets the editor factory. It must not be null.
	 * 
	 * @param factory Factory.
	 */
	public void setEditorFactory(EditorFactory factory)
	{
		// Rejected because createEditor calls the factory with no null check.
		if(factory == null) throw new NullPointerException();
		this.editorFactory = factory;
	}
	
	/**
	 * Creates and returns an editor for a specific type.
	 * 
	 * @param source Data source.
	 * @param type Type (see EditorFactory for definitions).
	 * @return Editor.
	 */
	public Editor createEditor(DataSourceUnit source, int ... type)
	{
		return editorFactory.create(source, type);
	}
	
	/**
	 * Removes the installed menu items from the file menu.
	 */
	public void uninstallMenus()
	{
		if(fileMenu != null)
		{
			fileMenu.remove(editFileItem);
			fileMenu.remove(editUrlItem);
			fileMenu.remove(historyMenu);
			fileMenu.remove(saveItem);
			fileMenu.remove(saveAsItem);
			fileMenu.remove(saveAsUrlItem);
			ComponentUtils.cleanupMenu(fileMenu);
		}
	}

	/**
	 * Installs the menus.
	 * 
	 * @param fileMenu Root file menu.
	 * @param newItem Reference item for the insert positions.
	 * @param manager Session manager.
	 * @param showUrls Boolean flag.
	 */
	public void installMenus(JMenu fileMenu, JMenuItem newItem, FileTypesOpener manager, boolean showUrls)
	{
		this.fileMenu = fileMenu;
		this.sessionManager = manager;
		
		//history
		historyMenu = new JMenu(Localizer.getString(getClass(), "MENU_HISTORY"));
		// Each item is placed at the position given for newItem, so later insertions end up in
		// front of earlier ones; the menu order is the reverse of this code's order.
		int index = ComponentUtils.findInsertIndex(fileMenu, newItem, fileMenu.getItemCount());
		fileMenu.insert(historyMenu, index);
		// A separator goes above the history menu only if an item exists just above the insert
		// point.
		if(((index - 1) >= 0) && ((index - 1) < fileMenu.getItemCount()))
		{
			if(fileMenu.getItem(index - 1) != null) fileMenu.insertSeparator(index - 1);
		}

		//edit file
		editFileItem = new JMenuItem(Localizer.getString(getClass(), "MENU_EDIT_FILE"));
		editFileItem.setActionCommand("actionEditFile");
		editFileItem.addActionListener(actionHandler);
		editFileItem.setSelectedIcon(null);
		editFileItem.setIcon(null);
		index = ComponentUtils.findInsertIndex(fileMenu, newItem, fileMenu.getItemCount());
		fileMenu.insert(editFileItem, index);

		//edit url
		editUrlItem = new JMenuItem(Localizer.getString(getClass(), "MENU_EDIT_URL"));
		editUrlItem.setActionCommand("actionEditURL");
		editUrlItem.addActionListener(actionHandler);
		editUrlItem.setSelectedIcon(null);
		editUrlItem.setIcon(null);
		if(showUrls)
		{
			index = ComponentUtils.findInsertIndex(fileMenu, newItem, fileMenu.getItemCount());
			fileMenu.insert(editUrlItem, index);
		}
		
		//save
		saveItem = new JMenuItem(Localizer.getString(getClass(), "MENU_SAVE"));
		saveItem.setIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/com/lf/commons/resource/disk_blue_16.png"))));
		saveItem.setActionCommand("actionSave");
		saveItem.addActionListener(actionHandler);
		index = ComponentUtils.findInsertIndex(fileMenu, newItem, fileMenu.getItemCount());
		fileMenu.insert(saveItem, index);
		
		//save as
		saveAsItem = new JMenuItem(Localizer.getString(getClass(), "MENU_SAVE_AS"));
		saveAsItem.setActionCommand("actionSaveAs");
		saveAsItem.addActionListener(actionHandler);
		index = ComponentUtils.findInsertIndex(fileMenu, newItem, fileMenu.getItemCount());
		fileMenu.insert(saveAsItem, index);

		//save as url
		saveAsUrlItem = new JMenuItem(Localizer.getString(getClass(), "MENU_SAVE_AS_URL"));
		saveAsUrlItem.setActionCommand("actionSaveAsURL");
		saveAsUrlItem.addActionListener(actionHandler);
		if(showUrls)
		{
			index = ComponentUtils.findInsertIndex(fileMenu, newItem, fileMenu.getItemCount());
			fileMenu.insert(saveAsUrlItem, index);
		}
		// index is still the position of the last inserted item, which is "Save As" when URL items
		// are hidden, and the separator goes directly after it.
		if(((index + 1) >= 0) && ((index + 1) < fileMenu.getItemCount()))
		{
			if(fileMenu.getItem(index + 1) != null) fileMenu.insertSeparator(index + 1);
		}
	}
	
	/**
	 * Returns the edit file item.
	 * 
	 * @return Menu item.
	 */
	public JMenuItem getEditFileItem()
	{
		return editFileItem;
	}
	
	/**
	 * Returns the edit url item.
	 * 
	 * @return Menu item.
	 */
	public JMenuItem getEditUrlItem()
	{
		return editUrlItem;
	}
	
	/**
	 * Returns the history menu.
	 * 
	 * @return Menu.
	 */
	public JMenu getHistoryMenu()
	{
		return historyMenu;
	}
	
	/**
	 * Returns the "save" item.
	 * 
	 * @return Item.
	 */
	public JMenuItem getSaveItem()
	{
		return saveItem;
	}
	
	/**
	 * Returns the "save as" item.
	 * 
	 * @return Item.
	 */
	public JMenuItem getSaveAsItem()
	{
		return saveAsItem;
	}

	/**
	 * Returns the "save as url" item.
	 * 
	 * @return Item.
	 */
	public JMenuItem getSaveAsUrlItem()
	{
		return saveAsUrlItem;
	}

	/**
	 * Installs the toolbar buttons.
	 * 
	 * @param toolBar The tool bar where to add components. It must NOT be null.
	 * @param iconSize Requested icon size.
	 * @param operational Operational flag.
	 * @return Array of added components.
	 */
	public ToolBarItem[] createToolBarButtons(JToolBar toolBar, int iconSize, boolean operational)
	{
		if(toolBar == null) throw new NullPointerException();
		this.toolBar = toolBar;
		return (ToolBarItem[])ArrayUtil.append(new ToolBarItem[]{},
				createToolBarButton(saveItem, iconSize, operational));
				
	}

	/**
	 * Creates a tool bar button for a menu item.
	 * 
	 * @param item Menu item.
	 * @param iconSize Requested icon size.
	 * @param operational Operational flag.
	 * @return Created item.
	 */
	protected ToolBarItem createToolBarButton(JMenuItem item, int iconSize, boolean operational)
	{
		ToolBarItem tbitem = new ToolBarItem();
		JButton button = new JButton();
		button.setMargin(new Insets(1, 3, 1, 3));
		ImageIcon scaled = ComponentUtils.scaleIcon((ImageIcon)item.getIcon(), iconSize);
		button.setIcon(scaled != null ? scaled : item.getIcon());
		button.setToolTipText(item.getText());
		button.setActionCommand(item.getActionCommand());
		button.addActionListener(actionHandler);
		tbitem.setComponent(button);
		tbitem.setLabel(StringUtils.normalize(button.getToolTipText()));
		tbitem.setFlag(operational);
		
		//set up link also
		HyperlinkLabel link = tbitem.getLinkLabel();
		link.setUnderlined(false);
		try
		{
			// The placeholder URL only gives the link label something to display as a link; clicks
			// go to the action listener through the action command.
			link.setLink(new VFSURI("dummy://test"));
		}
		catch(Exception ignored) {}
		link.setActionCommand(item.getActionCommand());
		link.addActionListener(actionHandler);
		
		return tbitem;
	}
	
	/**
	 * Updates the menu and toolbar states.
	 */
	public void updateMenuState()
	{
		if(editFileItem == null) return;
		
		//look up the network session
		VFSSession session = null;
		boolean foundFrame = (settings.host != null);
		if(foundFrame)
		{
			session = (VFSSession)settings.host.findItemByClass(VFSSession.class);
		}
		boolean enablePasting = (sessionManager != null);
		
		//actions
		editFileItem.setEnabled(foundFrame && enablePasting);
		editUrlItem.setEnabled(foundFrame && (session != null) && enablePasting);
		historyMenu.setEnabled(foundFrame);
		saveItem.setEnabled(foundFrame);
		saveAsItem.setEnabled(foundFrame);
		saveAsUrlItem.setEnabled(foundFrame && (session != null));
		
		//set toolbar state
		if(toolBar != null)
		{
			// The toolbar button follows the enabled state of its menu item through the shared
			// action command.
			ComponentUtils.findToolBarButton(toolBar, saveItem.getActionCommand()).setEnabled(saveItem.isEnabled());
		}
	}

	/**
	 * Adds an entry filter.
	 * 
	 * @param listener Listener.
	 */
	public void addEntryFilter(EntryFilter listener)
	{
		sessionListeners.addElement(listener);
	}
	
	/**
	 * Removes an entry filter.
	 * 
	 * @param listener Listener.
	 */
	public void removeEntryFilter(EntryFilter listener)
	{
		sessionListeners.removeElement(listener);
	}
	
	/**
	 * Detaches from a host after removing the menu items.
	 * 
	 * @param host Host object.
	 * @param reason Order (see interface).
	 */
	@Override
	public void onRemoved(DockingPanel host, int reason)
	{
		//remove the menu items
		uninstallMenus();
		super.onRemoved(host, reason);
	}

	/**
	 * {@inheritDoc}
	 *
	 * This method performs no action by default.
	 *
	 * @param reason Reason.
	 */
	@Override
	public void notifySelecting(int reason)
	{
	}

	/**
	 * Adds a file to the top of the history (moves it there if it is already listed).
	 * 
	 * @param unit Data source.
	 */
	public void addToHistory(DataSourceUnit unit)
	{
		// On the event thread the work is passed to a new thread, since the file existence checks
		// may block, and this call returns at once.
		if(SwingUtilities.isEventDispatchThread())
		{
			//asynchronous
			Thread t = new Thread(() -> addToHistory(unit), "[commons] VFS Session Tab");
			t.start();
			return;
		}
		
		//only if the history is enabled
		if(historyLimit >= 1)
		{
			try
			{
				//get history key
				if(unit instanceof URLDataSource)
				{
					//VFS URI
					FileObject object = ((URLDataSource)unit).getURL();
					// Only existing regular files go into the history; folders and missing sources
					// are left out.
					if(VFSUtils.isFile(object, false) && VFSUtils.exists(object, false))
					{
						VFSURI uri = new VFSURI(String.valueOf(object));
						int editType = unit.getAction();
						// Removing the key first lets put add it again, so a file opened again
						// moves to the top instead of being listed twice.
						if(history.contains(uri)) history.remove(uri);
						// The moves below change the key order taken from the map; an entry put
						// into an empty map is already first.
						Vector names = history.getOrderedKeys();
						if(history.isEmpty())
						{
							history.put(uri, editType);
						}
						else
						{
							history.put(uri, editType);
							names.remove(uri);
							names.insertElementAt(uri, 0);
						}
						
						//limit number of entries
						while(history.size() > historyLimit)
						{
							//remove oldest
							Object oldest = names.elementAt(names.size()-1);
							history.remove(oldest);
						}
					}
				}
				else
				{
					//File
					File file = new File(unit.getPath());
					if(file.isFile() && file.exists())
					{
						int editType = unit.getAction();
						if(history.contains(file)) history.remove(file);
						Vector names = history.getOrderedKeys();
						if(history.isEmpty())
						{
							history.put(file, editType);
						}
						else
						{
							history.put(file, editType);
							names.remove(file);
							names.insertElementAt(file, 0);
						}
						
						//limit number of entries
						while(history.size() > historyLimit)
						{
							//remove oldest
							Object oldest = names.elementAt(names.size()-1);
							history.remove(oldest);
						}
					}
				}
			}
			catch(Exception ignored) {}
		}
		
		//update components
		initComponents();
	}
}
