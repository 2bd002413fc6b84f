/*
 * Describes one installed look and feel by display name and class name, offering themes only when
 * the class is exactly Metal's; the shared Metal theme instances supply the theme ids, the
 * active-theme check and the exported font and colour values.
 */
package com.lf.commons.laf;

import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.metal.OceanTheme;

/**
 * A look and feel with its themes; of Swing's own, Metal has themes (Steel and Ocean).
 */
public class LookAndFeelInfo {
    /**
     * Shared by every instance; a theme's id is its getName(), so ids, the active check and the
     * property lookup all match on that name.
     */
    private static final MetalTheme[] METAL_THEMES = { new DefaultMetalTheme(), new OceanTheme() };

    private final String name;
    private final String className;

    public LookAndFeelInfo(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    private boolean isMetal() {
        // An exact class-name match, so a subclass of MetalLookAndFeel gets no themes here.
        return className.equals(MetalLookAndFeel.class.getName());
    }

    public String[] getThemeIds() {
        // Non-Metal gives an empty array, never null.
        if (!isMetal()) return new String[0];
        String[] ids = new String[METAL_THEMES.length];
        for (int i = 0; i < ids.length; i++) ids[i] = METAL_THEMES[i].getName();
        return ids;
    }

    /** Whether the theme is the one in use, in this look and feel. */
    public boolean isThemeActive(String id) {
        // The current theme is read only while a MetalLookAndFeel or subclass is installed; a null
        // id compares false.
        return isMetal() && UIManager.getLookAndFeel() instanceof MetalLookAndFeel && MetalLookAndFeel.getCurrentTheme().getName().equals(id);
    }

    /** The theme's fonts and colors. */
    public Properties getThemeProperties(String id) {
        Properties properties = new Properties();
        // A non-Metal look and feel or an unknown id leaves the Properties empty; String.valueOf
        // writes a null font or colour as "null".
        for (MetalTheme theme : isMetal() ? METAL_THEMES : new MetalTheme[0]) {
            if (!theme.getName().equals(id)) continue;
            properties.setProperty("name", theme.getName());
            properties.setProperty("class", theme.getClass().getName());
            properties.setProperty("controlTextFont", String.valueOf(theme.getControlTextFont()));
            properties.setProperty("menuTextFont", String.valueOf(theme.getMenuTextFont()));
            properties.setProperty("userTextFont", String.valueOf(theme.getUserTextFont()));
            properties.setProperty("control", String.valueOf(theme.getControl()));
            properties.setProperty("primaryControl", String.valueOf(theme.getPrimaryControl()));
            properties.setProperty("windowBackground", String.valueOf(theme.getWindowBackground()));
        }
        return properties;
    }
}
