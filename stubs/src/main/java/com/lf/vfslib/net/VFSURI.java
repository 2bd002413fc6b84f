/*
 * Stand-in for VFSURI of the maker's file-system library com.lf.vfslib, which cannot be had: a
 * file-system URI (scheme://user:password@host:port/path) taken apart with java.net.URI.
 */
package com.lf.vfslib.net;

import java.net.URI;

public class VFSURI {
    private final URI uri;

    /**
     * @throws IllegalArgumentException if the text is no valid URI.
     */
    public VFSURI(String text) {
        uri = URI.create(text);
    }

    /** The decoded path, or the whole text of a URI without a path. */
    public String getPath() {
        return uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart();
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getHost() {
        return uri.getHost();
    }

    /** The port, or -1 where none is given. */
    public int getPort() {
        return uri.getPort();
    }

    /** The decoded user and password (user:password), or null. */
    public String getUserInfo() {
        return uri.getUserInfo();
    }

    /** Equal to a VFSURI of the same URI, so a file's history entry is found again. */
    @Override
    public boolean equals(Object other) {
        return other instanceof VFSURI && uri.equals(((VFSURI) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
