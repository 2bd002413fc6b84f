package com.lf.commons.ui;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from their URLs and keeps each one, so that an icon is read only once.
 */
public class IconLoader {
    /**
     * The single shared cache; icons are kept for the life of the program.
     */
    private static final IconLoader INSTANCE = new IconLoader();
    private final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

    /** The icon shown where a thing has none of its own. */
    public static final URL DEFAULT_ICON = IconLoader.class.getResource("/com/lf/commons/resource/empty_16.png");

    private IconLoader() {
    }

    public static IconLoader getInstance() {
        return INSTANCE;
    }

    /** The icon at the URL (given as text), or null where the URL is null or no valid URL. */
    public static ImageIcon loadIcon(String url) {
        // String.valueOf(null) gives "null", so that text counts as no URL too.
        if (url == null || "null".equals(url)) return null;
        // A null result stores no entry, so a URL that failed is tried again on the next call.
        return INSTANCE.icons.computeIfAbsent(url, u -> {
            try {
                return new ImageIcon(new URL(u));
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** The icons by URL (as text); an icon not loaded yet is loaded when it is asked for. */
    public static Map<String, ImageIcon> getIcons() {
        // get loads on demand, but entrySet, size and iteration show only the icons loaded so far;
        // put is unsupported.
        return new java.util.AbstractMap<String, ImageIcon>() {
            @Override
            public ImageIcon get(Object url) {
                // A key that is not a String throws ClassCastException.
                return loadIcon((String) url);
            }

            @Override
            public java.util.Set<Entry<String, ImageIcon>> entrySet() {
                return INSTANCE.icons.entrySet();
            }
        };
    }

    public static ImageIcon load(String url) {
        return loadIcon(url);
    }

    public ImageIcon getIcon(String url) {
        return loadIcon(url);
    }
}
