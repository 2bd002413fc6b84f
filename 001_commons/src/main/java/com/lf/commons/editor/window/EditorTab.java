package com.lf.commons.editor.window;

import com.lf.commons.core.Localizer;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.editor.Editor;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.Icon;

/**
 * A document of the editor window: the editor over its data source. If the source can't be read,
 * the tab has no content and the status bar says why.
 */
public class EditorTab implements TabItem {
	protected final Editor editor;
	protected final boolean closeable;
	protected boolean loaded;

	/**
	 * A source that can't be read still makes a tab. loaded stays false, the failure is logged,
	 * and it is shown when a status bar is given.
	 */
	public EditorTab(DataSourceUnit source, Editor editor, boolean closeable, StatusBar status) {
		this.editor = editor;
		this.closeable = closeable;
		try {
			editor.setSource(source);
			// Set only after setSource returned, so a failure leaves it false.
			loaded = true;
		} catch (Exception e) {
			Localizer.log(Level.WARNING, source.getDisplayName() + " could not be read: " + e);
			if (status != null) status.showMessage(source.getDisplayName() + ": " + e.getMessage(), MessageType.ERROR, 15000);
		}
	}

	public Editor getEditor() {
		return editor;
	}

	/** The editor, or null if the source could not be read. */
	public Component getContent() {
		// getComponent still gives the editor. Only the content is null while unread.
		return loaded ? editor : null;
	}

	public DataSourceUnit getDataSource() {
		return editor.getSource();
	}

	@Override
	public Component getComponent() {
		return editor;
	}

	@Override
	public String getTitle() {
		return getDataSource().getName();
	}

	@Override
	public Icon getIcon() {
		return getDataSource().getIcon();
	}

	@Override
	public String getTooltip() {
		return getDataSource().getDisplayName();
	}

	@Override
	public boolean isCloseable() {
		return closeable;
	}

	@Override
	public void onFocus() {
		editor.getTextArea().requestFocusInWindow();
	}

	@Override
	public void reload() {
		try {
			// Reads the same source again. A failure is only logged, and loaded is not changed.
			editor.setSource(getDataSource());
		} catch (Exception e) {
			Localizer.log(Level.WARNING, getTooltip() + " could not be read: " + e);
		}
	}
}
