/*
 * Checks three combo boxes: the database combo, which lists every registered connector after a
 * hint entry, and the local and network folder combos. The two folder combos add a selected
 * folder's parents below their roots. Swing work runs on the event thread through onEdt or
 * invokeAndWait, and the network combo fills in the background, so the test polls its item count.
 */
package com.lf.commons.ui.combo;

import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DefaultDialect;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.File;
import java.util.Properties;

import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/** The combos of connectors, local folders and the folders of a network connection. */
class CombosTest {

    @Test
    void theDatabaseComboListsTheConnectorsBehindItsHint() throws Exception {
        DatabaseDialect dialect = new DefaultDialect();
        // The dialect gets every connector DBUtils knows, so the combo's item count can be
        // compared with that array.
        for (DatabaseInfo info : DBUtils.getAllConnectors()) dialect.addConfig(info);
        DatabaseComboBox combo = onEdt(DatabaseComboBox::new);
        SwingUtilities.invokeAndWait(() -> {
            combo.setDataSource(dialect);
            // Entries are found by their code, here the class name of SequenceSql.
            combo.selectByCode(SequenceSql.class.getName());
        });
        // The extra item is the hint entry at the head of the list.
        assertEquals(DBUtils.getAllConnectors().length + 1, combo.getItemCount());
        assertEquals(SequenceSql.class.getName(), combo.getSelectedEntry().getKey());
        assertTrue(combo.containsCode(SequenceSql.class.getName()));
        SwingUtilities.invokeAndWait(combo::selectHint);
        // Selecting the hint leaves no entry selected, so getSelectedEntry returns null.
        assertNull(combo.getSelectedEntry());
    }

    @Test
    void aFolderIsSelectedBelowItsParentsInTheFileAndTheNetworkCombo(@TempDir File dir) throws Exception {
        File folder = new File(dir, "cells/aa");
        assertTrue(folder.mkdirs());
        FileSystemComboBox local = new FileSystemComboBox();
        // This empty task waits for events the constructor queued, so the root count read next is
        // complete.
        SwingUtilities.invokeAndWait(() -> { });
        int roots = local.getItemCount();
        SwingUtilities.invokeAndWait(() -> local.selectDirectory(folder));
        assertEquals(folder, local.getSelectedFile());
        // Selecting a folder adds its parents, so the count grows past the roots alone.
        assertTrue(local.getItemCount() > roots, "the folder's parents are added below the root");

        // A connection over the local file protocol lets the network combo browse the temporary
        // folder.
        VFSConnection connection = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "file", "local", new Properties(), null);
        VfsComboBox network = new VfsComboBox();
        network.setConnection(connection, dir.getAbsolutePath(), null);
        // The items arrive in the background; the test polls every 50 ms for up to about 5
        // seconds. For a folder with two path names the expected count is 3: the root plus one
        // item per name.
        for (int i = 0; i < 100 && network.getItemCount() < dir.toPath().getNameCount() + 1; i++) Thread.sleep(50);
        assertEquals(dir.toPath().getNameCount() + 1, network.getItemCount(), "the root and each folder down to the connection's");
        // The folder is resolved through the connection so it matches the objects the combo holds.
        FileObject aa = VFSLibSettings.getManagerNetwork().resolveFile(folder.toURI().toString(), connection);
        SwingUtilities.invokeAndWait(() -> network.selectFolder(aa));
        assertEquals(aa, network.getSelectedFolder());
        // Selecting cells/aa adds cells and aa below the connection's folder, two more than the
        // earlier count.
        assertEquals(dir.toPath().getNameCount() + 3, network.getItemCount());
    }
}
