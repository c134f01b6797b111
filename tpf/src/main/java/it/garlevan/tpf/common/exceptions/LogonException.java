package it.garlevan.tpf.common.exceptions;

/**
 * A logon was refused (unknown user, wrong password, disabled account).
 */
public class LogonException extends UserException {

    public LogonException(String message) {
        super(message);
    }
}
