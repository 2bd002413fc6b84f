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

    /** The build: the date and time the program's classes were built, as yyyyMMddHHmm. */
    public String getBuild() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmm").format(getBuildDate());
    }

    /** When the program's classes were built: the time of the jar or class folder they are in. */
    public java.util.Date getBuildDate() {
        try {
            return new java.util.Date(new java.io.File(DeployConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI()).lastModified());
        } catch (Exception e) {
            return new java.util.Date(0);
        }
    }
}
