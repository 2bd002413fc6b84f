/*
 * Stand-in for S3ClientWrapper of the maker's file-system library com.lf.vfslib, which cannot be
 * had: an AWS S3 client for the access key, secret key and region of the file system options.
 */
package com.lf.vfslib.s3;

import com.lf.vfslib.VFSLib;

import org.apache.commons.vfs2.FileSystemOptions;

import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;

public class S3ClientWrapper {
    private final S3Client client;

    private S3ClientWrapper(S3Client client) {
        this.client = client;
    }

    /**
     * A client of its own for the options' credentials and region (the file name is not used);
     * until both keys are given it asks anonymously, which S3 refuses.
     */
    public static S3ClientWrapper getS3ClientWrapper(Object fileName, FileSystemOptions options, VFSLib vfsLib, S3FileProvider provider) {
        S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
        String key = builder.getAccessKeyID(options), secret = builder.getSecretKey(options);
        AwsCredentialsProvider credentials = key == null || key.isBlank() || secret == null || secret.isBlank() ? AnonymousCredentialsProvider.create()
                : StaticCredentialsProvider.create(AwsBasicCredentials.create(key, secret));
        return new S3ClientWrapper(S3Client.builder().region(Region.of(builder.getAWSRegion(options))).credentialsProvider(credentials).build());
    }

    /** Each wrapper has a client of its own, so there is no lock to release. */
    public static void unlockS3ClientWrapper(S3ClientWrapper wrapper) {
    }

    public S3Client getClient() {
        return client;
    }
}
