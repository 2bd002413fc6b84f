package com.lf.commons.ui;

/**
 * A message of a view with its type (information, warning, error), which the status bar of the
 * view's window shows.
 */
public class Context {
	private final String message;
	/**
	 * Kept as given; this class checks no range for it.
	 */
	private final int type;

	protected Context(String message, int type) {
		this.message = message;
		this.type = type;
	}

	/**
	 * The only way to make a context from outside the package and its subclasses.
	 */
	public static Context createMessage(String message, int type) {
		return new Context(message, type);
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}
}
