/*
 * A Swing form for editing an S3 connection: the path, a display user name, an access key ID, a
 * secret key, a save flag, a region and a bucket, with the host fixed. loadConnection fills the
 * fields from the connection's file system options and keeps the loaded flag false while it does,
 * so the listeners ignore those programmatic edits. After that, every text edit runs refreshUri,
 * which copies the fields into the connection's settings and shows the resulting display URI.
 * Changing the region, or leaving a key field, runs loadBuckets, which lists the buckets reachable
 * with the stored options and refills the bucket combo. createFileSystemOptions turns the current
 * field values into file system options.
 */
package com.lf.commons.dropbox;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.field.FieldHelper;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.s3.S3ClientWrapper;
import com.lf.vfslib.s3.S3FileProvider;
import com.lf.vfslib.s3.S3FileSystemConfigBuilder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.vfs2.FileSystemOptions;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.model.Bucket;
import software.amazon.awssdk.services.s3.model.ListBucketsResponse;

/** A connection panel for Amazon S3 connections. */
public class S3ConnectionPanel extends JPanel implements ConnectionPanel, ConfigurableUnit {

    /**
     * The connection being edited. It is null until loadConnection runs, and setFieldsEnabled and
     * loadSettings check for that.
     */
    protected VFSConnection connection = null;
    /**
     * False while loadConnection writes the fields, and true after. DocumentChangeListener and
     * FocusValidator do nothing while it is false.
     */
    protected boolean loaded = false;
    /**
     * The dialog set by loadConnection. It listens to the user field's document, and it is asked
     * to save settings, update control states, refresh and show status messages.
     */
    protected NetworkConnectionDialog callback = null;
    protected FieldHelper fieldHelper = null;

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Binds the panel to a connection and fills every field from it. It then shows the URI and
     * queues a bucket listing.
     */
    @Override
    public void loadConnection(VFSConnection connection, NetworkConnectionDialog callback) {

        this.callback = callback;
        // Removing the listener before adding it keeps the callback registered only once, even
        // when the same panel loads several connections.
        textFieldUser_I18N.getDocument().removeDocumentListener(this.callback);
        textFieldUser_I18N.getDocument().addDocumentListener(this.callback);

        // Cleared so that the setText calls below do not start URI refreshes or bucket loads while
        // only some fields are filled.
        loaded = false;

        this.connection = connection;

        // The host is always this fixed text and is never read from the connection.
        textFieldHost_I18N.setText("aws.amazon.com");

        String path = this.connection.getPath("");
        // A blank or whitespace-only path is shown as the root, so "  " becomes "/".
        if (path.trim().isEmpty()) {path = "/";}
        textFieldPath_I18N.setText(path);
        textFieldUser_I18N.setText(this.connection.getUser(""));
        checkBoxSave_I18N.setSelected(this.connection.getSavePassword(true));

        FileSystemOptions orgFileSystemOptions = connection.getFileSystemOptions();
        // The shared builder reads the S3-specific values out of the connection's existing
        // options.
        S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();

        textFieldAccessKeyID_I18N.setText(builder.getAccessKeyID(orgFileSystemOptions));
        textFieldSecretKey_I18N.setText(builder.getSecretKey(orgFileSystemOptions));
        // The region string from the options becomes a Region through Region.of, and the matching
        // combo entry is then selected.
        ComboBoxes.selectRegionItem(comboBoxOptRegion_I18N, Region.of(builder.getAWSRegion(orgFileSystemOptions)));
        // The bucket is set as a plain String on the editable combo, and loadBuckets reads it back
        // as a String so it can reselect it after the refill.
        comboBoxOptBucket_I18N.setSelectedItem(builder.getBucketName(orgFileSystemOptions));

        loaded = true;

        // This runs only after loaded is true, so the connection's settings and the URI now
        // reflect all the filled fields.
        refreshUri();
        loadBuckets();

        // Ties the dialog's OK button to the secret key field through ComponentUtils.
        ComponentUtils.bindDefaultButton(textFieldSecretKey_I18N, callback.getOkButton());
    }

    @Override
    public VFSConnection getConnection() {return connection;}

    @Override
    public Properties getProperties() {

        Properties properties = new Properties();

        properties.setProperty("PARAM_HOST", textFieldHost_I18N.getText());
        // The panel has no port field, so "-1" is always written.
        properties.setProperty("PARAM_PORT", "-1");
        properties.setProperty("PARAM_PATH", textFieldPath_I18N.getText());
        properties.setProperty("PARAM_USER", textFieldUser_I18N.getText());
        // The password entry is always empty; the secret key is handled through the file system
        // options and getPasswordWrapper instead.
        properties.setProperty("PARAM_USER_PWD", "");
        properties.setProperty("PARAM_SAVE_PWD", String.valueOf(checkBoxSave_I18N.isSelected()));

        return properties;

    }

    @Override
    public FileSystemOptions createFileSystemOptions(String protocol) {

        FileSystemOptions orgFileSystemOptions = VFSConnection.getDefaultFileSystemOptions(connection.getProtocol(""), protocol);

        try {

            S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
            builder.setAccessKeyID(orgFileSystemOptions, textFieldAccessKeyID_I18N.getText());
            // getPassword returns a char array, which is turned into a String for the builder.
            builder.setSecretKey(orgFileSystemOptions, new String(textFieldSecretKey_I18N.getPassword()));
            // The user field is stored as the account display name, not as a credential.
            builder.setAccountDisplayName(orgFileSystemOptions, textFieldUser_I18N.getText());
            // The selected region item must be a ComboItem, and its value is passed on as the
            // region.
            builder.setAWSRegion(orgFileSystemOptions, ((ComboItem) comboBoxOptRegion_I18N.getSelectedItem()).getValue());
            builder.setBucketName(orgFileSystemOptions, String.valueOf(comboBoxOptBucket_I18N.getSelectedItem()));

        } catch (Exception e) {e.printStackTrace();}

        return orgFileSystemOptions;

    }

    @Override
    public void setFieldsEnabled(boolean enable) {

        // Everything inside panelData is switched first. The lines below then override single
        // fields when a connection is present.
        ComponentUtils.setEnabledRecursively(panelData, enable);

        // With no connection, only the recursive switch above applies.
        if (connection == null) {
            // No connection available, do nothing
        } else {
            if (enable) {
                // Even when the panel is enabled, the host stays disabled and read-only, because
                // its value is fixed.
                textFieldHost_I18N.setEnabled(false);
                textFieldHost_I18N.setEditable(false);
                textFieldPath_I18N.setEnabled(true);
                textFieldPath_I18N.setEditable(true);
                textFieldUser_I18N.setEnabled(true);
                textFieldUser_I18N.setEditable(true);
                if (!textFieldUser_I18N.isEnabled()) {textFieldUser_I18N.setText("");}
                textFieldAccessKeyID_I18N.setEnabled(true);
                textFieldAccessKeyID_I18N.setEditable(true);
                if (!textFieldAccessKeyID_I18N.isEnabled()) {textFieldAccessKeyID_I18N.setText("");}
                textFieldSecretKey_I18N.setEnabled(true);
                textFieldSecretKey_I18N.setEditable(true);
                if (!textFieldSecretKey_I18N.isEnabled()) {textFieldSecretKey_I18N.setText("");}
                checkBoxSave_I18N.setEnabled(true);
                if (!checkBoxSave_I18N.isEnabled()) {checkBoxSave_I18N.setSelected(true);}
                comboBoxOptBucket_I18N.setEnabled(true);
            }
        }

        // The URI field is read-only whatever enable is, because its text only comes from
        // refreshUri.
        textFieldURI_I18N.setEditable(false);

    }

    /**
     * The panel keeps no unit configuration, so these four callbacks are empty.
     */
    @Override
    public void configureUnit(String unitID, Configuration configuration) {}

    @Override
    public void storeUnit(String unitID, Configuration configuration) {}

    @Override
    public void unitRegistered(UnitRegistry registry, String unitID) {}

    @Override
    public void unitUnregistered(UnitRegistry registry, String unitID) {}

    /**
     * Copies the fields into the connection's settings through loadSettings before asking for the
     * display URI, so the URI shown matches the current input.
     */
    final void refreshUri() {

        loadSettings();

        // The look-and-feel background is restored on each call, so a pink marking from an earlier
        // failure goes away once a URI exists.
        Color color = (javax.swing.UIManager.getDefaults().getColor("TextField.background"));
        textFieldURI_I18N.setBackground(color);

        if (connection != null) {
            String uri = connection.getDisplayURI();
            if (uri != null) {
                textFieldURI_I18N.setText(uri);
                return;
            }
        }

        // Reached when there is no connection or its display URI is null. The field is cleared and
        // turned pink.
        textFieldURI_I18N.setText(null);
        // Opaque is needed for the pink background to be painted.
        textFieldURI_I18N.setOpaque(true);
        textFieldURI_I18N.setBackground(Color.PINK);

    }

    /**
     * Writes the generic properties from getProperties into the connection's own settings
     * object. It does nothing when no connection is loaded.
     */
    private void loadSettings() {
        if (connection != null) {
            Properties props = connection.getSettings();
            Properties properties = getProperties();
            ConfigurationHelper.copyProperties(properties, props);
        }
    }

    @Override
    public PasswordFieldWrapper getPasswordWrapper() {return new PasswordFieldWrapper(textFieldSecretKey_I18N);}

    /**
     * The bundle supplies the default texts for the keys that this class looks up through
     * Localizer.getString, such as the border titles and the bucket error message.
     */
    @I18nBundle(value = {
            @I18nEntry(key = "DEFAULT_PORT", value = "Default:")
            , @I18nEntry(key = "BORDER_SERVER", value = "Server")
            , @I18nEntry(key = "BORDER_AUTH", value = "Authorization")
            , @I18nEntry(key = "BORDER_URI", value = "URI")
            , @I18nEntry(key = "BORDER_OPTIONS", value = "Protocol Options")
            , @I18nEntry(key = "MSG_LOAD_BUCKETS_ERROR", value = "Buckets could not be retrieved, please check keys and region")
    })
    public S3ConnectionPanel() {

        // All fields are created here, so this must run before any of the lines that use them.
        initComponents();

        // In a design tool, the panel stops after building its components, so localization and
        // listeners are skipped.
        if (Beans.isDesignTime()) {return;}

        // Localize labels and border titles
        Localizer.localize(this, S3ConnectionPanel.class);
        I18nBorders.setTitle(panelServer, Localizer.getString(S3ConnectionPanel.class, "BORDER_SERVER"));
        I18nBorders.setTitle(panelAuth, Localizer.getString(S3ConnectionPanel.class, "BORDER_AUTH"));
        I18nBorders.setTitle(panelUri, Localizer.getString(S3ConnectionPanel.class, "BORDER_URI"));
        I18nBorders.setTitle(panelOptions, Localizer.getString(S3ConnectionPanel.class, "BORDER_OPTIONS"));

        // Aligns the server and authentication panels with each other.
        ComponentUtils.alignComponents(new Component[] { panelServer, panelAuth });

        ComponentUtils.decorateTextComponent(textFieldHost_I18N);
        ComponentUtils.decorateTextComponent(textFieldPath_I18N);
        ComponentUtils.decorateTextComponent(textFieldAccessKeyID_I18N);
        ComponentUtils.decorateTextComponent(textFieldSecretKey_I18N);
        ComponentUtils.decorateTextComponent(textFieldUser_I18N);
        ComponentUtils.decorateTextComponent(textFieldURI_I18N);

        ComboBoxes.addRegionItems(comboBoxOptRegion_I18N, Region.EU_CENTRAL_1, false);
        // The bucket list depends on the region, so a region change saves the settings through the
        // dialog, updates its controls and then reloads the buckets.
        ItemListener l = e -> {
            callback.saveCurrentSettings();
            callback.updateControlStates();
            loadBuckets();
        };
        comboBoxOptRegion_I18N.addItemListener(l);

        // One listener is shared by five text fields. The user field's document also carries the
        // callback added in loadConnection.
        DocumentChangeListener listener = new DocumentChangeListener(this);
        textFieldHost_I18N.getDocument().addDocumentListener(listener);
        textFieldPath_I18N.getDocument().addDocumentListener(listener);
        textFieldAccessKeyID_I18N.getDocument().addDocumentListener(listener);
        textFieldSecretKey_I18N.getDocument().addDocumentListener(listener);
        textFieldUser_I18N.getDocument().addDocumentListener(listener);

        fieldHelper = new FieldHelper();
        FocusValidator fvalidator = new FocusValidator(this);
        // Only the two key fields get the validator, since the keys decide which buckets can be
        // listed.
        textFieldAccessKeyID_I18N.addFocusListener(fvalidator);
        textFieldSecretKey_I18N.addFocusListener(fvalidator);

    }

    /**
     * The work is queued with invokeLater, so it runs on the event thread after the events pending
     * at the time of the call.
     */
    final void loadBuckets() {
        SwingUtilities.invokeLater(() -> {

            boolean success = false;

            try {

                // The current choice may be a typed String or a listed ComboItem. Its text is kept
                // so the same bucket can be reselected after the refill.
                Object obj = comboBoxOptBucket_I18N.getSelectedItem();
                String bucketSaved = null;
                if (obj instanceof String) {
                    bucketSaved = (String) obj;
                } else if (obj instanceof ComboItem) {
                    bucketSaved = String.valueOf(((ComboItem) obj).getValue());
                }

                // The combo is emptied before the request, so if the listing fails no old entries
                // remain.
                ComboBoxes.addBucketItems(comboBoxOptBucket_I18N, new ArrayList(), null, true);

                // The request uses the options stored on the connection, not the field values
                // directly.
                FileSystemOptions fsoptions = connection.getFileSystemOptions();
                // The S3 provider is looked up in the connection's file system manager by the S3
                // scheme and cast to S3FileProvider.
                S3FileProvider provider = (S3FileProvider) connection.getFileSystemManager().getProvider(VFSLib.getSharedInstance().getSchemeAmazonS3());
                S3ClientWrapper wrapper = S3ClientWrapper.getS3ClientWrapper(null, fsoptions, provider.getVFSLib(), provider);
                // unlockS3ClientWrapper is called straight after the wrapper is obtained and
                // before its client is used.
                S3ClientWrapper.unlockS3ClientWrapper(wrapper);
                // The request runs synchronously inside the queued task.
                ListBucketsResponse response = wrapper.getClient().listBuckets();
                List<Bucket> buckets = response.buckets();

                // Refills the combo with the returned buckets and passes the saved name so it can
                // be selected again.
                ComboBoxes.addBucketItems(comboBoxOptBucket_I18N, buckets, bucketSaved, true);

                // Set once the list is filled. The calls after it stay in the try, so an exception
                // there is printed while success remains true.
                success = true;

                refreshUri();

                callback.saveCurrentSettings();
                callback.updateControlStates();

            } catch (Exception e) {e.printStackTrace();}
            finally {
                // Whether the listing worked or not, a blank user name becomes "user", so "  "
                // turns into "user".
                if (textFieldUser_I18N.getText().trim().isEmpty()) {textFieldUser_I18N.setText("user");}
                callback.refreshAll();
            }

            // On failure, the localized error text is shown on the dialog's status bar as an
            // error. On success, the control states are updated once more.
            if (!success) {
                String msg = Localizer.getString(S3ConnectionPanel.class, "MSG_LOAD_BUCKETS_ERROR");
                callback.getStatusBar().showMessage(msg, MessageType.ERROR, 15000);
            } else {callback.updateControlStates();}

        });
    }

    /**
     * Builds the component tree. panelData stacks the server, authentication, URI and options
     * panels in four rows and sits at NORTH, so it keeps its preferred height.
     */
    private void initComponents() {

        panelData = new JPanel();
        panelServer = new JPanel();
        labelHost_I18N = new JLabel();
        textFieldHost_I18N = new JTextField();
        labelPath_I18N = new JLabel();
        textFieldPath_I18N = new JTextField();
        panelAuth = new JPanel();
        labelAccessKeyID_I18N = new JLabel();
        textFieldAccessKeyID_I18N = new JTextField();
        labelSecretKey_I18N = new JLabel();
        textFieldSecretKey_I18N = new JPasswordField();
        checkBoxSave_I18N = new JCheckBox();
        labelUser_I18N = new JLabel();
        textFieldUser_I18N = new JTextField();
        panelUri = new JPanel();
        textFieldURI_I18N = new JTextField();
        panelOptions = new JPanel();
        JPanel panelOptionsI = new JPanel();
        labelOptRegion_I18N = new JLabel();
        comboBoxOptRegion_I18N = new JComboBox<>();
        labelOptBucket_I18N = new JLabel();
        comboBoxOptBucket_I18N = new JComboBox<>();

        setName("this");
        setLayout(new BorderLayout());

        panelData.setBorder(new EmptyBorder(10, 10, 10, 10));
        panelData.setName("panelData");
        panelData.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)panelData.getLayout()).setVGap(10);

        // The English titles set here are replaced in the constructor by localized ones.
        panelServer.setBorder(new TitledBorder(null, "Server", TitledBorder.LEADING, TitledBorder.TOP));
        panelServer.setName("panelServer");
        panelServer.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)panelServer.getLayout()).setHGap(5);
        ((TableLayout)panelServer.getLayout()).setVGap(5);

        labelHost_I18N.setText("Host:");
        labelHost_I18N.setName("labelHost_I18N");
        panelServer.add(labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        textFieldHost_I18N.setText("aws.amazon.com");
        textFieldHost_I18N.setName("textFieldHost_I18N");
        panelServer.add(textFieldHost_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        labelPath_I18N.setText("Path:");
        labelPath_I18N.setName("labelPath_I18N");
        panelServer.add(labelPath_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        textFieldPath_I18N.setToolTipText("Please enter the path to be accessed on the server");
        textFieldPath_I18N.setName("textFieldPath_I18N");
        panelServer.add(textFieldPath_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelData.add(panelServer, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelAuth.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP));
        panelAuth.setName("panelAuth");
        // Three columns: labels, a fixed 200-pixel column for the fields, and a filling column for
        // the save checkbox.
        panelAuth.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, 200, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)panelAuth.getLayout()).setHGap(5);
        ((TableLayout)panelAuth.getLayout()).setVGap(5);

        labelAccessKeyID_I18N.setText("Access Key ID:");
        labelAccessKeyID_I18N.setName("labelAccessKeyID_I18N");
        panelAuth.add(labelAccessKeyID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        textFieldAccessKeyID_I18N.setToolTipText("Here you can enter the access key ID of your Amazon account, used as user name");
        textFieldAccessKeyID_I18N.setName("textFieldAccessKeyID_I18N");
        panelAuth.add(textFieldAccessKeyID_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        labelSecretKey_I18N.setText("Secret Key:");
        labelSecretKey_I18N.setName("labelSecretKey_I18N");
        panelAuth.add(labelSecretKey_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        textFieldSecretKey_I18N.setToolTipText("Here you can enter the secret key of your Amazon account, used as password");
        textFieldSecretKey_I18N.setName("textFieldSecretKey_I18N");
        panelAuth.add(textFieldSecretKey_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        checkBoxSave_I18N.setText("Save secret key");
        checkBoxSave_I18N.setToolTipText("The secret key may be stored permanently");
        checkBoxSave_I18N.setSelected(true);
        checkBoxSave_I18N.setName("checkBoxSave_I18N");
        // The checkbox sits in column 2 of row 1, next to the secret key field.
        panelAuth.add(checkBoxSave_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        labelUser_I18N.setText("User:");
        labelUser_I18N.setHorizontalAlignment(SwingConstants.LEFT);
        labelUser_I18N.setName("labelUser_I18N");
        panelAuth.add(labelUser_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        textFieldUser_I18N.setToolTipText("Used for display only, feel free to modify. Must be unique for all Amazon S3 connections. ");
        textFieldUser_I18N.setName("textFieldUser_I18N");
        panelAuth.add(textFieldUser_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelData.add(panelAuth, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelUri.setBorder(new TitledBorder("URI"));
        panelUri.setName("panelURI");
        panelUri.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.PREFERRED}}));
        ((TableLayout)panelUri.getLayout()).setHGap(5);
        ((TableLayout)panelUri.getLayout()).setVGap(10);

        textFieldURI_I18N.setToolTipText("This is the address to access remote file systems");
        // Read-only from the start. setFieldsEnabled sets this again after each recursive switch.
        textFieldURI_I18N.setEditable(false);
        textFieldURI_I18N.setName("textFieldURI_I18N");
        panelUri.add(textFieldURI_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelData.add(panelUri, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelOptions.setBorder(new TitledBorder("Protocol Options"));
        panelOptions.setName("panelOptions");
        panelOptions.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.PREFERRED}}));
        ((TableLayout)panelOptions.getLayout()).setHGap(5);
        ((TableLayout)panelOptions.getLayout()).setVGap(3);

        panelOptionsI.setName("panel1");
        // An inner grid with region in row 0 and bucket in row 1. Both combos are left-aligned in
        // the filling column.
        panelOptionsI.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
            {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)panelOptionsI.getLayout()).setHGap(5);
        ((TableLayout)panelOptionsI.getLayout()).setVGap(5);

        labelOptRegion_I18N.setText("Region:");
        labelOptRegion_I18N.setName("labelOptRegion_I18N");
        panelOptionsI.add(labelOptRegion_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        comboBoxOptRegion_I18N.setToolTipText("Please choose the AWS region where the bucket resides");
        comboBoxOptRegion_I18N.setName("comboBoxOptRegion_I18N");
        panelOptionsI.add(comboBoxOptRegion_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        labelOptBucket_I18N.setText("Bucket:");
        labelOptBucket_I18N.setName("labelOptBucket_I18N");
        panelOptionsI.add(labelOptBucket_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        comboBoxOptBucket_I18N.setToolTipText("Available buckets for region are automatically loaded (valid keys required)");
        // Editable, so a bucket name can be typed when listing fails. This is why loadBuckets also
        // accepts a String selection.
        comboBoxOptBucket_I18N.setEditable(true);
        comboBoxOptBucket_I18N.setName("comboBoxOptBucket_I18N");
        panelOptionsI.add(comboBoxOptBucket_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        panelOptions.add(panelOptionsI, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelData.add(panelOptions, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        add(panelData, BorderLayout.NORTH);
    }
    private JPanel panelData;
    private JPanel panelServer;
    private JLabel labelHost_I18N;
    private JTextField textFieldHost_I18N;
    private JLabel labelPath_I18N;
    private JTextField textFieldPath_I18N;
    private JPanel panelAuth;
    private JLabel labelAccessKeyID_I18N;
    private JTextField textFieldAccessKeyID_I18N;
    private JLabel labelSecretKey_I18N;
    private JPasswordField textFieldSecretKey_I18N;
    private JCheckBox checkBoxSave_I18N;
    private JLabel labelUser_I18N;
    private JTextField textFieldUser_I18N;
    private JPanel panelUri;
    private JTextField textFieldURI_I18N;
    private JPanel panelOptions;
    private JLabel labelOptRegion_I18N;
    /**
     * A raw combo filled by ComboBoxes.addRegionItems. createFileSystemOptions expects ComboItem
     * entries in it.
     */
    private JComboBox comboBoxOptRegion_I18N;
    private JLabel labelOptBucket_I18N;
    /**
     * Holds either listed bucket items or a typed String. Both loadConnection and loadBuckets rely
     * on that.
     */
    private JComboBox comboBoxOptBucket_I18N;

    /** A changed field is copied into the connection and its URI shown. */
    static class DocumentChangeListener extends FieldListener {
        final S3ConnectionPanel panel;

        DocumentChangeListener(S3ConnectionPanel panel) {
            this.panel = panel;
        }

        @Override
        void changed() {
            // Events are ignored until loadConnection has finished filling the fields.
            if (!panel.loaded) return;
            panel.refreshUri();
            // After the URI is updated, the dialog is asked to refresh its whole state.
            panel.callback.refreshAll();
        }
    }

    /** Leaving a key field checks the keys by listing the buckets they reach. */
    static class FocusValidator extends java.awt.event.FocusAdapter {
        final S3ConnectionPanel panel;

        FocusValidator(S3ConnectionPanel panel) {
            this.panel = panel;
        }

        @Override
        public void focusLost(java.awt.event.FocusEvent e) {
            // Focus changes before a connection is loaded do not start a bucket listing.
            if (panel.loaded) panel.loadBuckets();
        }
    }
}
