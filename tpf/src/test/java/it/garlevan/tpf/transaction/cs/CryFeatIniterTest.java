/*
 * Checks that CryFeatIniter.verify refuses both a missing licence key and a key it cannot verify.
 * The settings reach it through SysProps.load from a proxied ServletContext that maps real paths
 * into a temporary folder. The @AfterEach reload with no folder leaves no key behind for later
 * tests.
 */
package it.garlevan.tpf.transaction.cs;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryFeatIniterTest {

    /** A servlet context whose webapp is the folder (null: no files). */
    private static ServletContext webapp(Path root) {
        // Only getRealPath answers, by appending the requested path to root; every other method,
        // and every call when root is null, returns null.
        return (ServletContext) Proxy.newProxyInstance(CryFeatIniterTest.class.getClassLoader(),
                new Class<?>[]{ServletContext.class},
                (p, m, a) -> m.getName().equals("getRealPath") && root != null ? root + (String) a[0] : null);
    }

    @AfterEach
    void noSettings() throws Exception {
        SysProps.load(webapp(null));
    }

    @Test
    void noKeyIsRefused() throws Exception {
        // Loading with no folder clears any key another test may have left.
        SysProps.load(webapp(null));
        TechException e = assertThrows(TechException.class, () -> new CryFeatIniter().verify());
        assertTrue(e.getMessage().startsWith("No licence key"));
    }

    @Test
    void aKeyThatCannotBeVerifiedIsRefused(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("WEB-INF"));
        // Written where getRealPath points for WEB-INF/tpf.properties, so SysProps picks up the
        // key, which verify must still reject.
        Files.writeString(dir.resolve("WEB-INF/tpf.properties"), "LICENZA_ARCHITETTURA=AAAA-BBBB-CCCC-DDDD\n");
        SysProps.load(webapp(dir));
        TechException e = assertThrows(TechException.class, () -> new CryFeatIniter().verify());
        assertTrue(e.getMessage().contains("cannot be verified"));
    }
}
