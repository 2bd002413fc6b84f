package com.lf.commons.docking.search;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The controls of the search options: the search button, whose listeners are told when a
 * search is asked for.
 */
public class SearchControls {
	private final JButton searchButton = new JButton();

	public JButton getSearchButton() {
		return searchButton;
	}

	/**
	 * Listeners go straight onto the button, so each click calls them with the button's event.
	 */
	public void addListener(ActionListener listener) {
		searchButton.addActionListener(listener);
	}
}
