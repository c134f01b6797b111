package it.garlevan.tpf.common.exceptions;

/**
 * A technical error: the servlet shows it on its error page.
 */
public class TechException extends TpfException {

    public TechException(String message) {
        super(message);
    }

    public TechException(String message, Throwable cause) {
        super(message, cause);
    }
}
