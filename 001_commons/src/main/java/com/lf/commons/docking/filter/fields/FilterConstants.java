package com.lf.commons.docking.filter.fields;

import com.lf.commons.ui.combo.ComboItem;

/**
 * Constants of the filter fields.
 */
public class FilterConstants {

	/** The choice of a selection filter that filters nothing. */
	public static final ComboItem NONE = new ComboItem("", "");
}
