/*
 * Sends mail through MailSender to a GreenMail SMTP server that runs for each test, and checks the
 * message the server received. One test sends a body with a file attachment over authenticated
 * SMTP and checks subject, parts and attachment bytes. Another shows that a bad or empty recipient
 * list throws before anything reaches the server. The last covers the address checker and
 * extractor.
 */
package com.lf.commons.net;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.FileDataSource;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.AddressException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MailSenderTest {
    private GreenMail greenMail;

    @BeforeEach
    void startServer() {
        // dynamicPort lets GreenMail pick a free port, so the real port is read through
        // getSmtp().getPort() when sending.
        greenMail = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        // This account is what the login battman with password secret in the send call
        // authenticates against.
        greenMail.setUser("battman@example.org", "battman", "secret");
    }

    @AfterEach
    void stopServer() {
        greenMail.stop();
    }

    @Test
    void mailWithAttachmentArrivesOverAuthenticatedSmtp(@TempDir File dir) throws Exception {
        File log = new File(dir, "cells.csv");
        Files.writeString(log.toPath(), "cell;voltage\n1;3.71\n");
        // The attachment is the CSV file wrapped in a FileDataSource; sendMailFull reports success
        // with its boolean result.
        boolean sent = MailSender.sendMailFull("localhost", greenMail.getSmtp().getPort(), true, false, false, "battman", "secret",
                "BattMan <battman@example.org>", new String[] { "service@example.org" }, null, null, "Measurements", "See the attachment.",
                "UTF-8", null, new DataSourceUnit[] { new FileDataSource(null, log, 1) }, null);

        assertTrue(sent);
        // Delivery can lag behind the send, so the test waits up to 5000 ms for one incoming
        // message.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("Measurements", received.getSubject());
        Multipart parts = (Multipart) received.getContent();
        // A message with an attachment arrives as a multipart with the text body first and the
        // file second.
        assertEquals(2, parts.getCount());
        assertEquals("See the attachment.", parts.getBodyPart(0).getContent());
        Part attachment = parts.getBodyPart(1);
        assertEquals("cells.csv", attachment.getFileName());
        // Line ends can come back as CRLF after SMTP transport, so they are turned into \n before
        // comparing with what was written.
        assertEquals("cell;voltage\n1;3.71\n", new String(attachment.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
    }

    @Test
    void invalidAddressIsRejectedBeforeSending() {
        // An address without @ throws an AddressException from javax.mail.internet.
        assertThrows(AddressException.class, () -> MailSender.sendMail("localhost", "battman@example.org", new String[] { "service at example" }, null,
                null, "Measurements", "text", null, null));
        // An empty recipient array is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> MailSender.sendMail("localhost", "battman@example.org", new String[0], null, null,
                "Measurements", "text", null, null));
        // Both failures happen before sending, so the server holds no message.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void addressesAreCheckedAndExtracted() {
        assertTrue(MailSender.isValidEmail("service@example.org", false));
        // The second argument decides whether the display-name form Name <address> is allowed.
        assertFalse(MailSender.isValidEmail("BattMan <service@example.org>", false));
        assertTrue(MailSender.isValidEmail("BattMan <service@example.org>", true));
        // An address whose domain has no dot is rejected even with the display-name form allowed.
        assertFalse(MailSender.isValidEmail("service@example", true));
        // Entries are split at commas and semicolons; no@address fails the check and is left out,
        // while the valid ones keep their order.
        assertArrayEquals(new String[] { "BattMan <service@example.org>", "cells@mail.example.com" },
                MailSender.extractEmails("BattMan <service@example.org>, cells@mail.example.com; no@address", true));
    }
}
