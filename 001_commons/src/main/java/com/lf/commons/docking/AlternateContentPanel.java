package com.lf.commons.docking;

/**
 * The content area that {@link DockingPanel#setContent(java.awt.Component)} switches to while a
 * content component is set; the default content panel keeps its own content meanwhile.
 */
class AlternateContentPanel extends DefaultContentPanel {
	AlternateContentPanel() {
		// The name sets it apart from the default area, which is named "contentDocking".
		setName("contentAlternate");
	}
}
