package com.lf.commons.h.logtab;

/**
 * Hears about the tabs of a {@link TabbedPanel}: added and removed, opened and closed as they
 * are selected and left, focused and blurred.
 */
public interface TabListener {
	/**
	 * All calls do nothing by default. An implementation must accept a null panel and id, which
	 * the file search passes.
	 */
	default void onItemAdded(TabbedPanel panel, String id, TabItem item) {
	}

	default void onItemRemoving(TabItem item) {
	}

	default void onItemRemoved(TabbedPanel panel, String id, TabItem item) {
	}

	default void onOpen(TabItem item) {
	}

	default void onClose(TabItem item) {
	}

	default void onFocus(TabItem item) {
	}

	default void onBlur(TabItem item) {
	}
}
