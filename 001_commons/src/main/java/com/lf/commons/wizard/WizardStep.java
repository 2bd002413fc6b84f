package com.lf.commons.wizard;

import com.lf.commons.codec.Configuration;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * A page of a {@link WizardDialog}. When the dialog switches to a page it calls, in this order,
 * {@link #enter(WizardDialog)}, {@link #prepare()} (where the page sets the dialog's buttons) and
 * {@link #shown()}; the page it leaves gets {@link #hiding()} and {@link #hidden()}.
 */
public interface WizardStep {
    /** The title shown above the page. */
    String getTitle();

    /** The title of the step in the steps overview. */
    String getStepTitle();

    /**
     * May be null: WizardPage returns null, while ConnectionPage returns an icon from IconLoader,
     * so callers must cope with no icon.
     */
    ImageIcon getIcon();

    /** The page's component. */
    Component getComponent();

    /** The page becomes current in the given wizard. */
    void enter(WizardDialog wizard);

    /** Sets the wizard's buttons for the page's state. */
    void prepare();

    /** The page is fully shown. */
    void shown();

    /** The page is about to be left. */
    void hiding();

    /** The page has been left. */
    void hidden();

    /** The page that 'Next' leads to from the page's current state, or null for the last page. */
    WizardStep getNextPage();

    /** All pages that may follow this one, or null or empty for the last page. */
    WizardStep[] getPossibleNextPages();

    /** Sets the page that follows this one. */
    void setNextStep(WizardStep next);

    /** The input of the page. */
    Configuration getState();
}
