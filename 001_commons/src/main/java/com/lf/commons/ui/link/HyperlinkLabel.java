package com.lf.commons.ui.link;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JLabel;

import com.lf.commons.core.Localizer;

/**
 * A label that looks like a link and opens its URL in the desktop's browser when clicked.
 */
public class HyperlinkLabel extends JLabel {
    private String url;

    public HyperlinkLabel(String text, Icon icon, String url) {
        super(text, icon, LEADING);
        this.url = url;
        setText(text);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setToolTipText(url);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(HyperlinkLabel.this.url));
                } catch (Exception ex) {
                    Localizer.log(Level.WARNING, "The link " + HyperlinkLabel.this.url + " could not be opened: " + ex);
                }
            }
        });
    }

    @Override
    public void setText(String text) {
        super.setText(text == null || text.startsWith("<html>") ? text : "<html><u>" + text + "</u></html>");
    }
}
