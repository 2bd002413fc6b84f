package com.lf.battman.gui;

import javax.swing.*;
import java.awt.event.KeyEvent;

/**
 * The main class of BattMan, started by the launchers BattMan and battmangui: it builds the main
 * window on the event thread.
 */
public class BattManGUI {
    private final JFrame frame = new JFrame("BattMan");

    public BattManGUI(String[] args) {
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(e -> frame.dispose());
        fileMenu.add(exitItem);
        menuBar.add(fileMenu);
        frame.setJMenuBar(menuBar);
        frame.setSize(1000, 700);
        frame.setLocationRelativeTo(null);
    }

    public JFrame getFrame() {
        return frame;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new BattManGUI(args).getFrame().setVisible(true));
    }
}
