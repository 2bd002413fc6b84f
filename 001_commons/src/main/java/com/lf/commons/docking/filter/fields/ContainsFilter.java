package com.lf.commons.docking.filter.fields;

import javax.swing.JTextField;

/**
 * Filter field for words that a column must contain.
 */
public class ContainsFilter extends JTextField {

	/**
	 * The field is its own model; this same object is returned.
	 */
	public JTextField getModel() {
		return this;
	}
}
