/*
 * Stand-in for S3FileSystemConfigBuilder of the maker's file-system library com.lf.vfslib, which
 * cannot be had: keeps the AmazonS3 provider's secretKey in commons-vfs file system options.
 */
package com.lf.vfslib.s3;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileSystem;

public class S3FileSystemConfigBuilder extends FileSystemConfigBuilder {
    private static final S3FileSystemConfigBuilder SHARED_INSTANCE = new S3FileSystemConfigBuilder();
    private static final String SECRETKEY = "s3.secretKey";

    public static S3FileSystemConfigBuilder getSharedInstance() {
        return SHARED_INSTANCE;
    }

    public void setSecretKey(FileSystemOptions options, String value) {
        setParam(options, SECRETKEY, value);
    }

    public String getSecretKey(FileSystemOptions options) {
        return getString(options, SECRETKEY);
    }

    public void setAccessKeyID(FileSystemOptions options, String value) {
        setParam(options, "s3.accessKeyID", value);
    }

    public String getAccessKeyID(FileSystemOptions options) {
        return getString(options, "s3.accessKeyID");
    }

    public void setBucketName(FileSystemOptions options, String value) {
        setParam(options, "s3.bucketName", value);
    }

    public String getBucketName(FileSystemOptions options) {
        return getString(options, "s3.bucketName");
    }

    /** The region (a Region, or its id) is kept as its id. */
    public void setAWSRegion(FileSystemOptions options, Object region) {
        setParam(options, "s3.awsRegion", String.valueOf(region));
    }

    public String getAWSRegion(FileSystemOptions options) {
        return getString(options, "s3.awsRegion", "eu-central-1");
    }

    public void setAccountDisplayName(FileSystemOptions options, String value) {
        setParam(options, "s3.accountDisplayName", value);
    }

    @Override
    protected Class<? extends FileSystem> getConfigClass() {
        return AbstractFileSystem.class;
    }
}
