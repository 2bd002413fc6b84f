package com.lf.commons.docking.filter.fields;

import javax.swing.JTextField;

/**
 * Range of a number filter, read from the text of its field ("min-max", or one number).
 */
public class NumberRangeModel {

	private final JTextField field = new JTextField();

	public JTextField getField() {
		return field;
	}

	public Number getMinimum() {
		return bound(0);
	}

	public Number getMaximum() {
		return bound(1);
	}

	private Number bound(int index) {
		// Splits at the first hyphen and its surrounding spaces. "3 - 7" gives 3 and 7, and "5"
		// gives 5 for both. "-5" gives no minimum and 5 as the maximum.
		String[] parts = field.getText().trim().split("\\s*-\\s*", 2);
		try {
			return new java.math.BigDecimal(parts[Math.min(index, parts.length - 1)]);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
