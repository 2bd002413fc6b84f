/*
 * Builds six collapsible category panels, stacked in a scroll pane above a status bar, and fills
 * them item by item. addItem creates an item's view, inserts it into its category's content panel
 * and records it in items and views; clearItems empties every category while keeping the panels.
 * The preview mode is read only when a view is created, so a switch shows only after the items are
 * cleared and added again.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.Localizer;
import com.lf.commons.filebrowser.CollapsiblePanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.swing.filebrowser.MessageFactory;
import com.lf.commons.ui.StatusBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * The support data dialog's viewer, what the support team sees: the selected items by category
 * (in preview mode with their contents: texts, images, and the user's message in an editor, whose
 * changes go to the action handler as "messageChanged"; else by name), and a line for notices.
 */
class SupportDataViewer extends JPanel {
	/**
	 * The order sets each category's index, type minus one, which addItem and the panel getters
	 * below rely on.
	 */
	private static final String[] CATEGORIES = { "COLLAPSIBLE_MESSAGES", "COLLAPSIBLE_ATTACHMENTS", "COLLAPSIBLE_LICENSE",
			"COLLAPSIBLE_LOGFILES", "COLLAPSIBLE_STATUSINFO", "COLLAPSIBLE_SCREENSHOTS" };

	final Vector<DataSourceUnit> items = new Vector<>();
	/** The view of each item, under the item's name (the user message is found by its name). */
	private final Hashtable<String, Component> views = new Hashtable<>();
	private final JPanel mainPanel = new JPanel();
	private final CollapsiblePanel[] panels = new CollapsiblePanel[CATEGORIES.length];
	/**
	 * Parallel to panels: contents[i] is the body of panels[i].
	 */
	private final JPanel[] contents = new JPanel[CATEGORIES.length];
	private final StatusBar notifier = new StatusBar();
	private boolean previewMode = false;
	/**
	 * While null, the editor's focus loss is not reported.
	 */
	private ActionListener actionHandler = null;

	@I18nBundle({ @I18nEntry(key = "NO_ITEMS", text = "No items have been selected") })
	SupportDataViewer() {
		super(new BorderLayout());
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		for (int i = 0; i < CATEGORIES.length; i++) {
			contents[i] = new JPanel();
			contents[i].setLayout(new BoxLayout(contents[i], BoxLayout.Y_AXIS));
			panels[i] = new CollapsiblePanel();
			panels[i].setTitle(Localizer.getString(SupportDataDialog.class, CATEGORIES[i]));
			panels[i].setContent(contents[i]);
			panels[i].expand();
			mainPanel.add(panels[i]);
		}
		notifier.setProgressVisible(false);
		add(new JScrollPane(mainPanel), BorderLayout.CENTER);
		add(notifier, BorderLayout.SOUTH);
	}

	/** Shows the item of the category (a SupportDataDialog *_TYPE) at the index among its items. */
	void addItem(int type, DataSourceUnit ds, int index) {
		JComponent view = createView(type, ds);
		view.setBorder(new TitledBorder(ds.getName()));
		// Types are 1-based: type 1 goes to contents[0], the first category.
		JPanel content = contents[type - 1];
		// The index is clamped to the panel's size: index 5 into a panel with 2 views appends at
		// position 2.
		content.add(view, Math.min(index, content.getComponentCount()));
		items.add(ds);
		// Two items with the same name both stay in items and on screen, but only the later one is
		// kept in views.
		views.put(ds.getName(), view);
		content.revalidate();
		content.repaint();
	}

	private JComponent createView(int type, DataSourceUnit ds) {
		try {
			// Outside preview mode only the name is shown and no content is read.
			if (!previewMode) return new JLabel(ds.getName());
			if (ds instanceof ImageDataSource image) return new JLabel(new ImageIcon(image.getImage()));
			// The user's message is recognized only by its name matching the localized
			// USER_MESSAGE text.
			if (type == SupportDataDialog.MESSAGES_TYPE && ds.getName().equals(Localizer.getText(SupportDataDialog.class, "USER_MESSAGE"))) {
				MessageFactory editor = new MessageFactory(ds);
				editor.getTextArea().addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						// The editor is the event's source; the handler matches on the
						// "messageChanged" command.
						if (actionHandler != null) actionHandler.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "messageChanged"));
					}
				});
				return editor;
			}
			// Text types are read whole as UTF-8; others show size and type, for example "2048
			// bytes (application/zip)".
			String text = ds.getContentType() != null && ds.getContentType().startsWith("text/")
					? new String(FileUtils.readBytes(ds), StandardCharsets.UTF_8)
					: ds.getSize() + " bytes (" + ds.getContentType() + ")";
			JTextArea area = new JTextArea(text);
			area.setEditable(false);
			return area;
		} catch (Exception ex) {
			// Any failure yields a label with the error text, so one unreadable item does not stop
			// the rest.
			return new JLabel(ds.getName() + ": " + ex.getMessage());
		}
	}

	Component getItemView(DataSourceUnit ds) {
		// Lookup by name; null when the item has no view.
		return views.get(ds.getName());
	}

	void clearItems() {
		for (JPanel content : contents) {
			content.removeAll();
			content.revalidate();
			content.repaint();
		}
		items.clear();
		views.clear();
	}

	StatusBar getNotifier() {
		return notifier;
	}

	void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}

	void setActionHandler(ActionListener actionHandler) {
		this.actionHandler = actionHandler;
	}

	JPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * These indexes follow the order of CATEGORIES.
	 */
	CollapsiblePanel getMessagesPanel() {
		return panels[0];
	}

	CollapsiblePanel getAttachmentsPanel() {
		return panels[1];
	}

	CollapsiblePanel getLicensePanel() {
		return panels[2];
	}

	CollapsiblePanel getLogFilesPanel() {
		return panels[3];
	}

	CollapsiblePanel getStatusInfoPanel() {
		return panels[4];
	}

	CollapsiblePanel getScreenShotsPanel() {
		return panels[5];
	}
}
