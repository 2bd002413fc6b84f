package com.lf.commons.docking.vfs;

import com.lf.commons.core.Localizer;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.docking.tabs.TabContainer;
import com.lf.commons.vfs.session.ConnectionDialogProvider;
import com.lf.commons.vfs.session.VFSSessionTab;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.printing2.TaskManager;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.dialog.WindowUtils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Frame;
import java.awt.Window;
import java.util.Vector;

/**
 * The network window: a docked tab window that holds the network sessions (VFSSessionTab), and
 * the keep-alive tasks of their connections.
 */
public class VFSSession extends TabbedPanel implements TabContainer {
	/**
	 * Created with the window and never replaced, so tasks added to it stay with this window.
	 */
	public final TaskManager keepAliveTasks = new TaskManager();
	/** The entry filters (EntryFilter) that open and edit network files inside the program. */
	public final Vector filters = new Vector(0);
	/** Told when a session's selection changes (ChangeListener). */
	public final Vector stateListeners = new Vector(0);

	@I18nBundle(entries = { @I18nEntry(key = "TITLE", value = "Network"),
			@I18nEntry(key = "TOOLTIP", value = "Shows the network sessions") })
	public VFSSession() {
		this.settings.title = Localizer.getString(VFSSession.class, "TITLE");
		this.settings.description = Localizer.getString(VFSSession.class, "TOOLTIP");
		this.settings.groupName = VFSSession.class.getSimpleName();
		// An empty window stays docked after its last session tab is closed.
		this.closeWhenEmpty = false;
	}

	/** The session tabs. */
	public TabItem[] getTabs() {
		return getItems();
	}

	/** The session tab of the connection (the same id), null where none is open. */
	public VFSSessionTab findTabByConnection(VFSConnection connection) {
		// Matches by getID(""), not by object, so another object with the same ID finds the tab.
		// The first match is returned.
		for (TabItem tab : getTabs())
			if (tab instanceof VFSSessionTab && ((VFSSessionTab) tab).getConnection().getID("").equals(connection.getID("")))
				return (VFSSessionTab) tab;
		return null;
	}

	/** The transfers running on the connection: none is tracked per connection here. */
	public TaskMonitor[] getTasks(String connectionId) {
		// Always an empty array, never null, so callers can loop without checking.
		return new TaskMonitor[0];
	}

	/** Shows the tabs' connection states in their icons and the window's button. */
	public void updateState() {
		refreshIcons();
		// The window may not be docked yet. Then only the tab icons are refreshed.
		if (getDockingPanel() != null)
			getDockingPanel().refreshItemIcon(this);
	}

	/** Disables the tabs whose connection is lost. */
	public void deactivateAll() {
		// Tabs that are already inactive are skipped, so deactivate runs only on active tabs that
		// lost their connection.
		for (TabItem tab : getTabs())
			if (tab instanceof VFSSessionTab && !((VFSSessionTab) tab).isConnected() && ((VFSSessionTab) tab).isActive())
				((VFSSessionTab) tab).deactivate();
	}

	/** Ends the sessions whose connection is lost, so that no keep-alive task asks for them. */
	public void disconnectAll() {
		for (TabItem tab : getTabs())
			if (tab instanceof VFSSessionTab && !((VFSSessionTab) tab).isConnected())
				((VFSSessionTab) tab).disconnect();
	}

	/** The network connection dialog on the program's connections, the connection selected. */
	public ConnectionDialogProvider getConnectionDialog() {
		return (connection, protocol, connectButton) -> {
			// The docking panel's window owns the dialog, or this window's where it isn't docked.
			// An owner that isn't a Frame leaves the dialog without an owner.
			Window owner = WindowUtils.getWindowFor(getDockingPanel() != null ? getDockingPanel() : this);
			NetworkConnectionDialog dialog = new NetworkConnectionDialog(owner instanceof Frame ? (Frame) owner : null,
					VFSLibSettings.getManagerNetwork());
			dialog.setFileBrowser(getDockingPanel());
			// its stored settings first, as Network > Connections... has them: the sort setting lists the connections
			UnitRegistry registry = Localizer.getInstance().getRegistry();
			registry.registerUnit("NetworkConnectionDialog", dialog);
			// A new Vector over the manager's connections, so the dialog's list is not the
			// manager's own vector.
			dialog.setConnections(new Vector(VFSLibSettings.getManagerNetwork().getConnections()));
			if (connection != null)
				dialog.selectConnectionById(connection.getID(""));
			dialog.showDialog();
			// The dialog is unregistered before it is disposed, so the registry keeps no disposed
			// dialog.
			registry.unregisterUnit(dialog);
			dialog.dispose();
			// Returned after showDialog has returned, so callers read what the user chose from it.
			return dialog;
		};
	}
}
