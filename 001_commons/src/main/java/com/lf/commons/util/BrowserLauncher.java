package com.lf.commons.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens web pages in the user's browser.
 */
public class BrowserLauncher {
	private BrowserLauncher() {
	}

	/**
	 * Opens the URL with the browser command of the BROWSER environment variable where it is set,
	 * else with the desktop's browser.
	 *
	 * @throws IOException if no browser can be started
	 */
	public static void openUrl(String url) throws IOException {
		String browser = System.getenv("BROWSER");
		// An empty BROWSER counts as unset. Its whole value is run as one program name, with the
		// URL as the only argument and no shell.
		if (browser != null && !browser.isEmpty()) {
			new ProcessBuilder(browser, url).start();
		} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(URI.create(url));
		} else {
			throw new IOException("No browser to open " + url);
		}
	}
}
