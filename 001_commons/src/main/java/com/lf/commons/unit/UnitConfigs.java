package com.lf.commons.unit;

import com.lf.commons.codec.Configuration;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;
import com.lf.commons.filebrowser.CollapsiblePanel;
import com.lf.commons.gui.components.ComboButton;
import javax.swing.JTable;
import javax.swing.JComboBox;
import javax.swing.JSplitPane;
import javax.swing.JSlider;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;

/**
 * Stores the state of a unit's components into the application's {@link Configuration} and loads
 * it back, under "unit id.component key": the bounds of a window, the columns of a table; the
 * selection of a button under "unit id:component key.selected", the text of a text field under
 * "unit id:component key.text", a slider's value under "unit id:component key.value" and a combo
 * box's selection under "unit id:component key.selection" (the value of a {@link ComboItem}, else
 * the index), where the option pages read them.
 */
public class UnitConfigs {
    private UnitConfigs() {
    }

    /**
     * The entry of the component: a button's selection under id:key.selected, a text component's
     * text under id:key.text (where the option pages read them), the command of a combo button under
     * id:key.command, a slider's value under id:key.value, a combo box's selection under
     * id:key.selection, anything else under id.key.
     */
    private static String nameOf(String id, Component component, String key) {
        if (component instanceof JTextComponent) return id + ":" + key + ".text";
        if (component instanceof ComboButton) return id + ":" + key + ".command";
        if (component instanceof JSlider) return id + ":" + key + ".value";
        if (component instanceof JComboBox) return id + ":" + key + ".selection";
        return component instanceof AbstractButton ? id + ":" + key + ".selected" : id + "." + key;
    }

    public static void store(String id, Configuration configuration, Component component, String key) {
        String name = nameOf(id, component, key);
        if (component instanceof Window window) {
            Rectangle r = window.getBounds();
            configuration.putEntry(name, r.x + "," + r.y + "," + r.width + "," + r.height);
        } else if (component instanceof ComboButton combo) {
            configuration.putEntry(name, combo.getActionCommand());
        } else if (component instanceof AbstractButton button) {
            configuration.setBoolean(name, button.isSelected());
        } else if (component instanceof JTextComponent text) {
            configuration.putEntry(name, text.getText());
        } else if (component instanceof JSplitPane split) {
            configuration.setInt(name, split.getDividerLocation());
        } else if (component instanceof JSlider slider) {
            configuration.setInt(name, slider.getValue());
        } else if (component instanceof JComboBox<?> combo) {
            configuration.putEntry(name, combo.getSelectedItem() instanceof ComboItem item ? item.getKey() : String.valueOf(combo.getSelectedIndex()));
        }
    }

    /** Leaves the component as it is where nothing is stored for it. */
    public static void load(String id, Configuration configuration, Component component, String key) {
        String name = nameOf(id, component, key);
        if (!configuration.containsKey(name)) return;
        String value = configuration.getObject(name, String.class);
        if (component instanceof Window window) {
            String[] r = value.split(",");
            window.setBounds(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Integer.parseInt(r[2]), Integer.parseInt(r[3]));
        } else if (component instanceof ComboButton combo) {
            combo.setActionCommand(value);
        } else if (component instanceof AbstractButton button) {
            button.setSelected(configuration.getBoolean(name));
        } else if (component instanceof JTextComponent text) {
            text.setText(value);
        } else if (component instanceof JSplitPane split) {
            split.setDividerLocation(configuration.getInt(name));
        } else if (component instanceof JSlider slider) {
            slider.setValue(configuration.getInt(name));
        } else if (component instanceof JComboBox<?> combo && combo.getItemCount() > 0 && combo.getItemAt(0) instanceof ComboItem) {
            ComboBoxes.selectItemByText(combo, value);
        } else if (component instanceof JComboBox<?> combo && configuration.getInt(name) < combo.getItemCount()) {
            combo.setSelectedIndex(configuration.getInt(name));
        }
    }

    /**
     * Loads the component's state like {@link #load}; a table gets its column widths, a
     * collapsible panel whether it is expanded.
     */
    public static void configure(String id, Configuration configuration, Component component, String key) {
        String name = id + "." + key;
        if (component instanceof CollapsiblePanel panel) {
            if (configuration.containsKey(name + ".expanded")) panel.setExpanded(configuration.getBoolean(name + ".expanded"));
        } else if (component instanceof JTable table) {
            for (int i = 0; i < table.getColumnCount(); i++) {
                int width = configuration.getInt(name + ".column" + i, -1);
                if (width > 0) table.getColumnModel().getColumn(i).setPreferredWidth(width);
            }
        } else {
            load(id, configuration, component, key);
        }
    }

    /** Stores what {@link #configure} loads. */
    public static void storeComponent(String id, Configuration configuration, Component component, String key) {
        String name = id + "." + key;
        if (component instanceof CollapsiblePanel panel) {
            configuration.setBoolean(name + ".expanded", panel.isExpanded());
        } else if (component instanceof JTable table) {
            for (int i = 0; i < table.getColumnCount(); i++) configuration.setInt(name + ".column" + i, table.getColumnModel().getColumn(i).getWidth());
        } else {
            store(id, configuration, component, key);
        }
    }

    public static void store(String id, Configuration configuration, CollapsiblePanel panel, String key) {
        storeComponent(id, configuration, panel, key);
    }

    public static void configureComponent(String id, Configuration configuration, Component component, String key) {
        configure(id, configuration, component, key);
    }

    public static void configureComponents(String id, Configuration configuration, Component component, String key) {
        configure(id, configuration, component, key);
    }

    public static void storeComponents(String id, Configuration configuration, Component component, String key) {
        storeComponent(id, configuration, component, key);
    }

    public static void restore(String id, Configuration configuration, Component component, String key) {
        load(id, configuration, component, key);
    }

    public static void storeSelection(String id, Configuration configuration, JComboBox<?> comboBox, String key) {
        store(id, configuration, comboBox, key);
    }

    /** Removes the numbered entries prefix + n, prefix + (n + 1), ... up to the first missing one. */
    public static void clearFrom(Configuration configuration, String prefix, int n) {
        for (; configuration.containsKey(prefix + n); n++) configuration.removeEntry(prefix + n);
    }

    public static void apply(String id, Configuration configuration, Component component, String key) {
        load(id, configuration, component, key);
    }

    public static void configureTextField(String id, Configuration configuration, Component component, String key) {
        load(id, configuration, component, key);
    }

    public static void save(String id, Configuration configuration, Component component, String key) {
        store(id, configuration, component, key);
    }

    public static void storeTextField(String id, Configuration configuration, Component component, String key) {
        store(id, configuration, component, key);
    }

    public static void loadState(String id, Configuration configuration, Component component, String key) {
        configure(id, configuration, component, key);
    }

    public static void storeState(String id, Configuration configuration, Component component, String key) {
        storeComponent(id, configuration, component, key);
    }

    public static void restoreState(String id, Configuration configuration, Component component, String key) {
        configure(id, configuration, component, key);
    }

    public static void loadComponent(String id, Configuration configuration, Component component, String key) {
        configure(id, configuration, component, key);
    }

    public static void loadTableSettings(String id, Configuration configuration, JTable table, String key) {
        configure(id, configuration, table, key);
    }

    public static void storeTableSettings(String id, Configuration configuration, JTable table, String key) {
        storeComponent(id, configuration, table, key);
    }

    /**
     * Removes the numbered entries of the pattern, whose %index% stands for the number, from n up to
     * the first missing one.
     */
    public static void removeEntriesFrom(Configuration configuration, int n, String pattern) {
        for (; configuration.containsKey(pattern.replace("%index%", String.valueOf(n))); n++) configuration.removeEntry(pattern.replace("%index%", String.valueOf(n)));
    }

    public static void loadTable(String id, Configuration configuration, Component component, String key) {
        load(id, configuration, component, key);
    }

    public static void restoreTable(String id, Configuration configuration, Component component, String key) {
        load(id, configuration, component, key);
    }

    public static void restoreSplitPane(String id, Configuration configuration, Component component, String key) {
        load(id, configuration, component, key);
    }

    public static void restoreComboBox(String id, Configuration configuration, Component component, String key) {
        load(id, configuration, component, key);
    }

    public static void storeTable(String id, Configuration configuration, Component component, String key) {
        store(id, configuration, component, key);
    }

    public static void storeSplitPane(String id, Configuration configuration, Component component, String key) {
        store(id, configuration, component, key);
    }

    public static void storeComboBox(String id, Configuration configuration, Component component, String key) {
        store(id, configuration, component, key);
    }
}
