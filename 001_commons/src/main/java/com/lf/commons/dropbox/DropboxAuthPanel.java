/*
 * Swing panel that edits one Dropbox connection and runs its two-step authorization.
 * loadConnection fills the fields from a VFSConnection. After that, every edit to a watched field
 * is copied back into the connection's settings, and the shown URI and the Finish button are
 * refreshed. Step 1 (Authorize) builds a DbxWebAuth from the Dropbox provider's app info and opens
 * the authorize URL in a browser, where the user gets a code to paste. Step 2 (Finish) hands the
 * code to DropboxFinishTask, which exchanges it for a token. The ready flag, webAuth and callback
 * are shared between these paths and that task, and loadConnection must run first, because the
 * listener, Authorize and updateFinishButton all use callback.
 */
package com.lf.commons.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.BrowserLauncher;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.dropbox.DbxFileProvider;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSConnection;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs2.FileSystemOptions;

/** Panel for entering settings for Dropbox connections */
public class DropboxAuthPanel extends JPanel
implements ConnectionPanel, ConfigurableUnit, ActionListener
{
  
  
  
  /**
   * Connection being edited; null until loadConnection, and refreshUri, saveSettings and
   * setFieldsEnabled check for that before using it.
   */
  protected VFSConnection connection = null;
  /**
   * Kept false while loadConnection writes the field texts, so AuthFieldListener ignores those
   * writes and does not copy half-filled fields into the connection.
   */
  protected boolean ready = false;
  /** Callback for settings change */
  protected NetworkConnectionDialog callback = null;
  /** Used for authorization */
  protected DbxWebAuth webAuth = null;
  
  
  /**
   * Each key is read back through Localizer.getString(DropboxAuthPanel.class, key). INSERT_CODE
   * serves as the code field's prompt and status message, and updateFinishButton and
   * setFieldsEnabled treat a code equal to it as no code at all.
   */
  @I18nBundle( entries= {
      @I18nEntry ( key= "DEFAULT_PORT",  text = "Default:"),
      @I18nEntry ( key= "MSG_AUTH_ERROR", text = "Authorization failed, please try again later"),
      @I18nEntry ( key= "MSG_FINISH_ERROR", text = "Finishing failed, please try again later"),
      @I18nEntry ( key= "MSG_SUCCESS",  text = "Dropbox authorization successful"),
      @I18nEntry ( key= "INSERT_CODE",  text = "Please insert Dropbox code here"),
      @I18nEntry ( key= "CLICK_FINISH", text= "Please click \"Finish\" to complete authorization"),
      @I18nEntry ( key= "PLEASE_WAIT",  text = "Please wait..."),
      @I18nEntry ( key= "BORDER_SERVER", text = "Server"),
      @I18nEntry ( key= "BORDER_AUTH", text = "Authorization"),
      @I18nEntry ( key= "BORDER_URI", text = "URI")
  })
  public DropboxAuthPanel() {
      
      
      
      // Every field used below is created here, so this must come first.
      initComponents();
      
      // Inside a GUI builder only the bare components are built; localization and listeners need
      // the runtime.
      if (Beans.isDesignTime()) 
          return;
      
      Localizer.localize(this, DropboxAuthPanel.class);
      I18nBorders.setTitle(serverPanel, Localizer.getString(DropboxAuthPanel.class,  "BORDER_SERVER"));
      I18nBorders.setTitle(panelAuth, Localizer.getString(DropboxAuthPanel.class,  "BORDER_AUTH"));
      I18nBorders.setTitle(uriPanel, Localizer.getString(DropboxAuthPanel.class,  "BORDER_URI"));
      
      
      
      // Lines up the server and authorization boxes with each other.
      ComponentUtils.alignComponents(new Component[]{serverPanel, panelAuth});
      ComponentUtils.decorateTextComponent((JTextComponent) textFieldHost_I18N);
      ComponentUtils.decorateTextComponent((JTextComponent) textFieldPath_I18N);
      ComponentUtils.decorateTextComponent((JTextComponent) textFieldUser_I18N);
      ComponentUtils.decorateTextComponent((JTextComponent) textFieldToken_I18N);
      ComponentUtils.decorateTextComponent((JTextComponent) textFieldURI_I18N);
      // One listener is shared by five fields. The URI field is not among them because it only
      // shows output, and the save checkbox has no listener, so its state is read only when
      // another field changes.
      AuthFieldListener listener = new AuthFieldListener(this);
      textFieldHost_I18N.getDocument().addDocumentListener(listener);
      textFieldPath_I18N.getDocument().addDocumentListener(listener);
      textFieldCode_I18N.getDocument().addDocumentListener(listener);
      textFieldToken_I18N.getDocument().addDocumentListener(listener);
      textFieldUser_I18N.getDocument().addDocumentListener(listener);
      
      // Prompt text for the code field; the same string is the hint that the Finish checks compare
      // against.
      ComponentUtils.setPromptText(textFieldCode_I18N,
              Localizer.getString(getClass(),  "INSERT_CODE") );
      buttonAuth_I18N.addActionListener(this);
      buttonFinish_I18N.addActionListener(this);
      
  }
  
 
  /** {@inheritDoc} */
  @Override
  public Component getComponent() {
      
      return this;
  }

  
  /** {@inheritDoc} */
  @Override
  public void loadConnection(VFSConnection connection, 
          NetworkConnectionDialog callback) 
  {
      this.callback = callback;
      // Removing before adding keeps the dialog registered once on the user field even when
      // loadConnection runs again.
      textFieldUser_I18N.getDocument().removeDocumentListener(this.callback);
      textFieldUser_I18N.getDocument().addDocumentListener(this.callback);
      
      // Blocks listener reactions during the field writes that follow.
      ready = false;
      
      this.connection = connection;
      this.connection.getHost("");
      
      // Host is fixed to dropbox.com, whatever host the connection holds.
      textFieldHost_I18N.setText("dropbox.com");
      String path = this.connection.getPath("");
      // A blank or whitespace-only path is shown as the root "/".
      if (path.trim().isEmpty()) 
        path = "/";
      textFieldPath_I18N.setText(path);
      
      textFieldUser_I18N.setText(this.connection.getUser(""));
      checkBoxSave_I18N.setSelected(this.connection.getSavePassword(true));

      FileSystemOptions fso = connection.getFileSystemOptions();
      DbxFileSystemConfigBuilder builder = 
              DbxFileSystemConfigBuilder.getSharedInstance();
      // Token comes from the connection's file system options, not from its settings properties.
      textFieldToken_I18N.setText( builder.getAccessToken(fso));

      // Reactions were suppressed during loading, so the URI and Finish button are refreshed once
      // here by hand.
      ready = true;
      
      
      refreshUri();
      updateFinishButton();
      // Enter in the token field presses the dialog's OK button.
      ComponentUtils.bindDefaultButton(textFieldToken_I18N, callback.getOkButton());
      
  }
  
  /** {@inheritDoc} */
  @Override
  public VFSConnection getConnection() {
      return this.connection;
  }

  
  /** {@inheritDoc} */
  @Override
  public Properties getProperties() {
      // Snapshot of the fields in the keys that saveSettings copies into the connection. Port is
      // fixed at -1 and the password is blank, because the token travels through
      // createFileSystemOptions instead.
      Properties result = new Properties();

      result.setProperty("PARAM_HOST", textFieldHost_I18N.getText() );
      result.setProperty("PARAM_PORT", "-1");
      result.setProperty("PARAM_PATH", textFieldPath_I18N.getText() );
      result.setProperty("PARAM_USER", textFieldUser_I18N.getText() );
      result.setProperty("PARAM_USER_PWD", "");
      // Stored as the text "true" or "false".
      result.setProperty("PARAM_SAVE_PWD", 
              String.valueOf(checkBoxSave_I18N.isSelected()));
      return result;
  }
  
  /** {@inheritDoc} */
  @Override
  public FileSystemOptions createFileSystemOptions(String commands) {
      // Starts from the defaults for the connection's protocol and the given commands, then adds
      // the token and display name on top.
      FileSystemOptions result = VFSConnection.getDefaultFileSystemOptions(
              connection.getProtocol(""), commands);
      try {
          DbxFileSystemConfigBuilder builder = 
                  DbxFileSystemConfigBuilder.getSharedInstance();
          // Token is taken from the password field's characters, so it can differ from the stored
          // value after the user edits it.
          builder.setAccessToken(result, 
                  new String(textFieldToken_I18N.getPassword()));
          builder.setAccountDisplayName(result, textFieldUser_I18N.getText() );
      }
      catch (Exception e) {
          // On an exception the options are still returned, with whatever was set before the
          // failing call.
          e.printStackTrace();
      }
      return result;
  }  
  
  
  /** {@inheritDoc} */
  @Override
  public void setFieldsEnabled(boolean enabled) {
      // Everything in the data area is switched together first. When enabling with a connection
      // loaded, individual fields are then overridden: host stays locked, and the code field opens
      // only while an authorization started by step 1 is pending.
      ComponentUtils.setEnabledRecursively(dataPanel, enabled);
      if ((connection != null) && enabled) {
          textFieldHost_I18N.setEnabled(false);
          textFieldHost_I18N.setEditable(false);
          textFieldPath_I18N.setEnabled(true);
          textFieldPath_I18N.setEditable(true);
          buttonAuth_I18N.setEnabled(true);          
          // A non-null webAuth means Authorize succeeded and Finish has not yet cleared it.
          textFieldCode_I18N.setEnabled(webAuth != null);          
          textFieldCode_I18N.setEditable(webAuth != null);
          String code = textFieldCode_I18N.getText().trim();
          // Unlike updateFinishButton, this check does not require an empty token field.
          buttonFinish_I18N.setEnabled( (webAuth != null) && 
                  (!code.equals(Localizer.getString(getClass(),  "INSERT_CODE")) )
                  && !code.isEmpty() );
          textFieldToken_I18N.setEnabled(true);
          textFieldToken_I18N.setEditable(true);
          textFieldUser_I18N.setEnabled(true);
          textFieldUser_I18N.setEditable(true);
          checkBoxSave_I18N.setEnabled(true);
      }  
      
      
      // URI text is output only, so it stays read-only whether the panel is enabled or disabled.
      textFieldURI_I18N.setEditable(false);


  }
  
  /** {@inheritDoc} */
  @Override
  public void configureUnit(String formId, Configuration config) {
  }

 /** {@inheritDoc} */
  @Override
  public void storeUnit(String formId, Configuration config) {
  }

  /** {@inheritDoc} */
  @Override
  public void unitRegistered(UnitRegistry registry, String formId) {
  }

  
  /** {@inheritDoc} */
  @Override
  public void unitUnregistered(UnitRegistry registry, String formId) {
  }
  
  
  
    /**
     * Saves the fields into the connection first, so the display URI reflects the current input.
     * The background is reset before the check so an earlier pink does not linger. With no
     * connection or a null URI, the field is emptied and turned pink.
     */
    final void refreshUri() {
        saveSettings();
        Color color = UIManager.getDefaults().getColor("TextField.background");
        textFieldURI_I18N.setBackground(color);
        if (connection != null) {
            String uri = connection.getDisplayURI();
            if (uri != null ) {
                textFieldURI_I18N.setText(uri);
                return;
            }
        }
        textFieldURI_I18N.setText(null);
        // Opaque is needed for the pink background to be painted.
        textFieldURI_I18N.setOpaque(true);
        textFieldURI_I18N.setBackground(Color.PINK);
  }
    
    /** Stores the current user input */
    private void saveSettings() {
        if (connection != null) {
            // Panel properties are copied into the Properties object the connection returns from
            // getSettings.
            Properties props = connection.getSettings();            
            ConfigurationHelper.copyProperties(getProperties(), props);
        }
    }
    
    

    
    /** {@inheritDoc} */
    @Override
    public PasswordFieldWrapper getPasswordWrapper() {
        // Wraps the token field anew on each call.
        return new PasswordFieldWrapper( textFieldToken_I18N);
    }
    
    /** Starts a task to finish authorization asynchronously */
    private void finishAuth() {
        new DropboxFinishTask(this,  1).start();
    }

    /**
     * Finish is enabled only when an authorization is pending, the code is non-blank and not the
     * hint, and the token field is empty. Example: after Authorize, with code "abc" and no token,
     * Finish turns on and CLICK_FINISH is shown. Once the finish task writes a token, the next
     * call turns Finish off. Uses callback, so it needs loadConnection to have run.
     */
    final void updateFinishButton() {
        String code = textFieldCode_I18N.getText().trim();
        String codeHint = Localizer.getString(DropboxAuthPanel.class,  "INSERT_CODE");
        String token = textFieldToken_I18N.getText().trim();
        buttonFinish_I18N.setEnabled( (webAuth != null) 
                && !code.equals(codeHint) && !code.isEmpty() && token.isEmpty()  );
        if (buttonFinish_I18N.isEnabled() && token.isEmpty()) {
            String msg  = Localizer.getString(DropboxAuthPanel.class,  "CLICK_FINISH");
            callback.getStatusBar().showMessage(msg, MessageType.INFO);
        }
             
        
    }
    
    
    
    
  
  
  // GEN-BEGIN:initComponents
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {
    // Builder-generated layout: the data area stacks three rows (server, authorization, URI) at
    // the top of a BorderLayout.
    dataPanel = new javax.swing.JPanel();
    serverPanel = new javax.swing.JPanel();
    labelHost_I18N = new javax.swing.JLabel();
    textFieldHost_I18N = new javax.swing.JTextField();
    labelPath_I18N = new javax.swing.JLabel();
    textFieldPath_I18N = new javax.swing.JTextField();
    panelAuth = new javax.swing.JPanel();
    labelNotice_I18N = new javax.swing.JLabel();
    labelStep1_I18N = new javax.swing.JLabel();
    buttonAuth_I18N = new javax.swing.JButton();
    labelCode_I18N = new javax.swing.JLabel();
    textFieldCode_I18N = new javax.swing.JTextField();
    labelStep2_I18N = new javax.swing.JLabel();
    buttonFinish_I18N = new javax.swing.JButton();
    labelToken_I18N = new javax.swing.JLabel();
    textFieldToken_I18N = new javax.swing.JPasswordField();
    checkBoxSave_I18N = new javax.swing.JCheckBox();
    labelUser_I18N = new javax.swing.JLabel();
    textFieldUser_I18N = new javax.swing.JTextField();
    uriPanel = new javax.swing.JPanel();
    textFieldURI_I18N = new javax.swing.JTextField();

    setName("this"); // NOI18N
    setLayout(new java.awt.BorderLayout());

    dataPanel.setBorder(new javax.swing.border.EmptyBorder(10, 10, 10, 10));
    dataPanel.setName("panelData"); // NOI18N
    // TableLayout takes a column array and then a row array; FILL takes the spare width and
    // PREFERRED fits the content.
    dataPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)dataPanel.getLayout()).setVGap(10);

    serverPanel.setBorder(new javax.swing.border.TitledBorder(null, "Server", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
    serverPanel.setName("panelServer"); // NOI18N
    serverPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)serverPanel.getLayout()).setHGap(5);
    ((info.clearthought.layout.TableLayout)serverPanel.getLayout()).setVGap(5);

    labelHost_I18N.setText("Host:");
    labelHost_I18N.setName("labelHost_I18N"); // NOI18N
    serverPanel.add(labelHost_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    textFieldHost_I18N.setText("dropbox.com");
    textFieldHost_I18N.setName("textFieldHost_I18N"); // NOI18N
    serverPanel.add(textFieldHost_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    labelPath_I18N.setText("Path:");
    labelPath_I18N.setName("labelPath_I18N"); // NOI18N
    serverPanel.add(labelPath_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    textFieldPath_I18N.setToolTipText("Please enter the path to be accessed on the server");
    textFieldPath_I18N.setName("textFieldPath_I18N"); // NOI18N
    serverPanel.add(textFieldPath_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    dataPanel.add(serverPanel, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    panelAuth.setBorder(new javax.swing.border.TitledBorder(null, "Authentication", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
    panelAuth.setName("panelAuth"); // NOI18N
    // Auth grid has five columns, the fourth fixed at 220 pixels for the code and token fields,
    // and four rows; the notice spans all five columns of row 0.
    panelAuth.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 220.0, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)panelAuth.getLayout()).setHGap(5);
    ((info.clearthought.layout.TableLayout)panelAuth.getLayout()).setVGap(7);

    labelNotice_I18N.setText("<html><b>Notice:</b> Please perform the two steps shown below to access your Dropbox</html>");
    labelNotice_I18N.setBorder(new javax.swing.border.EmptyBorder(5, 0, 5, 5));
    labelNotice_I18N.setName("labelNotice_I18N"); // NOI18N
    panelAuth.add(labelNotice_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 4, 0, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

    labelStep1_I18N.setText("Step 1:");
    labelStep1_I18N.setName("labelStep1_I18N"); // NOI18N
    panelAuth.add(labelStep1_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    buttonAuth_I18N.setText("Authorize...");
    buttonAuth_I18N.setToolTipText("<html>\nClick here to allow this application to access your Dropbox resources.<br>\nYou will be directed to the Dropbox website, you might have to log in first.<br>\nClick \"Allow\" and copy the autorization code into the code field to the right.<br>\nThen finish authorization by clicking the \"Finish\" button below.\n</html>\n ");
    buttonAuth_I18N.setName("buttonAuth_I18N"); // NOI18N
    panelAuth.add(buttonAuth_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    labelCode_I18N.setText("Code:");
    labelCode_I18N.setName("labelCode_I18N"); // NOI18N
    panelAuth.add(labelCode_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 1, 2, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    textFieldCode_I18N.setToolTipText("Please insert Dropbox code here");
    textFieldCode_I18N.setName("textFieldCode_I18N"); // NOI18N
    panelAuth.add(textFieldCode_I18N, new info.clearthought.layout.TableLayoutConstraints(3, 1, 3, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    labelStep2_I18N.setText("Step 2:");
    labelStep2_I18N.setName("labelStep2_I18N"); // NOI18N
    panelAuth.add(labelStep2_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    buttonFinish_I18N.setText("Finish");
    buttonFinish_I18N.setToolTipText("Click here to finish Dropbox authorization if you have copied the access token into the field\n ");
    buttonFinish_I18N.setName("buttonFinish_I18N"); // NOI18N
    panelAuth.add(buttonFinish_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 2, 1, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    labelToken_I18N.setText("Token:");
    labelToken_I18N.setName("labelToken_I18N"); // NOI18N
    panelAuth.add(labelToken_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 2, 2, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    textFieldToken_I18N.setToolTipText("Please insert access token here");
    textFieldToken_I18N.setName("textFieldToken_I18N"); // NOI18N
    panelAuth.add(textFieldToken_I18N, new info.clearthought.layout.TableLayoutConstraints(3, 2, 3, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    checkBoxSave_I18N.setText("Save token");
    checkBoxSave_I18N.setToolTipText("The access token may be stored permanently so you will not have to authorize again");
    checkBoxSave_I18N.setSelected(true);
    checkBoxSave_I18N.setName("checkBoxSave_I18N"); // NOI18N
    panelAuth.add(checkBoxSave_I18N, new info.clearthought.layout.TableLayoutConstraints(4, 2, 4, 2, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

    labelUser_I18N.setText("User:");
    labelUser_I18N.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    labelUser_I18N.setName("labelUser_I18N"); // NOI18N
    panelAuth.add(labelUser_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 3, 0, 3, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    textFieldUser_I18N.setToolTipText("Used for display only, feel free to modify. Must be unique for all Dropbox connections. ");
    textFieldUser_I18N.setName("textFieldUser_I18N"); // NOI18N
    // User field spans columns 1 through 3 of the last row.
    panelAuth.add(textFieldUser_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 3, 3, 3, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    dataPanel.add(panelAuth, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    uriPanel.setBorder(new javax.swing.border.TitledBorder("URI"));
    uriPanel.setName("panelURI"); // NOI18N
    uriPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)uriPanel.getLayout()).setHGap(5);
    ((info.clearthought.layout.TableLayout)uriPanel.getLayout()).setVGap(10);

    textFieldURI_I18N.setToolTipText("Here you can enter a valid address to access remote file systems");
    textFieldURI_I18N.setEditable(false);
    textFieldURI_I18N.setName("textFieldURI_I18N"); // NOI18N
    uriPanel.add(textFieldURI_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    dataPanel.add(uriPanel, new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

    add(dataPanel, java.awt.BorderLayout.NORTH);
  }// </editor-fold>
  // GEN-END:initComponents
  
  
  /** {@inheritDoc} */
  @Override
  public void actionPerformed(ActionEvent evt) {
      // Handling is queued with invokeLater, so it runs after the current event has finished
      // dispatching; both branches run on the event thread.
      SwingUtilities.invokeLater( () -> {
        if (evt.getSource() == buttonAuth_I18N) {
            boolean success = false;            
            // Clearing code and token first makes the following refresh save an empty token into
            // the settings and turns Finish off, since the code is now empty.
            textFieldCode_I18N.setText("");
            textFieldToken_I18N.setText("");
            refreshUri();
            updateFinishButton();
            // Highlight marks the code field as the next input after the browser step.
            textFieldCode_I18N.setOpaque(true);
            textFieldCode_I18N.setBackground(ComponentUtils.HIGHLIGHT_BACKGROUND);
            textFieldCode_I18N.setEnabled(true);          
            textFieldCode_I18N.setEditable(true);
            try {
                // App info and request config come from the Dropbox provider registered in this
                // connection's file system manager, so authorization uses the same app settings as
                // file access.
                DbxFileProvider fileProvider = (DbxFileProvider) connection.getFileSystemManager().getProvider(
                       VFSLib.getSharedInstance().getSchemeDropbox());                
                
                DbxAppInfo appInfo = fileProvider.getAppInfo();
                DbxRequestConfig requestConfig = fileProvider.getRequestConfig();
                
                // Each click replaces any pending authorization with a new one.
                webAuth = new DbxWebAuth(requestConfig, appInfo);
     
                DbxWebAuth.Request webAuthRequest = 
                        DbxWebAuth.newRequestBuilder().withNoRedirect().build();
                String authorizeUrl = webAuth.authorize(webAuthRequest);
                // Success needs both a non-null URL and a browser launch that does not throw.
                if (authorizeUrl != null) {
                    BrowserLauncher.openUrl(authorizeUrl);                    
                   success = true;
                }
            }
            catch (Exception ein) {
                ein.printStackTrace();
                // Dropping webAuth keeps the code field and Finish disabled until a later
                // Authorize succeeds.
                webAuth = null;
            }
            if (success) {
                String msg = Localizer.getString(DropboxAuthPanel.class,  "INSERT_CODE");
                callback.getStatusBar().showMessage(msg, MessageType.INFO);
            }
            else {
                String msg = Localizer.getString(DropboxAuthPanel.class,  "MSG_AUTH_ERROR");
                // Error stays visible for 15000 ms.
                callback.getStatusBar().showTimedMessage(msg, MessageType.ERROR, 15000);
            }
        }
        else if (evt.getSource() == buttonFinish_I18N) {
            // Code exchange runs in a background task so this handler returns at once.
            finishAuth();
        }
        
      });
  }
  
  
    
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton buttonAuth_I18N;
  private javax.swing.JButton buttonFinish_I18N;
  private javax.swing.JCheckBox checkBoxSave_I18N;
  private javax.swing.JPanel dataPanel;
  private javax.swing.JLabel labelCode_I18N;
  private javax.swing.JLabel labelHost_I18N;
  private javax.swing.JLabel labelNotice_I18N;
  private javax.swing.JLabel labelPath_I18N;
  private javax.swing.JLabel labelStep1_I18N;
  private javax.swing.JLabel labelStep2_I18N;
  private javax.swing.JLabel labelToken_I18N;
  private javax.swing.JLabel labelUser_I18N;
  private javax.swing.JPanel panelAuth;
  private javax.swing.JPanel serverPanel;
  /**
   * Package-private, like the token and user fields, because DropboxFinishTask reads and writes
   * them directly.
   */
  javax.swing.JTextField textFieldCode_I18N;
  private javax.swing.JTextField textFieldHost_I18N;
  private javax.swing.JTextField textFieldPath_I18N;
  javax.swing.JPasswordField textFieldToken_I18N;
  private javax.swing.JTextField textFieldURI_I18N;
  javax.swing.JTextField textFieldUser_I18N;
  private javax.swing.JPanel uriPanel;
  // End of variables declaration//GEN-END:variables
 
  
 

  /** A changed field is copied into the connection, its URI shown, and Finish follows the code entered. */
  static class AuthFieldListener extends FieldListener {
    /**
     * Panel whose state this listener checks and refreshes.
     */
    final DropboxAuthPanel panel;

    AuthFieldListener(DropboxAuthPanel panel) {
      this.panel = panel;
    }

    /**
     * Reacts only once loadConnection has set ready. refreshUri runs first because it saves the
     * fields into the connection, so the dialog's refreshAll sees the new settings.
     */
    @Override
    void changed() {
      if (!panel.ready) return;
      panel.refreshUri();
      panel.updateFinishButton();
      panel.callback.refreshAll();
    }
  }
}
