package com.lf.commons.dialog.dropbox;

import com.lf.commons.dropbox.SftpConnectionPanel;

public class GenericConnectionPanel extends SftpConnectionPanel {
}
