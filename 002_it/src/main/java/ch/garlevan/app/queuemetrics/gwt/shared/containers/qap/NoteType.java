package ch.garlevan.app.queuemetrics.gwt.shared.containers.qap;

/**
 * What type of note this is.
 */
public enum NoteType {
    /**
     * ItemNote builds EVENT notes with a title only and NOTE items with a title and a body.
     */
    EVENT,
    NOTE;
}
