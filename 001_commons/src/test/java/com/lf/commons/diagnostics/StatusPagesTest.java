/*
 * Drives three diagnostic pages on the Swing event thread through onEdt and reaches their
 * components by name with find. The threads page is checked with two parked probe threads whose
 * names differ only in case. The system-information page is checked by writing a Properties
 * snapshot to a data source and showing it again from what is read back. The caches page is
 * checked with an entry that a file-info lookup puts into a cache and that the release button
 * removes.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.SystemFileInfoProvider;
import com.lf.commons.io.ds.ConfigurationDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import static com.lf.commons.SwingTestSupport.find;
import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StatusPagesTest {
    @Test
    void threadsFilterKeepsNamesStartingWithItAndShowsTheSelectedThreadsOwnStack() throws Exception {
        // Two probes park in different ways: one awaits the latch, the other waits on this
        // monitor, so it reports WAITING with Object.wait as its top frame.
        Object lock = new Object();
        CountDownLatch end = new CountDownLatch(1);
        Thread sleeping = new Thread(() -> await(end), "Probe-Sleeping");
        Thread waiting = new Thread(() -> {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // ends the probe
                }
            }
        }, "probe-Waiting");
        sleeping.start();
        waiting.start();
        try {
            while (waiting.getState() != Thread.State.WAITING) Thread.sleep(10);
            ThreadsPanel page = onEdt(ThreadsPanel::new);
            onEdt(() -> {
                page.refresh();
                return null;
            });
            JList<?> list = find(page, "listThreads", JList.class);
            assertTrue(names(list).containsAll(List.of("Probe-Sleeping", "probe-Waiting", Thread.currentThread().getName())), "all threads are listed while the placeholder shows");
            onEdt(() -> {
                // The field gets focus before the text is typed, as a user's field would; the
                // earlier assertion's message ties an unfocused field to its placeholder.
                page.focusGained(null);
                find(page, "textFieldFilter_I18N", JTextField.class).setText("PROBE");
                return null;
            });
            // "PROBE" keeps both probes despite their differing case, and Probe-Sleeping sorts
            // before probe-Waiting (S before W), which puts the waiting probe at index 1.
            assertEquals(List.of("Probe-Sleeping", "probe-Waiting"), names(list), "starts-with, in any case, sorted by name");
            String stack = onEdt(() -> {
                list.setSelectedIndex(1);
                return find(page, "textAreaData", JTextArea.class).getText();
            });
            // The first line of the shown text must be the waiting probe's own top frame, not a
            // header line.
            assertTrue(stack.split("\n")[0].contains("java.lang.Object.wait"), stack);
            assertFalse(stack.contains("probe-Waiting"), "the name is no frame");
            onEdt(() -> {
                find(page, "buttonCut_I18N", JButton.class).doClick();
                return null;
            });
            assertTrue(names(list).contains(Thread.currentThread().getName()), "the cut filter lists every thread again");
        } finally {
            // Both probes are released whatever the outcome: counting down ends the latch wait and
            // the interrupt ends Object.wait.
            end.countDown();
            waiting.interrupt();
        }
    }

    @Test
    void aPagesSnapshotIsShownAgainFromTheDataSourcesContent() throws Exception {
        Properties properties = new Properties();
        // A key with spaces, a dot and parentheses and a value with a colon, an equals sign and
        // umlauts check that Properties escaping survives the write and the read-back.
        properties.setProperty("Printer No. 1 (ready)", "Office: A=4, Grüße");
        properties.setProperty("Processors", "4");
        DataSourceUnit snapshot = SystemInfoPanel.createDataSource(properties);
        Configuration read = new Configuration();
        // The snapshot's stream is loaded into a fresh Configuration, so the page shows only what
        // the data source really holds.
        read.loadProperties(snapshot.getInputStream());
        SystemInfoPanel page = onEdt(SystemInfoPanel::new);
        onEdt(() -> {
            page.fromDataSource(new ConfigurationDataSource(snapshot.getName(), null, null, null, read, -1));
            return null;
        });
        JTable table = find(page, "tableSettings", JTable.class);
        // Two keys give two rows; the expected order puts Printer… before Processors, which is
        // also their alphabetical order.
        assertEquals(2, (int) onEdt(table::getRowCount));
        assertEquals("Printer No. 1 (ready)", onEdt(() -> table.getValueAt(0, 0)));
        assertEquals("Office: A=4, Grüße", onEdt(() -> table.getValueAt(0, 1)));
        assertEquals("4", onEdt(() -> table.getValueAt(1, 1)));
    }

    @Test
    void theCachesPageListsCachedEntriesUntilTheyAreReleased(@TempDir File dir) throws Exception {
        // A lookup on the temporary folder leaves at least one entry in the provider's cache for
        // the page to list.
        SystemFileInfoProvider.getInstance().fetchFileInfo(dir.getPath());
        CachePanel page = onEdt(CachePanel::new);
        JTable table = find(page, "tableFactories", JTable.class);
        onEdt(() -> {
            page.refresh();
            return null;
        });
        assertTrue(onEdt(table::getRowCount) >= 1);
        assertEquals("SystemFileInfoProvider", onEdt(() -> table.getValueAt(0, 0)));
        onEdt(() -> {
            find(page, "buttonRelease_I18N", JButton.class).doClick();
            return null;
        });
        // After release the table is empty, so the page shows only what is still cached.
        assertEquals(0, (int) onEdt(table::getRowCount));
    }

    /**
     * The list model is read on the event thread, where the page changes it, and each element is
     * turned into text with String.valueOf.
     */
    private static List<String> names(JList<?> list) throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) names.add(String.valueOf(list.getModel().getElementAt(i)));
            return names;
        });
    }

    /**
     * An interrupt ends the wait just as the latch does; either one lets the probe thread finish.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // ends the probe
        }
    }
}
