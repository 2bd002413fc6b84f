package com.lf.commons.unit;

import com.lf.commons.codec.Configuration;
import com.lf.commons.util.DeployConfig;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of the program's configurable units. It keeps the application's
 * {@link Configuration} in a settings file: units load their settings from it when they are
 * registered and store them into it when they leave; {@link #prepareExit(boolean, boolean)}
 * writes the file.
 */
public class UnitRegistry {
    private final File settingsFile;
    private final Configuration configuration = new Configuration();
    /**
     * Kept in registration order: prepareExit stores units in that order and getUnitId(Class)
     * returns the first registered match.
     */
    private final Map<String, ConfigurableUnit> units = new LinkedHashMap<>();
    private final DeployConfig deployConfig;

    /**
     * Reads the settings file where it exists.
     *
     * @throws IOException if the settings file exists and cannot be read.
     */
    public UnitRegistry(File settingsFile, DeployConfig deployConfig) throws IOException {
        this.settingsFile = settingsFile;
        this.deployConfig = deployConfig;
        configuration.setSorted(true);
        // A missing file leaves the configuration empty; the file is written only by prepareExit
        // with save.
        if (settingsFile.isFile()) configuration.loadProperties(settingsFile);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Configuration getSettings() {
        return getConfiguration();
    }

    /** The id under which the settings of the class's unit are kept (see getUnitId). */
    public String getHandler(Class<?> type) {
        return getUnitId(type);
    }

    /** The file filter registered under the name: the program registers none, so null. */
    public com.lf.commons.io.FileEntry findFilter(String name) {
        return null;
    }

    public DeployConfig getDeployConfig() {
        return deployConfig;
    }

    public DeployConfig getProduct() {
        return getDeployConfig();
    }

    /** Whether the program runs unlicensed: no licence check in this build says otherwise. */
    public boolean isTrial() {
        return true;
    }

    /** The folder for the program's temporary files, beside the settings file. */
    public File getTempDirectory() {
        // E.g. settings "/x/app.properties" give "/x/temp"; the folder is not created here.
        return new File(settingsFile.getAbsoluteFile().getParentFile(), "temp");
    }

    /** Registers the unit under the id and has it load its settings. */
    public synchronized void registerUnit(String id, ConfigurableUnit unit) {
        // An id already taken is overwritten without the earlier unit storing its settings.
        units.put(id, unit);
        unit.configureUnit(id, configuration);
        unit.unitRegistered(this, id);
    }

    /** Has the unit store its settings and takes it out of the registry. */
    public synchronized void unregisterUnit(ConfigurableUnit unit) {
        // Units are found by identity, not equals; an unknown unit is ignored.
        String id = getUnitId(unit);
        if (id == null) return;
        // Stored while the unit is still registered, before unitUnregistered runs.
        unit.storeUnit(id, configuration);
        units.remove(id);
        unit.unitUnregistered(this, id);
    }

    public synchronized boolean isRegistered(ConfigurableUnit unit) {
        return getUnitId(unit) != null;
    }

    /**
     * The id of the registered unit of the class; where none is registered, the class's simple name,
     * the id under which the program keeps the settings of its option pages.
     */
    public synchronized String getUnitId(Class<?> type) {
        // Falls back to the simple name, e.g. "OptionsPage" for a class OptionsPage.
        return units.entrySet().stream().filter(e -> type.isInstance(e.getValue())).map(Map.Entry::getKey).findFirst().orElse(type.getSimpleName());
    }

    private String getUnitId(ConfigurableUnit unit) {
        return units.entrySet().stream().filter(e -> e.getValue() == unit).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /**
     * Has every unit store its settings before the program ends.
     *
     * @param unregister whether the units are also taken out of the registry
     * @param save whether the settings file is written
     */
    public synchronized void prepareExit(boolean unregister, boolean save) {
        // Iterates a copy because unregisterUnit removes entries; looping over units itself would
        // throw ConcurrentModificationException.
        for (Map.Entry<String, ConfigurableUnit> unit : new LinkedHashMap<>(units).entrySet()) {
            if (unregister) unregisterUnit(unit.getValue());
            else unit.getValue().storeUnit(unit.getKey(), configuration);
        }
        if (save) {
            try {
                // Creates the folder so the first save of a new settings file can succeed.
                settingsFile.getAbsoluteFile().getParentFile().mkdirs();
                configuration.saveProperties(settingsFile);
            } catch (IOException e) {
                // A failed save surfaces as an unchecked exception to the caller of prepareExit.
                throw new IllegalStateException("Settings could not be saved to " + settingsFile, e);
            }
        }
    }

    /** The settings that units fall back to: none stored, so each unit takes its own defaults. */
    public Configuration getDefaultConfiguration() {
        // A new empty configuration on every call; what is put into it is not kept.
        return new Configuration();
    }

    /** Takes the unit out of the registry, storing its settings first only if asked to. */
    public synchronized void detachUnit(ConfigurableUnit unit, boolean store) {
        String id = getUnitId(unit);
        if (id == null) return;
        if (store) unit.storeUnit(id, configuration);
        units.remove(id);
        unit.unitUnregistered(this, id);
    }
}
