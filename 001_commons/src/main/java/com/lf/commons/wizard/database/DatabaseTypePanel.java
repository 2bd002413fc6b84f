/*
 * Wizard step that lets the user choose between the embedded database, an imported connection file
 * or an external database, and then routes the wizard to the matching sub page. Radio and combo
 * actions and edits to the name field all run through updateControls, which picks currentPage for
 * getNextPage, and validateName, which toggles the host's Next button. The host must be set
 * through enter before validation has any effect. The sub pages and the connection list are
 * injected by setters. When an external database is picked, the chosen DatabaseInfo and connection
 * name are pushed into ExternalDatabasePanel, which later reads this step's getState to name the
 * finished connection.
 */
package com.lf.commons.wizard.database;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.license.EditionRestrictions;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.combo.DatabaseComboBox;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardStep;

import info.clearthought.layout.TableLayout;

import javax.swing.text.JTextComponent;

/**
 * The panel listens to its own radio buttons and combo as ActionListener and to the name field's
 * document as DocumentListener, so every user change revalidates the step.
 */
public class DatabaseTypePanel extends javax.swing.JPanel implements com.lf.commons.unit.ConfigurableUnit, WizardStep, java.awt.event.ActionListener, javax.swing.event.DocumentListener {
    /**
     * Resolved from the classpath root and also used by ExternalDatabasePanel as its fallback
     * icon; getIcon dereferences it, so the resource must be present.
     */
    protected static final java.net.URL iconUrl = DatabaseTypePanel.class.getResource("/com/lf/commons/resource/data_16.png");
    
    /**
     * Permission code handed to EditionRestrictions.isAllowed; when it is denied, only the
     * embedded option stays usable.
     */
    public static final int PERMISSION_EXTERNAL_DB = 1;
    
    private ConnectionPage embeddedPage = null;
    private com.lf.commons.chooser.FileChooserPanel importPage = null;
    private ExternalDatabasePanel externalPage = null;
    private WizardDialog pageHost = null;
    /**
     * Step returned by getNextPage, written by updateControls from the selected radio button and
     * by setNextStep; it stays null until one of them supplies a non-null page.
     */
    private WizardStep currentPage = null;
    private com.lf.commons.db.DatabaseDialect connectionList = null;
    /**
     * Null means no restriction, so all three options are enabled.
     */
    private EditionRestrictions restrictions = null;
    
    /**
     * The bundle declares default texts for the TITLE and OVERVIEW_TEXT keys that getTitle and
     * getStepTitle look up through Localizer.
     */
    @com.lf.commons.i18n.I18nBundle(entries={
        @com.lf.commons.i18n.I18nEntry(key="TITLE", text="Please choose the type of database you plan to use"),
        @com.lf.commons.i18n.I18nEntry(key="OVERVIEW_TEXT", text="Choose database")
    })
    public DatabaseTypePanel() {
        // Components must exist before the design-time check, so a GUI builder can still render
        // the panel while localization and listener wiring are skipped.
        initComponents();
        
        // who are we ?
        if (java.beans.Beans.isDesignTime())
            return;
        
        // translate the GUI
        Localizer.localize(this, DatabaseTypePanel.class);
        
        // setup action listeners
        radioButtonEmbedded_I18N.addActionListener(this);
        radioButtonImport_I18N.addActionListener(this);
        radioButtonExternal_I18N.addActionListener(this);
        dbmsCombo.addActionListener(this);
        // The document listener catches every insert and removal, including the programmatic
        // setText calls from the combo handler and from reset. The closing updateControls runs
        // before any setter, so with null restrictions and no pages it only enables the options
        // and leaves currentPage null.
        textFieldName_I18N.getDocument().addDocumentListener(this);
        
        // decorate the name field
        ComponentUtils.decorate((JTextComponent) textFieldName_I18N);
        
        // setup
        updateControls();
    }
    
    public void setEmbeddedPage(ConnectionPage embeddedPage) {
        this.embeddedPage = embeddedPage;
    }
    
    public void setExternalPage(ExternalDatabasePanel externalPage) {
        this.externalPage = externalPage;
    }
    
    public void setImportPage(com.lf.commons.chooser.FileChooserPanel importPage) {
        this.importPage = importPage;
    }
    
    /**
     * Fills the combo from the dialect and keeps the reference for the uniqueness check in
     * validateName, which needs this to be set before an external database can be validated.
     */
    public void setConnectionList(com.lf.commons.db.DatabaseDialect connectionList) {
        this.connectionList = connectionList;
        this.dbmsCombo.populate(this.connectionList);
        
        // hide sequence SQL database
        com.lf.commons.ui.combo.ComboItem itemToRemove = dbmsCombo.findItem(com.lf.commons.db.derby.SequenceSql.class.getName());
        // The lookup is by driver class name; when the dialect offers no such entry, findItem
        // yields null and nothing is removed.
        if (itemToRemove != null)
            dbmsCombo.removeItem(itemToRemove);
    }
    
    /**
     * Read only in updateControls, so a change takes effect on the next prepare or user action.
     */
    public void setRestrictions(EditionRestrictions restrictions) {
        this.restrictions = restrictions;
    }
    
    @Override
    public String getTitle() {
        return Localizer.getString(DatabaseTypePanel.class, "TITLE");
    }
    
    @Override
    public String getStepTitle() {
        return Localizer.getString(DatabaseTypePanel.class, "OVERVIEW_TEXT");
    }
    
    @Override
    public javax.swing.ImageIcon getIcon() {
        return (javax.swing.ImageIcon) IconLoader.getInstance().getIcon(iconUrl.toString());
    }
    
    @Override
    public java.awt.Component getComponent() {
        return this;
    }
    
    /**
     * Without a host, validateName returns early and hiding cannot fetch the embedded connection.
     */
    @Override
    public void enter(WizardDialog host) {
        // the host is expected to be the wizard dialog
        this.pageHost = (WizardDialog) host;
    }

    /**
     * Re-applies the restrictions and page selection, then enables or disables Next according to
     * the name check.
     */
    @Override
    public void prepare() {
        // update the controls
        updateControls();
        
        // validate name
        validateName();
    }
    
    /** updates the controls following the restrictions */
    private void updateControls() {
        // Example: with restrictions denying code 1, enable is false, so the import and external
        // buttons are disabled and embedded is forced below.
        boolean enable = (restrictions == null || restrictions.isAllowed(PERMISSION_EXTERNAL_DB));
        
        // enable controls
        radioButtonImport_I18N.setEnabled(enable);
        radioButtonExternal_I18N.setEnabled(enable);
        
        // ensure an embedded database is selected
        if (!enable)
            radioButtonEmbedded_I18N.setSelected(true);
        
        // enable combo and name field
        dbmsCombo.setEnabled(enable && radioButtonExternal_I18N.isSelected());
        // The combo and name field are usable only while external is selected; for embedded or
        // import they stay disabled and validateName ignores their content.
        textFieldName_I18N.setEnabled(enable && radioButtonExternal_I18N.isSelected());
        
        // select the next page to show
        if (radioButtonEmbedded_I18N.isSelected()) { // embedded
            // A null sub page leaves currentPage unchanged, so a page stored earlier through
            // setNextStep or a previous selection remains the next step.
            if (embeddedPage != null) {
                currentPage = embeddedPage;
            } // embedded
        } else if (radioButtonImport_I18N.isSelected()) { // file chooser
            if (importPage != null) {
                currentPage = importPage;
            } // file chooser
        } else { // external
            if (externalPage != null) {
                currentPage = externalPage;
            } // external
        }
    }
    
    /** validates the display name of the selected database */
    private void validateName() {
        // no host no fun!
        if (pageHost == null)
            return;
        
        // reset error flag
        boolean error = false;
        // The background is reset on every run, so a pink marker from an earlier failed check
        // disappears once the input is valid or another option is chosen.
        java.awt.Color standardColor = javax.swing.UIManager.getDefaults().getColor("TextField.background");
        textFieldName_I18N.setBackground(standardColor);
        
        // only external database require this check
        if (radioButtonExternal_I18N.isSelected()) {
            // get current dbms
            DatabaseInfo dbms = dbmsCombo.getSelectedDatabase();
            
            // dbms present ?
            if (dbms == null) { // no dbms
                // When no database type is chosen, Next is disabled but the name field is not
                // colored.
                error = true;
            } else { // dbms ok
                String handle = textFieldName_I18N.getText();
                // Requires setConnectionList to have been called;
                // ConnectionDescriptor.isNameAvailable checks the typed handle against these
                // existing connections.
                java.util.Vector descs = connectionList.getConnections();
                
                // is the name empty or already in use ?
                if (handle.trim().isEmpty() || !ConnectionDescriptor.isNameAvailable(handle, descs)) {
                    // Example: a name of three spaces trims to empty and fails here, just like a
                    // name already used by another connection; in both cases Next is disabled
                    // below.
                    error = true;
                    textFieldName_I18N.setBackground(java.awt.Color.PINK);
                } // empty or already in use
            } // dbms ok
        }
        
        // update page
        pageHost.setNextEnabled(!error);
    }
    
    /**
     * Only for the embedded choice: clears the embedded page and refills it with the host's
     * embedded connection, so the following page starts from that descriptor instead of earlier
     * edits.
     */
    @Override
    public void hiding() {
        // only active if embedded is used
        if (radioButtonEmbedded_I18N.isSelected() && embeddedPage != null) {
            // clear page
            embeddedPage.reset();
            
            // populate the page if possible
            if (pageHost instanceof WizardDialog) {
                WizardDialog wizard = (WizardDialog) pageHost;
                ConnectionDescriptor embedded = wizard.getEmbeddedConnection();
                
                // populate page
                embeddedPage.setConnection(embedded);
            } // populate page
        } // only active if embedded is used
    }
    
    @Override
    public void shown() {
        // nothing to do yet
    }
    
    @Override
    public void hidden() {
        // nothing to do yet
    }
    
    @Override
    public WizardStep getNextPage() {
        // Whatever updateControls or setNextStep last stored; null when no sub page has matched
        // yet.
        return currentPage;
    }
    
    /**
     * The order is embedded, external, import, skipping unset pages; with none set it falls back
     * to currentPage alone, or null when that is null too.
     */
    @Override
    public WizardStep[] getPossibleNextPages() {
        // collect all possible sub pages
        WizardStep[] pages = new WizardStep[0];
        if (embeddedPage != null)
            pages = (WizardStep[]) com.lf.commons.util.ArrayUtil.append(pages, embeddedPage);
            
        if (externalPage != null)
            pages = (WizardStep[]) com.lf.commons.util.ArrayUtil.append(pages, externalPage);
            
        if (importPage != null)
            pages = (WizardStep[]) com.lf.commons.util.ArrayUtil.append(pages, importPage);
        
        // return sub pages
        return (pages.length >= 1) ? pages : ((currentPage != null) ? new WizardStep[] {currentPage} : null);
    }
    
    /**
     * The radio keys match those used by configureUnit and storeUnit; ExternalDatabasePanel.hiding
     * reads textFieldName from here to name the finished connection.
     */
    @Override
    public com.lf.commons.codec.Configuration getState() {
        com.lf.commons.codec.Configuration config = new com.lf.commons.codec.Configuration();
        
        // save selection
        config.setBoolean("radioButtonEmbedded", radioButtonEmbedded_I18N.isSelected());
        config.setBoolean("radioButtonImport", radioButtonImport_I18N.isSelected());
        config.setBoolean("radioButtonExternal", radioButtonExternal_I18N.isSelected());
        
        // save edit state
        DatabaseInfo dbms = dbmsCombo.getSelectedDatabase();
        // The driver class name identifies the chosen database; it is null when nothing is
        // selected.
        config.putEntry("comboBoxDBMS", (dbms != null) ? dbms.getDriverClass() : null);
        config.putEntry("textFieldName", textFieldName_I18N.getText());
        
        // get config
        return config;
    }
    
    public void setContentBorder(javax.swing.border.EmptyBorder emptyBorder) {
        contentPanel.setBorder(emptyBorder);
    }
    
    /**
     * Replaces the TableLayout built in initComponents with a seven-row, one-column grid that uses
     * vgap as the row gap; the grid places the existing children in their add order.
     */
    public void setRowSpacing(int vgap) {        
        mainPanel.setLayout(new java.awt.GridLayout(7, 1, 0, vgap));
    }
    
    /**
     * Only the three radio selections are restored; the database type and connection name are not
     * part of the stored unit state.
     */
    @Override
    public void configureUnit(String id, com.lf.commons.codec.Configuration config) {
        UnitConfigs.load(id, config, radioButtonEmbedded_I18N, "radioButtonEmbedded");
        UnitConfigs.load(id, config, radioButtonImport_I18N, "radioButtonImport");
        UnitConfigs.load(id, config, radioButtonExternal_I18N, "radioButtonExternal");
    }
    
    @Override
    public void storeUnit(String id, com.lf.commons.codec.Configuration config) {
        UnitConfigs.save(id, config, radioButtonEmbedded_I18N, "radioButtonEmbedded");
        UnitConfigs.save(id, config, radioButtonImport_I18N, "radioButtonImport");
        UnitConfigs.save(id, config, radioButtonExternal_I18N, "radioButtonExternal");
    }
    
    @Override
    public void unitRegistered(UnitRegistry registry, String id) {
        // nothing to do yet
    }
    
    @Override
    public void unitUnregistered(UnitRegistry registry, String id) {
        // nothing to do yet
    }
    
    /**
     * Overrides the next step directly; the next updateControls run replaces it again if the page
     * matching the selected radio button is set.
     */
    @Override
    public void setNextStep(WizardStep currentPage) {
        this.currentPage = currentPage;
    }
    
    /**
     * When the field held text, setText(null) fires a document removal, so the empty name is
     * revalidated and forwarded to the external page.
     */
    public void reset() {
        // deselect combo
        dbmsCombo.resetSelection(true);
        textFieldName_I18N.setText(null);
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the scrollable option area in the center and the hint strip at the bottom; the
        // radio buttons are grouped at the end so only one can be selected.
        javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
        contentPanel = new javax.swing.JPanel();
        mainPanel = new javax.swing.JPanel();
        radioButtonEmbedded_I18N = new javax.swing.JRadioButton();
        radioButtonImport_I18N = new javax.swing.JRadioButton();
        radioButtonExternal_I18N = new javax.swing.JRadioButton();
        connectionPanel = new javax.swing.JPanel();
        labelDBMS_I18N = new javax.swing.JLabel();
        dbmsCombo = new DatabaseComboBox();
        labelName_I18N = new javax.swing.JLabel();
        textFieldName_I18N = new javax.swing.JTextField();
        hintPanel = new javax.swing.JPanel();
        hintIcon = new javax.swing.JLabel();
        textPaneHint_I18N = new javax.swing.JTextPane();

        setBorder(null);
        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        scrollPane.setViewportBorder(null);
        scrollPane.setBorder(null);
        scrollPane.setName("scrollPane"); // NOI18N

        contentPanel.setBorder(new javax.swing.border.EmptyBorder(15, 15, 15, 15));
        contentPanel.setName("panelSurrounder"); // NOI18N
        contentPanel.setLayout(new java.awt.BorderLayout());

        mainPanel.setBorder(null);
        mainPanel.setName("panelMain"); // NOI18N
        // Row 0 is a 10 pixel top spacer, rows 1 to 3 hold the radio buttons and row 4 holds the
        // indented connection panel.
        mainPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.FILL}, {10, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((info.clearthought.layout.TableLayout) mainPanel.getLayout()).setVGap(10);

        radioButtonEmbedded_I18N.setText("I will use the embedded database (default)");
        radioButtonEmbedded_I18N.setToolTipText("The embedded database is the default and can be used with any application edition");
        // Embedded starts selected, so a fresh panel routes to the embedded page once that page is
        // set.
        radioButtonEmbedded_I18N.setSelected(true);
        radioButtonEmbedded_I18N.setName("radioButtonEmbedded_I18N"); // NOI18N
        mainPanel.add(radioButtonEmbedded_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

        radioButtonImport_I18N.setText("I have a connection file to import");
        radioButtonImport_I18N.setToolTipText("If you registered for a database hosting package you may have received a connection definition file via e-mail");
        radioButtonImport_I18N.setName("radioButtonImport_I18N"); // NOI18N
        mainPanel.add(radioButtonImport_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 2, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

        radioButtonExternal_I18N.setText("I will use an external database:");
        radioButtonExternal_I18N.setToolTipText("Based on the current application edition you may configure external databases here");
        radioButtonExternal_I18N.setName("radioButtonExternal_I18N"); // NOI18N
        mainPanel.add(radioButtonExternal_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 3, 0, 3, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

        connectionPanel.setName("panel1"); // NOI18N
        // Column 0 is a 30 pixel indent under the external option, column 1 holds the labels,
        // column 2 is 300 pixels wide and column 3 takes the remaining width.
        connectionPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{30, TableLayout.PREFERRED, 300, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((info.clearthought.layout.TableLayout) connectionPanel.getLayout()).setHGap(5);
        ((info.clearthought.layout.TableLayout) connectionPanel.getLayout()).setVGap(5);

        labelDBMS_I18N.setText("Database type");
        labelDBMS_I18N.setName("labelDBMS_I18N"); // NOI18N
        connectionPanel.add(labelDBMS_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        dbmsCombo.setName("comboBoxDBMS"); // NOI18N
        // The combo spans columns 2 and 3, while the name field below stays within the 300 pixel
        // column.
        connectionPanel.add(dbmsCombo, new info.clearthought.layout.TableLayoutConstraints(2, 0, 3, 0, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

        labelName_I18N.setText("Connection name");
        labelName_I18N.setName("labelName_I18N"); // NOI18N
        connectionPanel.add(labelName_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        textFieldName_I18N.setToolTipText("The connection name must be unique for all configured connections");
        textFieldName_I18N.setName("textFieldName_I18N"); // NOI18N
        connectionPanel.add(textFieldName_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 1, 2, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        mainPanel.add(connectionPanel, new info.clearthought.layout.TableLayoutConstraints(0, 4, 0, 4, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        contentPanel.add(mainPanel, java.awt.BorderLayout.NORTH);

        scrollPane.setViewportView(contentPanel);

        add(scrollPane, java.awt.BorderLayout.CENTER);

        hintPanel.setBackground(java.awt.Color.white);
        hintPanel.setBorder(new javax.swing.border.MatteBorder(1, 0, 0, 0, java.awt.Color.gray));
        hintPanel.setName("panelHint"); // NOI18N
        // The columns give a 5 pixel margin, the icon, a 15 pixel gap and the text; the rows give
        // a 5 pixel margin and a fixed 70 pixel text height.
        hintPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{5, TableLayout.PREFERRED, 15, TableLayout.FILL}, {5, 70}}));

        hintIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/about_32.png"))); // NOI18N
        hintIcon.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        hintIcon.setBorder(new javax.swing.border.EmptyBorder(5, 0, 0, 0));
        hintIcon.setName("labelIcon"); // NOI18N
        hintPanel.add(hintIcon, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        textPaneHint_I18N.setText("A database is required to store your batteries and measurements safely. If you do not have a database server then choose the embedded database here. External databases may not be allowed due to license restrictions.");
        textPaneHint_I18N.setName("textPaneHint_I18N"); // NOI18N
        hintPanel.add(textPaneHint_I18N, new info.clearthought.layout.TableLayoutConstraints(3, 1, 3, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        add(hintPanel, java.awt.BorderLayout.SOUTH);

        // The group is only a local variable; the buttons hold it and it keeps a single option
        // selected.
        javax.swing.ButtonGroup buttonGroup = new javax.swing.ButtonGroup();
        buttonGroup.add(radioButtonEmbedded_I18N);
        buttonGroup.add(radioButtonImport_I18N);
        buttonGroup.add(radioButtonExternal_I18N);
    }//GEN-END:initComponents
    
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        Object src = e.getSource();
        
        // Events from other sources are ignored. Every accepted event reruns updateControls and
        // validateName, so switching options also updates Next.
        if ((src == radioButtonEmbedded_I18N) || (src  == radioButtonImport_I18N) || (src == radioButtonExternal_I18N) || (src == dbmsCombo)) {
            // check if something to do
            if (src == dbmsCombo) {
                // A null selection leaves the name field and the external page untouched.
                DatabaseInfo dbms = dbmsCombo.getSelectedDatabase();
                
                if (dbms != null) {
                    // use the database name as default connection name
                    textFieldName_I18N.setText(dbms.getDisplayName());
                    
                    // setText above already fired the document listener, but that pushed the name
                    // into the descriptor of the previous database; setSelectedDatabase builds a
                    // new descriptor, so the name is sent again right after.
                    if (externalPage != null) {
                        // register selected database
                        externalPage.setSelectedDatabase(dbms);
                        externalPage.setConnectionName(textFieldName_I18N.getText());
                    } // external
                } // valid descriptor
            } // combo box
            
            // update the controls
            updateControls();
            
            // validate name
            validateName();
        }
    }
    
    /**
     * Insert and remove events are routed here too, so each edit both revalidates and keeps the
     * external page's connection name in step; ExternalDatabasePanel ignores the name while it has
     * no descriptor.
     */
    @Override
    public void changedUpdate(javax.swing.event.DocumentEvent e) {
        // validate name
        validateName();
        
        // update handle
        if (externalPage != null)
            externalPage.setConnectionName(textFieldName_I18N.getText());
    }
    
    @Override
    public void insertUpdate(javax.swing.event.DocumentEvent e) {
        changedUpdate(e);
    }
    
    @Override
    public void removeUpdate(javax.swing.event.DocumentEvent e) {
        changedUpdate(e);
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel connectionPanel;
    /**
     * contentPanel receives the border from setContentBorder, and mainPanel the grid layout from
     * setRowSpacing.
     */
    private javax.swing.JPanel contentPanel;
    private DatabaseComboBox dbmsCombo;
    private javax.swing.JLabel hintIcon;
    private javax.swing.JPanel hintPanel;
    private javax.swing.JLabel labelDBMS_I18N;
    private javax.swing.JLabel labelName_I18N;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton radioButtonEmbedded_I18N;
    private javax.swing.JRadioButton radioButtonExternal_I18N;
    private javax.swing.JRadioButton radioButtonImport_I18N;
    private javax.swing.JTextPane textPaneHint_I18N;
    private javax.swing.JTextField textFieldName_I18N;
    // End of variables declaration//GEN-END:variables
    
}
