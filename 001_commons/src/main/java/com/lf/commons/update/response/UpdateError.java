package com.lf.commons.update.response;

import java.util.Properties;

import com.lf.commons.update.UpdateResponse;

/**
 * The update server's answer where it cannot give a release list; its entry MESSAGE says why.
 */
public class UpdateError extends UpdateResponse {
    public UpdateError(Properties properties) {
        super(properties);
    }

    /** The answer as the text of its properties, in the charset. */
    public String getContents(String charset) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            properties.store(out, null);
            return out.toString(charset);
        } catch (java.io.IOException e) {
            // On failure, e.g. an unknown charset name, the exception's text is returned instead.
            return e.toString();
        }
    }
}
