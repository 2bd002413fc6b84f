package com.lf.commons.ui;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * Loads the program's icons by their URL and keeps each once loaded.
 */
public class IconLoader {
    private static final IconLoader INSTANCE = new IconLoader();
    private final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

    public static IconLoader getInstance() {
        return INSTANCE;
    }

    /** The icon at the URL (its string form); null where there is none. */
    public ImageIcon getIcon(String url) {
        ImageIcon icon = icons.get(url);
        if (icon != null) return icon;
        try {
            icon = new ImageIcon(new URL(url));
        } catch (Exception e) {
            return null;
        }
        if (icon.getIconWidth() <= 0) return null;
        icons.put(url, icon);
        return icon;
    }
}
