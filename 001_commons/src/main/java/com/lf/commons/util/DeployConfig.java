package com.lf.commons.util;

/**
 * What the program says of itself when it starts: its product name and version.
 */
public class DeployConfig {
    private final String productName;
    private final String version;

    public DeployConfig(String productName, String version) {
        this.productName = productName;
        this.version = version;
    }

    public String getProductName() {
        return productName;
    }

    public String getVersion() {
        return version;
    }
}
