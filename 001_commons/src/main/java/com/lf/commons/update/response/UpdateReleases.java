package com.lf.commons.update.response;

import java.util.Properties;
import java.util.Vector;

import com.lf.commons.update.UpdateResponse;

/**
 * The update server's list of releases: entries RELEASE.n.KEY (n from 1 on) give release n's
 * values, such as APPLICATION, VERSION, BUILD, ID, DATE, HOMEPAGE, DOWNLOAD_URL and SHOP_URL.
 */
public class UpdateReleases extends UpdateResponse {
    public UpdateReleases(Properties properties) {
        super(properties);
    }

    /** The releases in their order, each as its own properties. */
    public Vector getReleases() {
        Vector<Properties> releases = new Vector<>();
        // Counts from 1 up to the first number with no entries; releases 1, 2 and 4 give a list of
        // two.
        for (int n = 1;; n++) {
            Properties release = new Properties();
            String prefix = "RELEASE." + n + ".";
            for (String key : properties.stringPropertyNames()) {
                // The trailing dot keeps "RELEASE.1." from matching "RELEASE.10." keys.
                if (key.startsWith(prefix)) release.setProperty(key.substring(prefix.length()), properties.getProperty(key));
            }
            if (release.isEmpty()) break;
            releases.add(release);
        }
        return releases;
    }

    public int getCount() {
        // Builds the whole list just to count it.
        return getReleases().size();
    }
}
