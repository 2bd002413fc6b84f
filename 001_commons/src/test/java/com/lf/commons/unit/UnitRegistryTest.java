/*
 * Checks that UnitRegistry loads a unit's settings when the unit is registered and stores them
 * when the program prepares to exit. A small unit persists one check box and records the id it was
 * registered under. The stored state is read back by a second registry over the same settings
 * file.
 */
package com.lf.commons.unit;

import com.lf.commons.codec.Configuration;
import com.lf.commons.util.DeployConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JCheckBox;
import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class UnitRegistryTest {
    /**
     * Test unit that saves and loads its check box under the key box, and keeps the id of its
     * current registration.
     */
    static class Unit implements ConfigurableUnit {
        final JCheckBox box = new JCheckBox();
        /**
         * Set by unitRegistered and reset to null by unitUnregistered, so the test can see both
         * callbacks.
         */
        String registeredAs;

        public void configureUnit(String id, Configuration configuration) {
            UnitConfigs.load(id, configuration, box, "box");
        }

        public void storeUnit(String id, Configuration configuration) {
            UnitConfigs.store(id, configuration, box, "box");
        }

        public void unitRegistered(UnitRegistry registry, String id) {
            registeredAs = id;
        }

        public void unitUnregistered(UnitRegistry registry, String id) {
            registeredAs = null;
        }
    }

    @Test
    void settingsAreStoredOnExitAndLoadedOnRegistration(@TempDir File dir) throws Exception {
        // The settings file lies in a folder that does not exist yet.
        File settings = new File(dir, "sub/settings.conf");
        UnitRegistry registry = new UnitRegistry(settings, new DeployConfig("Test", "1"));
        Unit unit = new Unit();
        // Registration loads the unit's settings; no file has been written yet, so the box stays
        // unselected.
        registry.registerUnit("unit", unit);
        assertEquals("unit", unit.registeredAs);
        assertFalse(unit.box.isSelected());
        unit.box.setSelected(true);
        // prepareExit writes the selected box to the file and unregisters the unit, as the next
        // two checks show.
        registry.prepareExit(true, true);
        assertNull(unit.registeredAs);
        assertFalse(registry.isRegistered(unit));

        Unit again = new Unit();
        // A new registry over the same file loads the stored state into a fresh unit when it is
        // registered.
        new UnitRegistry(settings, new DeployConfig("Test", "1")).registerUnit("unit", again);
        assertTrue(again.box.isSelected());
    }
}
