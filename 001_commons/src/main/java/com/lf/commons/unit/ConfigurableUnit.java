package com.lf.commons.unit;

import com.lf.commons.codec.Configuration;

/**
 * A part of the program that keeps settings: the {@link UnitRegistry} hands it the application's
 * configuration to load its settings from when it is registered, and to store them into when it
 * is unregistered or the program exits.
 */
public interface ConfigurableUnit {
    /** Loads the unit's settings, kept under the given id, from the configuration. */
    void configureUnit(String id, Configuration configuration);

    /** Stores the unit's settings under the given id into the configuration. */
    void storeUnit(String id, Configuration configuration);

    /**
     * Called by the registry after configureUnit, once the unit is in the registry under the id.
     */
    void unitRegistered(UnitRegistry registry, String id);

    /**
     * Called after the unit has left the registry; storeUnit ran before only where the registry
     * was asked to store.
     */
    void unitUnregistered(UnitRegistry registry, String id);
}
