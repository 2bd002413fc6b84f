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
}
