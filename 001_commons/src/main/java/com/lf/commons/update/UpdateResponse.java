package com.lf.commons.update;

import java.util.Properties;

/**
 * An answer of the update server: a text of properties whose entry CONTENT names its kind.
 */
public abstract class UpdateResponse {
    /**
     * The server's entries as read; subclasses take their values from it.
     */
    protected final Properties properties;

    protected UpdateResponse(Properties properties) {
        this.properties = properties;
    }
}
