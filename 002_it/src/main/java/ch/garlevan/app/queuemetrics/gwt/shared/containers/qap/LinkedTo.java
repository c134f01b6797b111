package ch.garlevan.app.queuemetrics.gwt.shared.containers.qap;

/**
 * Determines if the containing section is linked to a client or to
 * a specific call
 */
public enum LinkedTo {
    /**
     * The section is linked to neither a case nor a client.
     */
    NONE,
    CASE,
    CLIENT;
}
