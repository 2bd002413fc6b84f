/*
 * Reacts to selection changes in the owner's tab pane. It refreshes every tab header and strips
 * the pane's extra mouse listeners. It then deactivates and hides the previously selected unit,
 * activates and shows the newly selected one, and records that one in the owner's lastSelectedUnit
 * for the next change.
 */
package com.lf.commons.h.tabs;

import com.lf.commons.ui.TabComponent;

import java.awt.event.MouseListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Listener for tab changed events. */
class TabChangeListener implements ChangeListener {
    final TabbedContainer owner;

    TabChangeListener(TabbedContainer owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // refresh the state of all tab headers
        int count = owner.tabbedPane.getTabCount();

        for (int i = 0; i < count; i++) {
            // Headers must be TabComponent or null, or this cast fails; tabs without a header are
            // skipped.
            TabComponent header = (TabComponent) owner.tabbedPane.getTabComponentAt(i);
            if (header != null) {
                header.refreshAppearance();

                // remove all other mouse listeners from the tabbed pane
                MouseListener[] listeners = owner.tabbedPane.getMouseListeners();
                for (MouseListener listener : listeners) {
                    String listenerClass = listener.getClass().getName();
                    // Only the tooltip manager and listeners whose class name starts with the
                    // docking TabbedWindow prefix are kept on the pane.
                    if (!listenerClass.equals("javax.swing.ToolTipManager") && //
                            !listenerClass.startsWith("com.lf.commons.docking.tabbed.TabbedWindow")) {
                        owner.tabbedPane.removeMouseListener(listener);
                    }
                }
            }
        }

        // deactivate and hide the previously selected unit
        if (owner.lastSelectedUnit != null) {
            // Separate try blocks let hide run even if deactivate fails; when the selection is
            // unchanged, the same unit is wound down here and restarted below.
            try {
                owner.lastSelectedUnit.deactivate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                owner.lastSelectedUnit.hide();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        TabContent selectedUnit = owner.getSelectedUnit();
        if (selectedUnit != null) {
            try {
                selectedUnit.activate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                selectedUnit.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // set new track of selected unit
        owner.lastSelectedUnit = selectedUnit;
    }
}
