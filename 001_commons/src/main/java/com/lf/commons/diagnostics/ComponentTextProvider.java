package com.lf.commons.diagnostics;

import com.lf.commons.ui.LabelTextProvider;

import java.awt.Component;

/**
 *  Convenience implementation of a label text provider that extracts
 *  label texts from the owner's arguments label.
 */
class ComponentTextProvider extends LabelTextProvider
{
	/**
	 *  Constructor.
	 */
	ComponentTextProvider (ArgumentsPanel a_panel)
	{
		// The owner is fixed at construction; every later text lookup goes through this panel's
		// argsLabel.
		owner = a_panel;
	}

	/**
	 *	Returns the current text of the owner's arguments label.
	 */
	@Override
	public String getLabelText (Component a_component)
	{
		// Reads the label live on each call, so the text always matches what the arguments label
		// shows right now, not a value captured earlier.
		return owner.argsLabel.getText ();
	}

	/**
	 *	Panel owning the label.
	 */
	final ArgumentsPanel owner;
}
