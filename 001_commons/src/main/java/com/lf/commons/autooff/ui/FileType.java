package com.lf.commons.autooff.ui;

/**
 * A file type of the File Types option page: its name pattern, how the pattern is matched
 * (1 simple extensions, 2 simple and case sensitive, 4 regular expression), its MIME type, and
 * who opens and edits its files (appMask bit 1: the open choice applies, bit 2: the edit choice;
 * appOpen/appEdit: this application rather than the system).
 */
public class FileType {
	/**
	 * The type and appMask are kept as given; nothing checks that the type is 1, 2 or 4, or that
	 * appMask holds only bits 1 and 2.
	 */
	public String typeName;
	public String pattern;
	public int type;
	public String mime;
	public int appMask;
	public boolean appOpen;
	public boolean appEdit;

	public FileType(String typeName, String pattern, int type, String mime, int appMask, boolean appOpen, boolean appEdit) {
		this.typeName = typeName;
		this.pattern = pattern;
		this.type = type;
		this.mime = mime;
		this.appMask = appMask;
		this.appOpen = appOpen;
		this.appEdit = appEdit;
	}
}
