package com.lf.commons.wizard.database;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.database.ui.DatabaseSettingsPanel;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardStep;

import info.clearthought.layout.TableLayout;

/**
 * Wizard step that edits an external connection through a per-driver settings panel, builds a
 * ConnectionDescriptor and hands it to the parent page on commit.
 */
public class ExternalDatabasePanel extends javax.swing.JPanel implements com.lf.commons.unit.ConfigurableUnit, WizardStep {
    private WizardDialog host = null;
    private DatabaseTypePanel typeChooser = null;
    private ConnectionPage parentPage = null;
    
    private com.lf.commons.db.DatabaseInfo selectedDatabase = null;
    private com.lf.commons.db.DatabaseDialect connectionList = null;
    private com.lf.commons.dialog.ConfigurablePanel editorPanel = null;
    private ConnectionDescriptor connectionInfo = null;
    
    /**
     * Editor panels are keyed by driver class name and reused, so switching back to a driver shows
     * the same panel instance.
     */
    private java.util.Hashtable panelCache = null;
    
    @com.lf.commons.i18n.I18nBundle(entries={
        @com.lf.commons.i18n.I18nEntry(key="TITLE", text="External database configuration (%name%)"),
        @com.lf.commons.i18n.I18nEntry(key="OVERVIEW_TEXT", text="External database")
    })
    public ExternalDatabasePanel() {
        initComponents();
        
        // who are we ?
        if (java.beans.Beans.isDesignTime())
            return;
        
        // localize GUI
        Localizer.localize(this, ExternalDatabasePanel.class);
        
        // setup panel cache
        this.panelCache = new java.util.Hashtable(0);
        
        // setup
        updateControls();
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        // clear panel cache
        if (this.panelCache != null)
            this.panelCache.clear();
    }
    
    public void setTypeChooser(DatabaseTypePanel typeChooser) {
        this.typeChooser = typeChooser;
    }
    
    public void setParentPage(ConnectionPage parentPage) {
        this.parentPage = parentPage;
    }
    
    public void setSelectedDatabase(com.lf.commons.db.DatabaseInfo selectedDatabase) {
        this.selectedDatabase = selectedDatabase;
        
        // A null database leaves the current editor and descriptor in place; only a non-null
        // selection rebuilds them.
        if (this.selectedDatabase != null) {
            // clear the editor
            if (this.editorPanel != null)
                this.editorPanel = null;
            this.connectionInfo = null;
            
            // remove current panel from scroll pane
            editorScroll.setViewportView(null);
            
            // get the panel user interface for this database format
            com.lf.commons.dialog.ConfigurablePanel selectedEditor = getPanelFor(this.selectedDatabase.getDriverClass());
            
            // we have a editor in place ?
            if (selectedEditor != null) {
                // setup the panel
                editorScroll.setViewportView(selectedEditor.getPanel());
                this.editorPanel = selectedEditor;
                
                // create a new configuration and connection descriptor
                com.lf.commons.codec.Configuration config = new com.lf.commons.codec.Configuration();
                // Each selection creates a fresh descriptor with a new unique id, discarding any
                // earlier one. connectionList must be set before this point, or this call fails.
                java.lang.String uid = connectionList.createUniqueId();
                this.connectionInfo = new ConnectionDescriptor(uid, config, connectionList);
                
                // mark the connection as external
                this.connectionInfo.setEmbedded(false);
                this.connectionInfo.setDriver(selectedDatabase.getDriverClass());
                
                // pass the configuration to the panel for editing
                selectedEditor.setConfiguration(this.connectionInfo.getConfiguration());
                
                // try to mark the panel as valid if pre-defined
                // configuration is valid
                boolean preValid = this.connectionInfo.validate(true);
                this.editorPanel.setValid(preValid);
            }
            
            // relayout
            this.doLayout();
            this.repaint();
        }
    }
    
    public void setConnectionName(String name) {
        if (this.connectionInfo != null)
            this.connectionInfo.setName(name);
    }
    
    public void setConnectionList(com.lf.commons.db.DatabaseDialect connectionList) {
        this.connectionList = connectionList;
    }
    
    @Override
    public String getTitle() {
        // the dbms type is optional
        String dbmsType = "";
        if (selectedDatabase != null)
            dbmsType = selectedDatabase.getDisplayName();
        
        // The "(%name%)" token is replaced by the display name. With no selection it becomes
        // empty, so the title shows no parentheses.
        return Localizer.format(ExternalDatabasePanel.class, "TITLE", new String [] {"(%name%)"}, new String [] {dbmsType});
    }
    
    @Override
    public String getStepTitle() {
        return Localizer.getString(ExternalDatabasePanel.class, "OVERVIEW_TEXT");
    }
    
    @Override
    public javax.swing.ImageIcon getIcon() {
        // try to get icon of database
        if (selectedDatabase != null)
            return selectedDatabase.getIcon();
        
        // String.valueOf yields "null" instead of throwing if the icon resource is missing.
        return (javax.swing.ImageIcon) IconLoader.getInstance().getIcon(String.valueOf(DatabaseTypePanel.iconUrl));
    }
    
    @Override
    public java.awt.Component getComponent() {
        return this;
    }
    
    @Override
    public void enter(WizardDialog host) {
        this.host = host;
    }
    
    @Override
    public void prepare() {
        // update the controls
        updateControls();
    }
    
    /** updates the controls following the restrictions */
    private void updateControls() {
        // to enable buttons we need a valid wizard host
        if (host == null)
            return;
        
        // first we enable previous button
        host.setBackEnabled(true);
        
        // next is only enabled if a following page exists
        host.setNextEnabled(parentPage != null);
        
        // finish is enabled for endpoints
        host.setFinishEnabled(parentPage == null);
    }
    
    @Override
    public void hiding() {
        // only act if the host reports the last button code 4
        if ((host == null) || (host.getLastButton() != 4))
            return;
        
        // clear parent page since editor is done with it
        if ((typeChooser != null) && (parentPage != null) && (connectionInfo != null)) {
            // clear the page
            parentPage.reset();
            
            // configuration of the type chooser
            com.lf.commons.codec.Configuration importedConfig = typeChooser.getState();
            // The name is taken from the type chooser's saved configuration, overriding whatever
            // was set on the descriptor while typing.
            String name = (String) importedConfig.getObject("textFieldName", String.class);
            
            // save name to info
            connectionInfo.setName(name);
            
            // get or create configuration
            com.lf.commons.codec.Configuration config = connectionInfo.getConfiguration();            
            
            // save panel configuration if any panel is set
            if (editorPanel != null) {
                // store a special type of configuration into here
                com.lf.commons.codec.ConfigurationHelper.copy(this.editorPanel.getConfiguration(), config);
            }
            
            // finalize descriptor and send it away
            // slam in 'default' options for timeouts, etc
            
            // these expert settings are always defaulted
            config.setBoolean("VAR_EXPERT_MAX_WAIT", false);
            // The wait limit defaults to 30 seconds and keep-alive to 60 seconds. Both stay
            // inactive here because their enabling flags are false.
            config.setInt("VAR_EXPERT_MAX_WAIT_SECONDS", 30);
            config.setBoolean("VAR_EXPERT_AUTO_RECONNECT", false);
            config.setBoolean("VAR_EXPERT_KEEP_ALIVE", false);
            config.setInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", 60);
            config.setBoolean("VAR_EXPERT_KEEP_ALIVE_PING", true);
            config.setBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", false);
            config.setBoolean("VAR_EXPERT_DISPLAY_BEFORE", false);
            
            // send back
            parentPage.setConnection(connectionInfo);
        }
    }
    
    @Override
    public void shown() {
        if (this.editorPanel != null)
            ComponentUtils.focusFirst(this.editorPanel.getPanel());
    }
    
    @Override
    public void hidden() {
        // nothing to do yet
    }
    
    @Override
    public WizardStep getNextPage() {
        return parentPage;
    }
    
    @Override
    public WizardStep[] getPossibleNextPages() {
        return (parentPage != null) ? new WizardStep[] {parentPage} : null;
    }
    
    @Override
    public com.lf.commons.codec.Configuration getState() {
        com.lf.commons.codec.Configuration config = new com.lf.commons.codec.Configuration();
        
        // current selection
        config.setObject("connection", (editorPanel != null) ? editorPanel.getConfiguration() : null);
        
        // get config
        return config;
    }
    
    @Override
    public void configureUnit(String id, com.lf.commons.codec.Configuration config) {
        // nothing to do yet
    }
    
    @Override
    public void storeUnit(String id, com.lf.commons.codec.Configuration config) {
        // nothing to do yet
    }
    
    @Override
    public void unitRegistered(UnitRegistry registry, String id) {
        // nothing to do yet
    }
    
    @Override
    public void unitUnregistered(UnitRegistry registry, String id) {
        // nothing to do yet
    }
    
    @Override
    public void setNextStep(WizardStep currentPage) {
        // nothing to do yet
    }
    
    protected com.lf.commons.dialog.ConfigurablePanel getPanelFor(String driver) {
        // try to find component for this database driver
        if (!panelCache.containsKey(driver)) {
            // local reference
            com.lf.commons.dialog.ConfigurablePanel panel;
            
            // derby database ?
            if (driver.equals(com.lf.commons.db.derby.DerbyDatabase.class.getName())) {
                panel = new DatabaseSettingsPanel();
                
                // add to cache
                panelCache.put(com.lf.commons.db.derby.DerbyDatabase.class.getName(), panel);
            } else if (driver.equals(com.lf.commons.db.derby.SequenceSql.class.getName())) {
                com.lf.commons.database.ui.DatabaseConfigPanel sequencePanel = new com.lf.commons.database.ui.DatabaseConfigPanel();
                
                // add to cache
                panelCache.put(com.lf.commons.db.derby.SequenceSql.class.getName(), sequencePanel);
            } else if (driver.equals(com.lf.commons.db.mariadb.MariaDbDialect.class.getName())) {
                com.lf.commons.database.ui.DatabaseConnectionPanel mdbPanel = new com.lf.commons.database.ui.DatabaseConnectionPanel();
                
                // add to cache
                panelCache.put(com.lf.commons.db.mariadb.MariaDbDialect.class.getName(), mdbPanel);
            } else if (driver.equals(com.lf.commons.db.mysql.MySqlDriver.class.getName())) {
                com.lf.commons.database.ui.DatabaseConnectionPanel mysqlPanel = new com.lf.commons.database.ui.DatabaseConnectionPanel();
                
                // add to cache
                panelCache.put(com.lf.commons.db.mysql.MySqlDriver.class.getName(), mysqlPanel);
            } else if (driver.equals(com.lf.commons.db.oracle.OracleDatabase.class.getName())) {
                com.lf.commons.database.ui.OracleConnectionPanel oraclePanel = new com.lf.commons.database.ui.OracleConnectionPanel();
                
                // add to cache
                panelCache.put(com.lf.commons.db.oracle.OracleDatabase.class.getName(), oraclePanel);
            } else if (driver.equals(com.lf.commons.db.postgresql.PostgreSqlDatabase.class.getName())) {
                com.lf.commons.database.ui.DatabaseConnectionPanel2 pgPanel = new com.lf.commons.database.ui.DatabaseConnectionPanel2();
                
                // add to cache
                panelCache.put(com.lf.commons.db.postgresql.PostgreSqlDatabase.class.getName(), pgPanel);
            } else if (driver.equals(com.lf.commons.db.sqlserver.SqlServerDatabase.class.getName())) {
                com.lf.commons.database.ui.DatabaseConnectionPanel3 sqlServerPanel = new com.lf.commons.database.ui.DatabaseConnectionPanel3();
                
                // add to cache
                panelCache.put(com.lf.commons.db.sqlserver.SqlServerDatabase.class.getName(), sqlServerPanel);
            }
        }
        
        // return panel from cache if possible
        return (com.lf.commons.dialog.ConfigurablePanel) panelCache.get(driver);
    }
    
    /**
     * Cached panels and the scroll pane view are kept; only the selection, the editor reference
     * and the descriptor are cleared.
     */
    public void reset() {
        // deselect all
        selectedDatabase = null;
        // null the editor
        editorPanel = null;
        // null the info
        this.connectionInfo = null;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        editorScroll = new javax.swing.JScrollPane();
        hintPanel = new javax.swing.JPanel();
        hintIcon = new javax.swing.JLabel();
        textPaneHint_I18N = new javax.swing.JTextPane();

        setBorder(null);
        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        editorScroll.setName("scrollPane"); // NOI18N
        add(editorScroll, java.awt.BorderLayout.CENTER);

        hintPanel.setBackground(java.awt.Color.white);
        hintPanel.setBorder(new javax.swing.border.MatteBorder(1, 0, 0, 0, java.awt.Color.gray));
        hintPanel.setName("panelHint"); // NOI18N
        hintPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{5, TableLayout.PREFERRED, 15, TableLayout.FILL}, {5, 70}}));

        hintIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/data_32.png"))); // NOI18N
        hintIcon.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        hintIcon.setBorder(new javax.swing.border.EmptyBorder(5, 0, 0, 0));
        hintIcon.setName("labelIcon"); // NOI18N
        hintPanel.add(hintIcon, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        textPaneHint_I18N.setText("Each database has its own special configuration requirements. If you do not know how to setup the database please consult the database manual, ask your administrator or use the embedded database instead.\n");
        textPaneHint_I18N.setEditable(false);
        textPaneHint_I18N.setName("textPaneHint_I18N"); // NOI18N
        hintPanel.add(textPaneHint_I18N, new info.clearthought.layout.TableLayoutConstraints(3, 1, 3, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        add(hintPanel, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane editorScroll;
    private javax.swing.JLabel hintIcon;
    private javax.swing.JPanel hintPanel;
    private javax.swing.JTextPane textPaneHint_I18N;
    // End of variables declaration//GEN-END:variables
    
}
