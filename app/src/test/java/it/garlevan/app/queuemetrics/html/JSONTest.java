/*
 * Checks that JSON.serializeTable escapes quotes, backslashes and newlines, and pads the shorter
 * row with empty strings to the widest row.
 */
package it.garlevan.app.queuemetrics.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.garlevan.tpf.common.containers.LTable;

import org.junit.jupiter.api.Test;

class JSONTest {

    @Test
    void tableRowsAreEscapedAndPaddedToTheWidestRow() {
        LTable lt = new LTable();
        lt.putS(0, 0, "a\"b\\");
        lt.putS(0, 1, "x\ny");
        lt.putS(1, 0, "1");
        assertEquals("[[\"a\\\"b\\\\\",\"x\\ny\"],[\"1\",\"\"]]", JSON.serializeTable(lt));
    }
}
