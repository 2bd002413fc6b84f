package com.lf.commons.dialog;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.jdom.Element;

/**
 * Orders release note entries by how far their date lies from the reference date, the nearest
 * first (for past entries: the newest first); an entry whose date can't be read counts as the
 * reference date.
 */
class EntryDateComparator implements Comparator<Element> {
	private final SimpleDateFormat format;
	private final Date reference;

	EntryDateComparator(ReleaseNotes notes, SimpleDateFormat format, Date reference) {
		this.format = format;
		this.reference = reference;
	}

	@Override
	public int compare(Element a, Element b) {
		// Long.compare instead of subtracting, so the distances can't overflow an int result.
		return Long.compare(distance(a), distance(b));
	}

	private long distance(Element entry) {
		try {
			// A reference of day 10 puts entries from day 7 and day 13 at the same distance, 3
			// days, so they compare equal.
			return Math.abs(reference.getTime() - format.parse(entry.getAttributeValue("date")).getTime());
		} catch (Exception ex) {
			// Distance 0 sorts the entry first, level with one dated exactly on the reference
			// date.
			return 0;
		}
	}
}
