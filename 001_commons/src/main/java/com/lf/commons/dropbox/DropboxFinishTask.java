/*
 * Exchanges the code pasted into the owner panel for a Dropbox access token, using the owner's
 * pending webAuth. On success it writes the token and the account's display name into the owner's
 * fields, clears webAuth and asks the dialog to save. doInBackground sets the authorized flag, and
 * done reads it to choose between the success and error status messages. All state lives in the
 * owner panel, which it reaches through package-private fields.
 */
package com.lf.commons.dropbox;

import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v1.DbxAccountInfo;
import com.dropbox.core.v1.DbxClientV1;
import com.lf.commons.core.Localizer;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.swing.status.MessageType;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.dropbox.DbxFileProvider;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Task for finishing Dropbox authorization
 */
class DropboxFinishTask extends BackgroundTask  {

    
    

    /**
     * Panel whose fields and webAuth this task reads and writes.
     */
    final DropboxAuthPanel owner;
    /** Whether the access token has been obtained successfully */
    private boolean authorized = false;
    
    
    /**
     * taskLength is passed straight to BackgroundTask.
     */
    DropboxFinishTask(DropboxAuthPanel owner, int taskLength)  {
        super(taskLength);
        this.owner = owner;
    }

    @Override
    public Object doInBackground() {
        try {
            // With no pending authorization nothing is exchanged, authorized stays false, and done
            // reports MSG_FINISH_ERROR.
            if (owner.webAuth != null) {
              owner.callback.getStatusBar().getProgressPanel().getProgressBar().setIndeterminate(true);
              String msg = Localizer.getString(DropboxAuthPanel.class,  "PLEASE_WAIT");
              owner.callback.getStatusBar().showMessage(msg, MessageType.BUSY);
                
              try {
                    // Raw code text is sent as typed, without trimming.
                    DbxAuthFinish authFinish = owner.webAuth.finishFromCode(
                           owner.textFieldCode_I18N.getText() );
 
                    String accessToken = authFinish.getAccessToken();
                    if (accessToken != null) {
                      owner.textFieldToken_I18N.setText(accessToken);
                      DbxFileProvider fileProvider = (DbxFileProvider) owner.connection.getFileSystemManager().getProvider(
                             VFSLib.getSharedInstance().getSchemeDropbox());                 

                      DbxRequestConfig requestConfig = fileProvider.getRequestConfig();
                      DbxClientV1 client;
                      try {
                          // Display name comes from a separate account lookup; if it fails, the
                          // user field keeps its current text and authorization still counts as
                          // done.
                          client = new  DbxClientV1(requestConfig, accessToken);
                          DbxAccountInfo accountInfo = client.getAccountInfo();
                          if (accountInfo != null)
                              owner.textFieldUser_I18N.setText(accountInfo.displayName);
                      }
                      catch (Exception ein) {
                      }
                      // Refresh follows the token write so the new token is saved into the
                      // connection and Finish turns off, since the token is no longer empty.
                      owner.refreshUri();
                      owner.updateFinishButton();
                      authorized = true;
                      // Clearing webAuth ends the pending authorization, so a second Finish cannot
                      // reuse the code.
                      owner.webAuth = null;
                      UIDefaults defaults = UIManager.getDefaults();
                      owner.textFieldCode_I18N.setBackground(defaults.getColor("TextField.background"));
                      owner.callback.saveCurrentSettings();
                      owner.callback.updateControlStates();
                    }
              }
              catch (Exception ex) {
                  ex.printStackTrace();
              }
              finally {
                  // Runs on failure too: a blank user field becomes "user", so the display name is
                  // never left empty.
                  if (owner.textFieldUser_I18N.getText().trim().isEmpty()) {
                      owner.textFieldUser_I18N.setText("user");
                  }
              }

            }
        }
        catch (Exception ein) {
            ein.printStackTrace();
        }
        return null;    
            
            
    }

    @Override
    public void done() {
        // Stops the busy indicator started in doInBackground, whatever the outcome.
        owner.callback.getStatusBar().getProgressPanel().getProgressBar().setIndeterminate(false);
        if (authorized) {
            owner.callback.updateControlStates();
            SwingUtilities.invokeLater( () -> {
                String msg = Localizer.getString(DropboxAuthPanel.class,  "MSG_SUCCESS");
                owner.callback.getStatusBar().showTimedMessage(msg, MessageType.SUCCESS, 15000);
            });
        }
        else {
            String msg = Localizer.getString(DropboxAuthPanel.class,  "MSG_FINISH_ERROR");
            owner.callback.getStatusBar().showTimedMessage(msg, MessageType.ERROR, 15000);
        }
       
    }


}
