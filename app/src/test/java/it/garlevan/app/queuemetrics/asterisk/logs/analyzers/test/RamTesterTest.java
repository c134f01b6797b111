/*
 * Runs RamTester 20 times on a task that allocates a 1,000,000-byte array, captures what it prints
 * to System.out, and checks that the reported heap per loop is at least 500,000 bytes.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.test;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

class RamTesterTest {

    @Test
    void heapPerLoopCountsTheObjectsMade() {
        RamTester t = new RamTester() {
            @Override
            public Object run() {
                return new byte[1000000];
            }
        };
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            t.runTest(t, 20);
        } finally {
            // Put back in finally, so a failing run still restores System.out for the other tests.
            System.setOut(out);
        }
        Matcher m = Pattern.compile("Heap: *(-?\\d+)\\.\\d+b").matcher(buf.toString());
        assertTrue(m.find() && Long.parseLong(m.group(1)) >= 500000, buf.toString());
    }
}
