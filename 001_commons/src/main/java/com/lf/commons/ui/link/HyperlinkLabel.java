package com.lf.commons.ui.link;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JLabel;

import com.lf.commons.core.Localizer;
import com.lf.vfslib.net.VFSURI;

/**
 * A label that looks like a link and opens its URL in the desktop's browser when clicked (while
 * its link is enabled); a click is also handed to its action listeners.
 */
public class HyperlinkLabel extends JLabel {
    private String url;
    private boolean underlined = true;
    private boolean linkEnabled = true;
    private String actionCommand;

    public HyperlinkLabel() {
        this(null, null, null);
    }

    public HyperlinkLabel(String text, Icon icon, String url) {
        // The super constructor already calls the overridden setText before the fields below are
        // set, so underlined is still false then and the text is not wrapped.
        super(text, icon, LEADING);
        this.url = url;
        // Set again now that underlined is true, so the text gets its underline.
        setText(text);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // A null URL gives no tool tip.
        setToolTipText(url);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Listeners hear every click, before the browser opens and even while the link is
                // disabled; the command is the action command, else the URL.
                for (ActionListener listener : listenerList.getListeners(ActionListener.class))
                    listener.actionPerformed(new ActionEvent(HyperlinkLabel.this, ActionEvent.ACTION_PERFORMED, actionCommand != null ? actionCommand : HyperlinkLabel.this.url));
                if (!linkEnabled) return;
                try {
                    // A null or malformed URL and a platform without desktop browsing both throw;
                    // the catch below only logs them.
                    Desktop.getDesktop().browse(new URI(HyperlinkLabel.this.url));
                } catch (Exception ex) {
                    Localizer.log(Level.WARNING, "The link " + HyperlinkLabel.this.url + " could not be opened: " + ex);
                }
            }
        });
    }

    @Override
    public void setText(String text) {
        // "Help" becomes "<html><u>Help</u></html>"; null and text that is already HTML are left
        // as they are.
        super.setText(text == null || text.startsWith("<html>") || !underlined ? text : "<html><u>" + text + "</u></html>");
    }

    public void setLink(VFSURI link) {
        // The link must not be null; the label's text is not changed.
        url = link.toString();
        setToolTipText(url);
    }

    /** Whether a click opens the link in the browser (it does by default). */
    public void setLinkEnabled(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    /** The command of the action events of a click, instead of the link. */
    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    /** Whether texts set from now on are underlined (they are by default). */
    public void setUnderlined(boolean underlined) {
        // Text already set keeps its look until setText is called again.
        this.underlined = underlined;
    }
}
