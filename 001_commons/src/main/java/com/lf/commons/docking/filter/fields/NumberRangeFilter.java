package com.lf.commons.docking.filter.fields;

/**
 * Filter of a number range.
 */
public class NumberRangeFilter {

	/**
	 * One model per filter, created along with it.
	 */
	private final NumberRangeModel model = new NumberRangeModel();

	public NumberRangeModel getModel() {
		return model;
	}
}
