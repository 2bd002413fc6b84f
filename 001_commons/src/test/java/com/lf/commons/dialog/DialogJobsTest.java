/*
 * Drives the dialogs through their real Swing classes. setUp gives the Localizer a settings
 * registry in the test's folder and shows an owner frame. A dialog whose show method blocks until
 * it closes is opened inside a CompletableFuture. waitFor then polls until the window is showing,
 * type and click change it on the event thread, and the future's result is read with a timeout.
 * Component state is read through onEdt, and slow background work is awaited by polling loops of
 * 100 ms steps.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.Localizer;
import com.lf.commons.filebrowser.TemplateSelector;
import com.lf.commons.g.webservice.UpdatePanel;
import com.lf.commons.printing2.EdtHangMonitor;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.printing2.TaskMonitor2;
import com.lf.commons.swing.format.RangeFormatter;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.collapsible.range.RangePanel;
import com.lf.commons.ui.validation.UniqueNameValidator;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;
import com.lf.updateserver.UpdateServer;
import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.lf.commons.SwingTestSupport.find;
import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/** The base dialogs' jobs, each through the real classes, with the user's clicks done in code. */
class DialogJobsTest {
    /**
     * The owner frame of the dialogs, made and shown on the event thread before each test.
     */
    private JFrame frame;

    @BeforeEach
    void setUp(@TempDir File dir) throws Exception {
        // A registry in the temporary folder keeps the Localizer's settings from carrying over
        // between tests.
        Localizer.getInstance().setRegistry(new UnitRegistry(new File(dir, "settings.conf"), new DeployConfig("Test", "1.0.0")));
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("owner");
            frame.setBounds(0, 0, 800, 600);
            frame.setVisible(true);
        });
    }

    /** The shown window of the type, waited for. */
    static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        // Checks all windows up to 100 times at 100 ms and returns the first showing one of the
        // type; after about 10 seconds it fails with an AssertionError.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) return type.cast(window);
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    static void click(AbstractButton button) throws Exception {
        // invokeAndWait makes the click and its listeners finish on the event thread before the
        // test goes on.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    static void type(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    @Test
    void aChoiceDialogShownAgainAndClosedWithoutAChoiceAnswersNone() throws Exception {
        // The dialog is built on the event thread; the Escape key and a standard button are added
        // to it before it is shown.
        ChoiceDialog dialog = onEdt(() -> ChoiceDialog.showWarning(frame));
        JButton close = onEdt(() -> {
            dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
            return dialog.addStandardButton(11);
        });
        // showAndGetChoice blocks until the dialog closes, so it runs in the future while this
        // thread clicks.
        CompletableFuture<Integer> first = CompletableFuture.supplyAsync(dialog::showAndGetChoice);
        waitFor(ChoiceDialog.class);
        click(close);
        // The added button answers 0; closing the same dialog, shown again, through its window
        // answers -1.
        assertEquals(0, first.get(5, TimeUnit.SECONDS));
        CompletableFuture<Integer> again = CompletableFuture.supplyAsync(dialog::showAndGetChoice);
        waitFor(ChoiceDialog.class);
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertEquals(-1, again.get(5, TimeUnit.SECONDS));
    }

    @Test
    void aCaptureToolWithoutAHotkeyIsHiddenByItsCloseButton() throws Exception {
        // After a closing event the tool is no longer visible; it is disposed explicitly because
        // closing only hid it.
        CaptureToolFrame tool = onEdt(CaptureToolFrame::new);
        SwingUtilities.invokeAndWait(() -> {
            tool.setVisible(true);
            tool.dispatchEvent(new WindowEvent(tool, WindowEvent.WINDOW_CLOSING));
        });
        assertFalse(onEdt(tool::isVisible));
        SwingUtilities.invokeAndWait(tool::dispose);
    }

    @Test
    void exitWithARunningTaskAsksAndTerminateIsTheChoice() throws Exception {
        TaskMonitor2 tasks = new TaskMonitor2();
        // The task spins until its thread is interrupted, so it is still running when the dialog
        // asks; cancel is called at the end.
        TaskMonitor task = new TaskMonitor(() -> {
            while (!Thread.currentThread().isInterrupted()) Thread.onSpinWait();
        }, "busy", true, false, true);
        tasks.register(task);
        task.start();
        CompletableFuture<Boolean> answer = CompletableFuture.supplyAsync(() -> ChoiceDialog.confirmTerminate(frame, new StatusBar(), tasks));
        ChoiceDialog dialog = waitFor(ChoiceDialog.class);
        // The task can be cancelled, so canExit is already true while the dialog is open.
        assertTrue(tasks.canExit(), "a task that can be cancelled lets the program end");
        // The button is found by its component name, so renaming it would break this lookup.
        click(find(dialog, "TERMINATE", JButton.class));
        assertTrue(answer.get(10, TimeUnit.SECONDS));
        task.cancel();
    }

    @Test
    void inputIsValidatedAndReturned() throws Exception {
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            // The dialog is created inside the future's thread because showAndGetResult blocks
            // until OK or cancel.
            InputDialog dialog = InputDialog.create(frame, null, "Name", "A name not yet taken");
            // The validator's list holds the names already taken; OK stays disabled for an empty
            // or taken name.
            dialog.addValidator(new UniqueNameValidator(new String[] { "Cell A" }));
            return dialog.showAndGetResult() == InputDialog.OK_OPTION ? dialog.getInputText() : null;
        });
        InputDialog dialog = waitFor(InputDialog.class);
        assertFalse(onEdt(() -> dialog.getOkButton().isEnabled()), "an empty name is refused");
        type(find(dialog, "textFieldInput", JTextField.class), "Cell A");
        assertFalse(onEdt(() -> dialog.getOkButton().isEnabled()), "a name taken is refused");
        type(find(dialog, "textFieldInput", JTextField.class), "Cell B");
        assertTrue(onEdt(() -> dialog.getOkButton().isEnabled()));
        click(dialog.getOkButton());
        assertEquals("Cell B", answer.get(10, TimeUnit.SECONDS));
    }

    @Test
    void aRangeTypedAsItsHintShowsIsReadFromMinToMax() throws Exception {
        RangePanel panel = onEdt(() -> new RangePanel("Voltage", new RangeFormatter(Double.class)));
        // The text follows the field's hint, min, dash, max; validateValue then reads 3.6 as min
        // and 4.2 as max.
        type(panel.getRangeField().getTextField(), "3.6 - 4.2");
        assertTrue(onEdt(panel::validateValue), "(min - max) is the hint behind the field");
        assertEquals(List.of(3.6, 4.2), List.of(panel.getRangeField().getMin(), panel.getRangeField().getMax()));
        assertNotNull(panel.getRangeValue());
    }

    @Test
    void updateListIsFetchedFromTheServer(@TempDir File dir) throws Exception {
        File releases = new File(dir, "releases.txt");
        Files.writeString(releases.toPath(), "APPLICATION=BattMan\nVERSION=2.0.0\nBUILD=200\nID=2.0.0.0\nDATE=2026-11-02\nDOWNLOAD_URL=http://localhost/b2\n\n"
                + "APPLICATION=BattMan\nVERSION=0.9\nBUILD=90\nID=0.9.0.0\n");
        UpdateServer server = new UpdateServer(releases.toPath(), 0);
        server.start();
        try {
            DeployConfig config = new DeployConfig("BattMan", "1.0.0.0");
            config.setUpdateUrl("http://localhost:" + server.getPort() + "/releases");
            CustomDialog dialog = onEdt(() -> CustomDialog.createUpdateDialog(frame, config));
            UpdatePanel panel = (UpdatePanel) dialog.getContent();
            // the list is filled in the background; OK is enabled once it is shown
            for (int i = 0; i < 100 && !onEdt(() -> dialog.getOkButton().isEnabled()); i++) Thread.sleep(100);
            // Once OK is enabled, only the newer release is in the list, and it is ticked.
            Properties[] selected = onEdt(panel::getSelectedReleases);
            assertEquals(1, selected.length, "only the newer release is listed, and it is ticked");
            assertEquals("2.0.0", selected[0].getProperty("VERSION"));
        } finally {
            // The server is stopped in finally so that its port is released even if an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    void anUpdateCheckThatGetsNoAnswerSaysSoOnTheDialogsStatusBar() throws Exception {
        DeployConfig config = new DeployConfig("BattMan", "1.0.0.0");
        // No update server answers at this address, so the check ends without a list.
        config.setUpdateUrl("http://localhost:1/releases");
        CustomDialog dialog = onEdt(() -> CustomDialog.createUpdateDialog(frame, config));
        JLabel message = find(dialog.getStatusBar(), "labelMessage", JLabel.class);
        String noUpdates = Localizer.get(UpdatePanel.class, "NO_UPDATES");
        // Waits up to about 10 seconds for the localized NO_UPDATES text to appear in the status
        // bar's message label.
        for (int i = 0; i < 100 && !noUpdates.equals(onEdt(message::getText)); i++) Thread.sleep(100);
        assertEquals(noUpdates, onEdt(message::getText));
        assertTrue(onEdt(message::isVisible), "the message that the layout hid is shown when it arrives");
    }

    @Test
    void twoTickedFilesOfAFolderAreChosenForDownload(@TempDir File dir) throws Exception {
        for (String name : List.of("a.csv", "b.csv", "c.csv")) Files.writeString(new File(dir, name).toPath(), name);
        // The URLs are file URIs of the three files in the order a, b, c, which gives the rows of
        // the table.
        String[] urls = { new File(dir, "a.csv").toURI().toString(), new File(dir, "b.csv").toURI().toString(), new File(dir, "c.csv").toURI().toString() };
        CompletableFuture<FileObject[]> chosen = CompletableFuture.supplyAsync(() -> {
            DownloadDialog dialog = DownloadDialog.create(frame, null, null);
            dialog.checkUrls(urls, false);
            return dialog.showDialog() == DownloadDialog.RESULT_OK ? dialog.getSelectedFiles() : null;
        });
        DownloadDialog dialog = waitFor(DownloadDialog.class);
        // The rows are filled in the background, so the test waits until all three are shown
        // before ticking.
        for (int i = 0; i < 100 && onEdt(() -> dialog.getUrlTable().getRowCount()) < 3; i++) Thread.sleep(100);
        assertFalse(onEdt(() -> dialog.getOkButton().isEnabled()), "nothing ticked, nothing to download");
        SwingUtilities.invokeAndWait(() -> {
            // Column 0 holds the tick; rows 0 and 2 are ticked directly in the table model, so
            // updateButtons is called to enable OK.
            dialog.getUrlTable().setValueAt(true, 0, 0);
            dialog.getUrlTable().setValueAt(true, 2, 0);
            dialog.updateButtons();
        });
        click(dialog.getOkButton());
        FileObject[] files = chosen.get(10, TimeUnit.SECONDS);
        assertEquals(2, files.length);
        // The chosen files come back in table order: a.csv, then c.csv.
        assertEquals("a.csv", files[0].getName().getBaseName());
        assertEquals("c.csv", files[1].getName().getBaseName());
    }

    @Test
    void templateIsAddedAndRenamedAndDuplicatesAreRefused() throws Exception {
        TemplateSelector selector = onEdt(() -> {
            TemplateSelector s = new TemplateSelector();
            // The selector is placed in the shown frame so that its add and rename dialogs have a
            // window to belong to.
            frame.add(s);
            frame.validate();
            return s;
        });
        AtomicInteger changes = new AtomicInteger();
        selector.addTemplateListener((source, type, id, newId) -> changes.incrementAndGet());
        click(selector.getAddButton());
        NewTemplateDialog add = waitFor(NewTemplateDialog.class);
        JTextField name = find(add, "textFieldInput", JTextField.class);
        // The default template's localized name is already taken, so OK stays disabled.
        type(name, Localizer.getString(TemplateSelector.class, "DEFAULT_TEMPLATE"));
        assertFalse(onEdt(() -> add.buttonOK_I18N.isEnabled()), "a duplicate template name is refused");
        type(name, "");
        assertFalse(onEdt(() -> add.buttonOK_I18N.isEnabled()), "an empty template name is refused");
        type(name, "LiIon");
        click(add.buttonOK_I18N);
        // The listener counts the changes: the add is awaited as the first change, the rename
        // below as the second.
        for (int i = 0; i < 50 && changes.get() < 1; i++) Thread.sleep(100);
        assertEquals("LiIon", onEdt(selector::getSelectedTemplate));

        click(selector.getRenameButton());
        InputDialog rename = waitFor(InputDialog.class);
        type(find(rename, "textFieldInput", JTextField.class), "LiPo");
        click(rename.getOkButton());
        for (int i = 0; i < 50 && changes.get() < 2; i++) Thread.sleep(100);
        // The renamed template's id becomes LiPo and stays after the default one.
        assertArrayEquals(new String[] { TemplateSelector.DEFAULT_ID, "LiPo" }, onEdt(selector::getTemplateIdsInOrder));
    }

    @Test
    void aHangOfTheEventThreadIsDetectedButAnIdleOneIsNot() throws Exception {
        AtomicInteger hangs = new AtomicInteger();
        // The monitor reports a hang when the event thread stays busy past 300 ms.
        Runnable monitor = EdtHangMonitor.create((since, stack) -> hangs.incrementAndGet(), 300);
        // An empty task is run through the event thread first, so anything still queued from
        // before is done.
        SwingUtilities.invokeAndWait(() -> { });
        // Ten runs over about 600 ms while the event thread is idle must report nothing.
        for (int i = 0; i < 10; i++) {
            monitor.run();
            Thread.sleep(60);
        }
        assertEquals(0, hangs.get(), "an idle event thread is no hang");
        // Blocks the event thread for 1.5 seconds; the wait of 100 ms lets that task start before
        // the monitor runs.
        SwingUtilities.invokeLater(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Thread.sleep(100);
        // Twelve runs at 60 ms span about 720 ms of the blocked time, more than the 300 ms limit,
        // so at least one hang must be reported.
        for (int i = 0; i < 12; i++) {
            monitor.run();
            Thread.sleep(60);
        }
        assertTrue(hangs.get() >= 1, "a busy event thread is a hang");
    }

    @Test
    void aPasswordChangeIsRefusedUntilTheRuleAcceptsTheOldPasswordAndTheConfirmationMatches() throws Exception {
        PasswordDialog dialog = onEdt(() -> PasswordDialog.create(frame, "Change password", "Give the old password",
                chars -> java.util.Arrays.equals((char[]) chars, "old".toCharArray())));
        JButton ok = find(dialog, "buttonOK_I18N", JButton.class);
        type(dialog.getOldPasswordField(), "wrong");
        type(dialog.getNewPasswordField(), "new1");
        type(dialog.getConfirmPasswordField(), "new1");
        assertFalse(ok.isEnabled(), "the rule refuses the old password");
        type(dialog.getOldPasswordField(), "old");
        type(dialog.getConfirmPasswordField(), "new2");
        assertFalse(ok.isEnabled(), "the confirmation differs");
        type(dialog.getConfirmPasswordField(), "new1");
        assertTrue(ok.isEnabled());
        // Ticking the clear-text box sets the new password field's echo character to 0, so the
        // text shows as typed.
        click(dialog.getCleartextCheckBox());
        assertEquals(0, ((javax.swing.JPasswordField) dialog.getNewPasswordField()).getEchoChar(), "shown in clear text");

        // showModal blocks, so it runs in the future while this thread clicks OK; the dialog then
        // returns OK_OPTION and keeps the new password.
        CompletableFuture<Integer> result = CompletableFuture.supplyAsync(dialog::showModal);
        waitFor(PasswordDialog.class);
        click(ok);
        assertEquals(PasswordDialog.OK_OPTION, result.get(10, TimeUnit.SECONDS));
        assertEquals("new1", dialog.getNewPassword());
    }
}
