package com.lf.commons.backup.format;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.BackupJobsTest;
import com.lf.commons.license.EditionRestrictions;
import com.lf.commons.util.DeployConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static com.lf.commons.SwingTestSupport.find;
import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The restore dialog's pre-check (Database > Restore...): Finish only into an empty database of the same program. */
class RestoreCheckTest {

    /**
     * Keeps only the icon's file name from its description, e.g. ".../icons/check_16.png" gives
     * "check_16.png".
     */
    static String icon(JLabel check) {
        return ((ImageIcon) check.getIcon()).getDescription().replaceAll(".*/", "");
    }

    /**
     * Runs the dialog's check as Database > Restore... shows it: each check shows whether it
     * passed and the status line tells the outcome.
     * @return the icons of the schema version's and the empty target's checks and whether Finish is enabled
     */
    static String check(AbstractDatabase target, File zip) throws Exception {
        DeployConfig app = new DeployConfig("BattMan", "1.0");
        // This is the same table filter the backup's exporter uses: the APP schema without the
        // SEQ_ and SYS tables, in any case. SYSSCHEMAPROPS therefore stays out of the target's
        // tables.
        target.getDialect().getTables().add(new String[] {"APP", null, "(?i)(SEQ_|SYS).*"});
        DatabaseInfoDialog dialog = new DatabaseInfoDialog(null, target, zip, app, null, new EditionRestrictions(null), null);
        // showDialog is queued rather than called, so this thread carries on while the dialog is
        // open.
        SwingUtilities.invokeLater(dialog::showDialog);
        JLabel message = find(dialog, "labelMessage", JLabel.class);
        // Waits at most 200 × 50 ms = 10 s for the check to fill the status line.
        for (int i = 0; i < 200 && onEdt(message::getText).isBlank(); i++) Thread.sleep(50);
        String outcome = onEdt(() -> {
            // The backup holds 2 batteries and 2 measurements, so "4 datasets".
            assertEquals("2 tables, 4 datasets", dialog.labelTablesSource_I18N.getText());
            for (JLabel check : new JLabel[] {dialog.labelProgramVersionIcon_I18N, dialog.labelEditionIcon_I18N})
                assertNotNull(check.getIcon(), check.getText());
            assertEquals(dialog.footer.finish.isEnabled() ? "The backup can be restored into this database" : "The backup cannot be restored into this database", message.getText());
            assertTrue(message.isShowing() && message.getWidth() >= message.getPreferredSize().width, "the status line is shown in full");
            // Cancel ends the dialog, so the queued showDialog call returns.
            dialog.footer.cancel.doClick();
            return icon(dialog.labelSchemaVersionIcon_I18N) + " " + icon(dialog.labelTablesEmptyIcon_I18N) + " " + dialog.footer.finish.isEnabled();
        });
        dialog.dispose();
        return outcome;
    }

    @Test
    void theRestoreIsOfferedIntoAnEmptyDatabaseAndRefusedIntoOneWithRows(@TempDir File dir) throws Exception {
        BackupJobsTest.backup(dir);
        File zip = new File(dir, "backup.zip");
        AbstractDatabase target = BackupJobsTest.database(new File(dir, "b"));
        // the target's schema version as the schema update keeps it, the backup's as the program wrote it
        try (Connection con = target.openConnection(); Statement st = con.createStatement()) {
            st.execute("create table SYSSCHEMAPROPS (SP_KEY varchar(100) primary key, SP_VALUE varchar(250))");
            st.execute("insert into SYSSCHEMAPROPS values ('db.lf.schema.version', '1.0.0')");
        }
        // The same schema version as the backup and an empty target: both checks pass and Finish
        // is enabled.
        assertEquals("check_16.png check_16.png true", check(target, zip));
        try (Connection con = target.openConnection(); Statement st = con.createStatement()) {
            st.execute("insert into BATTERY (BAID) values (7)");
            st.execute("update SYSSCHEMAPROPS set SP_VALUE = '1.1.0'");
        }
        // One row and another schema version: both checks fail and Finish stays disabled.
        assertEquals("error_16.png error_16.png false", check(target, zip));
    }
}
