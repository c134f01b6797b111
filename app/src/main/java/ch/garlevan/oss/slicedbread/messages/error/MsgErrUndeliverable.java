package ch.garlevan.oss.slicedbread.messages.error;

import ch.garlevan.oss.slicedbread.messages.Msg;

/**
 * Sent back by the console to the sender of a message whose recipient is not (or no longer)
 * registered.
 */
public class MsgErrUndeliverable extends Msg {

    private final Msg undelivered;

    public MsgErrUndeliverable(Msg undelivered) {
        this.undelivered = undelivered;
        setToPid(undelivered.getFromPid());
    }

    @Override
    public String toString() {
        return "MsgErrUndeliverable: " + undelivered;
    }
}
