package com.lf.commons.laf;

import javax.swing.UIManager;

/**
 * The look and feels installed in Swing ({@link UIManager#getInstalledLookAndFeels()}), by class
 * name, and the one in use.
 */
public class LookAndFeelRegistry {
    /** The class names of the installed look and feels. */
    public String[] getIds() {
        UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
        String[] ids = new String[installed.length];
        for (int i = 0; i < ids.length; i++) ids[i] = installed[i].getClassName();
        return ids;
    }

    public LookAndFeelInfo get(String id) {
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            // The match is by class name, and an unknown id gives null. Each call builds a new
            // LookAndFeelInfo.
            if (info.getClassName().equals(id)) return new LookAndFeelInfo(info.getName(), id);
        }
        return null;
    }

    /** The look and feel in use. */
    public LookAndFeelInfo getActive() {
        // The id is the class name, as in getIds. The look and feel in use need not be among the
        // installed ones.
        return new LookAndFeelInfo(UIManager.getLookAndFeel().getName(), UIManager.getLookAndFeel().getClass().getName());
    }
}
