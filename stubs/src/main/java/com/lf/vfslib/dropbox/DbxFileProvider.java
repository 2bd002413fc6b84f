/*
 * Stand-in for DbxFileProvider of the maker's file-system library com.lf.vfslib, which cannot be
 * had: the Dropbox provider's app (key and secret from the settings dropbox.appKey and
 * dropbox.appSecret) and request settings, with which the connection panel asks Dropbox.
 */
package com.lf.vfslib.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.lf.vfslib.net.SignInServiceProvider;

public class DbxFileProvider extends SignInServiceProvider {
    public DbxAppInfo getAppInfo() {
        return new DbxAppInfo(getSetting("dropbox.appKey", "battman"), getSetting("dropbox.appSecret", "battman"));
    }

    public DbxRequestConfig getRequestConfig() {
        return new DbxRequestConfig("BattMan");
    }
}
