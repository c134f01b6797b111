/*
 * Reply for calls that have no result: ok builds state "OK" with an empty description, while ko
 * builds "KO" and carries the reason.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

/**
 * Object used by servlets not having a result to transmit
 * to the client.
 */
public class NoReply {
    
    public String state = "";
    public String description = "";
    
    @Override
    public String toString() {
        return "NoReply:" + state;
    }
    
    public static NoReply ok() {
        return build("OK", "");
    }
    
    public static NoReply ko(String description) {
        return build("KO", description);
    }
    
    private static NoReply build( String state, String description ) {
        NoReply r = new NoReply();
        r.state = state;
        r.description = description;
        return r;
    }
    
    public boolean isFailed() {
        // Compared ignoring case, so "ko" also counts as failed; any other state, including an
        // empty one, does not.
        return this.state.equalsIgnoreCase("KO");
    }
}
