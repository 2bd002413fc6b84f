package com.lf.commons.dialog.dropbox;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;

/**
 * The panel of FTP and FTPS connections: the generic server fields; the connection lists folders
 * in passive mode, with the file system encoding for the file names where one is chosen.
 */
public class FtpConnectionPanel extends GenericConnectionPanel {
	@Override
	public FileSystemOptions createFileSystemOptions(String encoding) {
		FileSystemOptions options = super.createFileSystemOptions(encoding);
		// Always passive, so the client opens the data connections itself.
		FtpFileSystemConfigBuilder.getInstance().setPassiveMode(options, true);
		// A null or empty encoding keeps the default control encoding.
		if (encoding != null && !encoding.isEmpty()) FtpFileSystemConfigBuilder.getInstance().setControlEncoding(options, encoding);
		return options;
	}
}
