package ch.garlevan.oss.slicedbread.messages.common;

import ch.garlevan.oss.slicedbread.containers.PID;
import ch.garlevan.oss.slicedbread.messages.MsgCommon;

/**
 * Asks a process to end. The process ends on its own terms; its parent then gets a
 * MsgProcessEnded.
 */
public class MsgPleaseStop extends MsgCommon {

    public static MsgPleaseStop build(PID from, PID to) {
        MsgPleaseStop m = new MsgPleaseStop();
        m.setRecipients(from, to);
        return m;
    }
}
