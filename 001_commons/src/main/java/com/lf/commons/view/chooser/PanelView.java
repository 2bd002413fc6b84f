package com.lf.commons.view.chooser;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The empty panel of a panel dialog, which its caller fills, for example with a check box for
 * each item to choose.
 */
public class PanelView extends JPanel {
    private final Box boxes = new Box(BoxLayout.Y_AXIS);
    private final Hashtable<String, JCheckBox> keys = new Hashtable<>();

    public PanelView() {
        super(new BorderLayout());
    }

    /** Adds a check box with the text, for the item of the key, below those added before. */
    public JCheckBox addCheckBox(String key, String text) {
        // The scroll pane is added only with the first check box, so a panel without boxes shows
        // nothing.
        if (boxes.getParent() == null) add(new JScrollPane(boxes), BorderLayout.CENTER);
        JCheckBox box = new JCheckBox(text);
        boxes.add(box);
        // A key added twice keeps only its latest box here, while both boxes stay shown.
        keys.put(key, box);
        return box;
    }

    /** Names the check box of the key after the key, by which it can be found. */
    public void registerKey(String key) {
        // The key must have been added before, or get returns null and this throws.
        keys.get(key).setName(key);
    }
}
