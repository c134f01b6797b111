package ch.garlevan.tpf.gwt.shared.exceptions;

/**
 * A processor was run without the message it expects.
 */
public class GenericError extends TpfGwtException {

    public GenericError() {
        description = "Generic error: no valid request";
        techDescription = description;
    }
}
