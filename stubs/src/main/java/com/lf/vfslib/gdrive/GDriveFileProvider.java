/*
 * Stand-in for GDriveFileProvider of the maker's file-system library com.lf.vfslib, which cannot
 * be had: the Google Drive provider's authorisation flow (client id and secret from the settings
 * gdrive.clientId and gdrive.clientSecret), with which the connection panel asks Google.
 */
package com.lf.vfslib.gdrive;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.lf.vfslib.net.SignInServiceProvider;

import java.util.Collections;

public class GDriveFileProvider extends SignInServiceProvider {
    public GoogleAuthorizationCodeFlow getAuthFlow() {
        return new GoogleAuthorizationCodeFlow.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                getSetting("gdrive.clientId", "battman"), getSetting("gdrive.clientSecret", "battman"),
                Collections.singleton("https://www.googleapis.com/auth/drive")).build();
    }
}
