/*
 * Checks that updateTpfProperties, given a directory, a new value and a key name, rewrites only
 * that key's line in the tpf.properties found there and keeps the comment and the other lines in
 * their order.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpdaterOfLicenseTest {

    private final UpdaterOfLicense u = new UpdaterOfLicense();

    @Test
    void keyReplacesItsLineOnly(@TempDir Path dir) throws Exception {
        // @TempDir gives each run an empty directory, so the real settings file is not touched.
        Path f = dir.resolve("tpf.properties");
        Files.write(f, List.of("# settings", "JDBC_URI=jdbc:x", "LICENZA_ARCHITETTURA=OLD"));
        assertTrue(u.updateTpfProperties(dir.toString(), "NEWKEY", "LICENZA_ARCHITETTURA"));
        assertEquals(List.of("# settings", "JDBC_URI=jdbc:x", "LICENZA_ARCHITETTURA=NEWKEY"),
                Files.readAllLines(f, StandardCharsets.UTF_8));
    }
}
