/*
 * Stand-in for S3ClientWrapper of the maker's file-system library com.lf.vfslib, which cannot be
 * had: an AWS S3 client for the access key, secret key and region of the file system options.
 */
package com.lf.vfslib.s3;

import com.lf.vfslib.VFSLib;

import org.apache.commons.vfs2.FileSystemOptions;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;

public class S3ClientWrapper {
    private final S3Client client;

    private S3ClientWrapper(S3Client client) {
        this.client = client;
    }

    /** A client of its own for the options' credentials and region (the file name is not used). */
    public static S3ClientWrapper getS3ClientWrapper(Object fileName, FileSystemOptions options, VFSLib vfsLib, S3FileProvider provider) {
        S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
        AwsBasicCredentials credentials = AwsBasicCredentials.create(builder.getAccessKeyID(options), builder.getSecretKey(options));
        return new S3ClientWrapper(S3Client.builder().region(Region.of(builder.getAWSRegion(options)))
                .credentialsProvider(StaticCredentialsProvider.create(credentials)).build());
    }

    /** Each wrapper has a client of its own, so there is no lock to release. */
    public static void unlockS3ClientWrapper(S3ClientWrapper wrapper) {
    }

    public S3Client getClient() {
        return client;
    }
}
