package com.lf.commons.ui.editor;

import com.lf.commons.io.DataSourceUnit;

/**
 * Makes the editors of the editor window. The program has one editor, the text editor, which it
 * makes for every type of document.
 */
public class EditorFactory {
	private static final EditorFactory DEFAULT = new EditorFactory();

	public static EditorFactory getDefault() {
		return DEFAULT;
	}

	/**
	 * An editor for the source.
	 *
	 * @param types the kinds of editor the caller accepts (1 open, 2 edit, 3 any file)
	 */
	public Editor create(DataSourceUnit source, int... types) {
		// Neither the source nor the types are used; every call gives a new editor with no source.
		return new Editor();
	}
}
