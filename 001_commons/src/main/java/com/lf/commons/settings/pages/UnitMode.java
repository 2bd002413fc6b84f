package com.lf.commons.settings.pages;

/**
 * Which folder the file system window shows when it starts (setting "FileSystemUnitMode").
 */
public class UnitMode {
	/** No folder is selected. */
	public static final int MODE_NONE = 0;
	/** The user's home folder. */
	public static final int MODE_HOME = 1;
	/** The folder that was selected when the program was last closed. */
	public static final int MODE_CUSTOM = 2;
	/** The folder of the setting "FileSystemUnitDir". */
	public static final int MODE_DIRECTORY = 3;

	/**
	 * Holds constants only; their int values are what the setting keeps, so they must not change.
	 */
	private UnitMode() {
	}
}
