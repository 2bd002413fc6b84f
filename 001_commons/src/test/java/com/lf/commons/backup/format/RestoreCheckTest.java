package com.lf.commons.backup.format;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.BackupJobsTest;
import com.lf.commons.license.EditionRestrictions;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.DeployConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The restore dialog's pre-check (Database > Restore...): Finish only into an empty database of the same program. */
class RestoreCheckTest {

    static boolean finishEnabled(AbstractDatabase target, File zip) throws Exception {
        DeployConfig app = new DeployConfig("BattMan", "1.0");
        target.getDialect().getTables().add(new String[] {"APP", null, "SEQ_.*"});
        DatabaseInfoDialog dialog = new DatabaseInfoDialog(null, target, zip, app, null, new EditionRestrictions(null), null);
        DatabaseInfoWorker worker = new DatabaseInfoWorker(dialog, Thread.NORM_PRIORITY, new ProgressHandle(), new StatusBar());
        worker.doInBackground();
        SwingUtilities.invokeAndWait(worker::done);
        assertEquals("2 tables, 4 datasets", dialog.labelTablesSource_I18N.getText());
        return dialog.footer.finish.isEnabled();
    }

    @Test
    void theRestoreIsOfferedIntoAnEmptyDatabaseAndRefusedIntoOneWithRows(@TempDir File dir) throws Exception {
        BackupJobsTest.backup(dir);
        File zip = new File(dir, "backup.zip");
        AbstractDatabase target = BackupJobsTest.database(new File(dir, "b"));
        assertTrue(finishEnabled(target, zip));
        try (Connection con = target.openConnection(); Statement st = con.createStatement()) {
            st.execute("insert into BATTERY (BAID) values (7)");
        }
        assertFalse(finishEnabled(target, zip));
    }
}
