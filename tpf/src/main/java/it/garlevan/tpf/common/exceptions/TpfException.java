package it.garlevan.tpf.common.exceptions;

/**
 * Base of the framework's checked exceptions.
 */
public class TpfException extends Exception {

    public TpfException(String message) {
        super(message);
    }

    public TpfException(String message, Throwable cause) {
        super(message, cause);
    }
}
