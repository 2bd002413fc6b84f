package com.lf.commons.docking.filter.fields;

import com.lf.commons.ui.combo.ComboItem;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Filter field that selects one value; {@link FilterConstants#NONE} filters nothing.
 */
public class EqualsFilter extends JComboBox<ComboItem> {

	public EqualsFilter(ComboItem... items) {
		super(new Model());
		// NONE is added first, so the combo box starts with it selected and filters nothing.
		getModel().addElement(FilterConstants.NONE);
		for (ComboItem item : items) {
			getModel().addElement(item);
		}
	}

	@Override
	public Model getModel() {
		// The cast holds because the constructor always passes a Model.
		return (Model) super.getModel();
	}

	/** The choices of the filter. */
	public static class Model extends DefaultComboBoxModel<ComboItem> {
		@Override
		public ComboItem getSelectedItem() {
			return (ComboItem) super.getSelectedItem();
		}
	}
}
