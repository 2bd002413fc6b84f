package com.lf.commons.swing.status;

import java.net.URL;

/**
 * The icons of the kinds of message that a status bar shows beside its text.
 */
public class MessageType {
    /**
     * Null where the resource is missing from the class path.
     */
    public static final URL INFO = MessageType.class.getResource("/com/lf/commons/resource/information_16.png");
    public static final URL WARNING = MessageType.class.getResource("/com/lf/commons/resource/warning_16.png");
    public static final URL ERROR = MessageType.class.getResource("/com/lf/commons/resource/error_16.png");
    public static final URL SUCCESS = MessageType.class.getResource("/com/lf/commons/resource/check_16.png");
    public static final URL PROGRESS = MessageType.class.getResource("/com/lf/commons/resource/hourglass_16.png");
    /**
     * The same icon as PROGRESS, so the two compare equal.
     */
    public static final URL BUSY = PROGRESS;
    /** A message without icon. */
    public static final URL PLAIN = null;

    private MessageType() {
    }
}
