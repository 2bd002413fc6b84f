/*
 * Queries an update server in the background and turns its reply into the release rows of an
 * UpdatePanel. UpdatePanel.fetchUpdates first empties the panel's rows, builds the URL from the
 * app's update URL and id, and starts this task. doInBackground replaces rows with one row per
 * release. done reports the row count on the host's status bar and refreshes the table and its
 * buttons. Both methods read and write the panel's rows, host, appInfo and releaseTable fields
 * directly.
 */
package com.lf.commons.g.webservice;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.diagnostics.UpdateDialog;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.gui.table.LinkValue;
import com.lf.commons.update.UpdateResponse;
import com.lf.commons.http.HttpClient;
import com.lf.commons.remote.WebStart;
import com.lf.commons.update.response.UpdateReleases;
import com.lf.commons.update.response.UpdateError;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.ReleaseDates;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class UpdateFetcher extends BackgroundTask { // Background-Task

    final URL url;

    final UpdatePanel p;

    /**
     * prio is passed straight to BackgroundTask; url already carries the id query parameter built
     * by the panel.
     */
    UpdateFetcher(UpdatePanel p, int prio, URL url) {
        super(prio);
        this.p = p;
        this.url = url;
    } // Konstruktor

    /** Das Ergebnis der Verbindung */
    private UpdateResponse result = null;

    @Override
    public Object doInBackground() {
        try {
            // Without a host dialog there is no status bar, so the scan runs without any status
            // message.
            if (p.host != null) {
                String scanningForUpdates = Localizer.get(UpdatePanel.class, "SCANNING");
                p.host.getStatusBar().showMessage(scanningForUpdates, MessageType.BUSY);
                p.host.getStatusBar().getProgressPanel().getProgressBar().setIndeterminate(true); // Progressbar
            }

            URL downloadUrlForUpdate = url;
            /* Schritt 1: Versionsinformationen holen */
            Thread getVersionInfo = new Thread(() -> {
                try {
                    // The two class names passed along are the reply types the fetch is given; any
                    // exception leaves result null.
                    result = HttpClient.fetch(downloadUrlForUpdate, new String[]{UpdateReleases.class.getName(), UpdateError.class.getName()});
                } catch (Exception e) {
                    // ignored
                }
            }, "[commons] JWS Update");
            // The fetch runs on its own low-priority thread, so this task waits for it via join
            // for at most 30 seconds and then goes on with whatever result holds.
            getVersionInfo.setPriority(Thread.MIN_PRIORITY);
            getVersionInfo.start();
            // Warten, dass die Verbindung zurueckkommt!
            getVersionInfo.join(30000); // Maximum 30 Sekunden warten, dann zu den naechsten Schritt weitergehen!!!
            // A missing reply or an UpdateError leaves rows as the empty array set by
            // fetchUpdates, so done then reports that no updates are available.
            if (result == null || !(result instanceof UpdateReleases))
                return null;
            /* Schritt 3: Die Anzahl der notwendigen Updates feststellen */
            Vector releasesVector = ((UpdateReleases) result).getReleases(); // Die potenziellen Pakete
            UpdatePanel res = p;
            int count = releasesVector.size();
            // Each row gets as many cells as columnClasses has entries: seven shown columns, plus
            // a last one that holds the release itself.
            res.rows = new Object[count][res.columnClasses.length];
            String homepage = Localizer.get(UpdateDialog.class, "HOMEPAGE");
            String download = Localizer.get(UpdateDialog.class, "DOWNLOAD");
            String buy = Localizer.get(UpdateDialog.class, "BUY");
            for (int i = 0; i < count; i++) {
                Properties details = (Properties) releasesVector.elementAt(i); // Release
                String app = details.getProperty("APPLICATION", "?");
                String version = details.getProperty("VERSION", "?");
                String build = details.getProperty("BUILD", "?");
                Date releaseDate = ReleaseDates.getReleaseDate(details);
                String date = releaseDate != null ? new SimpleDateFormat("yyyy-MM-dd").format(releaseDate) : "?";
                String id = details.getProperty("ID", "");
                // The type code is looked up from the running app's id together with the release's
                // ID; any code outside 1 to 4 shows as "?".
                int type = DeployConfig.getUpdateType(res.appInfo.getId(), id);
                String releaseType = switch (type) {
                    case 1 -> "Major";
                    case 2 -> "Java";
                    case 3 -> "Minor";
                    case 4 -> "Build";
                    default -> "?";
                };
                // URL's
                String homepageURL = details.getProperty("HOMEPAGE");
                String downloadURL = details.getProperty("DOWNLOAD_URL");
                // Under Java Web Start the JNLP link replaces the plain one, but the plain
                // DOWNLOAD_URL is kept when the release has no JNLP link.
                if (WebStart.isActive()) // Falls JWS, dann stattdessen die JNLP-URL
                    downloadURL = details.getProperty("DOWNLOAD_URL_JNLP", downloadURL);
                String shopURL = details.getProperty("SHOP_URL");
                // Strings
                String homepageLabel = homepageURL;
                String downloadLabel = downloadURL;
                String shopLabel = shopURL;
                // Daten einfuellen
                res.rows[i][0] = i == 0;
                res.rows[i][1] = app + " " + version + " Build " + build;
                res.rows[i][2] = date;
                res.rows[i][3] = releaseType;
                res.rows[i][4] = new LinkValue(homepage, homepageURL, homepageLabel);
                res.rows[i][5] = new LinkValue(download, downloadURL, downloadLabel);
                res.rows[i][6] = new LinkValue(buy, shopURL, shopLabel);
                // getSelectedReleases returns this Properties for each ticked row.
                res.rows[i][7] = details;
            }//for
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }// doInBackground

    @Override
    public void done() {
        // Text-Beschriftung der Statuszeile ersetzen
        if (p.host != null) {
            p.host.getStatusBar().getProgressPanel().getProgressBar().setIndeterminate(false); // Progressbar
            // Zero rows gives the "no updates" message; otherwise the count, for example 3, fills
            // the FOUND_UPDATES text, which is shown with the shorter timeout.
            if (p.rows.length == 0) {
                String noUpdatesAvailable = Localizer.get(UpdatePanel.class, "NO_UPDATES");
                p.host.getStatusBar().showMessage(noUpdatesAvailable, MessageType.INFO, 10000);
            } else {
                String updatesAvailable = Localizer.format(UpdatePanel.class, "FOUND_UPDATES", new String[]{"(%count%)"}, new String[]{String.valueOf(p.rows.length)});
                p.host.getStatusBar().showMessage(updatesAvailable, MessageType.INFO, 5000);
            }
        }
        // Tabelle aktualisieren
        ((AbstractTableModel) p.releaseTable.getModel()).fireTableDataChanged();
        p.releaseTable.invalidate();
        p.releaseTable.repaint();
        // Because the first row comes ticked, a non-empty list enables the OK button and button 3.
        p.updateButtonStates();
    }// done
}// subklasse
