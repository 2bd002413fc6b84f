package com.lf.commons.g.webservice;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.LogView;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.filebrowser.CollapsiblePanel;
import com.lf.commons.filebrowser.HeaderPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

/**
 * Die Panel-View des LogMonitors.
 */
public class LogPanel
        extends JPanel implements LogView, ConfigurableUnit {

    /**
     * Nur fuer den GUI-Designer; ausserhalb der Design-Zeit wird eine Ausnahme geworfen.
     */
    @I18nBundle({@I18nEntry(name = "COLLAPSED", value = "Show details"), @I18nEntry(name = "EXPANDED", value = "Hide details")})
    public LogPanel()
            throws InstantiationException {
        // Outside the GUI designer this constructor would leave entries null, which
        // appendNewEntries would dereference, so it is refused.
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
        buildLayout();
    }

    /**
     * Das Popup-Menu
     */
    protected JPopupMenu popupMenu = null;

    /**
     * die Log-Nachrichten als String[]
     */
    protected Vector entries = null;

    /**
     * der index im Vector, bis zu dem die Eintraege bereits im JTextArea stehen
     */
    protected int shownCount = 0;

    /** Einstellungen: (auto)scroll */

    protected Configuration settings = null;

    /**
     * konstruiert ein neues Objekt-Objekt
     *
     * @param entries Vector mit Log-Nachrichten als String[]
     */
    public LogPanel(Vector entries) {
        buildLayout();
        if (Beans.isDesignTime())
            return;

        Localizer.localize(this, this.getClass());
        // Log-Entries-Pointer
        this.entries = entries;

        HeaderPanel payloadHeaderPanel = collapsiblePanel.getHeaderPanel();
        payloadHeaderPanel.setGradientStartColor(payloadHeaderPanel.getBackground());
        payloadHeaderPanel.setGradientEndColor(payloadHeaderPanel.getBackground());
        collapsiblePanel.getTitleLabel().setForeground(Color.BLACK);
        collapsiblePanel.setContent(scrollPane);
        // The details start collapsed, matching the "COLLAPSED" title text set below.
        collapsiblePanel.setExpanded(false);
        collapsiblePanel.refreshState();
        String collapsed = Localizer.get(LogPanel.class, "COLLAPSED");
        collapsiblePanel.getTitleLabel().setText(collapsed);
        collapsiblePanel.addToggleListener(new DetailsToggleListener(this));

        // The default settings
        settings = ComponentUtils.createTextAreaSettings(textArea_I18N, false, true, true, true);
        ((javax.swing.text.DefaultCaret) textArea_I18N.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    }// konstruktor

    // interne Methoden

    /**
     * Liefert das Panel selbst.
     *
     * @return das Panel selbst.
     */
    @Override
    public Component getComponent() {
        return this;
    }// getComponent

    @Override
    public void onLogAdded(TaskDialog td) {
    }

    @Override
    public void onLogRemoved(TaskDialog td) {
    }

    @Override
    public void appendNewEntries() {
        int max = entries.size();

        // nichts tun, falls die neuste Nachricht bereits drin steht!
        if (max < 1 || shownCount == max || !textArea_I18N.isShowing())
            return;

        try {
            Document doc = textArea_I18N.getDocument();
            for (int i = shownCount; i < max; i++) {
                // Each entry is a String[] whose first element is the text shown; other elements
                // are ignored here.
                String st = ((String[]) entries.elementAt(i))[0];

                // The end position is one past the document's last character, so minus one inserts
                // at the current end.
                doc.insertString(doc.getEndPosition().getOffset() - 1, st, null);
            }//for

            // Set only after every insert succeeded; an exception leaves shownCount so the same
            // range is tried again, which can repeat lines already inserted.
            shownCount = max;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }// appendNewEntries

    @Override
    public void refresh() {
        appendNewEntries();
    }

    // Konfiguration der Komponenten

    /**
     * liest/setzt die Spaltenbreiten vom angegebenen Objekt mit den im Configuration angegebenen Parameter
     *
     * @param unitName      namr der Unit, wie in der Configuration
     * @param prefs         Configuration, in der die Konfiguration steht
     */
    @Override
    public void configureUnit(String unitName, Configuration prefs) {
        // The autoscroll flag is stored under "unitName:autoscroll" and defaults to off when
        // missing.
        boolean autoscroll = prefs.getBoolean(unitName + ":" + "autoscroll", false);
        // Requires the entries constructor; with the designer constructor settings is null.
        settings.setBoolean("autoscroll", autoscroll);
        UnitConfigs.configure(unitName, prefs, collapsiblePanel, "collapsiblePanel");
    }// configureUnit

    /**
     * schreibt/liest die Konfigurationsdaten der Reihen und Spalten der angegebenen Komponente in der angegebenen Konfigurationsobjekt
     *
     * @param unitName      namr der Unit, wie in der Configuration
     * @param prefs         Configuration, in der die Konfiguration steht
     */
    @Override
    public void storeUnit(String unitName, Configuration prefs) {
        // Writes the same key that configureUnit reads, so the flag survives a restart.
        boolean autoscroll = settings.getBoolean("autoscroll");
        prefs.setBoolean(unitName + ":" + "autoscroll", autoscroll);
        UnitConfigs.store(unitName, prefs, collapsiblePanel, "collapsiblePanel");
    }// storeUnit

    @Override
    public void unitRegistered(UnitRegistry registry, String compName) {
    }// unitRegistered

    @Override
    public void unitUnregistered(UnitRegistry registry, String compName) {
    }// unitUnregistered

    public CollapsiblePanel getCollapsiblePanel() {
        return collapsiblePanel;
    }

    CollapsiblePanel collapsiblePanel;
    private JScrollPane scrollPane;
    private JTextArea textArea_I18N;

    /**
     * Baut die Komponenten des Panels auf.
     */
    private void buildLayout() {
        collapsiblePanel = new CollapsiblePanel();
        JPanel panelSpacer = new JPanel();
        scrollPane = new JScrollPane();
        textArea_I18N = new JTextArea();

        //======== this ========
        setBorder(BorderFactory.createEmptyBorder());
        setName("this");
        setLayout(new BorderLayout());

        //---- collapsiblePanel ----
        collapsiblePanel.setTitle("Show details");
        collapsiblePanel.setName("collapsiblePanel");
        add(collapsiblePanel, BorderLayout.CENTER);

        //======== panelSpacer ========
        {
            panelSpacer.setName("panelSpacer");
            // A fixed 5 pixel strip above the collapsible panel.
            panelSpacer.setLayout(new TableLayout(new double[][]{{TableLayout.FILL},
                    {5}}));
        }
        add(panelSpacer, BorderLayout.NORTH);

        //======== scrollPane ========
        {
            scrollPane.setName("scrollPane");

            //---- textArea_I18N ----
            textArea_I18N.setFont(new Font("Monospaced", Font.PLAIN, 12));
            textArea_I18N.setToolTipText("Here you can see all log messages generated so far");
            textArea_I18N.setEditable(false);
            textArea_I18N.setName("textArea_I18N");
            scrollPane.setViewportView(textArea_I18N);
        }
    }

    /**
     * Shows "Hide details" on the header while the details are expanded, "Show details" while
     * they are collapsed; expanded details get the messages that came meanwhile.
     */
    static class DetailsToggleListener implements ChangeListener {
        final LogPanel panel;

        DetailsToggleListener(LogPanel panel) {
            this.panel = panel;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            String key = panel.collapsiblePanel.isExpanded() ? "EXPANDED" : "COLLAPSED";
            panel.collapsiblePanel.getTitleLabel().setText(Localizer.get(LogPanel.class, key));
            // messages that came while the details were hidden are shown now
            if (panel.collapsiblePanel.isExpanded()) {
                panel.appendNewEntries();
            }
        }
    }
}// class LogPanel
