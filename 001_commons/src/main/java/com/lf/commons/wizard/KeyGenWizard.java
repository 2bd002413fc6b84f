/*
 * Builds a two-page wizard in which the key-generation page leads to the passphrase page. Callers
 * reach both pages through the getters to read their input.
 */
package com.lf.commons.wizard;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.wizard.keychooser.KeyGenPage;
import com.lf.commons.wizard.keychooser.KeyOutputPage;

import java.awt.Frame;

/**
 * The wizard of a new OpenPGP key: its owner and kind, then its passphrase.
 */
public class KeyGenWizard extends WizardDialog {
	private final KeyGenPage keyGenPage = new KeyGenPage();
	private final KeyOutputPage keyOutputPage = new KeyOutputPage();

	@I18nBundle(entries = {
		@I18nEntry(key = "TITLE", text = "Key Generation Wizard"),
	})
	public KeyGenWizard(Frame parent) {
		super(parent);
		setTitle(Localizer.getString(KeyGenWizard.class, "TITLE"));
		// The passphrase page gets no next step, so WizardPage.updateButtons enables Finish there
		// instead of Next; the first page, linked here, offers Next once complete.
		keyGenPage.setNextStep(keyOutputPage);
		setStartPage(keyGenPage);
	}

	public KeyGenPage getKeyGenPage() {
		return keyGenPage;
	}

	public KeyOutputPage getKeyOutputPage() {
		return keyOutputPage;
	}
}
