package com.lf.commons.dialog.dropbox;

public class FtpConnectionPanel extends GenericConnectionPanel {
}
