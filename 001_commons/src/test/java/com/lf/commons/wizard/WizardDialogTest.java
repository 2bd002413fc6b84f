/*
 * Walks a three-page wizard forward and back with the file chooser as the middle page, checking
 * the current page and the button states at each step. The test thread drives the dialog through
 * onEdt while showWizard blocks on a thread of its own. The chooser's Next is enabled only while
 * files, not folders, are selected, and its selection survives going back. A double click on one
 * file moves on, and Finish ends the dialog with the chosen file in the chooser's state.
 */
package com.lf.commons.wizard;

import com.lf.commons.chooser.FileChooserPanel;
import com.lf.commons.codec.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

class WizardDialogTest {
    /** A page with a label; the last page enables Finish. */
    static class Step extends JLabel implements WizardStep {
        /**
         * Set in enter and used in prepare, so enter must run before prepare.
         */
        WizardDialog wizard;
        WizardStep next;

        Step(String title) {
            super(title);
        }

        public String getTitle() {
            return getText();
        }

        public String getStepTitle() {
            return getText();
        }

        public ImageIcon getIcon() {
            return null;
        }

        public Component getComponent() {
            return this;
        }

        public void enter(WizardDialog wizard) {
            this.wizard = wizard;
        }

        public void prepare() {
            // Next is enabled when a following page exists and Finish only on the last page.
            wizard.setNextEnabled(next != null);
            wizard.setFinishEnabled(next == null);
        }

        public void shown() {
        }

        public void hiding() {
        }

        public void hidden() {
        }

        public WizardStep getNextPage() {
            return next;
        }

        public WizardStep[] getPossibleNextPages() {
            // The last page returns null rather than an empty array.
            return next != null ? new WizardStep[] { next } : null;
        }

        public void setNextStep(WizardStep next) {
            this.next = next;
        }

        /**
         * Each call returns a new empty configuration.
         */
        public Configuration getState() {
            return new Configuration();
        }
    }

    /**
     * Owner of the dialog, disposed after each test on the event thread.
     */
    private final JFrame frame = new JFrame();

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    static void click(WizardDialog wizard, int button) throws Exception {
        // clickButton runs on the event thread; the null only satisfies onEdt's need for a result.
        onEdt(() -> {
            wizard.clickButton(button);
            return null;
        });
    }

    /**
     * Replaces the selection with every row whose first column text equals one of the names; names
     * with no matching row are ignored.
     */
    static void selectRows(JTable table, String... names) {
        table.clearSelection();
        for (int row = 0; row < table.getRowCount(); row++) {
            for (String name : names) {
                if (table.getValueAt(row, 0).toString().equals(name)) table.addRowSelectionInterval(row, row);
            }
        }
    }

    @Test
    void aWizardIsWalkedForwardAndBackWithFilesChosenInTheFileChooser(@TempDir File dir) throws Exception {
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        Files.writeString(a.toPath(), "a");
        Files.writeString(b.toPath(), "b");
        new File(dir, "sub").mkdir();
        Step start = new Step("Start");
        Step end = new Step("End");
        // The chooser and the dialog are built on the event thread.
        FileChooserPanel chooser = onEdt(FileChooserPanel::new);
        WizardDialog wizard = onEdt(() -> new WizardDialog(frame));
        onEdt(() -> {
            start.setNextStep(chooser);
            chooser.setNextStep(end);
            chooser.setCurrentDirectory(dir);
            wizard.setStartPage(start);
            return null;
        });
        // showWizard does not return while the dialog is shown, so it runs on its own thread while
        // the test polls until the dialog is visible.
        Thread t = new Thread(wizard::showWizard);
        t.start();
        while (!onEdt(wizard::isShowing)) Thread.sleep(20);
        assertSame(start, wizard.getCurrentPage());
        // Back is disabled on the first page.
        assertFalse(wizard.isButtonEnabled(WizardDialog.BACK_BUTTON));

        click(wizard, WizardDialog.NEXT_BUTTON);
        assertSame(chooser, wizard.getCurrentPage());
        // Nothing chosen yet, and a folder is no file.
        assertFalse(wizard.isButtonEnabled(WizardDialog.NEXT_BUTTON));
        JTable table = chooser.getFileSystemPanel().getTable();
        onEdt(() -> {
            selectRows(table, "sub");
            return null;
        });
        // Selecting only the folder keeps Next disabled.
        assertFalse(wizard.isButtonEnabled(WizardDialog.NEXT_BUTTON));
        onEdt(() -> {
            selectRows(table, "a.txt", "b.txt");
            return null;
        });
        assertTrue(wizard.isButtonEnabled(WizardDialog.NEXT_BUTTON));
        // The chooser has a following page, so Finish stays disabled while Next is enabled.
        assertFalse(wizard.isButtonEnabled(WizardDialog.FINISH_BUTTON));
        assertArrayEquals(new File[] { a, b }, chooser.getSelectedFiles());

        click(wizard, WizardDialog.NEXT_BUTTON);
        assertSame(end, wizard.getCurrentPage());
        click(wizard, WizardDialog.BACK_BUTTON);
        assertSame(chooser, wizard.getCurrentPage());
        // Going back from the end page keeps the two chosen files.
        assertArrayEquals(new File[] { a, b }, chooser.getSelectedFiles());
        assertTrue(wizard.isButtonEnabled(WizardDialog.NEXT_BUTTON));
        click(wizard, WizardDialog.BACK_BUTTON);
        assertSame(start, wizard.getCurrentPage());
        assertFalse(wizard.isButtonEnabled(WizardDialog.BACK_BUTTON));

        // Forward again; a double click on one file confirms the file step.
        click(wizard, WizardDialog.NEXT_BUTTON);
        onEdt(() -> {
            selectRows(table, "b.txt");
            int row = table.getSelectedRow();
            // A press with click count 2 at x 5, two pixels below the top of the selected row,
            // counts as a double click on b.txt.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, table.getCellRect(row, 0, true).y + 2, 2, false));
            return null;
        });
        // This empty task waits until the events queued by the double click have run, so the page
        // change has happened.
        onEdt(() -> null);
        assertSame(end, wizard.getCurrentPage());
        click(wizard, WizardDialog.FINISH_BUTTON);
        // Finish closes the dialog, so showWizard returns; the join waits up to 5 seconds for its
        // thread.
        t.join(5000);
        assertFalse(wizard.isVisible());
        assertEquals(WizardDialog.FINISH_BUTTON_CODE, wizard.getResult());
        // The chooser's state holds the chosen paths as strings under SELECTION_KEY, here only
        // b.txt.
        assertArrayEquals(new String[] { b.toString() }, (String[]) chooser.getState().getObject(FileChooserPanel.SELECTION_KEY, String[].class));
    }
}
