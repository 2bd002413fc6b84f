package com.lf.commons.h.tabs;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.FileSystemState;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.Context;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The base of a host of tabs that show the data of one database. The host's content component
 * is docked in a {@link DockingPanel} through its dockable, which tells the host when it is
 * shown, hidden, activated and deactivated; or it is a tab of a {@link TabbedPanel} (a database
 * session's tab container), which tells it the same as a {@link TabItem}.
 */
public abstract class TabHostBase implements TabItem {
	/** The database whose data the tabs show. */
	protected final AbstractDatabase database;
	/** The id of the host, also the id of its dockable. */
	protected final String tabId;
	/** The component holding the tabs; subclasses set it in their constructor. */
	protected Component contentComponent;
	/** The dockable that docks the content component. */
	protected final Dock dockable;
	/** The address of the host's help, or null to use the help id of its dockable. */
	protected String helpUrl;
	/**
	 * Null until set, and again after clearActions.
	 */
	protected ActionHolder[] actions;
	/**
	 * getActionNames returns this array itself, so changing what it returns changes the host's
	 * names.
	 */
	protected String[] actionNames = { "Refresh", "Hide Window", "Help" };

	/**
	 * @param icon the resource path of the dockable's icon.
	 * @param minimizable false if the dockable stays shown (pinned) once selected.
	 */
	protected TabHostBase(AbstractDatabase database, String tabId, String icon, boolean minimizable) {
		this.database = database;
		this.tabId = tabId;
		// A path without a leading '/' is looked up in this class's package, not the subclass's. A
		// missing resource leaves the dockable without an icon.
		this.dockable = new Dock(icon != null ? TabHostBase.class.getResource(icon) : null,
				minimizable ? Dockable.MODE_UNPINNED : Dockable.MODE_PINNED);
	}

	/** For a GUI designer only. */
	protected TabHostBase() {
		// With a null id, the dockable's id and title start out null.
		this(null, null, null, false);
	}

	public String getTabId() {
		return tabId;
	}

	public AbstractDatabase getDatabase() {
		return database;
	}

	/** The dockable to add to a docking panel. */
	public Dock getDockable() {
		return dockable;
	}

	public String[] getActionNames() {
		return actionNames;
	}

	public void clearActions() {
		actions = null;
	}

	public abstract Context getContext();

	/** Reads the data of the selected tab again. */
	public abstract void reloadSelected();

	public abstract void onTabRemoved(TabbedPanel tabbedPanel, String tabId);

	public abstract void activate();

	public abstract void deactivate();

	public abstract void show();

	public abstract void onHide();

	/** Closes the views of all tabs so that they read their data again. */
	public abstract void refreshAll();

	@Override
	public Component getComponent() {
		// Goes through the dockable so that the content component is placed inside it first.
		return dockable.getComponent();
	}

	@Override
	public String getTitle() {
		return dockable.getTitle();
	}

	@Override
	public ImageIcon getIcon() {
		return dockable.getIcon();
	}

	@Override
	public String getTooltip() {
		return dockable.getToolTip();
	}

	@Override
	public boolean isCloseable() {
		// Always closeable.
		return true;
	}

	@Override
	public Context getState() {
		return getContext();
	}

	@Override
	public Actionable getActionable() {
		// Null unless the host implements Actionable.
		return dockable.getActionable();
	}

	/**
	 * These TabItem calls map onto the same host calls as the dockable's notifications, so a host
	 * behaves alike whether it is docked or a tab.
	 */
	@Override
	public void onDetach(TabbedPanel panel, String id) {
		onTabRemoved(panel, id);
	}

	@Override
	public void onOpen() {
		show();
	}

	@Override
	public void onClose() {
		onHide();
	}

	@Override
	public void onFocus() {
		activate();
	}

	@Override
	public void onBlur() {
		deactivate();
	}

	@Override
	public void reload() {
		reloadSelected();
	}

	/**
	 * The dockable of a tab host: a panel holding the host's content component, which passes the
	 * docking panel's notifications on to the host.
	 */
	public class Dock extends JPanel implements Dockable {
		protected final FileSystemState settings = new FileSystemState();
		private String helpId;

		Dock(URL iconUrl, int mode) {
			super(new BorderLayout());
			settings.iconUrl = iconUrl;
			settings.mode = mode;
			// The title is the id until setTitle changes it.
			settings.title = tabId;
		}

		public TabHostBase getHost() {
			return TabHostBase.this;
		}

		@Override
		public DockingPanel getDockingPanel() {
			return settings.dockingPanel;
		}

		public String getHelpId() {
			return helpId;
		}

		public void setHelpId(String helpId) {
			this.helpId = helpId;
		}

		public void setTitle(String title) {
			settings.title = title;
		}

		public void setToolTip(String tooltip) {
			settings.tooltip = tooltip;
		}

		/** Lays the content out again and refreshes the dockable's button. */
		public void refreshLayout() {
			revalidate();
			repaint();
			// The button can only be refreshed while the dockable is docked; onAdded and onRemoved
			// keep track of that.
			if (settings.dockingPanel != null)
				settings.dockingPanel.refreshItemIcon(this);
		}

		@Override
		public Component getComponent() {
			// Added on demand because subclasses set the content component only after this
			// dockable is built. Adding it also takes it back from any other container that had
			// taken it.
			if (contentComponent != null && contentComponent.getParent() != this)
				add(contentComponent, BorderLayout.CENTER);
			return this;
		}

		@Override
		public String getId() {
			return tabId;
		}

		@Override
		public String getTitle() {
			return settings.title;
		}

		@Override
		public ImageIcon getIcon() {
			// A new icon is made on every call; null when there is no icon URL.
			return settings.iconUrl != null ? new ImageIcon(settings.iconUrl) : null;
		}

		@Override
		public String getToolTip() {
			return settings.tooltip;
		}

		@Override
		public int getMode() {
			return settings.mode;
		}

		@Override
		public void setMode(int mode) {
			settings.mode = mode;
		}

		@Override
		public boolean isFloating() {
			return settings.floating;
		}

		@Override
		public void setFloating(boolean floating) {
			settings.floating = floating;
		}

		@Override
		public boolean isFloatable() {
			return true;
		}

		@Override
		public boolean isVisibleByDefault() {
			return settings.visibleByDefault;
		}

		@Override
		public boolean isSelectedByDefault() {
			return settings.selectedByDefault;
		}

		@Override
		public void setShown(boolean shown) {
			settings.shown = shown;
		}

		@Override
		public void setActive(boolean active) {
			settings.active = active;
		}

		@Override
		public int getMinWidth() {
			return settings.minWidth;
		}

		@Override
		public int getPreferredHeight() {
			return settings.preferredHeight;
		}

		@Override
		public void refresh() {
			// Only the selected tab is read again, not all tabs.
			reloadSelected();
		}

		@Override
		public Actionable getActionable() {
			return TabHostBase.this instanceof Actionable actionable ? actionable.getActionTarget() : null;
		}

		@Override
		public void onAdded(DockingPanel panel, int location) {
			settings.dockingPanel = panel;
		}

		@Override
		public void onRemoved(DockingPanel panel, int location) {
			settings.dockingPanel = null;
		}

		@Override
		public void notifySelecting(int location) {
			// Qualified because Dock, as a JPanel, has its own show(), which an unqualified call
			// would run instead.
			TabHostBase.this.show();
		}

		@Override
		public void notifyDeselecting(int location) {
			// Deselecting and closing both hide the host.
			onHide();
		}

		@Override
		public void notifyActivated(int location) {
			activate();
		}

		@Override
		public void notifyDeactivated(int location) {
			deactivate();
		}

		/**
		 * Focus changes are ignored; the host follows activation only.
		 */
		@Override
		public void notifyFocused(int location) {
		}

		@Override
		public void notifyBlurred(int location) {
		}

		@Override
		public void notifyClosed(int location) {
			onHide();
		}
	}
}
