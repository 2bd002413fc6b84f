/*
 * Writes option-page settings into the settings file before BattManGUI starts and checks that the
 * running program acts on them: the auto-close time of task dialogs, a deferred auto-off command,
 * the freeze dialog's enabled flag, and the log level, list scroll and font size of the
 * miscellaneous page. settings writes one properties-style line per entry to
 * .battman/settings.conf under the temporary home, and DockingJobsTest.start then starts the
 * program there. Each test ends by calling exit on the event thread.
 */
package com.lf.battman.gui;

import com.lf.commons.autooff.ui.DisabledDialogsPanel;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.ui.StatusBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import static com.lf.battman.gui.DockingJobsTest.start;
import static com.lf.battman.gui.DockingJobsTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/** The settings of the option pages act where the program reads them, from its start. */
class OptionJobsTest {
    /**
     * A blank transparent 16 by 16 icon, passed wherever showTaskDialog needs an icon.
     */
    private static final ImageIcon ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    /** Writes the settings file that the program reads when it starts. */
    private static void settings(File home, String... entries) throws Exception {
        // The colon inside each key is written escaped, as backslash colon in the file, because a
        // bare colon would separate key from value in properties syntax.
        File file = new File(home, ".battman/settings.conf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), List.of(entries));
    }

    @Test
    void aFinishedTaskDialogClosesAfterTheTimeOfTheDialogsPage(@TempDir File home) throws Exception {
        // Sets the task dialog's close delay to 300.
        settings(home, "DialogSettingsPanel\\:textFieldTaskTimeout.text=300");
        BattManGUI gui = start(home);
        TaskMonitor task = new TaskMonitor(() -> { }, "Quick", true, false, false);
        task.setAutoClose(true);
        long begin = System.currentTimeMillis();
        // showTaskDialog is run inside invokeAndWait, so this line returns only once the dialog
        // has closed; the time measured from begin is therefore how long the dialog stayed open.
        SwingUtilities.invokeAndWait(() -> gui.getDockingPanel().showTaskDialog(task, ICON, null, null));
        // closed by itself, well before the 2000 ms that hold without the setting
        assertTrue(System.currentTimeMillis() - begin < 1700, "closed after " + (System.currentTimeMillis() - begin) + " ms");
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void theAutoOffChosenWhileTasksRunIsCarriedOutWhenTheyHaveEnded(@TempDir File home) throws Exception {
        File ran = new File(home, "standby-ran");
        // The standby command only creates the file ran, so its appearance shows the command ran;
        // standby starts unchecked and the cancel time is 1 second.
        settings(home, "AutoOffPanel\\:textFieldStandby.text=touch " + ran, "AutoOffPanel\\:textFieldCancelSeconds.text=1",
                "AutoOffPanel\\:checkBoxStandby.selected=false");
        BattManGUI gui = start(home);
        StatusBar bar = DatabaseSessionJobTest.statusBar(gui);
        // A standby command is set and a shutdown command is not.
        assertTrue(bar.isStandbySupported());
        assertFalse(bar.isShutdownSupported());
        // The task runs for 700 ms and moves to the background by itself, so the auto-off choice
        // below is made while it is still running.
        TaskMonitor task = new TaskMonitor(() -> sleep(700), "Measuring", true, false, false);
        task.setAutoBackground(true);
        SwingUtilities.invokeAndWait(() -> {
            gui.getDockingPanel().showTaskDialog(task, ICON, null, null);
            bar.setAutoOffCommand("standby");
        });
        // After 300 ms the 700 ms task is still running, so the command must not have run yet.
        Thread.sleep(300);
        assertFalse(ran.exists());
        waitFor(ran::exists);
        // Once carried out, the auto-off choice goes back to normal.
        assertEquals("normal", bar.getAutoOffCommand());
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void theFreezeDialogIsOfferedOnlyWhileItIsEnabled(@TempDir File home) throws Exception {
        // The hang time is 1 and the freeze dialog starts disabled through its entry in the
        // disabled-dialogs list.
        settings(home, "MiscOptionsPanel\\:textFieldEDTHang.text=1", "MiscOptionsPanel\\:textFieldAutoSave.text=10", "DisabledDialogsPanel\\:1.id=" + BattManGUI.FREEZE_DIALOG_ID,
                "DisabledDialogsPanel\\:1.enabled=false");
        BattManGUI gui = start(home);
        // Blocking the event thread for 2.5 seconds, longer than the hang time, and waiting a
        // further second gives the freeze dialog a chance to appear; it must not, while disabled.
        SwingUtilities.invokeAndWait(() -> sleep(2500));
        Thread.sleep(1000);
        assertNull(freezeDialog());

        // Enables the freeze dialog in the running program's configuration; the next hang is then
        // queued with invokeLater so the test thread stays free to poll for the dialog.
        DisabledDialogsPanel.writeDialogEnabled("DisabledDialogsPanel", gui.getRegistry().getConfiguration(), BattManGUI.FREEZE_DIALOG_ID, true);
        SwingUtilities.invokeLater(() -> sleep(2500));
        waitFor(() -> freezeDialog() != null);
        SwingUtilities.invokeAndWait(() -> {
            freezeDialog().dispose();
            gui.exit();
        });
    }

    @Test
    void theMiscellaneousPageSetsTheLogLevelTheListsScrollAndTheFontSize(@TempDir File home) throws Exception {
        settings(home, "MiscOptionsPanel\\:textFieldAutoSave.text=10", "MiscOptionsPanel\\:comboBoxLogLevel.selection=FINE",
                "MiscOptionsPanel\\:radioButtonScrollRestore.selected=false", "MiscOptionsPanel\\:textFieldFontSize.text=150");
        // The label font size is read before the program starts, so it can be compared with the
        // scaled size after; with 150 a 12-point font becomes 18.
        float size = UIManager.getLookAndFeelDefaults().getFont("Label.font").getSize2D();
        BattManGUI gui = start(home);
        Localizer.log(Level.FINE, "a fine message");
        // The FINE message reaches the log file only if the level from the settings was applied.
        assertTrue(Files.readString(new File(home, ".battman/battman.log").toPath()).contains("a fine message"));
        // the file lists read it there
        assertEquals("false", Localizer.getValue("GUIUnitScrollRestore"));
        assertEquals(size * 1.5f, UIManager.getFont("Label.font").getSize2D(), 0.01);
        SwingUtilities.invokeAndWait(gui::exit);
    }

    /**
     * The first showing ChoiceDialog is taken as the freeze dialog; null when none is showing.
     */
    private static Window freezeDialog() {
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof ChoiceDialog && w.isShowing()).findFirst().orElse(null);
    }

    /**
     * Sleeps without throwing; an interruption sets the thread's interrupt flag again.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
