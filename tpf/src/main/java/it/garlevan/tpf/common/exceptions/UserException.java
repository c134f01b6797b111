package it.garlevan.tpf.common.exceptions;

/**
 * A message for the user (an error or an outcome); texts that start with "#" are
 * translated by the decoder before they are shown.
 */
public class UserException extends TpfException {

    public UserException(String message) {
        super(message);
    }
}
