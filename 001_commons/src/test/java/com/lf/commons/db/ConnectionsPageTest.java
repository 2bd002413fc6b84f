/*
 * Opens an embedded Derby connection, shows a ConnectionsPanel inside a StatusDialog and drives
 * the page's filter combo and list. It checks that the connection is listed under the Derby
 * connector with its JDBC URL and the class that opened it, that another DBMS lists none, and that
 * the list shrinks by one after disconnect. Every Swing object is created and read through onEdt,
 * and components are found by name, so renaming them in the panel breaks the test.
 */
package com.lf.commons.db;

import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;
import com.lf.commons.diagnostics.ConnectionsPanel;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.ui.combo.ComboItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;
import java.io.File;

import static com.lf.commons.SwingTestSupport.find;
import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The status dialog's connections page: the open JDBC connections of the chosen DBMS, each with where it was opened.
 */
class ConnectionsPageTest {
    @Test
    void theOpenConnectionsOfTheChosenDbmsAreListedUntilReleased(@TempDir File dir) throws Exception {
        AbstractDatabase db = DerbyJobsTest.connector(new DefaultDialect(), dir);
        assertEquals(0, db.connect2(db.getUrl()));
        JFrame frame = onEdt(JFrame::new);
        StatusDialog dialog = onEdt(() -> new StatusDialog(frame));
        ConnectionsPanel page = onEdt(ConnectionsPanel::new);
        onEdt(() -> {
            dialog.addTab(page);
            return null;
        });
        JComboBox<?> filter = find(page, "comboBoxFilter_I18N", JComboBox.class);
        JList<?> list = find(page, "listConnections", JList.class);
        // listed is declared outside the try so that the count taken before disconnect is still
        // available for the final check after it.
        int listed = 0;
        try {
            // other tests of this JVM may keep Derby connections of their own open
            listed = select(filter, list, SequenceSql.class.getName());
            assertTrue(listed > 0, "the Derby connection is listed");
            String details = onEdt(() -> {
                StringBuilder all = new StringBuilder();
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    // Selecting a row refills textAreaData, so the text is collected row by row
                    // within one event-thread call; joining all rows lets the check pass whichever
                    // row belongs to this test.
                    list.setSelectedIndex(i);
                    all.append(find(page, "textAreaData", JTextArea.class).getText());
                }
                return all.toString();
            });
            assertTrue(details.contains("jdbcurl=jdbc:derby:"), details);
            assertTrue(details.contains(ConnectionsPageTest.class.getName()), "where it was opened");
            assertEquals(0, select(filter, list, PostgreSqlDatabase.class.getName()), "another DBMS has none");
        } finally {
            db.disconnect();
        }
        // The check is relative (listed - 1, not 0) for the same reason as above: connections of
        // other tests may still be open.
        assertEquals(listed - 1, select(filter, list, SequenceSql.class.getName()), "a released connection is no longer listed");
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    /** Chooses the DBMS (its connector class) in the filter and gives the number of connections listed. */
    private static int select(JComboBox<?> filter, JList<?> list, String dbms) throws Exception {
        onEdt(() -> {
            // Items match by the prefix of their value and the loop does not break, so the last
            // matching item is the one selected; the assertion below fails if nothing matched.
            for (int i = 0; i < filter.getItemCount(); i++) {
                if (String.valueOf(((ComboItem) filter.getItemAt(i)).getValue()).startsWith(dbms)) filter.setSelectedIndex(i);
            }
            assertTrue(String.valueOf(((ComboItem) filter.getSelectedItem()).getValue()).startsWith(dbms), dbms);
            return null;
        });
        // The size is read in a second onEdt call, after the event cycles that onEdt waits for, so
        // the list already reflects the new selection.
        return onEdt(() -> list.getModel().getSize());
    }
}
