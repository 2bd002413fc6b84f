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
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The restore dialog's pre-check (Database > Restore...): Finish only into an empty database of the same program. */
class RestoreCheckTest {

    /**
     * Runs the dialog's check as Database > Restore... shows it; each check shows whether it passed
     * (the empty target's as the icon's file name) and the status line tells the outcome.
     */
    static boolean finishEnabled(AbstractDatabase target, File zip, String emptyIcon) throws Exception {
        DeployConfig app = new DeployConfig("BattMan", "1.0");
        target.getDialect().getTables().add(new String[] {"APP", null, "SEQ_.*"});
        DatabaseInfoDialog dialog = new DatabaseInfoDialog(null, target, zip, app, null, new EditionRestrictions(null), null);
        SwingUtilities.invokeLater(dialog::showDialog);
        JLabel message = find(dialog, "labelMessage", JLabel.class);
        for (int i = 0; i < 200 && onEdt(message::getText).isBlank(); i++) Thread.sleep(50);
        boolean enabled = onEdt(() -> {
            assertEquals("2 tables, 4 datasets", dialog.labelTablesSource_I18N.getText());
            for (JLabel check : new JLabel[] {dialog.labelProgramVersionIcon_I18N, dialog.labelSchemaVersionIcon_I18N, dialog.labelEditionIcon_I18N})
                assertNotNull(check.getIcon(), check.getText());
            assertTrue(((ImageIcon) dialog.labelTablesEmptyIcon_I18N.getIcon()).getDescription().endsWith(emptyIcon));
            assertEquals(dialog.footer.finish.isEnabled() ? "The backup can be restored into this database" : "The backup cannot be restored into this database", message.getText());
            assertTrue(message.isShowing() && message.getWidth() >= message.getPreferredSize().width, "the status line is shown in full");
            dialog.footer.cancel.doClick();
            return dialog.footer.finish.isEnabled();
        });
        dialog.dispose();
        return enabled;
    }

    @Test
    void theRestoreIsOfferedIntoAnEmptyDatabaseAndRefusedIntoOneWithRows(@TempDir File dir) throws Exception {
        BackupJobsTest.backup(dir);
        File zip = new File(dir, "backup.zip");
        AbstractDatabase target = BackupJobsTest.database(new File(dir, "b"));
        assertTrue(finishEnabled(target, zip, "check_16.png"));
        try (Connection con = target.openConnection(); Statement st = con.createStatement()) {
            st.execute("insert into BATTERY (BAID) values (7)");
        }
        assertFalse(finishEnabled(target, zip, "error_16.png"));
    }
}
