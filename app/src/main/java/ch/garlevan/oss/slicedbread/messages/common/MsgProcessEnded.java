package ch.garlevan.oss.slicedbread.messages.common;

import ch.garlevan.oss.slicedbread.messages.MsgCommon;

/**
 * Tells that a process has ended: sent by the console to the parent of a process whose run()
 * has returned (from the ended PID), or by a process itself to whoever asked it to stop.
 */
public class MsgProcessEnded extends MsgCommon {
}
