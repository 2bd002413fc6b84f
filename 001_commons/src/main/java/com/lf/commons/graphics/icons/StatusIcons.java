package com.lf.commons.graphics.icons;

import java.net.URL;

/**
 * The icons that mark the state of a row: active, inactive or deleted (in the trash).
 */
public class StatusIcons {
    /**
     * getResource gives null when the file is not on the class path, so each of these may be null.
     */
    public static final URL ACTIVE_ICON = StatusIcons.class.getResource("/com/lf/commons/resource/check_16.png");
    public static final URL INACTIVE_ICON = StatusIcons.class.getResource("/com/lf/commons/resource/empty_16.png");
    public static final URL DELETED_ICON = StatusIcons.class.getResource("/com/lf/commons/resource/delete2_16.png");
}
