package com.lf.commons.swing.status;

import java.net.URL;

/**
 * The icons of the kinds of message that a {@link com.lf.commons.ui.StatusBar} shows.
 */
public class MessageType {
    public static final URL INFO = MessageType.class.getResource("/com/lf/commons/resource/information_16.png");
    public static final URL ERROR = MessageType.class.getResource("/com/lf/commons/resource/error_16.png");
}
