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
        // A new format is made on each call because SimpleDateFormat is not thread-safe. It writes
        // in the default time zone, so one jar can give different builds in different zones.
        return new java.text.SimpleDateFormat("yyyyMMddHHmm").format(getBuildDate());
    }

    /** When the program's classes were built: the time of the jar or class folder they are in. */
    public java.util.Date getBuildDate() {
        try {
            // A missing file gives 0 from lastModified. Any failure here, such as no code source
            // or a location that is no file URI, falls back to the epoch, so getBuild never
            // throws.
            return new java.util.Date(new java.io.File(DeployConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI()).lastModified());
        } catch (Exception e) {
            return new java.util.Date(0);
        }
    }

    private String updateUrl;
    private java.net.URL buyUrl;
    private java.net.URL evaluationUrl;

    /** The web page where the program is bought, or null where none is set. */
    public java.net.URL getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(java.net.URL buyUrl) {
        this.buyUrl = buyUrl;
    }

    /** The web page where an evaluation licence is asked for, or null where none is set. */
    public java.net.URL getEvaluationUrl() {
        return evaluationUrl;
    }

    public void setEvaluationUrl(java.net.URL evaluationUrl) {
        this.evaluationUrl = evaluationUrl;
    }

    /** The id of this release, which the update server compares with its releases: the version. */
    public String getId() {
        // getUpdateType compares this id with a release id, so the version must have the form
        // major.java.minor.build.
        return version;
    }

    /** The address of the update server's release list, or null where none is set. */
    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * How much newer the release id (major.java.minor.build) is than the current one: 1 major,
     * 2 Java, 3 minor, 4 build; 0 where it is not newer or an id cannot be read.
     */
    public static int getUpdateType(String currentId, String releaseId) {
        try {
            String[] current = currentId.split("\\.");
            String[] release = releaseId.split("\\.");
            for (int i = 0; i < Math.min(4, release.length); i++) {
                int c = i < current.length ? Integer.parseInt(current[i]) : 0;
                int r = Integer.parseInt(release[i]);
                // The first part that differs decides, and an older release gives 0. Equal ids, or
                // a release with fewer parts, leave the loop and give 0.
                if (r != c) return r > c ? i + 1 : 0;
            }
        } catch (NumberFormatException e) {
            // an id that is no version is no update
        }
        // Only unreadable numbers are turned into 0. Both ids must be non-null.
        return 0;
    }

    /** The product name, version and build, under these names. */
    public java.util.Properties getProperties() {
        java.util.Properties properties = new java.util.Properties();
        // Properties rejects null values, so a null product name or version makes this throw.
        properties.setProperty("Product", productName);
        properties.setProperty("Version", version);
        properties.setProperty("Build", getBuild());
        return properties;
    }

    public String getName() {
        return productName;
    }

    public String getAppName() {
        return productName;
    }

    public String getAppVersion() {
        return version;
    }

    public String getAppBuild() {
        return getBuild();
    }

    /** The locale and pattern that the build date reads in as text (as Date.toString() writes it). */
    public String getBuildLocale() {
        return "en";
    }

    /**
     * The pattern is read with getBuildLocale(). English is needed because Date.toString() always
     * writes English day and month names.
     */
    public String getBuildPattern() {
        return "EEE MMM dd HH:mm:ss zzz yyyy";
    }

    private String copyright = "";
    private java.net.URL homepage;
    /** The version of the database schema this program works with (its update description's newest). */
    private String schemaVersion = "";

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public java.net.URL getHomepage() {
        return homepage;
    }

    public void setHomepage(java.net.URL homepage) {
        this.homepage = homepage;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /** @return name, version and build as one label, e.g. "BattMan 1.0 (202612121640)" */
    public static String formatVersion(String name, String version, String build) {
        // A null or empty build leaves only the name and version, with no parentheses.
        return name + " " + version + (build == null || build.isEmpty() ? "" : " (" + build + ")");
    }
}
