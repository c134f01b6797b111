/*
 * Tests how TcpURI.build parses connection strings and which stop word a MgrAction waits for
 * before its reply counts as complete. Input is trimmed and the scheme is matched regardless of
 * case, a missing port gets a default, and a malformed string gives type UNKNOWN instead of an
 * exception. buildWithExceptionUnlessTcp throws for a string that is not tcp.
 */
package it.garlevan.app.queuemetrics.asterisk.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.common.exceptions.TechException;

import org.junit.jupiter.api.Test;

class TcpURITest {

    @Test
    void addressesAreParsedWithDefaultPorts() {
        TcpURI t = TcpURI.build(" TCP:admin:pa:ss@10.1.2.3 ");
        assertEquals(TcpURI.Type.TCP, t.type);
        // The login ends at the first colon and the password runs to the @, so "admin:pa:ss"
        // splits into admin and pa:ss.
        assertEquals("admin|pa:ss|10.1.2.3|5038", t.login + "|" + t.pwd + "|" + t.server + "|" + t.port);
        // toString lowercases the scheme, masks the password and adds the default port.
        assertEquals("tcp:admin:***@10.1.2.3:5038", t.toString());

        TcpURI f = TcpURI.build("fsw:ClueCon@pbx:8022");
        assertEquals(TcpURI.Type.FSW, f.type);
        assertEquals("ClueCon|pbx|8022", f.login + "|" + f.server + "|" + f.port);

        assertEquals("/tmp/a.txt", TcpURI.build("file:/tmp/a.txt").filename);
        // These strings have no scheme, an unknown scheme, no host, a port that is not a number,
        // or no file name.
        for (String bad : new String[] {"", "10.0.0.1", "http://x", "tcp:a:b@", "tcp:a:b@h:port", "file:"}) {
            assertEquals(TcpURI.Type.UNKNOWN, TcpURI.build(bad).type, bad);
        }
        assertThrows(TechException.class, () -> TcpURI.buildWithExceptionUnlessTcp("fsw:x@h"));
    }

    @Test
    void actionsWaitForTheirCompletionEventOrTheirActionId() {
        MgrAction q = MgrAction.QueueStatus();
        assertEquals("QueueStatusComplete", q.getActionComplete());
        assertEquals("Event: QueueStatusComplete", q.waitForStopWord());

        MgrAction o = MgrAction.Originate("Local/10@qm", "10", "qm", "", "A=1| |B=x\ny");
        // Originate has no completion event, so it waits for the line carrying its own ActionID.
        assertEquals("", o.getActionComplete());
        assertEquals("ActionID: " + o.getActionID(), o.waitForStopWord());
        // Variables are split on |, blank ones are dropped and newlines become spaces, so "A=1|
        // |B=x\ny" gives two Variable lines, A=1 and B=x y.
        assertTrue(o.toString().endsWith("Priority: 1\r\nAsync: true\r\nVariable: A=1\r\nVariable: B=x y\r\n\r\n"), o.toString());
    }
}
