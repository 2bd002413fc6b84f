/*
 * Stand-in for SimpleInternalFrame of the JGoodies "uif_lite" demo code, which was never shipped as
 * a jar: a panel with a title bar (icon and title) above its content pane, whose title bar is
 * highlighted while the frame is selected.
 */
package com.jgoodies.uif_lite.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SimpleInternalFrame extends JPanel {
    private final JLabel titleLabel = new JLabel();
    private final JPanel header = new JPanel(new BorderLayout());
    private final JPanel contentPane = new JPanel(new BorderLayout());
    private boolean selected;

    public SimpleInternalFrame() {
        super(new BorderLayout());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        header.add(titleLabel, BorderLayout.CENTER);
        add(header, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        setSelected(false);
    }

    public SimpleInternalFrame(Icon icon, String title) {
        this();
        setFrameIcon(icon);
        setTitle(title);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public String getTitle() {
        return titleLabel.getText();
    }

    public void setFrameIcon(Icon icon) {
        titleLabel.setIcon(icon);
    }

    public Container getContentPane() {
        return contentPane;
    }

    public boolean isSelected() {
        return selected;
    }

    /** A selected frame shows its title bar in the colours of an active internal frame. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        Color background = UIManager.getColor(selected ? "InternalFrame.activeTitleBackground" : "InternalFrame.inactiveTitleBackground");
        Color foreground = UIManager.getColor(selected ? "InternalFrame.activeTitleForeground" : "InternalFrame.inactiveTitleForeground");
        header.setBackground(background != null ? background : (selected ? new Color(0x6a8ec4) : Color.LIGHT_GRAY));
        titleLabel.setForeground(foreground != null ? foreground : (selected ? Color.WHITE : Color.BLACK));
        repaint();
    }
}
