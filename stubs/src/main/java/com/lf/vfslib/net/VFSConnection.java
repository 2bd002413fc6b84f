/*
 * Stand-in for VFSConnection of the maker's file-system library com.lf.vfslib, which cannot be
 * had: a named network connection of a VFSFileSystemManager, that is its settings (a Properties
 * with the connection id and protocol, user, host, ...) and its commons-vfs file system options.
 */
package com.lf.vfslib.net;

import java.util.Properties;

import org.apache.commons.vfs2.FileSystemOptions;

public class VFSConnection {
    public static final String VAR_CONNECTION_ID = "VAR_CONNECTION_ID";
    public static final String VAR_PROTOCOL = "VAR_PROTOCOL";

    private final VFSFileSystemManager fileSystemManager;
    private final Properties settings;
    private final FileSystemOptions fileSystemOptions;

    protected VFSConnection(VFSFileSystemManager fileSystemManager, Properties settings, FileSystemOptions fileSystemOptions) {
        this.fileSystemManager = fileSystemManager;
        this.settings = settings;
        this.fileSystemOptions = fileSystemOptions;
    }

    /** A connection of the manager with the protocol (URI scheme) and id, on a copy of the settings. */
    public static VFSConnection createConnection(VFSFileSystemManager manager, String protocol, String connectionId, Properties settings,
            FileSystemOptions options) {
        Properties copy = new Properties();
        copy.putAll(settings);
        copy.setProperty(VAR_PROTOCOL, protocol);
        copy.setProperty(VAR_CONNECTION_ID, connectionId);
        return new VFSConnection(manager, copy, options != null ? options : getDefaultFileSystemOptions(protocol, null));
    }

    /** The options a new connection of the protocol starts with: none set. */
    public static FileSystemOptions getDefaultFileSystemOptions(String protocol, String baseDirectory) {
        return new FileSystemOptions();
    }

    public VFSFileSystemManager getFileSystemManager() {
        return fileSystemManager;
    }

    /** The settings, live. */
    public Properties getSettings() {
        return settings;
    }

    public FileSystemOptions getFileSystemOptions() {
        return fileSystemOptions;
    }

    public String getProtocol(String fallback) {
        return settings.getProperty(VAR_PROTOCOL, fallback);
    }

    /** The connection's name: its id. */
    public String getName(String fallback) {
        return settings.getProperty(VAR_CONNECTION_ID, fallback);
    }

    /** Null where no other of the connections has the same name, else why not. */
    public String isValid(java.util.Vector connections) {
        for (Object other : connections) {
            if (other != this && ((VFSConnection) other).getName("").equals(getName(""))) return "The name " + getName("") + " is used twice";
        }
        return null;
    }

    /**
     * The URI of a folder of the connection: the absolute path where given, else the connection's
     * path (PARAM_PATH), with the relative path below it, on its host, port and user.
     */
    public String getURI(String absoluteRootPath, String relativeRootPath) {
        String user = settings.getProperty("PARAM_USER", ""), port = settings.getProperty("PARAM_PORT", "");
        String path = absoluteRootPath != null ? absoluteRootPath : settings.getProperty("PARAM_PATH", "/");
        if (relativeRootPath != null) path = path.replaceFirst("/*$", "/") + relativeRootPath;
        return getProtocol("") + "://" + (user.isEmpty() ? "" : user + "@") + settings.getProperty("PARAM_HOST", "")
                + (port.isEmpty() ? "" : ":" + port) + (path.startsWith("/") ? "" : "/") + path;
    }

    /** Whether the manager has a provider of the protocol. */
    public boolean isAvailable() {
        return fileSystemManager != null && fileSystemManager.hasProvider(getProtocol(""));
    }
}
