/*
 * Tests the static helpers in FA, most of them without a database: lookups in an LTable, defaults
 * put into an LContext, masking of secrets, the public base URL, a date-and-time pair of form
 * fields, and locale-tolerant number parsing. The request in the URL test is a
 * java.lang.reflect.Proxy that answers each method from a map. The last test writes users with a
 * fat_ prefix into arch_users, deletes such rows before and after, and checks which of them hold a
 * key.
 */
package it.garlevan.app.queuemetrics;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class FATest {

    @Test
    void lookupsFallBackWhenMissing() {
        // Row 0 holds the name in column 0 and the composition "300|301" in column 1.
        // decodificaDaLTable matches the value against column 1 and returns column 0.
        LTable q = new LTable();
        q.putS(0, 0, "Sales");
        q.putS(0, 1, "300|301");
        assertEquals("Sales", FA.decodificaDaLTable("300|301", q, 1, 0, false));
        // An unknown code comes back as itself from trovaNomeCoda but as "" from
        // decodificaDaLTable; an empty table gives the group id "0".
        assertEquals("999", FA.trovaNomeCoda("999", q));
        assertEquals("", FA.decodificaDaLTable("999", q, 1, 0, false));
        assertEquals("0", FA.retrieveAgentGroupId(new LTable(), "agent/1"));
    }

    @Test
    void defaultsFillFieldsThatAreAbsentOrWrittenAsNull() {
        LContext c = new LContext();
        c.putS("A", "null");   // an absent Integer, written by String.valueOf
        c.putS("B", "5");
        // A holds the text "null", which counts as not defined and becomes 60; B keeps 5; C is
        // absent and becomes the int 7.
        FA.setIfNotDefined(c, "A", "60");
        FA.setIfNotDefined(c, "B", "60");
        FA.setIfNotDefined(c, "C", 7);
        assertEquals("60 5 7", c.getS("A") + " " + c.getS("B") + " " + c.getI("C"));
    }

    @Test
    void secretsHidden() {
        assertEquals("", FA.hideWithStars(""));
        // A short value becomes eight stars rather than one star per character. A longer value
        // keeps two characters at each end: "abcdefghyz" gives "ab", six stars, "yz".
        assertEquals("********", FA.partiallyHideWithStars("short"));
        assertEquals("ab******yz", FA.partiallyHideWithStars("abcdefghyz"));
    }

    @Test
    void publicUrlFromPropertyElseFromProxy() {
        Map<String, Object> r = Map.of("getScheme", "http", "getServerName", "10.0.0.5", "getServerPort", 8080,
                "getContextPath", "/qm", "getHeader:X-Forwarded-Proto", "https", "getHeader:X-Forwarded-Host", "cc.example.org");
        // Each call answers r.get(name), or r.get(name + ":" + argument) when it has exactly one
        // argument; calls missing from the map answer null.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> r.get(m.getName() + (a != null && a.length == 1 ? ":" + a[0] : "")));
        LProperties props = new LProperties();
        // With no default.publicUrl, the forwarded proto and host take the place of the request's
        // scheme, server name and port, and the context path and a trailing slash are added. Once
        // the property is set, it is used as is plus a slash.
        assertEquals("https://cc.example.org/qm/", FA.getPublicQmBaseUrlWithSlash(req, props));
        props.putS("default.publicUrl", "http://qm.example.org/x");
        assertEquals("http://qm.example.org/x/", FA.getPublicQmBaseUrlWithSlash(req, props));
    }

    @Test
    void comboDateAndTime() {
        LContext c = new LContext();
        c.putS("D", "keep");
        // Without D_date and D_time, D is left as it was.
        FA.getJQueryComboDataOra("D", c);
        assertEquals("keep", c.getS("D"));
        c.putS("D_date", "2024-01-31");
        c.putS("D_time", "9:05");
        // The time 9:05 is padded to 09:05:00 and joined to the date with a space.
        FA.getJQueryComboDataOra("D", c);
        assertEquals("2024-01-31 09:05:00", c.getS("D"));
        // An empty date removes D altogether.
        c.putS("D_date", "");
        FA.getJQueryComboDataOra("D", c);
        assertFalse(c.defined("D"));
    }

    @Test
    void numbersAsTyped() {
        // With the Italian locale, both a comma and a dot work as the decimal separator; text that
        // is not a number gives 0.
        assertEquals(12.5f, FA.getFloatNum("12,5", Locale.ITALIAN));
        assertEquals(12.5f, FA.getFloatNum("12.5", Locale.ITALIAN));
        assertEquals(0f, FA.getFloatNum("abc", Locale.ENGLISH));
    }

    @Test
    void usersWithKeyByClassOwnKeyOrMasterkey() throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement()) {
            st.execute("DELETE FROM arch_users WHERE login LIKE 'fat_%'");
            // Five users, one per case: fat_class relies on its class 2, fat_own on AGENT among
            // its own space-separated keys, and fat_master on the masterkey flag. fat_off is
            // disabled, and fat_none has none of these.
            st.execute("INSERT INTO arch_users (login, classe, chiavi_utente, masterkey, abilitato) VALUES"
                    + " ('fat_class', 2, '', 0, 1), ('fat_own', 3, 'X AGENT', 0, 1), ('fat_master', 3, '', 1, 1),"
                    + " ('fat_off', 2, '', 0, 0), ('fat_none', 3, '', 0, 1)");
            LTable lt = FA.caricaUtentiConChiave(c, "AGENT");
            StringBuilder sb = new StringBuilder();
            // Column 1 of the result holds the login, and rows of other users are skipped; the
            // expected string also fixes the order of the three logins.
            for (int i = 0; i < lt.numRows(); i++) {
                if (lt.getS(i, 1).startsWith("fat_")) {
                    sb.append(lt.getS(i, 1)).append(' ');
                }
            }
            assertEquals("fat_class fat_master fat_own ", sb.toString());
            st.execute("DELETE FROM arch_users WHERE login LIKE 'fat_%'");
        }
    }
}
