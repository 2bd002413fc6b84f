package com.lf.commons.docking.filter.fields;

import java.util.Date;

/**
 * Filter of a date range; both ends must be set for it to filter.
 */
public class DateRangeFilter {

	private Date fromDate;
	private Date toDate;

	public DateRangeFilter getModel() {
		return this;
	}

	/**
	 * Either date may be null. A range with a null end does not filter.
	 */
	public void setRange(Date fromDate, Date toDate) {
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public Date getToDate() {
		return toDate;
	}
}
