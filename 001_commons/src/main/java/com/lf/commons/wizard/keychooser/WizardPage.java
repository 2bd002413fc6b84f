package com.lf.commons.wizard.keychooser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardStep;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A form page of the key wizards: labelled fields, one a row; Next or Finish is enabled while the
 * page is complete.
 */
abstract class WizardPage extends JPanel implements WizardStep, DocumentListener {
	private final String title;
	private final String stepTitle;
	/**
	 * Two columns, so each row is a label and then its field; rows are 10 px apart horizontally
	 * and 5 px vertically.
	 */
	private final JPanel form = new JPanel(new GridLayout(0, 2, 10, 5));
	private WizardStep next;
	private WizardDialog wizard;

	WizardPage(String title, String stepTitle) {
		super(new java.awt.BorderLayout());
		this.title = title;
		this.stepTitle = stepTitle;
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(form, java.awt.BorderLayout.NORTH);
	}

	/** Adds a row: the label and its field, named after the setting it gives. */
	<T extends JComponent> T addRow(String label, String name, T field) {
		// The name is the key under which getProperties stores this field's value.
		field.setName(name);
		form.add(new JLabel(label));
		form.add(field);
		return field;
	}

	/** Whether the input lets the wizard go on. */
	abstract boolean isComplete();

	/** The page's settings, by the names of its fields. */
	public abstract Configuration getProperties();

	void updateButtons() {
		// Before enter there is no wizard, so document changes do nothing.
		if (wizard == null) return;
		// Next is enabled while a page follows and Finish on the last page, each only while the
		// page is complete.
		wizard.setNextEnabled(isComplete() && next != null);
		wizard.setFinishEnabled(isComplete() && next == null);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getStepTitle() {
		return stepTitle;
	}

	@Override
	public ImageIcon getIcon() {
		return null;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void enter(WizardDialog wizard) {
		this.wizard = wizard;
	}

	@Override
	public void prepare() {
		updateButtons();
	}

	@Override
	public void shown() {
	}

	@Override
	public void hiding() {
	}

	@Override
	public void hidden() {
	}

	@Override
	public WizardStep getNextPage() {
		return next;
	}

	@Override
	public WizardStep[] getPossibleNextPages() {
		// A single successor, or null on the last page.
		return next == null ? null : new WizardStep[] {next};
	}

	@Override
	public void setNextStep(WizardStep next) {
		this.next = next;
	}

	@Override
	public Configuration getState() {
		return getProperties();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updateButtons();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateButtons();
	}

	/**
	 * Attribute changes leave the text alone, so the buttons stay as they are.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
