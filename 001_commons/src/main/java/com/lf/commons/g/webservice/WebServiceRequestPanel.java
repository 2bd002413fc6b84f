/*
 * A Swing panel for sending a hand-edited request to a web service and showing the reply.
 * setTemplates fills the combo box with a placeholder entry followed by the given templates.
 * Choosing an entry copies its first string into the Request tab and turns sending on or off
 * depending on whether that text is empty. Pressing Send posts the request text, encoded with the
 * template's encoding, to the template's URL along with its action value through HttpClient. It
 * decodes the reply with the same encoding into the Response tab and reports the outcome on the
 * optional StatusBar. Both actions are handled in actionPerformed, which defers its work to the
 * event queue.
 */
package com.lf.commons.g.webservice;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.http.HttpClient;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class WebServiceRequestPanel extends JPanel
    implements ConfigurableUnit, ActionListener
{
  
  /**
   * Optional status bar for send results; while it is null, the success and failure messages are
   * skipped.
   */
  protected StatusBar notifier = null;
  
  /**
   * Default texts for the tab titles, the placeholder entry and the two status messages looked up
   * below.
   */
  @I18nBundle({
    @I18nEntry(key="TAB_TITLE_REQUEST", text="Request"),
    @I18nEntry(key="TAB_TITLE_RESPONSE", text="Response"),
    @I18nEntry(key="CHOOSE", text="<Please choose>"),
    @I18nEntry(key="ERROR_SEND", text="Error: Request could not be sent!"),
    @I18nEntry(key="SUCCESS_SEND", text="Successful")
  })
  public WebServiceRequestPanel()
  {
    initComponents();
    
    // Check whether the panel is used in the GUI builder
    if (Beans.isDesignTime()) return;
    
    // Tab titles are set by index: 0 is Request and 1 is Response, matching the addTab order in
    // initComponents.
    tabbedPane.setTitleAt(0, Localizer.getString(getClass(), "TAB_TITLE_REQUEST"));
    tabbedPane.setTitleAt(1, Localizer.getString(getClass(), "TAB_TITLE_RESPONSE"));
    
    // Localize components
    Localizer.localize(this, getClass());
    
    // The panel starts with nothing to send: Send, both tabs and the request editor stay off until
    // a template with non-empty text is chosen.
    buttonSend_I18N.addActionListener(this);
    buttonSend_I18N.setEnabled(false);
    tabbedPane.setEnabledAt(0, false);
    requestArea.setEnabled(false);
    tabbedPane.setEnabledAt(1, false);
  }
  
  public void setTemplates(ComboItem[] templates)
  {
    // Index 0 always becomes a placeholder whose value is a two-element array of empty strings,
    // and the templates follow in the given order. Each template value is cast to a String array
    // laid out as request text, URL, encoding and action. An empty array leaves only the
    // placeholder.
    templateComboBox.removeAllItems();
    templateComboBox.addItem(new ComboItem(new String[]{"", ""}, Localizer.getString(getClass(), "CHOOSE")));
    for (ComboItem templ : templates)
    {
      templateComboBox.addItem(templ);
    }
    // Removing before adding keeps a single registration, so calling setTemplates again does not
    // make one selection fire actionPerformed several times.
    templateComboBox.removeActionListener(this);
    templateComboBox.addActionListener(this);
  }
  
  public void setNotifier(StatusBar notifier)
  {
    // May be null or replaced at any time; the deferred task in actionPerformed reads the field
    // only when it runs.
    this.notifier = notifier;
  }

  @Override
  public void configureUnit(String name, Configuration cfg) {}

  @Override
  public void storeUnit(String name, Configuration cfg) {}

  @Override
  public void unitRegistered(UnitRegistry r, String name) {}

  @Override
  public void unitUnregistered(UnitRegistry r, String name) {}
  
  /**
   * Builds three rows: a 10-pixel spacer, the tabbed pane taking all remaining height, and a
   * bottom bar with the template chooser on the left and Send on the right.
   */
  private void initComponents()
  {
    mainPanel = new JPanel();
    tabbedPane = new JTabbedPane();
    JScrollPane scrollPaneRequest = new JScrollPane();
    requestArea = new JTextArea();
    JScrollPane scrollPaneResponse = new JScrollPane();
    responseArea = new JTextArea();
    JPanel panelBottom = new JPanel();
    templatePanel = new JPanel();
    labelTemplate_I18N = new JLabel();
    templateComboBox = new JComboBox();
    JPanel sendPanel = new JPanel();
    buttonSend_I18N = new JButton();

    //======== this ========
    setBorder(BorderFactory.createEmptyBorder());
    setName("this");
    setLayout(new BorderLayout());

    //======== mainPanel ========
    {
      mainPanel.setName("panel1");
      mainPanel.setLayout(new TableLayout(new double[][] {
        {TableLayout.FILL},
        {10, TableLayout.FILL, TableLayout.PREFERRED}}));
      ((TableLayout)mainPanel.getLayout()).setHGap(5);

      //======== tabbedPane ========
      {
        tabbedPane.setName("tabbedPane");

        //======== scrollPaneRequest ========
        {
          scrollPaneRequest.setName("scrollPaneRequest");

          //---- requestArea ----
          requestArea.setName("textAreaRequest");
          scrollPaneRequest.setViewportView(requestArea);
        }
        tabbedPane.addTab("Request", scrollPaneRequest);

        //======== scrollPaneResponse ========
        {
          scrollPaneResponse.setName("scrollPaneResponse");

          //---- responseArea ----
          responseArea.setEditable(false);
          // The response text is read-only for the user; only actionPerformed writes it.
          responseArea.setName("textAreaResponse");
          scrollPaneResponse.setViewportView(responseArea);
        }
        tabbedPane.addTab("Response", scrollPaneResponse);
      }
      mainPanel.add(tabbedPane, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

      //======== panelBottom ========
      {
        panelBottom.setBorder(new EmptyBorder(5, 5, 0, 5));
        panelBottom.setName("panel5");
        panelBottom.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL, TableLayout.PREFERRED},
          {TableLayout.PREFERRED}}));
        ((TableLayout)panelBottom.getLayout()).setHGap(5);

        //======== templatePanel ========
        {
          templatePanel.setName("panel2");
          templatePanel.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.PREFERRED}}));
          ((TableLayout)templatePanel.getLayout()).setHGap(15);
          ((TableLayout)templatePanel.getLayout()).setVGap(5);

          //---- labelTemplate_I18N ----
          labelTemplate_I18N.setText("Template:");
          labelTemplate_I18N.setName("labelTemplate_I18N");
          templatePanel.add(labelTemplate_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

          //---- templateComboBox ----
          templateComboBox.setName("comboBoxTemplates");
          templatePanel.add(templateComboBox, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));
        }
        panelBottom.add(templatePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

        //======== sendPanel ========
        {
          sendPanel.setName("panel4");
          sendPanel.setLayout(new FlowLayout());

          //---- buttonSend_I18N ----
          buttonSend_I18N.setText("Send");
          buttonSend_I18N.setToolTipText("Send message to web service");
          buttonSend_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/upload_16.png")));
          buttonSend_I18N.setName("buttonSend_I18N");
          sendPanel.add(buttonSend_I18N);
        }
        panelBottom.add(sendPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
      }
      mainPanel.add(panelBottom, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
    }
    add(mainPanel, BorderLayout.CENTER);
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The whole handler is queued with invokeLater, so its work, including the HttpClient.post
    // call, runs on the event dispatch thread after the current event finishes.
    SwingUtilities.invokeLater(() -> {
      final Object source = e.getSource();
      if (source == buttonSend_I18N)
      {
        try
        {
          // The selected item's value is cast to String[] and read at indexes 0 to 3; Send is
          // enabled only while a template with non-empty request text is selected.
          final String parts[] = (String[]) ((ComboItem) templateComboBox.getSelectedItem()).getValue();
          final String message = requestArea.getText();
          final String url = parts[1];
          final String encoding = parts[2];
          final String soapAction = parts[3];
          byte data[] = null;
          try
          {
            // The same encoding turns the request text into bytes here and turns the reply bytes
            // back into text below.
            data = HttpClient.post(url, message.getBytes(encoding), null, null,
                this, soapAction);
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
          // A null result, whether returned by post or left after a caught exception, counts as
          // failure. In that case the Response tab keeps its previous state, and ERROR_SEND is
          // shown through the overload without the 5000 argument that the success message passes.
          if (data != null)
          {
            // On success the decoded reply fills the Response tab, which is then enabled and
            // brought to the front.
            responseArea.setText(new String(data, encoding));
            tabbedPane.setEnabledAt(1, true);
            tabbedPane.setSelectedIndex(1);
            if (notifier != null)
            {
              notifier.showMessage(Localizer.getString(WebServiceRequestPanel.class,
                  "SUCCESS_SEND"), MessageType.SUCCESS, 5000);
            }
          }
          else
          {
            if (notifier != null)
            {
              notifier.showMessage(Localizer.getString(WebServiceRequestPanel.class,
                  "ERROR_SEND"), MessageType.ERROR);
            }
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      else if (source == templateComboBox)
      {
        // Everything is gated on whether the copied request text is empty. Example: the
        // placeholder has empty text, so Send, the Request tab and the editor are disabled and the
        // tooltip is cleared. A template with text enables them and shows its URL as the Send
        // tooltip.
        final String parts[] = (String[]) ((ComboItem) templateComboBox.getSelectedItem()).getValue();
        requestArea.setText(parts[0]);
        buttonSend_I18N.setEnabled(!parts[0].isEmpty());
        buttonSend_I18N.setToolTipText(!parts[0].isEmpty() ? parts[1] : null);
        tabbedPane.setSelectedIndex(0);
        tabbedPane.setEnabledAt(0, !parts[0].isEmpty());
        requestArea.setEnabled(!parts[0].isEmpty());
        // Any new choice disables the Response tab while leaving responseArea text as it was, so
        // an earlier reply stays out of reach until Send succeeds again.
        tabbedPane.setEnabledAt(1, false);
      }
    });
  }
  
  private JPanel mainPanel;
  private JTabbedPane tabbedPane;
  private JTextArea requestArea;
  private JTextArea responseArea;
  private JPanel templatePanel;
  private JLabel labelTemplate_I18N;
  private JComboBox templateComboBox;
  private JButton buttonSend_I18N;
}
