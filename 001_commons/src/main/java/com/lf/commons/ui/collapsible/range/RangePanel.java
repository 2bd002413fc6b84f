/*
 * Specializes the collapsible panel to hold one RangeField and turns that field's text into a
 * typed min/max pair. The constructor builds the field from the given formatter and installs it as
 * content, which expands the panel. Every other method casts the content back to RangeField, so
 * each of them depends on that non-design-time constructor having run. The title also forms the
 * key under which the text-field setting is stored.
 */
package com.lf.commons.ui.collapsible.range;

import com.lf.commons.codec.Configuration;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.swing.LayoutHelper;
import com.lf.commons.swing.format.RangeFormatter;
import com.lf.commons.ui.collapsible.CollapseListener;
import com.lf.commons.ui.collapsible.CollapsiblePanel;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.value.TypedValue;

import java.awt.Container;
import java.beans.Beans;

public final class RangePanel extends CollapsiblePanel {
	public RangePanel() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public RangePanel(String title, RangeFormatter formatter) {
		// The superclass constructor has already built the header; at design time no content is
		// installed, so contentComponent stays null.
		if (Beans.isDesignTime()) {
			return;
		}

		super.setTitleText(title);
		// Assigned directly rather than through setTitle, so a null title is accepted here.
		this.title = title;
		RangeField rangeField = new RangeField(formatter);
		rangeField.setParent(this);
		super.setContent(rangeField);
	}

	public RangeField getRangeField() {
		return (RangeField) contentComponent;
	}

	/**
	 * Moves focus into the text field before collapsing.
	 */
	@Override
	public void collapse() {
		((RangeField) contentComponent).requestFocus();
		super.collapse();
	}

	@Override
	public void clearValue() {
		((RangeField) contentComponent).clearText();
	}

	@Override
	public boolean isEmpty() {
		return ((RangeField) contentComponent).isTextEmpty();
	}

	@Override
	public LayoutHelper getLayoutHelper() {
		return new LayoutHelper((Container) contentComponent, 2, 1);
	}

	@Override
	public boolean validateValue() {
		return ((RangeField) contentComponent).validateInput();
	}

	@Override
	public TypedValue getRangeValue() {
		// An empty field yields null rather than a range.
		if (isEmpty()) {
			return null;
		}

		RangeField rangeField = (RangeField) contentComponent;
		Number min = rangeField.getMin();
		Number max = rangeField.getMax();

		Object range = null;
		// The array type follows the runtime class of min, and max is converted to that same type.
		// For example, Integer 3 and Integer 10 give int[]{3, 10}. A min of any other class, or a
		// null min, yields null.
		if (min instanceof Byte) {
			range = new byte[] { min.byteValue(), max.byteValue() };
		} else if (min instanceof Double) {
			range = new double[] { min.doubleValue(), max.doubleValue() };
		} else if (min instanceof Float) {
			range = new float[] { min.floatValue(), max.floatValue() };
		} else if (min instanceof Integer) {
			range = new int[] { min.intValue(), max.intValue() };
		} else if (min instanceof Long) {
			range = new long[] { min.longValue(), max.longValue() };
		} else if (min instanceof Short) {
			range = new short[] { min.shortValue(), max.shortValue() };
		} else {
			return null;
		}

		return new TypedValue(3, range);
	}

	@Override
	public void configureUnit(String modulePath, Configuration config) {
		// The key is the title plus ".textField", so a title of "Size" gives "Size.textField".
		// storeUnit uses the same key, which lets stored values be read back.
		UnitConfigs.configureTextField(modulePath, config, ((RangeField) contentComponent).getTextField(), title + ".textField");
	}

	@Override
	public void storeUnit(String modulePath, Configuration config) {
		UnitConfigs.storeTextField(modulePath, config, ((RangeField) contentComponent).getTextField(), title + ".textField");
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String modulePath) {
		// nothing to do
	}
	
	@Override
	public void unitUnregistered(UnitRegistry registry, String modulePath) {
		// nothing to do
	}

	@Override
	protected void setListener(CollapseListener listener) {
		super.setListener(listener);
		// The listener must be non-null, because its default button is read here and bound to the
		// text field.
		ComponentUtils.bindDefaultButton(getRangeField().getTextField(), listener.getDefaultButton());
	}
}
