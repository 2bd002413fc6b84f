package com.lf.commons.gui.table;

/**
 * A link in a table cell: the text shown, the URL it opens or the action a click on it runs, its
 * tool tip, and the data the link is about.
 */
public class LinkValue {
    private final String text;
    private final String url;
    private final String toolTip;
    /**
     * Not final: a link made from a URL has no action, and data is set after construction.
     */
    private Runnable action;
    private Object data;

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

    public LinkValue(String text, Runnable action, String toolTip) {
        // The cast picks the URL constructor over the Runnable one, which a bare null would make
        // ambiguous.
        this(text, (String) null, toolTip);
        this.action = action;
    }

    /** True if the link opens a URL or runs an action when it is clicked. */
    public boolean isActive() {
        // A link with only a URL counts as active even though perform does nothing for it.
        return url != null || action != null;
    }

    /** Runs the link's action, if it has one. */
    public void perform() {
        if (action != null) action.run();
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
