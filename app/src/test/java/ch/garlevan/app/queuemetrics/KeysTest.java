/*
 * Checks the Keys access rules on users built from a space-separated key string: the synchronizer
 * needs both USRADMIN and SYNCHRONIZER, while the admin homepage menu opens with any one of the
 * administrative keys tried and stays shut for USER and QUEUE_AN.
 */
package ch.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.common.containers.LUser;

import org.junit.jupiter.api.Test;

class KeysTest {

    private static LUser user(String keys) {
        return new LUser("5", "u", "U", "", "1", keys, "", "0");
    }

    @Test
    void synchronizerNeedsBothKeys() {
        assertFalse(Keys.canAccessSynchronizer(user("SYNCHRONIZER")));
        assertTrue(Keys.canAccessSynchronizer(user("USRADMIN SYNCHRONIZER")));
    }

    @Test
    void adminHomepageMenuOpensWithAnyAdministrativeKey() {
        assertFalse(Keys.canAccessRightHomepageMenu(user("USER QUEUE_AN")));
        assertTrue(Keys.canAccessRightHomepageMenu(user("USR_DNIS")));
        assertTrue(Keys.canAccessRightHomepageMenu(user("EDIT_CFG")));
        assertTrue(Keys.canAccessRightHomepageMenu(user("USR_DIAGNOSTICS")));
    }
}
