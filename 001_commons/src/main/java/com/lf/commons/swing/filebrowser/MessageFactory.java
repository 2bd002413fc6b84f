package com.lf.commons.swing.filebrowser;

import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.BinaryDataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Makes messages, plain texts kept in memory, and edits one: the editor shows a message's text and
 * gives the edited text back as a new message.
 */
public class MessageFactory extends JScrollPane {
	private final JTextArea textArea;

	public MessageFactory(DataSourceUnit message) throws IOException {
		// The bytes are read as UTF-8, the encoding these messages are written in; a failed read
		// throws IOException.
		textArea = new JTextArea(new String(FileUtils.readBytes(message), StandardCharsets.UTF_8), 6, 40);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		setViewportView(textArea);
	}

	/** A message titled title, its text after a line that names who reports it (where known). */
	public static DataSourceUnit createMessage(String title, String reporter, String text) {
		// A null reporter leaves out the header line; null text counts as empty.
		String content = (reporter != null ? "Reporter: " + reporter + "\n\n" : "") + (text != null ? text : "");
		return new BinaryDataSource(title, null, new Date(), "text/plain", content.getBytes(StandardCharsets.UTF_8), -1);
	}

	/** The edited text as a message of the name. */
	public DataSourceUnit getMessageSource(String name) {
		// Every call makes a new message, stamped with the current time.
		return new BinaryDataSource(name, null, new Date(), "text/plain", textArea.getText().getBytes(StandardCharsets.UTF_8), -1);
	}

	public JTextArea getTextArea() {
		return textArea;
	}
}
