/*
 * Tests that each autooff/ui option page, shown in an OptionsDialog, writes its settings so a
 * fresh registry can read them back. Every test builds a UnitRegistry over a settings file in a
 * per-test temporary directory. Most tests then go through edit: the dialog's modal loop runs on
 * its own thread, while the test changes the page's named components on the event thread and
 * presses OK. restart makes the old registry write its settings on exit and starts a new registry
 * over the same file. Each page's static read helper then reads the values back under the unit id
 * the page was added with. The frame that owns the dialogs and the Localizer singleton's registry
 * are shared by the tests, and close clears both after each one.
 */
package com.lf.commons.dialog;

import com.lf.commons.autooff.ui.AutoOffPanel;
import com.lf.commons.autooff.ui.DialogSettingsPanel;
import com.lf.commons.autooff.ui.DisabledDialogsPanel;
import com.lf.commons.autooff.ui.FileSettingsPanel;
import com.lf.commons.autooff.ui.FileType;
import com.lf.commons.autooff.ui.FileTypesPanel;
import com.lf.commons.autooff.ui.MiscOptionsPanel;
import com.lf.commons.autooff.ui.OutputSettingsPanel;
import com.lf.commons.autooff.ui.PrintingPanel;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.options.ConfigurablePanel;
import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.ItemMap;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Container;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import static com.lf.commons.SwingTestSupport.find;
import static com.lf.commons.SwingTestSupport.onEdt;
import static com.lf.commons.dialog.OptionsDialogTest.click;
import static com.lf.commons.dialog.OptionsDialogTest.open;
import static org.junit.jupiter.api.Assertions.*;

/** The option pages of autooff/ui in the options dialog: each keeps its settings over a restart. */
class OptionPagesTest {
    /**
     * JUnit makes a new empty directory for each test, so settings.conf never carries values from
     * one test into the next.
     */
    @TempDir
    File dir;
    /**
     * Owner of every OptionsDialog built here; close disposes it, and Swing disposes its owned
     * windows with it, including a dialog a test left open.
     */
    private final JFrame frame = new JFrame();

    @AfterEach
    void close() throws Exception {
        // invokeAndWait makes the test thread wait until the frame is really disposed on the event
        // thread before the next test starts.
        SwingUtilities.invokeAndWait(frame::dispose);
        // Some tests install a restarted registry in the Localizer singleton; resetting it keeps
        // that registry from reaching later tests.
        Localizer.getInstance().setRegistry(null);
    }

    private UnitRegistry start() throws Exception {
        // A second call after prepareExit reads whatever the previous registry wrote to the same
        // file.
        return new UnitRegistry(new File(dir, "settings.conf"), new DeployConfig("Test", "1"));
    }

    /** The settings written on exit, read by the next start. */
    private UnitRegistry restart(UnitRegistry registry) throws Exception {
        // The old registry must write its settings before start reads the file, and the caller
        // uses only the returned registry after this.
        registry.prepareExit(true, true);
        return start();
    }

    /** Shows the page in the options dialog under its class's name, edits it and presses OK. */
    private OptionsDialog edit(UnitRegistry registry, ConfigurablePanel page, Runnable edits) throws Exception {
        // The dialog is a Swing component, so it is built on the event thread through onEdt, which
        // hands the new dialog back to the test thread.
        OptionsDialog dialog = onEdt(() -> new OptionsDialog(frame, registry));
        onEdt(() -> {
            // The unit id is the page's simple class name, such as "AutoOffPanel". The tests pass
            // the same string to the page's static read helpers, so those read the keys this page
            // stored.
            dialog.addUnit(page.getClass().getSimpleName(), page, null);
            return null;
        });
        // showModal blocks until the dialog closes, so open runs it on a separate thread and
        // returns once the dialog is showing.
        Thread t = open(dialog);
        onEdt(() -> {
            // Selecting and editing happen in one event-thread task, so the edits reach the page
            // while it is the selected unit.
            dialog.selectUnitById(page.getClass().getSimpleName());
            edits.run();
            return null;
        });
        click(dialog, "buttonOK_I18N");
        // The modal thread ends when OK closes the dialog. join only waits up to five seconds and
        // does not fail by itself; the assertions that follow catch a dialog that stayed open.
        t.join(5000);
        return dialog;
    }

    /**
     * Looks the component up by its name inside the page's panel. The cast throws if that name
     * belongs to something other than a text component.
     */
    private static void type(ConfigurablePanel page, String field, String text) {
        ((JTextComponent) find((Container) page.getPanel(), field)).setText(text);
    }

    private static JComboBox combo(ConfigurablePanel page, String name) {
        return (JComboBox) find((Container) page.getPanel(), name);
    }

    /**
     * doClick fires the button's listeners as a user's click would, so a radio button becomes
     * selected and a check box flips its state.
     */
    private static void press(ConfigurablePanel page, String button) {
        ((AbstractButton) find((Container) page.getPanel(), button)).doClick();
    }

    @Test
    void theStandbyCommandIsKeptAndRunsAfterTheCancelCountdown() throws Exception {
        UnitRegistry registry = start();
        File ran = new File(dir, "standby-ran");
        AutoOffPanel page = new AutoOffPanel();
        edit(registry, page, () -> {
            // Builds a shell command that creates the marker file in the temporary directory, so
            // the test can see whether the command ran.
            type(page, "textFieldStandby_I18N", "touch " + ran);
            // One second keeps the countdown short, so the test does not wait long for it to run
            // out.
            type(page, "textFieldCancelSeconds_I18N", "1");
        });
        UnitRegistry next = restart(registry);
        // The restarted registry is installed in the Localizer singleton before the countdown
        // dialog is built; close resets it afterwards.
        Localizer.getInstance().setRegistry(next);
        // The defaults "" and 30 differ from the values typed into the page, so a match shows the
        // stored values were read rather than the defaults returned.
        assertEquals("touch " + ran, AutoOffPanel.getStandbyCommand("AutoOffPanel", next.getConfiguration(), ""));
        assertEquals(1, AutoOffPanel.getCancelSeconds("AutoOffPanel", next.getConfiguration(), 30));

        // the countdown dialog clicks its own button when the second has run out
        CompletableFuture<Boolean> cancelled = new CompletableFuture<>();
        // performAutoOff shows a dialog, so it runs on the event thread; the CompletableFuture
        // carries its result back to the waiting test thread.
        SwingUtilities.invokeLater(() -> cancelled.complete(AutoOffPanel.performAutoOff(AutoOffPanel.STANDBY_ACTION, frame)));
        // false means the countdown ran out without the action being cancelled; the wait is
        // limited to 15 seconds.
        assertFalse(cancelled.get(15, TimeUnit.SECONDS));
        // The marker file appears after performAutoOff has returned, so the test polls for it up
        // to 100 times, 50 ms apart, about five seconds in total.
        for (int i = 0; i < 100 && !ran.exists(); i++) Thread.sleep(50);
        assertTrue(ran.exists());
    }

    @Test
    void theTaskDialogTimeoutIsKept() throws Exception {
        UnitRegistry registry = start();
        DialogSettingsPanel page = new DialogSettingsPanel();
        edit(registry, page, () -> {
            // 500 differs from the default 2000 passed to loadTimeout below, so a match shows the
            // typed value was stored.
            type(page, "textFieldTaskTimeout_I18N", "500");
            press(page, "radioButtonOSStyle_I18N");
        });
        UnitRegistry next = restart(registry);
        assertEquals(500, DialogSettingsPanel.loadTimeout("DialogSettingsPanel", next.getConfiguration(), 2000));
        // The read with default 0 returning osStyle shows that selecting the OS-style radio button
        // was stored.
        assertEquals(DialogSettingsPanel.osStyle, DialogSettingsPanel.loadStyle("DialogSettingsPanel", next.getConfiguration(), 0));
    }

    @Test
    void aDisabledDialogStaysDisabledUntilItIsEnabledAgain() throws Exception {
        UnitRegistry registry = start();
        DisabledDialogsPanel page = new DisabledDialogsPanel();
        page.registerDialog("Hang", "Warning", "The event thread hangs");
        page.registerDialog("Other", "Question", "Another dialog");
        // One press of the disable button leaves both registered dialogs disabled: "Hang" is
        // checked here and "Other" is checked in the table further down.
        edit(registry, page, () -> press(page, "buttonDisable_I18N"));
        UnitRegistry next = restart(registry);
        assertFalse(DisabledDialogsPanel.readDialogEnabled("DisabledDialogsPanel", next.getConfiguration(), "Hang", true));
        // A dialog id that was never stored gives back the default passed in, here true.
        assertTrue(DisabledDialogsPanel.readDialogEnabled("DisabledDialogsPanel", next.getConfiguration(), "Unknown", true));

        // Writes the flag straight into the configuration, without the page. The following read
        // uses default false, so true can only come from this write.
        DisabledDialogsPanel.writeDialogEnabled("DisabledDialogsPanel", next.getConfiguration(), "Hang", true);
        assertTrue(DisabledDialogsPanel.readDialogEnabled("DisabledDialogsPanel", next.getConfiguration(), "Hang", false));
        // the page shows it enabled again, the other one still disabled
        DisabledDialogsPanel again = new DisabledDialogsPanel();
        again.registerDialog("Hang", "Warning", "The event thread hangs");
        again.registerDialog("Other", "Question", "Another dialog");
        OptionsDialog dialog = onEdt(() -> new OptionsDialog(frame, next));
        JTable table = onEdt(() -> {
            dialog.addUnit("DisabledDialogsPanel", again, null);
            dialog.selectUnitById("DisabledDialogsPanel");
            return again.getDialogTable();
        });
        assertEquals(Boolean.TRUE, table.getValueAt(0, 2));
        assertEquals(Boolean.FALSE, table.getValueAt(1, 2));
    }

    @Test
    void fileSettingsAreKeptAndCachingGoesWithLocalData() throws Exception {
        UnitRegistry registry = start();
        FileSettingsPanel page = new FileSettingsPanel();
        edit(registry, page, () -> {
            // The caching check box stays disabled until the local-data radio button is selected.
            // These assertions run inside the edits, on the event thread.
            assertFalse(find((Container) page.getPanel(), "checkBoxCaching_I18N").isEnabled());
            type(page, "textFieldPGPHeaderVersion_I18N", "BattMan 1.0");
            press(page, "radioButtonLocalData_I18N");
            assertTrue(find((Container) page.getPanel(), "checkBoxCaching_I18N").isEnabled());
            // This press turns caching off, so the box was on when it became enabled; the read
            // below with default true therefore returns false.
            press(page, "checkBoxCaching_I18N");
        });
        UnitRegistry next = restart(registry);
        assertEquals("BattMan 1.0", FileSettingsPanel.readVersion("FileSettingsPanel", next.getConfiguration(), ""));
        assertTrue(FileSettingsPanel.readLocalData("FileSettingsPanel", next.getConfiguration(), false));
        assertFalse(FileSettingsPanel.readCaching("FileSettingsPanel", next.getConfiguration(), true));
    }

    @Test
    void aFileTypesPatternIsKeptAndMatchesFileNames() throws Exception {
        UnitRegistry registry = start();
        ItemMap types = new ItemMap();
        types.put("csv", new FileType("csv", "csv", 1, "text/csv", 3, true, true));
        // Stores a "csv" type before the page is built, so the page has a type to select.
        FileTypesPanel.storeOptions("FileTypesPanel", registry.getConfiguration(), true, types);
        FileTypesPanel page = new FileTypesPanel();
        page.putTypeLabel("csv", "Measurements");
        edit(registry, page, () -> {
            page.selectType("csv");
            press(page, "radioButtonRegex_I18N");
            // In Java source "\\." becomes the regex \., a literal dot, so "cells_12.csv" matches
            // and "cellsX12Ycsv" would not.
            type(page, "textFieldPattern_I18N", "cells_[0-9]+\\.csv");
        });
        UnitRegistry next = restart(registry);
        // The filter is built only from the restarted configuration, so its behaviour comes from
        // the stored pattern.
        FileEntry filter = FileTypesPanel.createFilter(next.getConfiguration(), "FileTypesPanel", "csv", "Measurements", true, null);
        assertTrue(filter.accept(new File("cells_12.csv")));
        assertFalse(filter.accept(new File("cells_x.csv")));
        // "old_cells_12.csv" holds a match in its middle and is still refused, so the pattern has
        // to match the whole file name.
        assertFalse(filter.accept(new File("old_cells_12.csv")));
    }

    @Test
    void simpleFileTypePatternsMatchTheirExtensionsWithOrWithoutCase() {
        // The space-separated list names two extensions. The entry built with 1 accepts "a.TXT",
        // while the entry built with 2 below refuses it and accepts only the lower-case name.
        FileEntry simple = new FileEntry("txt log", 1, "Text", false, null);
        assertTrue(simple.accept(new File("a.TXT")));
        assertTrue(simple.accept(new File("b.log")));
        assertFalse(simple.accept(new File("c.xml")));
        FileEntry cased = new FileEntry("txt", 2, "Text", false, null);
        assertTrue(cased.accept(new File("a.txt")));
        assertFalse(cased.accept(new File("a.TXT")));
    }

    @Test
    void theOutputLimitIsKeptAndOneOutOfRangeIsRefusedWithItsPageSelected() throws Exception {
        UnitRegistry registry = start();
        OutputSettingsPanel page = new OutputSettingsPanel();
        OptionsDialog dialog = onEdt(() -> new OptionsDialog(frame, registry));
        // A second page, taken from OptionsDialogTest, lets the selection move away from the
        // output page before OK is pressed.
        OptionsDialogTest.Page other = new OptionsDialogTest.Page("Other");
        onEdt(() -> {
            dialog.addUnit("OutputSettingsPanel", page, null);
            dialog.addUnit("Other", other, null);
            return null;
        });
        Thread t = open(dialog);
        onEdt(() -> {
            dialog.selectUnitById("OutputSettingsPanel");
            type(page, "textFieldMaxChars_I18N", "999");
            // Because another page is selected when OK is pressed, the check below shows that the
            // dialog itself switches back to the page that refused 999.
            dialog.selectUnitById("Other");
            return null;
        });
        click(dialog, "buttonOK_I18N");
        // The refused value keeps the dialog open, and the refusing page becomes the selected
        // unit.
        assertTrue(onEdt(dialog::isVisible));
        assertSame(page, onEdt(dialog::getSelectedUnit));
        onEdt(() -> {
            type(page, "textFieldMaxChars_I18N", "20000");
            return null;
        });
        click(dialog, "buttonOK_I18N");
        t.join(5000);
        UnitRegistry next = restart(registry);
        // The unit id is looked up in the registry by class rather than written out. The default
        // 50000 differs from 20000, so the stored value is what comes back.
        assertEquals(20000, OutputSettingsPanel.readMaxChars(next.getUnitId(OutputSettingsPanel.class), next.getConfiguration(), 50000));
    }

    @Test
    void aSearchCountsOnlyThePageTextsThatHoldThePattern() throws Exception {
        AutoOffPanel energy = new AutoOffPanel();
        OutputSettingsPanel output = new OutputSettingsPanel();
        onEdt(() -> {
            energy.initialize();
            output.initialize();
            // search returns how many of the page's texts contain the pattern: 4 on the energy
            // page and none on the output page.
            assertEquals(4, energy.search("STANDBY"));
            assertEquals(0, output.search("standby"));
            // Each page's search is reset with the same pattern it was searched with, the way
            // OptionsDialogTest shows the dialog doing it.
            energy.resetSearch("STANDBY");
            output.resetSearch("standby");
            return null;
        });
    }

    @Test
    void theMiscellaneousSettingsAreKept() throws Exception {
        UnitRegistry registry = start();
        // the defaults that the program writes on its first start
        MiscOptionsPanel.writeSettings("MiscOptionsPanel", registry.getConfiguration(), 75, true, 30, 100, true, Level.INFO, false, false, 10);
        MiscOptionsPanel page = new MiscOptionsPanel();
        edit(registry, page, () -> {
            type(page, "textFieldEDTHang_I18N", "5");
            type(page, "textFieldFontSize_I18N", "150");
            ComboBoxes.selectLogLevelItem(combo(page, "comboBoxLogLevel_I18N"), Level.FINE);
            // Choosing scroll-to-top stores scroll restore as false; the read below uses default
            // true to show this.
            press(page, "radioButtonScrollTop_I18N");
        });
        Configuration next = restart(registry).getConfiguration();
        // Hang detection comes from the written defaults and is read back as true, even though the
        // test only changed the timeout.
        assertTrue(MiscOptionsPanel.loadHangDetectionEnabled("MiscOptionsPanel", next, false));
        assertEquals(5, MiscOptionsPanel.loadHangTimeout("MiscOptionsPanel", next, 30));
        assertEquals(150, MiscOptionsPanel.loadFontSizePercent("MiscOptionsPanel", next, 100));
        assertEquals(Level.FINE, MiscOptionsPanel.loadLogLevel("MiscOptionsPanel", next, Level.INFO));
        assertFalse(MiscOptionsPanel.loadScrollRestore("MiscOptionsPanel", next, true));
        assertEquals(75, MiscOptionsPanel.loadMemoryThreshold("MiscOptionsPanel", next, 0));
    }

    @Test
    void aFontSizeThatIsNoNumberIsRefused() throws Exception {
        UnitRegistry registry = start();
        MiscOptionsPanel.writeSettings("MiscOptionsPanel", registry.getConfiguration(), 75, true, 30, 100, true, Level.INFO, false, false, 10);
        MiscOptionsPanel page = new MiscOptionsPanel();
        OptionsDialog dialog = onEdt(() -> new OptionsDialog(frame, registry));
        onEdt(() -> {
            dialog.addUnit("MiscOptionsPanel", page, null);
            return null;
        });
        // The modal thread is not joined: the dialog must stay open, and close disposes it along
        // with the frame.
        open(dialog);
        onEdt(() -> {
            dialog.selectUnitById("MiscOptionsPanel");
            // Text that is not a number makes the page refuse its input, so OK leaves the dialog
            // showing.
            type(page, "textFieldFontSize_I18N", "abc");
            return null;
        });
        click(dialog, "buttonOK_I18N");
        assertTrue(onEdt(dialog::isVisible));
    }

    @Test
    void thePrintingDefaultsAreKeptAndShownAgain() throws Exception {
        UnitRegistry registry = start();
        PrintingPanel page = new PrintingPanel();
        edit(registry, page, () -> {
            // Selects the combo item whose integer value is 17; 17 differs from the default 6 used
            // in the read below.
            ComboBoxes.selectItemByInteger(combo(page, "comboBoxPaper"), 17);
            ComboBoxes.selectItemByInteger(combo(page, "comboBoxModuleWidth"), 3);
            type(page, "textFieldScale_I18N", "90");
            press(page, "checkBoxPreview_I18N");
        });
        UnitRegistry next = restart(registry);
        Configuration settings = next.getConfiguration();
        assertEquals(17, PrintingPanel.loadPaperSelection("PrintingPanel", settings, 6));
        assertEquals(90, PrintingPanel.loadScale("PrintingPanel", settings, 100));
        assertEquals(3, PrintingPanel.loadModuleWidth("PrintingPanel", settings, 1));
        assertFalse(PrintingPanel.loadPreview("PrintingPanel", settings, true));
        // Open-PDF is never touched in the edits, yet true comes back against default false, so OK
        // also stores this setting's state as the page first showed it.
        assertTrue(PrintingPanel.loadOpenPdf("PrintingPanel", settings, false));
        PrintingPanel again = new PrintingPanel();
        // A new page over the restarted registry shows the stored paper value again; the check
        // runs inside the edits, while the dialog is open.
        edit(next, again, () -> assertEquals(17, ((ComboItem) combo(again, "comboBoxPaper").getSelectedItem()).getValue()));
    }
}
