/*
 * Stand-in for VFSLib of the maker's file-system library com.lf.vfslib, which cannot be had: the
 * library's shared instance, which names the URI schemes of its cloud file-system providers.
 */
package com.lf.vfslib;

public class VFSLib {
    private static final VFSLib SHARED_INSTANCE = new VFSLib();

    public static VFSLib getSharedInstance() {
        return SHARED_INSTANCE;
    }

    public String getSchemeDropbox() {
        return "dropbox";
    }

    public String getSchemeGoogleDrive() {
        return "gdrive";
    }

    public String getSchemeAmazonS3() {
        return "s3";
    }
}
