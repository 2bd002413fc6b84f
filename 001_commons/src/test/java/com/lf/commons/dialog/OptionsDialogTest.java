/*
 * Tests OptionsDialog with Page, a minimal option page that holds one text field. Page stores the
 * field under the name "value" through UnitConfigs, which gives keys such as "general:value.text"
 * that the tests read directly from the configuration. open and click are shared helpers, and
 * OptionPagesTest reuses them. open runs the blocking showModal on its own thread, while the test
 * changes components and presses buttons on the event thread. The tests cover OK storing values,
 * Cancel bringing them back, a refusing page keeping the dialog open, and search filtering the
 * unit tree.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.dialog.options.ConfigurablePanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.lf.commons.SwingTestSupport.onEdt;
import static com.lf.commons.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.*;

class OptionsDialogTest {
    /** An option page with one text field; it refuses the text "bad". */
    static class Page implements ConfigurablePanel, ConfigurableUnit {
        /**
         * The title is both the text that search matches and the base of the description.
         */
        final String title;
        /**
         * Records in call order each pattern passed to resetSearch, so a test can check which
         * searches were reset.
         */
        final List<String> resets = new ArrayList<>();
        /**
         * Stays null until initialize runs, so getPanel returns null and isInitialized returns
         * false before that.
         */
        JTextField field;

        Page(String title) {
            this.title = title;
        }

        public Component getPanel() {
            return field;
        }

        public boolean isInitialized() {
            return field != null;
        }

        /**
         * The null check makes repeated calls keep the same field and its text.
         */
        public void initialize() {
            if (field == null) field = new JTextField();
        }

        public ImageIcon getIcon() {
            return null;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return title + " settings";
        }

        public void addedTo(OptionsDialog dialog, String unitId) {
        }

        public void removedFrom(OptionsDialog dialog, String unitId) {
        }

        public void activated() {
        }

        public void deactivating() {
        }

        public void deactivated() {
        }

        public boolean isInputValid() {
            // Only the exact text "bad" is refused; any other text, including an empty one, counts
            // as valid.
            return !field.getText().equals("bad");
        }

        public int search(String pattern) {
            // Matches without regard to case and returns 1 or 0. For example, the title "Printing"
            // matches the pattern "PRINT".
            return title.toLowerCase().contains(pattern.toLowerCase()) ? 1 : 0;
        }

        public void resetSearch(String pattern) {
            resets.add(pattern);
        }

        public void configureUnit(String id, Configuration configuration) {
            // Fills the field from the configuration under the unit id and the name "value";
            // storeUnit writes it back the same way.
            UnitConfigs.load(id, configuration, field, "value");
        }

        public void storeUnit(String id, Configuration configuration) {
            UnitConfigs.store(id, configuration, field, "value");
        }

        public void unitRegistered(UnitRegistry registry, String id) {
        }

        public void unitUnregistered(UnitRegistry registry, String id) {
        }
    }

    private final JFrame frame = new JFrame();

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    static Thread open(OptionsDialog dialog) throws Exception {
        // showModal blocks until the dialog closes, so it gets its own thread, and the caller can
        // join it after pressing a closing button.
        Thread t = new Thread(dialog::showModal);
        t.start();
        while (!onEdt(dialog::isShowing)) Thread.sleep(20);
        return t;
    }

    static void click(OptionsDialog dialog, String button) throws Exception {
        onEdt(() -> {
            ((JButton) find(dialog.getContentPane(), button)).doClick();
            return null;
        });
    }

    @Test
    void optionsAreStoredThroughTheRegistryAndReadBackCancelKeepsThem(@TempDir File dir) throws Exception {
        File settings = new File(dir, "settings.conf");
        UnitRegistry registry = new UnitRegistry(settings, new DeployConfig("Test", "1"));
        Page page = new Page("General");
        OptionsDialog dialog = onEdt(() -> new OptionsDialog(frame, registry));
        onEdt(() -> {
            dialog.addUnit("general", page, null);
            return null;
        });
        Thread t = open(dialog);
        onEdt(() -> {
            dialog.selectUnitById("general");
            page.field.setText("42");
            return null;
        });
        click(dialog, "buttonOK_I18N");
        t.join(5000);
        assertEquals(OptionsDialog.RESULT_OK, dialog.getResult());
        assertFalse(dialog.isVisible());
        // The key is the unit id "general", a colon, and "value.text", as Page's storeUnit writes
        // it through UnitConfigs.
        assertEquals("42", registry.getConfiguration().getObject("general:value.text", String.class));

        // Cancel restores the stored value into the page and leaves the settings as they were.
        t = open(dialog);
        onEdt(() -> {
            page.field.setText("7");
            return null;
        });
        click(dialog, "buttonCancel_I18N");
        t.join(5000);
        assertEquals(OptionsDialog.RESULT_CANCEL, dialog.getResult());
        // Cancel loads the stored "42" back into the field over the unsaved "7", and the
        // configuration stays unchanged.
        assertEquals("42", page.field.getText());
        assertEquals("42", registry.getConfiguration().getObject("general:value.text", String.class));

        // Written to the settings file and shown again by a new dialog on the next start.
        registry.prepareExit(true, true);
        UnitRegistry next = new UnitRegistry(settings, new DeployConfig("Test", "1"));
        Page again = new Page("General");
        OptionsDialog dialog2 = onEdt(() -> new OptionsDialog(frame, next));
        onEdt(() -> {
            dialog2.addUnit("general", again, null);
            dialog2.selectUnitById("general");
            return null;
        });
        // The page was only added and selected in the new dialog, and its field already shows the
        // value read from the file.
        assertEquals("42", again.field.getText());
    }

    @Test
    void aPageThatRefusesItsInputKeepsTheDialogOpen(@TempDir File dir) throws Exception {
        UnitRegistry registry = new UnitRegistry(new File(dir, "settings.conf"), new DeployConfig("Test", "1"));
        Page good = new Page("Good");
        Page bad = new Page("Bad");
        OptionsDialog dialog = onEdt(() -> new OptionsDialog(frame, registry));
        // The pages are added after the dialog is showing, so units can join an open dialog.
        Thread t = open(dialog);
        onEdt(() -> {
            dialog.addUnit("good", good, null);
            dialog.addUnit("bad", bad, null);
            dialog.selectUnitById("bad");
            bad.field.setText("bad");
            // The good page is selected when OK is pressed, so the dialog has to find the refusing
            // page by itself.
            dialog.selectUnitById("good");
            good.field.setText("fine");
            return null;
        });
        click(dialog, "buttonOK_I18N");
        assertTrue(onEdt(dialog::isVisible));
        assertSame(bad, onEdt(dialog::getSelectedUnit));
        // While one page refuses, OK stores nothing at all, not even the valid page's "fine".
        assertFalse(registry.getConfiguration().containsKey("good:value.text"));

        onEdt(() -> {
            bad.field.setText("better");
            return null;
        });
        click(dialog, "buttonOK_I18N");
        t.join(5000);
        assertEquals(OptionsDialog.RESULT_OK, dialog.getResult());
        assertEquals("better", registry.getConfiguration().getObject("bad:value.text", String.class));
    }

    @Test
    void aSearchFiltersTheTreeToTheMatchingPagesAndTheirParents(@TempDir File dir) throws Exception {
        UnitRegistry registry = new UnitRegistry(new File(dir, "settings.conf"), new DeployConfig("Test", "1"));
        OptionsDialog dialog = onEdt(() -> new OptionsDialog(frame, registry));
        Page output = new Page("Output");
        Page printing = new Page("Printing");
        onEdt(() -> {
            dialog.addUnit("output", output, null);
            dialog.addUnit("output.printing", printing, "output");
            dialog.addUnit("files", new Page("Files"), null);
            dialog.addUnit("docking", new Page("Docking"), null);
            return null;
        });
        Thread t = open(dialog);
        TreeModel tree = ((JTree) find(dialog.getContentPane(), "treeUnits")).getModel();
        // Printing sits under Output, so the root has three children: Output, Files and Docking.
        assertEquals(3, tree.getChildCount(tree.getRoot()));

        onEdt(() -> {
            // The padded pattern is trimmed before use; the reset list below records "PRINT"
            // without the spaces.
            dialog.searchField_I18N.setText(" PRINT ");
            dialog.buttonSearch_I18N.doClick();
            return null;
        });
        // Printing matches and stays below its parent, which stays although it doesn't match.
        Object root = tree.getRoot();
        assertEquals(1, tree.getChildCount(root));
        // Output does not match "PRINT" but stays as Printing's parent, so the root keeps one
        // child, and that child has one.
        assertEquals(1, tree.getChildCount(tree.getChild(root, 0)));
        assertSame(printing, onEdt(dialog::getSelectedUnit));
        assertTrue(dialog.buttonSearchReset_I18N.isEnabled());

        onEdt(() -> {
            dialog.searchField_I18N.setText("ing");
            dialog.buttonSearch_I18N.doClick();
            dialog.buttonSearchReset_I18N.doClick();
            return null;
        });
        // The second search first resets the earlier hit with "PRINT"; the reset button then
        // resets the new hit with "ing". That gives exactly these two entries, in this order.
        assertEquals(List.of("PRINT", "ing"), printing.resets, "each hit is reset with the pattern it was found with");
        assertEquals(3, tree.getChildCount(tree.getRoot()));
        assertFalse(dialog.buttonSearchReset_I18N.isEnabled());

        onEdt(() -> {
            dialog.searchField_I18N.setText("nothing");
            dialog.buttonSearch_I18N.doClick();
            return null;
        });
        // A pattern that no page matches leaves the full tree of three top-level units.
        assertEquals(3, tree.getChildCount(tree.getRoot()));
        click(dialog, "buttonCancel_I18N");
        t.join(5000);
    }
}
