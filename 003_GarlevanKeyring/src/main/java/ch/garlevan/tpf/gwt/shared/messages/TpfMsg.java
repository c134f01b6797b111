package ch.garlevan.tpf.gwt.shared.messages;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A message between the panels of the client and the processors of the server. The console
 * sends it to the message servlet, which runs the processor that getProcessor() names and sends
 * back the messages the processor answers with; each of them goes to the panel whose local
 * address is its toPanel. A message that failed comes back with status ERROR and its
 * description.
 */
public class TpfMsg implements IsSerializable {

    /** The local address of the panel that gets the answer. */
    public String toPanel = "";
    /** Set by the server on the answer. */
    public SvcStatus responseStatus = null;
    /** With status ERROR: what went wrong, for the user. */
    public String responseDescription = "";
    /** True: the client is held (a modal wait) until the answer comes. */
    public boolean lockUntilComplete = false;

    /**
     * The fully qualified class name of the server processor; "" for a message that only
     * travels between the panels of the client.
     */
    public String getProcessor() {
        return "";
    }

    @Override
    public String toString() {
        return getClass().getName() + " to " + toPanel + " (" + responseStatus + ")";
    }
}
