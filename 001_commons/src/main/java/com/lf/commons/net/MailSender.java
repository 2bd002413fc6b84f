package com.lf.commons.net;

import com.lf.commons.core.Localizer;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This utility class allows sending e-mails using an internal SMTP client.
 */
public final class MailSender {

    public MailSender() throws InstantiationException {
        if (!java.beans.Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * @param smtpHost SMTP Services Settings: Host, name or Address
     * @param from Sender E-Mail Address
     * @param recipients Recipient E-Mail Address
     * @param cc CC Recipient E-Mail Address
     * @param bcc BCC Recipient E-Mail Address
     * @param subject Subject Text
     * @param messgeText Message Text
     * @param charset Character set for subject and message text
     * @param attachments Files
     * @returns <code>true</code> if sending succeeded, otherwise <code>false</code>
     */
    public static boolean sendMail(final String smtpHost, final String from, final String[] recipients, final String[] cc, final String[] bcc,
            final String subject, final String messgeText, final String charset, final DataSourceUnit[] attachments) throws AddressException {
        // Uses the default port (-1), no authentication or TLS, no extra headers and the default
        // content type.
        return sendMailFull(smtpHost, -1, false, false, false, null, null, from, recipients, cc, bcc, subject, messgeText, charset, null, attachments, null);
    }

    /**
     * @param smtpHost SMTP host name or address
     * @param smtpPort SMTP port, or -1 for the default port
     * @param smtpAuth Enable SMTP authentication
     * @param smtpStartTlsEnable Enable STARTTLS
     * @param smtpTls Enable TLS
     * @param smtpUser SMTP user name
     * @param smtpPassword SMTP password
     * @param from Sender E-Mail Address
     * @param recipients Recipient E-Mail Address
     * @param cc CC Recipient E-Mail Address
     * @param bcc BCC Recipient E-Mail Address
     * @param subject Subject Text
     * @param messgeText Message Text
     * @param charset Character set for subject and message text
     * @param attributes Additional message attributes
     * @param attachments Files
     * @param contentType MIME Type
     * @returns <code>true</code> if sending succeeded, otherwise <code>false</code>
     */
    public static boolean sendMailFull(final String smtpHost, final int smtpPort, final boolean smtpAuth, final boolean smtpStartTlsEnable,
            final boolean smtpTls, final String smtpUser, final String smtpPassword, final String from, final String[] recipients, final String[] cc,
            final String[] bcc, final String subject, final String messgeText, final String charset, final Properties attributes,
            final DataSourceUnit[] attachments, final String contentType) throws AddressException {

        if (smtpHost == null) {
            throw new NullPointerException("SMTP host must be specified");
        }
        if (from == null) {
            throw new NullPointerException("Sender address must be specified");
        }
        if (recipients == null) {
            throw new NullPointerException("Recipient address must be specified");
        }

        // Strict parsing, so a malformed sender throws AddressException to the caller rather than
        // returning false.
        final InternetAddress fromAddr = new InternetAddress(from, true);
        // Invalid recipient, CC or BCC addresses also throw here, before any session is created; a
        // null CC or BCC array yields no addresses.
        InternetAddress[] recipientAddr = toInternetAddresses(recipients, false);
        // A non-null but empty recipients array gets past the null check and is rejected here.
        if (recipientAddr.length == 0) {
            throw new IllegalArgumentException("At least one recipient address must be specified");
        }
        InternetAddress[] ccAddr = toInternetAddresses(cc, false);
        InternetAddress[] bccAddr = toInternetAddresses(bcc, false);

        try {
            Properties props = new Properties();
            props.setProperty("mail.transport.protocol", "smtp");
            props.setProperty("mail.smtp.host", smtpHost);

            // -1 means no port property, leaving the mail library to pick its default port.
            if (smtpPort != -1) {
                props.setProperty("mail.smtp.port", String.valueOf(smtpPort));
            }
            if (smtpAuth) {
                props.setProperty("mail.smtp.auth", "true");
            }
            if (smtpStartTlsEnable) {
                props.setProperty("mail.smtp.starttls.enable", "true");
            }
            if (smtpTls) {
                props.setProperty("mail.smtp.ssl.enable", "true");
            }
            MailAuthenticator auth = null;
            if (smtpUser != null) {
                props.setProperty("mail.smtp.user", smtpUser);
            }
            if (smtpPassword != null) {
                props.setProperty("mail.password", smtpPassword);
            }
            // An authenticator is only created when both user and password are given; either one
            // alone just sets its property.
            if (smtpUser != null && smtpPassword != null) {
                auth = new MailAuthenticator(smtpUser, smtpPassword);
            }

            Session session = Session.getInstance(props, auth);
            session.setDebug(false);

            MimeMessage message = new MailMessage(session, contentType);

            // A null subject leaves the Subject header unset; a null charset falls back to the
            // library's default encoding.
            if (subject != null) {
                if (charset != null) {
                    message.setSubject(subject, charset);
                } else {
                    message.setSubject(subject);
                }
            }
            message.setFrom(fromAddr);
            message.setRecipients(Message.RecipientType.TO, recipientAddr);
            if (ccAddr.length > 0) {
                message.setRecipients(Message.RecipientType.CC, ccAddr);
            }
            if (bccAddr.length > 0) {
                message.setRecipients(Message.RecipientType.BCC, bccAddr);
            }
            message.setSentDate(new Date());

            MimeMultipart mp = new MimeMultipart();

            // With no text and no attachments the multipart is sent with zero body parts.
            if (messgeText != null) {
                MimeBodyPart mbp = new MimeBodyPart();
                if (charset != null) {
                    mbp.setText(messgeText, charset);
                } else {
                    mbp.setText(messgeText);
                }
                mp.addBodyPart(mbp);
            }

            if (attachments != null) {
                for (DataSourceUnit ds : attachments) {
                    MimeBodyPart mbp = new MimeBodyPart();
                    mbp.setDataHandler(new DataHandler(ds));
                    String fileName = ds.getName();
                    if (fileName != null) {
                        mbp.setFileName(fileName);
                    }
                    mp.addBodyPart(mbp);
                }
            }
            
            message.setContent(mp);

            // Custom headers are applied after the content is set, so they can override headers
            // written earlier, such as Date or From.
            if (attributes != null && !attributes.isEmpty()) {
                Enumeration en = attributes.keys();
                while (en.hasMoreElements()) {
                    // The cast assumes every key is a String; a non-String key throws and the
                    // method returns false.
                    String key = (String)en.nextElement();
                    String value = attributes.getProperty(key);
                    message.setHeader(key, value);
                }
            }

            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parse e-mail addresses; if ignoreInvalid is set, unparsable addresses are skipped.
     * @param addresses
     * @param ignoreInvalid
     * @return the parsed addresses, empty if addresses is <code>null</code>
     */
    public static InternetAddress[] toInternetAddresses(final String[] addresses, final boolean ignoreInvalid) throws AddressException {
        if (addresses == null) {
            return new InternetAddress[0];
        }
        // Both branches parse strictly; the only difference is whether a parse failure aborts the
        // whole call or just drops that entry.
        Vector v = new Vector(0);
        if (ignoreInvalid) {
            for (String s : addresses) {
                try {
                    v.addElement(new InternetAddress(s, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return (InternetAddress[])ArrayUtil.toArray(v, new InternetAddress[v.size()]);
        } else {
            for (String s : addresses) {
                v.addElement(new InternetAddress(s, true));
            }
            return (InternetAddress[])ArrayUtil.toArray(v, new InternetAddress[v.size()]);
        }
    }

    /**
     * Open mailto URL using preferred mail client.
     * @param fields header fields of the mailto URI
     */
    public static void openMailClient(final Properties fields) {
        try {
            final String encoding = "UTF-8";
            int vc = 0;
            // A null fields argument throws NullPointerException, which is caught and printed
            // below.
            if (!fields.isEmpty()) {
                StringBuilder cb = new StringBuilder(7);
                cb.append("mailto:");
                Enumeration en = fields.keys();
                while (en.hasMoreElements()) {
                    String name = (String)en.nextElement();
                    String value = fields.getProperty(name);
                    // The first parameter is preceded by '?' and every later one by '&'.
                    if (vc == 0) {
                        cb.append('?');
                    } else {
                        cb.append('&');
                    }
                    // URLEncoder produces form encoding with '+' for spaces, but mailto URIs need
                    // "%20"; e.g. "a b" becomes "a%20b". Field names are appended unencoded.
                    cb.append(name).append('=').append(URLEncoder.encode(value, encoding).replaceAll("([\\+])", "%20"));
                    vc++;
                }
                String mailToURI = cb.toString();
                Localizer.log(Level.CONFIG, "mailto URI: " + mailToURI);
                // Without desktop support the URI is only logged and no client is opened.
                if (Desktop.isDesktopSupported()) {
                    URI uri = new URI(cb.toString());
                    Desktop.getDesktop().mail(uri);
                }
            } else {
                Localizer.log(Level.CONFIG, "No supported e-mail header fields specified");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if a string is a valid e-mail address.
     * @param emailAddress the string to check
     * @param allowName whether a display name and angle brackets are allowed
     * @return <code>true</code> if the string is a valid e-mail address
     */
    public static boolean isValidEmail(String emailAddress, boolean allowName) {
        if (emailAddress == null || emailAddress.isEmpty()) {
            return false;
        }
        try {
            String pattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
            if (allowName) {
                // Allows an optional display name of letters, digits, spaces, hyphens, underscores
                // and parentheses, followed by an optional '<' and '>' around the address.
                pattern = "^([\\(\\) _A-Za-z0-9-]+)?[<]?[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})[>]?$";
            }
            return StringUtils.matches(emailAddress, pattern);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Return all substrings that represent a valid e-mail address.
     * @param string the text to search
     * @param allowName whether a display name and angle brackets are included
     * @return the trimmed matches, empty on error
     */
    public static String[] extractEmails(String string, boolean allowName) {
        try {
            String pattern = "([_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,}))";
            if (allowName) {
                pattern = "(([\\(\\) _A-Za-z0-9-]+)?[<]?[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})[>]?)";
            }
            Vector vector = StringUtils.findAll(string, pattern);
            String[] emails = new String[vector.size()];
            for (int i = 0; i < emails.length; i++) {
                // Trimming removes the leading space that the name group captures after a
                // separating comma.
                emails[i] = ((String)vector.elementAt(i)).trim();
            }
            return emails;
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    /**
     * Prints the e-mail addresses extracted from a sample string and exits.
     * @param args
     */
    public static void demo(String[] args) {
        String emailRaw = "UN World Food Programme (WFP) <community@donate.wfp.org>, someone@mail.example, eBay Seller Team <eBay@reply.ebay.de>";
        String[] emails = extractEmails(emailRaw, true);
        System.out.println("raw=" + emailRaw);
        for (String email: emails) {
            System.out.println("   e-mail=" + email);
        }
        // Terminates the JVM; not for use inside a running application.
        System.exit(0);
    }

    /**
     * Gives the SMTP user name and password when the server asks for them.
     */
    private static final class MailAuthenticator extends Authenticator {
        private final PasswordAuthentication authentication;

        MailAuthenticator(String user, String password) {
            authentication = new PasswordAuthentication(user, password);
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return authentication;
        }
    }

    /**
     * A message whose multipart content gets the subtype of the given MIME type (for example
     * "multipart/alternative"); with no type it stays "multipart/mixed".
     */
    private static final class MailMessage extends MimeMessage {
        private final String contentType;

        MailMessage(Session session, String contentType) {
            super(session);
            this.contentType = contentType;
        }

        @Override
        public void setContent(Multipart multipart) throws MessagingException {
            if (contentType != null && multipart instanceof MimeMultipart) {
                ((MimeMultipart) multipart).setSubType(new ContentType(contentType).getSubType());
            }
            super.setContent(multipart);
        }
    }

}
