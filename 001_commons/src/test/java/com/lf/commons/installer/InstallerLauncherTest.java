/*
 * Checks that adjustMaxMemory rewrites the -Xmx line in the vmoptions file beside the module named
 * by a system property. The -Xms line must be kept as it was.
 */
package com.lf.commons.installer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class InstallerLauncherTest {
    @Test
    void maxMemoryIsRewrittenInTheVmOptions(@TempDir File dir) throws Exception {
        File module = new File(dir, "BattMan.exe");
        // The module file only has to exist; its content is empty.
        Files.writeString(module.toPath(), "");
        File vmoptions = new File(dir, "BattMan.vmoptions");
        Files.writeString(vmoptions.toPath(), "-Xms64M\n-Xmx512M\n");
        // The vmoptions file is found from this property and has the module's base name, BattMan,
        // and the extension vmoptions.
        System.setProperty(InstallerLauncher.MODULE_NAME_PROPERTY, module.getPath());
        try {
            // A null result goes with a successful rewrite; the file then holds -Xmx1024M in place
            // of -Xmx512M.
            assertNull(InstallerLauncher.adjustMaxMemory(1024));
            // The rewritten file ends each line with the platform's line separator, not the \n it
            // was written with.
            assertEquals("-Xms64M" + System.lineSeparator() + "-Xmx1024M" + System.lineSeparator(), Files.readString(vmoptions.toPath()));
        } finally {
            // The property is cleared in finally so it does not leak into other tests.
            System.clearProperty(InstallerLauncher.MODULE_NAME_PROPERTY);
        }
    }
}
