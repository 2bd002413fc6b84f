package com.lf.commons.task;

import com.lf.commons.core.Localizer;

import java.net.InetAddress;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileSystemManager;

/**
 * The keep-alive tasks of a network connection: a ping of its host or a resolve of its root.
 */
public final class TaskFactory {
	private TaskFactory() {
	}

	/** Asks whether the host answers within the timeout (milliseconds). */
	public static Runnable createPingTask(String host, int timeout) {
		return () -> {
			try {
				// Unknown hosts end up in the catch. Failures are only logged, so the task never
				// throws to whoever runs it.
				if (!InetAddress.getByName(host).isReachable(timeout))
					Localizer.log(Level.WARNING, "Keep alive: " + host + " does not answer");
			} catch (Exception e) {
				Localizer.log(Level.WARNING, "Keep alive: " + host + ": " + e);
			}
		};
	}

	/** Resolves the URI again and asks whether it exists, which keeps the session in use. */
	public static Runnable createResolveTask(FileSystemManager manager, String uri, String displayUri) {
		return () -> {
			try {
				// The result is ignored; only the round trip counts.
				manager.resolveFile(uri).exists();
			} catch (Exception e) {
				Localizer.log(Level.WARNING, "Keep alive: " + displayUri + ": " + e);
			}
		};
	}
}
