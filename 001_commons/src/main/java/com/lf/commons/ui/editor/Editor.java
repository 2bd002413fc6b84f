package com.lf.commons.ui.editor;

import com.lf.commons.core.Localizer;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.FileEntry;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.StatusBar;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The program's text editor: a plain text area over the text of a data source (in the source's
 * encoding, else UTF-8), which it writes back when it is saved.
 */
public class Editor extends JPanel {
	protected final JTextArea textArea = new JTextArea();
	protected DataSourceUnit source;
	/**
	 * Volatile because the document listener sets it on the event thread and a background save
	 * clears it.
	 */
	protected volatile boolean modified;
	protected FileEntry[] filters;
	protected FileEntry defaultFilter;
	protected volatile BackgroundTask saveTask;

	public Editor() {
		super(new BorderLayout());
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				// Every insert counts, including the setText in setSource, which is why setSource
				// clears the flag afterwards.
				modified = true;
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				modified = true;
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/** Reads the text of the source, which the editor then shows and saves to. */
	public void setSource(DataSourceUnit source) throws IOException {
		try (InputStream in = source.getInputStream()) {
			// Read and decoded before anything is assigned, so a failed read keeps the old source
			// and text.
			String text = new String(in.readAllBytes(), getCharset(source));
			this.source = source;
			textArea.setText(text);
			textArea.setCaretPosition(0);
			// Cleared after setText, whose insert events have just set it.
			modified = false;
		}
	}

	/** Saves the text to another source from now on; it is saved there with the next save. */
	public void changeSource(DataSourceUnit source) {
		this.source = source;
		// Marked modified so that isSaved writes the text to the new source.
		modified = true;
	}

	public DataSourceUnit getSource() {
		return source;
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	/** Writes the text to the source. */
	public synchronized void save() throws IOException {
		// Cleared before the text is taken, so edits made during the write set it again and are
		// not lost.
		modified = false;
		String text = textArea.getText();
		try {
			OutputStream out = source.getOutputStream();
			out.write(text.getBytes(getCharset(source)));
			source.finish(out);
		} catch (IOException | RuntimeException e) {
			// On failure the text counts as unsaved again.
			modified = true;
			throw e;
		}
	}

	/** Saves in the background; the status bar tells whether it worked. */
	public synchronized BackgroundTask startSave(StatusBar status) {
		// Only IOException is caught here; an unchecked exception is not reported on the status
		// bar. The error stays 15 seconds (15000 ms).
		saveTask = BackgroundTask.create(Thread.NORM_PRIORITY, null, () -> {
			try {
				save();
			} catch (IOException e) {
				Localizer.log(Level.WARNING, source.getDisplayName() + " could not be saved: " + e);
				status.showMessage(source.getDisplayName() + ": " + e.getMessage(), MessageType.ERROR, 15000);
			}
		}, () -> saveTask = null);
		saveTask.start();
		return saveTask;
	}

	/** The save running in the background, or null. */
	public BackgroundTask getSaveTask() {
		return saveTask;
	}

	/** Whether the text was changed since it was read or saved. */
	public boolean isModified() {
		return modified;
	}

	/** Saves the changes, if there are any, and tells whether the text is saved now. */
	public boolean isSaved() {
		// Unchanged text is not written again.
		if (!modified) return true;
		try {
			save();
			return true;
		} catch (IOException e) {
			Localizer.log(Level.WARNING, source.getDisplayName() + " could not be saved: " + e);
			return false;
		}
	}

	public void setReadOnly(boolean readOnly) {
		textArea.setEditable(!readOnly);
	}

	public boolean isReadOnly() {
		return !textArea.isEditable();
	}

	/** The file types offered when the text is saved under another name, and the one selected first. */
	public void setFilters(FileEntry[] filters, FileEntry defaultFilter) {
		this.filters = filters;
		this.defaultFilter = defaultFilter;
	}

	public FileEntry[] getFilters() {
		return filters;
	}

	public FileEntry getDefaultFilter() {
		return defaultFilter;
	}

	private static Charset getCharset(DataSourceUnit source) {
		// No encoding means UTF-8; an unknown name throws an unchecked exception, which save
		// passes on after marking the text modified again.
		return source.getEncoding() != null ? Charset.forName(source.getEncoding()) : StandardCharsets.UTF_8;
	}
}
