/*
 * Stand-in for VFSConnection of the maker's file-system library com.lf.vfslib, which cannot be
 * had: a named network connection of a VFSFileSystemManager, that is its settings (a Properties
 * with the connection id, name and protocol, host, port, path, user, password, the expert
 * settings) and its commons-vfs file system options.
 */
package com.lf.vfslib.net;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class VFSConnection implements Cloneable {
    public static final String VAR_CONNECTION_ID = "VAR_CONNECTION_ID";
    public static final String VAR_CONNECTION_NAME = "VAR_CONNECTION_NAME";
    public static final String VAR_PROTOCOL = "VAR_PROTOCOL";

    private final VFSFileSystemManager fileSystemManager;
    private final Properties settings;
    private FileSystemOptions fileSystemOptions;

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

    /** A new connection of the manager without settings. */
    public static VFSConnection createConnection(VFSFileSystemManager manager, String protocol, String connectionId) {
        return createConnection(manager, protocol, connectionId, new Properties(), null);
    }

    /** An id that none of the connections has. */
    public static String getUniqueConnectionID(Vector connections) {
        for (int i = connections.size() + 1;; i++) {
            String id = "connection" + i;
            boolean used = false;
            for (Object other : connections) used |= id.equals(((VFSConnection) other).getID(""));
            if (!used) return id;
        }
    }

    /** The options a new connection of the protocol starts with: for SFTP no host key check. */
    public static FileSystemOptions getDefaultFileSystemOptions(String protocol, String baseDirectory) {
        FileSystemOptions options = new FileSystemOptions();
        if ("sftp".equals(protocol)) {
            try {
                SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(options, "no");
            } catch (FileSystemException e) {
                throw new IllegalStateException(e);
            }
        }
        return options;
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

    public void setFileSystemOptions(FileSystemOptions fileSystemOptions) {
        this.fileSystemOptions = fileSystemOptions;
    }

    public String getProtocol(String fallback) {
        return settings.getProperty(VAR_PROTOCOL, fallback);
    }

    public void setProtocol(String protocol) {
        settings.setProperty(VAR_PROTOCOL, protocol);
    }

    /** Whether a protocol is set. */
    public boolean hasSettings() {
        return !getProtocol("").isEmpty();
    }

    public String getID(String fallback) {
        return settings.getProperty(VAR_CONNECTION_ID, fallback);
    }

    /** The connection's name, or its id where it has no name. */
    public String getName(String fallback) {
        return settings.getProperty(VAR_CONNECTION_NAME, getID(fallback));
    }

    public void setName(String name) {
        settings.setProperty(VAR_CONNECTION_NAME, name);
    }

    public String getHost(String fallback) {
        return settings.getProperty("PARAM_HOST", fallback);
    }

    /** The port, or the fallback where none (or -1) is set. */
    public int getPort(int fallback) {
        int port = getInt("PARAM_PORT", fallback);
        return port != -1 ? port : fallback;
    }

    public String getPath(String fallback) {
        return settings.getProperty("PARAM_PATH", fallback);
    }

    public String getUser(String fallback) {
        return settings.getProperty("PARAM_USER", fallback);
    }

    public void setUser(String user) {
        settings.setProperty("PARAM_USER", user);
    }

    public String getPassword(String fallback) {
        return settings.getProperty("PARAM_USER_PWD", fallback);
    }

    public void setPassword(String password) {
        settings.setProperty("PARAM_USER_PWD", password);
    }

    public boolean getSavePassword(boolean fallback) {
        return getBoolean("PARAM_SAVE_PWD", fallback);
    }

    public boolean getMaxWait(boolean fallback) {
        return getBoolean("VAR_EXPERT_MAX_WAIT", fallback);
    }

    public int getMaxWaitSeconds(int fallback) {
        return getInt("VAR_EXPERT_MAX_WAIT_SECONDS", fallback);
    }

    public boolean getKeepAlive(boolean fallback) {
        return getBoolean("VAR_EXPERT_KEEP_ALIVE", fallback);
    }

    public int getKeepAliveSeconds(int fallback) {
        return getInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", fallback);
    }

    public boolean getKeepAlivePing(boolean fallback) {
        return getBoolean("VAR_EXPERT_KEEP_ALIVE_PING", fallback);
    }

    public boolean getKeepAliveResolve(boolean fallback) {
        return getBoolean("VAR_EXPERT_KEEP_ALIVE_RESOLVE", fallback);
    }

    public boolean getDisplayBefore(boolean fallback) {
        return getBoolean("VAR_EXPERT_DISPLAY_BEFORE", fallback);
    }

    public String getEncoding(String fallback) {
        return settings.getProperty("VAR_EXPERT_ENCODING", fallback);
    }

    private boolean getBoolean(String key, boolean fallback) {
        return Boolean.parseBoolean(settings.getProperty(key, String.valueOf(fallback)));
    }

    private int getInt(String key, int fallback) {
        try {
            return Integer.parseInt(settings.getProperty(key, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The URI of the connection's folder, with user and password. */
    public String getURI() {
        return buildURI(true);
    }

    /** The URI of the connection's folder with the user and password given (those of the settings where null). */
    public String getURI(String user, String password) {
        VFSConnection login = clone();
        if (user != null) login.settings.setProperty("PARAM_USER", user);
        if (password != null) login.setPassword(password);
        return login.getURI();
    }

    /** The host of the connection's URI. */
    public String getURIHost() {
        return getHost("").trim();
    }

    /** Whether the connection's folder can be read now: it is asked for again on the server. */
    public boolean isConnected() {
        try {
            FileObject folder = fileSystemManager.resolveFile(getURI(), this);
            folder.refresh();
            return folder.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /** The URI of the connection's folder without the password, or null where the host is missing. */
    public String getDisplayURI() {
        return getHost("").trim().isEmpty() ? null : buildURI(false);
    }

    private String buildURI(boolean withPassword) {
        StringBuilder uri = new StringBuilder(getProtocol("")).append("://");
        String user = getUser("");
        if (!user.isEmpty()) {
            uri.append(encode(user));
            if (withPassword && !getPassword("").isEmpty()) uri.append(':').append(encode(getPassword("")));
            uri.append('@');
        }
        uri.append(getHost("").trim());
        int port = getPort(-1);
        if (port != -1 && port != VFSUtils.getDefaultPort(getProtocol(""))) uri.append(':').append(port);
        String path = getPath("");
        return uri.append(path.startsWith("/") ? "" : "/").append(path).toString();
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Whether no other of the connections has the same name. */
    public boolean checkUniqueName(Vector connections) {
        for (Object other : connections) {
            if (other != this && ((VFSConnection) other).getName("").equals(getName(""))) return false;
        }
        return true;
    }

    /** Null where the connection can be used, else why not: its name is used twice, or a server protocol has no host. */
    public String isValid(Vector connections) {
        if (!checkUniqueName(connections)) return "The name " + getName("") + " is used twice";
        if (VFSUtils.getDefaultPort(getProtocol("")) != -1 && getHost("").trim().isEmpty()) return "The host is missing";
        return null;
    }

    /**
     * The URI of a folder of the connection: the absolute path where given, else the connection's
     * path (PARAM_PATH), with the relative path below it, on its host, port, user and password.
     */
    public String getFolderURI(String absoluteRootPath, String relativeRootPath) {
        VFSConnection folder = clone();
        String path = absoluteRootPath != null ? absoluteRootPath : getPath("/");
        if (relativeRootPath != null) path = path.replaceFirst("/*$", "/") + relativeRootPath;
        folder.settings.setProperty("PARAM_PATH", path);
        return folder.getURI();
    }

    /** Whether the manager has a provider of the protocol. */
    public boolean isAvailable() {
        return fileSystemManager != null && fileSystemManager.hasProvider(getProtocol(""));
    }

    /** A connection of the same manager on copies of the settings and options. */
    @Override
    public VFSConnection clone() {
        Properties copy = new Properties();
        copy.putAll(settings);
        return new VFSConnection(fileSystemManager, copy, fileSystemOptions != null ? (FileSystemOptions) fileSystemOptions.clone() : null);
    }

    @Override
    public String toString() {
        return getName("");
    }
}
