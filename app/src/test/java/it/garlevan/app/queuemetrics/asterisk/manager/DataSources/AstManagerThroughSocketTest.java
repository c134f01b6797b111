/*
 * Checks answerEnd, which finds where one reply ends in a read buffer and returns -1 while that
 * reply is incomplete or its stop word is absent.
 */
package it.garlevan.app.queuemetrics.asterisk.manager.DataSources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AstManagerThroughSocketTest {

    @Test
    void anAnswerEndsWithTheBlockOfItsStopWord() {
        String ami = "Response: Success\r\nActionID: A1\r\nMessage: ok\r\n\r\nEvent: X\r\n";
        assertEquals(ami.indexOf("Event"), AstManagerThroughSocket.answerEnd(ami, "ActionID: A1"));
        assertEquals(-1, AstManagerThroughSocket.answerEnd("Response: Success\r\nActionID: A1\r\n", "ActionID: A1"));
        assertEquals(-1, AstManagerThroughSocket.answerEnd(ami, "ActionID: A2"));

        String fsw = "Content-Type: api/response\nContent-Length: 4\n\n+OK\n";
        // With a blank-line stop word the body counted by Content-Length is included: the 4
        // characters "+OK\n" after the headers put the end at the full length, and one character
        // short gives -1.
        assertEquals(fsw.length(), AstManagerThroughSocket.answerEnd(fsw, "\n\n"));
        assertEquals(-1, AstManagerThroughSocket.answerEnd(fsw.substring(0, fsw.length() - 1), "\n\n"));
    }
}
