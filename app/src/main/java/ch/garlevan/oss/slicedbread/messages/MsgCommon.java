package ch.garlevan.oss.slicedbread.messages;

/**
 * Base of the general-purpose messages (the console's own in messages.common, and those that
 * tasks define for themselves).
 */
public abstract class MsgCommon extends Msg {
}
