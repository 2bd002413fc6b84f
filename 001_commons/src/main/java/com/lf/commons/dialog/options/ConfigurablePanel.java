package com.lf.commons.dialog.options;

import com.lf.commons.dialog.OptionsDialog;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * An option page of the {@link OptionsDialog}. The dialog shows the pages in a tree, builds a
 * page's panel only when it is first shown ({@link #initialize()}), asks every initialized page
 * to validate its input before it stores the settings, and searches the pages for a pattern.
 * A page that also is a {@link com.lf.commons.unit.ConfigurableUnit} keeps its settings through
 * the dialog's unit registry.
 */
public interface ConfigurablePanel {
    /** The page's panel, or null for a page that only groups other pages. */
    Component getPanel();

    /** Whether {@link #initialize()} has built the page. */
    boolean isInitialized();

    /** Builds the page; called each time before the page is shown, so it must build once only. */
    void initialize();

    ImageIcon getIcon();

    /** The short title shown in the tree and on the page's button. */
    String getTitle();

    /** The text shown above the page and as tool tip. */
    String getDescription();

    /**
     * The page joins the dialog under the unit id; removedFrom later gets the same id.
     */
    void addedTo(OptionsDialog dialog, String unitId);

    /**
     * Called with the unit id the page was added under.
     */
    void removedFrom(OptionsDialog dialog, String unitId);

    /** The page has been shown. */
    void activated();

    /** The page is about to be taken out of the dialog. */
    void deactivating();

    /** The page has been taken out of the dialog. */
    void deactivated();

    /** Whether the page's input may be stored; the dialog stays open while a page refuses. */
    boolean isInputValid();

    /** Marks the matches of the pattern on the page and returns their number. */
    int search(String pattern);

    /** Takes away the marks of an earlier search for the pattern. */
    void resetSearch(String pattern);
}
