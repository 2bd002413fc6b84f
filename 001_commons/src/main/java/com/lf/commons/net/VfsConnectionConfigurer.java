/*
 * Moves VFS connection definitions between a Configuration and the shared connection Vector of a
 * VFSFileSystemManager. configureUnit rebuilds that Vector from numbered configuration entries,
 * and storeUnit writes the current connections back. Storing blanks passwords, tokens and S3
 * secret keys unless a connection's PARAM_SAVE_PWD is true. In both methods an exception in one
 * entry is printed and the loop moves on to the next.
 */
package com.lf.commons.net;

import com.lf.commons.codec.Configuration;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.s3.S3FileSystemConfigBuilder;

import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Configurer for use in application configurations.
 */
public class VfsConnectionConfigurer implements ConfigurableUnit {

    protected VFSFileSystemManager fileSystemManager;

    public VfsConnectionConfigurer(VFSFileSystemManager fileSystemManager) {
        this.fileSystemManager = fileSystemManager;
    }

    @Override
    public void configureUnit(String applicationId, Configuration configuration) {
        Vector connections = fileSystemManager.getConnections();
        // The list is emptied first, so afterwards it holds only the connections that loaded from
        // this configuration.
        connections.removeAllElements();
        String configIdPrefix = applicationId + ":connections";
        int count = configuration.getInt(configIdPrefix + ".count", 0);
        // With no count under the application prefix, it falls back to the shared
        // "VFS:connections" prefix.
        if (count == 0) {
            configIdPrefix = "VFS" + ":connections";
            count = configuration.getInt(configIdPrefix + ".count", 0);
        }
        for (int i = 0; i < count; i++) {
            try {
                // Entries are numbered from 1: with count 2 the keys are "app:connections.1." and
                // "app:connections.2.", plus ".options" for each.
                Properties properties = (Properties)configuration.getObject(configIdPrefix + "." + (i + 1) + ".", Properties.class, null);
                if (properties != null) {
                    String connectionId = properties.getProperty("VAR_CONNECTION_ID", null);
                    // An entry missing a connection id or protocol is skipped without an error.
                    if (connectionId != null) {
                        String protocol = properties.getProperty("VAR_PROTOCOL", null);
                        if (protocol != null) {
                            FileSystemOptions options = (FileSystemOptions)configuration.getObject(configIdPrefix + "." + (i + 1) + ".options", FileSystemOptions.class, null);
                            if (options == null) {
                                // Without stored options, defaults for the protocol are used.
                                options = VFSConnection.getDefaultFileSystemOptions(protocol, null);
                            }
                            VFSConnection connection = VFSConnection.createConnection(fileSystemManager, protocol, connectionId, properties, options);
                            connections.addElement(connection);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void storeUnit(String applicationId, Configuration configuration) {
        VFSLib vfsLib = VFSLib.getSharedInstance();
        Vector connections = fileSystemManager.getConnections();
        int count = connections.size();
        // Stores always go under the application prefix, so data loaded through the "VFS" fallback
        // is written back under the application's own keys.
        String configIdPrefix = applicationId + ":connections";
        // The count is written before the entries, so an entry that throws still counts but may be
        // missing.
        configuration.setInt(configIdPrefix + ".count", count);
        for (int i = 0; i < count; i++) {
            VFSConnection connection = (VFSConnection)connections.elementAt(i);
            Properties properties = connection.getSettings();
            boolean savePwd;
            try {
                // Hide password if save flag is not enabled
                savePwd = Boolean.parseBoolean(properties.getProperty("PARAM_SAVE_PWD", "false"));
                if (!savePwd) {
                    // The Properties object returned by getSettings is itself changed here.
                    if (properties.containsKey("PARAM_USER_PWD") && !properties.getProperty("PARAM_USER_PWD", "").isEmpty()) {
                        properties.setProperty("PARAM_USER_PWD", "");
                    }
                }
                configuration.setObject(configIdPrefix + "." + (i + 1) + ".", properties);
                FileSystemOptions options = connection.getFileSystemOptions();
                if (!savePwd) {
                    // The protocol is compared with the schemes from the shared VFSLib instance to
                    // pick which secret to clear.
                    String currentProtocol = connection.getProtocol("");
                    // Hide tokens and secrets if password save flag is not enabled.
                    if (currentProtocol.equals(vfsLib.getSchemeDropbox())) {
                        DbxFileSystemConfigBuilder.getSharedInstance().setAccessToken(options, "");
                    }
                    if (currentProtocol.equals(vfsLib.getSchemeGoogleDrive())) {
                        GDriveFileSystemConfigBuilder.getSharedInstance().setAccessToken(options, "");
                    }
                    if (currentProtocol.equals(vfsLib.getSchemeAmazonS3())) {
                        S3FileSystemConfigBuilder.getSharedInstance().setSecretKey(options, "");
                    }
                }
                configuration.setObject(configIdPrefix + "." + (i + 1) + ".options", options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registration events need no action here.
     */
    @Override
    public void unitRegistered(UnitRegistry registry, String name) {
    }

    @Override
    public void unitUnregistered(UnitRegistry registry, String name) {
    }

}
