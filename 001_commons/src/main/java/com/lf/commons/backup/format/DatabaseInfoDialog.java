/*
 * Shows a backup file and a target database side by side in a modal dialog and tells the caller
 * whether the user pressed Finish. The constructor lays out a three-column grid of Backup and
 * Database label pairs, a column of check labels, a hidden link to the schema action, and a bottom
 * strip with the status bar, the progress and the Footer buttons. showDialog starts a
 * DatabaseInfoWorker with this dialog, the progress handle and the status bar, then makes the
 * dialog visible. The dialog is application-modal, so setVisible blocks until close hides it, and
 * the result is the flag that close set.
 */
package com.lf.commons.backup.format;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.license.EditionRestrictions;
import com.lf.commons.license.LicenseInfo;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.DeployConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.net.URL;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdom.Element;

/**
 * The restore dialog: the backup file and the target database side by side, with the checks of
 * {@link DatabaseInfoWorker} (same program, schema version, edition, empty target); Finish is
 * enabled only when they pass. After Finish the reader stands at the backup's table data.
 */
public class DatabaseInfoDialog extends JDialog {

	/**
	 * Package-visible URLs of the status bar's success and error icons.
	 */
	static final URL ICON_OK = MessageType.SUCCESS;
	static final URL ICON_FAIL = MessageType.ERROR;

	final AbstractDatabase descriptor;
	final File backupFile;
	final DeployConfig app;
	final LicenseInfo license;
	/**
	 * The deploy config's id, or null when no config is given; fixed at construction.
	 */
	final String expectedId;
	final EditionRestrictions editionChecker;
	Action manageSchemaAction;
	/**
	 * exporter and tableDataElement are never assigned in this class, so their getters return null
	 * unless code in the package sets them before the dialog is closed.
	 */
	DatabaseExporter exporter;
	Element tableDataElement;
	/**
	 * Written only by close; it stays false when the window frame closes the dialog, because that
	 * hides the dialog without calling close.
	 */
	private boolean finished;

	/**
	 * Each pair holds the Backup cell and the Database cell of one grid row; the constructor's
	 * labels table places them.
	 */
	final JLabel labelAppNameSource_I18N = new JLabel(), labelAppNameTarget_I18N = new JLabel();
	final JLabel labelLicenseSource_I18N = new JLabel(), labelLicenseTarget_I18N = new JLabel();
	final JLabel labelSchemaSource_I18N = new JLabel(), labelSchemaTarget_I18N = new JLabel();
	final JLabel labelConnectionSource_I18N = new JLabel(), labelConnectionTarget_I18N = new JLabel();
	final JLabel labelDBHostSource_I18N = new JLabel(), labelDBHostTarget_I18N = new JLabel();
	final JLabel labelDBSource_I18N = new JLabel(), labelDBTarget_I18N = new JLabel();
	final JLabel labelTablesSource_I18N = new JLabel(), labelTablesTarget_I18N = new JLabel();
	/**
	 * The constructor gives these check labels their texts in the order of checkKeys.
	 */
	final JLabel labelProgramVersionIcon_I18N = new JLabel(), labelSchemaVersionIcon_I18N = new JLabel();
	final JLabel labelEditionIcon_I18N = new JLabel(), labelTablesEmptyIcon_I18N = new JLabel();
	final JButton manageSchemaLink = new JButton();
	final Footer footer = new Footer();
	private final StatusBar statusBar = new StatusBar();
	private final ProgressHandle progress = new ProgressHandle();

	/** The dialog's Finish and Cancel buttons. */
	class Footer extends JPanel {
		final JButton finish = new JButton(Localizer.getString(DatabaseInfoDialog.class, "FINISH"));
		final JButton cancel = new JButton(Localizer.getString(DatabaseInfoDialog.class, "CANCEL"));

		Footer() {
			super(new FlowLayout(FlowLayout.RIGHT));
			// Finish starts disabled and is enabled only through setFinishEnabled.
			finish.setEnabled(false);
			finish.addActionListener(e -> close(true));
			cancel.addActionListener(e -> close(false));
			add(finish);
			add(cancel);
		}

		void setFinishEnabled(boolean enabled) {
			finish.setEnabled(enabled);
		}

		void setCancelEnabled(boolean enabled) {
			cancel.setEnabled(enabled);
		}
	}

	@I18nBundle(entries = {@I18nEntry(key = "TITLE", text = "Restore Backup"), @I18nEntry(key = "FINISH", text = "Finish"),
			@I18nEntry(key = "CANCEL", text = "Cancel"), @I18nEntry(key = "SOURCE", text = "Backup"), @I18nEntry(key = "TARGET", text = "Database"),
			@I18nEntry(key = "PROGRAM", text = "Program"), @I18nEntry(key = "LICENSE", text = "License"), @I18nEntry(key = "SCHEMA", text = "Schema version"),
			@I18nEntry(key = "CONNECTION", text = "Connection"), @I18nEntry(key = "HOST", text = "Host"), @I18nEntry(key = "DBMS", text = "DBMS"),
			@I18nEntry(key = "TABLES", text = "Tables"), @I18nEntry(key = "CHECK_PROGRAM", text = "Same program"),
			@I18nEntry(key = "CHECK_SCHEMA", text = "Same schema version"), @I18nEntry(key = "CHECK_EDITION", text = "Edition supports the backup's database"),
			@I18nEntry(key = "CHECK_EMPTY", text = "Target database is empty"), @I18nEntry(key = "DB_TOTALS", text = "%tables% tables, %rows% datasets"),
			@I18nEntry(key = "MANAGE_SCHEMA", text = "Manage the target's tables..."),
			@I18nEntry(key = "MSG_SUCCESS", text = "The backup can be restored into this database"),
			@I18nEntry(key = "MSG_ERROR", text = "The backup cannot be restored into this database")})
	public DatabaseInfoDialog(Window owner, AbstractDatabase target, File backupFile, DeployConfig app, LicenseInfo license,
			EditionRestrictions editionChecker, Action manageSchemaAction) {
		// Application-modal, so setVisible(true) in showDialog blocks until close hides the
		// dialog.
		super(owner, Localizer.getString(DatabaseInfoDialog.class, "TITLE"), ModalityType.APPLICATION_MODAL);
		this.descriptor = target;
		this.backupFile = backupFile;
		this.app = app;
		this.license = license;
		this.expectedId = app != null ? app.getId() : null;
		this.editionChecker = editionChecker;
		this.manageSchemaAction = manageSchemaAction;
		// Zero rows lets the grid add a row for every three components; the first row is the
		// header, with an empty corner cell.
		JPanel grid = new JPanel(new GridLayout(0, 3, 10, 4));
		grid.add(new JLabel());
		grid.add(new JLabel(Localizer.getString(DatabaseInfoDialog.class, "SOURCE")));
		grid.add(new JLabel(Localizer.getString(DatabaseInfoDialog.class, "TARGET")));
		// rows and labels are read with the same index, so they must keep the same length and
		// order.
		String[] rows = {"PROGRAM", "LICENSE", "SCHEMA", "CONNECTION", "HOST", "DBMS", "TABLES"};
		JLabel[][] labels = {{labelAppNameSource_I18N, labelAppNameTarget_I18N}, {labelLicenseSource_I18N, labelLicenseTarget_I18N},
				{labelSchemaSource_I18N, labelSchemaTarget_I18N}, {labelConnectionSource_I18N, labelConnectionTarget_I18N},
				{labelDBHostSource_I18N, labelDBHostTarget_I18N}, {labelDBSource_I18N, labelDBTarget_I18N}, {labelTablesSource_I18N, labelTablesTarget_I18N}};
		for (int i = 0; i < rows.length; i++) {
			grid.add(new JLabel(Localizer.getString(DatabaseInfoDialog.class, rows[i])));
			grid.add(labels[i][0]);
			grid.add(labels[i][1]);
		}
		JPanel checks = new JPanel(new GridLayout(0, 1, 0, 4));
		String[] checkKeys = {"CHECK_PROGRAM", "CHECK_SCHEMA", "CHECK_EDITION", "CHECK_EMPTY"};
		JLabel[] icons = {labelProgramVersionIcon_I18N, labelSchemaVersionIcon_I18N, labelEditionIcon_I18N, labelTablesEmptyIcon_I18N};
		// The loop counts over icons and indexes checkKeys, so both arrays must stay the same
		// length and order.
		for (int i = 0; i < icons.length; i++) {
			icons[i].setText(Localizer.getString(DatabaseInfoDialog.class, checkKeys[i]));
			checks.add(icons[i]);
		}
		manageSchemaLink.setVisible(false);
		// The lambda captures the constructor parameter, which shadows the field, so assigning
		// manageSchemaAction later does not change what the link runs.
		manageSchemaLink.addActionListener(e -> manageSchemaAction.actionPerformed(e));
		checks.add(manageSchemaLink);
		JPanel center = new JPanel(new BorderLayout(0, 10));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		center.add(grid, BorderLayout.NORTH);
		center.add(checks, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		// the outcome on a line of its own, the width of the dialog (the progress shows beside the buttons)
		statusBar.setProgressVisible(false);
		south.add(statusBar, BorderLayout.NORTH);
		south.add(progress.getComponent(), BorderLayout.WEST);
		south.add(footer, BorderLayout.EAST);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// pack comes first so the dialog has its size when it is centered on the owner.
		pack();
		setLocationRelativeTo(owner);
	}

	/** Runs the checks in the background, shows the dialog and waits for Finish or Cancel. */
	public boolean showDialog() {
		progress.getProgressBar().setIndeterminate(true);
		// The worker has to start before setVisible, which blocks on this modal dialog; if it
		// started afterwards, the checks would run only once the dialog had closed.
		new DatabaseInfoWorker(this, Thread.NORM_PRIORITY, progress, statusBar).start();
		setVisible(true);
		return finished;
	}

	private void close(boolean finish) {
		// The flag is set before hiding, because hiding releases the blocked setVisible in
		// showDialog, which then reads the flag.
		finished = finish;
		setVisible(false);
	}

	/** @return the backup file the dialog checks */
	public File getSelectedSource() {
		return backupFile;
	}

	public DatabaseExporter getExporter() {
		return exporter;
	}

	public Element getTableDataElement() {
		return tableDataElement;
	}
}
