/*
 * Stores two network connections through VfsConnectionConfigurer, saves them to a file, and
 * restores them into a fresh manager. It checks which settings survive. The SFTP connection has
 * its password marked for saving and gets it back. The Dropbox connection has no such mark, so its
 * password and access token come back empty.
 */
package com.lf.commons.net;

import com.lf.commons.codec.Configuration;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;

import org.apache.commons.vfs2.FileSystemOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

class VfsConnectionConfigurerTest {
    @Test
    void connectionsAreStoredAndRestoredWithoutUnsavedSecrets(@TempDir File dir) throws Exception {
        VFSFileSystemManager manager = new VFSFileSystemManager();
        Properties sftp = new Properties();
        sftp.setProperty("PARAM_HOST", "localhost");
        sftp.setProperty("PARAM_USER_PWD", "kept");
        // This flag marks the password to be saved; the Dropbox connection below has no such flag.
        sftp.setProperty("PARAM_SAVE_PWD", "true");
        manager.getConnections().add(VFSConnection.createConnection(manager, "sftp", "Lab server", sftp, null));
        Properties dropbox = new Properties();
        dropbox.setProperty("PARAM_USER_PWD", "dropped");
        FileSystemOptions options = new FileSystemOptions();
        // The access token sits in the file system options, not in the properties.
        DbxFileSystemConfigBuilder.getSharedInstance().setAccessToken(options, "token");
        manager.getConnections().add(VFSConnection.createConnection(manager, "dropbox", "Backups", dropbox, options));

        Configuration configuration = new Configuration();
        // The connections are written into the configuration under the unit id BattMan, which
        // configureUnit must be given again.
        new VfsConnectionConfigurer(manager).storeUnit("BattMan", configuration);
        File file = new File(dir, "settings.conf");
        // Saving to a file and loading it again tests the persisted form, not only the in-memory
        // configuration.
        configuration.saveProperties(file);
        Configuration loaded = new Configuration();
        loaded.loadProperties(file);
        VFSFileSystemManager restored = new VFSFileSystemManager();
        new VfsConnectionConfigurer(restored).configureUnit("BattMan", loaded);

        // Both connections come back in the order they were stored.
        assertEquals(2, restored.getConnections().size());
        VFSConnection lab = (VFSConnection) restored.getConnections().get(0);
        // The display name given at creation is restored as the VAR_CONNECTION_ID setting.
        assertEquals("Lab server", lab.getSettings().getProperty("VAR_CONNECTION_ID"));
        assertEquals("sftp", lab.getProtocol(""));
        assertEquals("localhost", lab.getSettings().getProperty("PARAM_HOST"));
        assertEquals("kept", lab.getSettings().getProperty("PARAM_USER_PWD"));
        VFSConnection backups = (VFSConnection) restored.getConnections().get(1);
        assertEquals("dropbox", backups.getProtocol(""));
        // The unsaved password comes back as an empty string rather than null.
        assertEquals("", backups.getSettings().getProperty("PARAM_USER_PWD"));
        // The access token is not restored either, so the builder returns an empty string for the
        // restored options.
        assertEquals("", DbxFileSystemConfigBuilder.getSharedInstance().getAccessToken(backups.getFileSystemOptions()));
    }
}
