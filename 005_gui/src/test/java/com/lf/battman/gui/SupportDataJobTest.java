/*
 * Tests Help > Support Data in a running program. Two small files are attached through the
 * dialog's file chooser. The support data is then saved to a ZIP file and, in a second run, mailed
 * to a local SMTP server. A third case checks that a 1 MiB attachment is refused. choose opens a
 * file chooser with a click and approves a file in it, openWithTwoAttachments starts the program
 * with given settings and attaches the two files, and zipEntries lists what a saved ZIP holds.
 */
package com.lf.battman.gui;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lf.commons.codec.Configuration;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.SupportDataDialog;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipFile;

import static com.lf.battman.gui.BattManGUIDownloadTest.find;
import static com.lf.battman.gui.BattManGUIDownloadTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Help > Support Data: the items chosen saved to a ZIP file and mailed, within the size limit. */
class SupportDataJobTest {
    /**
     * Depth-first search for the first JFileChooser in the tree; null if there is none.
     */
    private static JFileChooser findChooser(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JFileChooser c) return c;
            if (child instanceof Container c && findChooser(c) != null) return findChooser(c);
        }
        return null;
    }

    /** Waits for the file chooser that the click opens and chooses the file in it. */
    static void choose(Runnable click, File file) throws Exception {
        // The click goes through invokeLater because the chooser it opens may block until closed,
        // and the test thread must stay free to find and drive it.
        SwingUtilities.invokeLater(click);
        JFileChooser chooser = null;
        // Polls all showing windows every 100 ms, for up to about 10 seconds, until one holds a
        // chooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) if (chooser == null && window.isShowing()) chooser = findChooser(window);
        }
        JFileChooser open = chooser;
        // Selecting and approving on the event thread closes the chooser with this file, as if the
        // user had picked it.
        SwingUtilities.invokeAndWait(() -> {
            open.setSelectedFile(file);
            open.approveSelection();
        });
    }

    /**
     * Writes two small files into the home folder, starts the program with the settings, opens
     * Support Data... and attaches both through the Attach button. Each choose waits for its own
     * chooser, so the files are added one after the other.
     */
    private static SupportDataDialog openWithTwoAttachments(File home, Configuration settings) throws Exception {
        File a = new File(home, "cells.csv");
        File b = new File(home, "notes.txt");
        Files.writeString(a.toPath(), "cell,volt\n1,3.7\n");
        Files.writeString(b.toPath(), "charger hangs at 80 %\n");
        LicenseJobsTest.startAndOpen(home, settings, "Support Data...");
        SupportDataDialog dialog = waitFor(SupportDataDialog.class);
        JButton attach = find(dialog, "buttonAttach_I18N", JButton.class);
        choose(attach::doClick, a);
        choose(attach::doClick, b);
        return dialog;
    }

    private static List<String> zipEntries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (Enumeration<? extends java.util.zip.ZipEntry> e = file.entries(); e.hasMoreElements();) names.add(e.nextElement().getName());
        }
        return names;
    }

    @Test
    void supportDataWithTwoAttachmentsIsSavedAndMailed(@TempDir File home) throws Exception {
        SupportDataDialog dialog = openWithTwoAttachments(home, new Configuration());
        // Both attachments must be in the dialog before anything is saved.
        assertEquals(2, LicenseJobsTest.onEdt(() -> dialog.getAttachments().length));
        File zip = new File(home, "support.zip");
        // Save opens a file chooser too; the ZIP goes to the file chosen there.
        choose(() -> find(dialog, "buttonSave_I18N", JButton.class).doClick(), zip);
        List<String> entries = List.of();
        // the file is written in the background: read it again until it is complete
        for (int i = 0; i < 100 && !(entries.size() > 2 && entries.stream().anyMatch(n -> n.endsWith("-notes.txt"))); i++) {
            Thread.sleep(100);
            try {
                // The loop ends after about 10 seconds at most, or once there are more than two
                // entries and one for notes.txt, which is attached last.
                entries = zipEntries(zip);
            } catch (Exception e) {
                // not there yet, or still being written
            }
        }
        // Entry names carry a prefix before the file's name, so only the ending is compared.
        assertTrue(entries.stream().anyMatch(n -> n.endsWith("-cells.csv")) && entries.stream().anyMatch(n -> n.endsWith("-notes.txt")), entries.toString());
        assertTrue(entries.size() > 2, "the status pages and screen shots go along: " + entries);

        // dynamicPort lets GreenMail take a free port instead of 3025; the port it got is handed
        // to the program through BattManGUI.smtpPort.
        GreenMail greenMail = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        try {
            Configuration settings = new Configuration();
            settings.putEntry("BattManGUI.smtpPort", String.valueOf(greenMail.getSmtp().getPort()));
            settings.putEntry("BattManGUI.supportAddress", "support@battman.test");
            // Opens the dialog again, this time with the SMTP settings, and attaches the same two
            // files.
            SupportDataDialog again = openWithTwoAttachments(home, settings);
            SwingUtilities.invokeAndWait(() -> find(again, "buttonSubmit_I18N", JButton.class).doClick());
            // Waits up to 10 seconds for one message; false fails the test.
            assertTrue(greenMail.waitForIncomingEmail(10000, 1));
            MimeMessage mail = greenMail.getReceivedMessages()[0];
            assertEquals("support@battman.test", mail.getAllRecipients()[0].toString());
            assertTrue(mail.isMimeType("multipart/mixed"), mail.getContentType());
            Multipart parts = (Multipart) mail.getContent();
            List<String> attached = new ArrayList<>();
            // Parts without a file name are left out, so only attachments are listed.
            for (int i = 0; i < parts.getCount(); i++) if (parts.getBodyPart(i).getFileName() != null) attached.add(parts.getBodyPart(i).getFileName());
            // In the mail the two files keep their plain names, without the prefix the ZIP entries
            // carry.
            assertTrue(attached.containsAll(List.of("cells.csv", "notes.txt")), attached.toString());
            assertTrue(attached.size() > 2, "the status pages and screen shots go along: " + attached);
        } finally {
            // Done in finally, so the mail server stops even when an assertion fails.
            greenMail.stop();
        }
    }

    @Test
    void anAttachmentOverTheSizeLimitIsRefused(@TempDir File home) throws Exception {
        SupportDataDialog dialog = openWithTwoAttachments(home, new Configuration());
        File big = new File(home, "big.bin");
        // 1024 * 1024 zero bytes, 1 MiB, which the dialog must reject.
        Files.write(big.toPath(), new byte[1024 * 1024]);
        choose(() -> find(dialog, "buttonAttach_I18N", JButton.class).doClick(), big);
        // The refusal shows as a ChoiceDialog, closed here by its BUTTON_CLOSE button.
        ChoiceDialog warning = waitFor(ChoiceDialog.class);
        SwingUtilities.invokeAndWait(() -> find(warning, "BUTTON_CLOSE", JButton.class).doClick());
        // The refused file is not added: the count stays at two.
        assertEquals(2, LicenseJobsTest.onEdt(() -> dialog.getAttachments().length));
        SwingUtilities.invokeAndWait(() -> find(dialog, "buttonCancel_I18N", JButton.class).doClick());
    }
}
