/*
 * Stand-in for S3FileProvider of the maker's file-system library com.lf.vfslib, which cannot be
 * had: the Amazon S3 provider, whose clients the connection panel gets through S3ClientWrapper.
 */
package com.lf.vfslib.s3;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.SignInServiceProvider;

public class S3FileProvider extends SignInServiceProvider {
    public VFSLib getVFSLib() {
        return VFSLib.getSharedInstance();
    }
}
