package com.lf.commons.ui.combo;

import java.beans.Beans;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.util.ArrayUtil;

/**
 * <p>A combo box item holding a value, a label and optional data.</p>
 *
 */
public class ComboItem {

	private Object value; // a user object for item's value
	private String label; // a label to display as item's text
	private Object data; // any additional data

	@I18nBundle({@I18nEntry(name="PLEASE_CHOOSE",value="Please choose")})
	public ComboItem() throws InstantiationException {
		// Only bean builders at design time may create an empty item. Any other call fails, so a
		// built item always has a non-null value and label.
		if (Beans.isDesignTime()) return;
		throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Creates a new item from the given value and label.
	 * @param value the item value
	 * @param label the item label
	 */
	public ComboItem(Object value, String label) {
		// Both are required. Comparisons read the value, and toString returns the label as the
		// displayed text.
		if (value == null) throw new NullPointerException();
		if (label == null) throw new NullPointerException();
		this.value = value;
		this.label = label;
	}

	@Override
	public String toString() {
		// The combo shows this text, so it must stay the label.
		return label;
	}

	/**
	 * Checks whether this and the given item have the same value.
	 * @param o an item
	 * @return <code>true</code> if the two values are the same,
	 * <code>false</code> otherwise
	 */
	public boolean sameValueAs(ComboItem o) {
		// o must not be null, because its value is read directly.
		return ArrayUtil.areEqual(value, o.value);
	}

	/**
	 * Checks whether this and the given item have the same value,
	 * label and data.
	 * @param o an item
	 * @return <code>true</code> if the two items' attributes are the
	 * same, <code>false</code> otherwise
	 */
	public boolean sameAllAs(ComboItem o) {
		return ArrayUtil.areEqual(value, o.value) &&
			ArrayUtil.areEqual(label, o.label) &&
			ArrayUtil.areEqual(data, o.data);
	}

	/** Retrieves this item's value. */
	public Object getValue() {
		return value;
	}

	/** The text of this item's value, which finds the item by key. */
	public String getKey() {
		return String.valueOf(value);
	}

	/** Retrieves this item's label. */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets this item data.
	 * @param o any additional object to associate with this item
	 */
	public void setData(Object o) {
		data = o;
	}

	/** Retrieves the object associated with this item. */
	public Object getData() {
		return data;
	}

	/**
	 * Creates a new item to use as a label hint.
	 * @param value the item value
	 * @return the item
	 */
	public static ComboItem placeholder(Object value) {
		// The text comes from the PLEASE_CHOOSE entry declared on the no-argument constructor.
		String label = Localizer.getString(ComboItem.class,
			"PLEASE_CHOOSE");
		return new ComboItem(value, label);
	}

}
