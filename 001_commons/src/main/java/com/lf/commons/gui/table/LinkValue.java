package com.lf.commons.gui.table;

/**
 * A link in a table cell: the text shown, the URL it opens and the URL's tool tip.
 */
public class LinkValue {
    private final String text;
    private final String url;
    private final String toolTip;

    public LinkValue(String text, String url, String toolTip) {
        this.text = text;
        this.url = url;
        this.toolTip = toolTip;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getToolTip() {
        return toolTip;
    }
}
