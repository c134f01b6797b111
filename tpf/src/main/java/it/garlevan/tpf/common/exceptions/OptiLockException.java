package it.garlevan.tpf.common.exceptions;

/**
 * A record was changed by someone else since it was read (optimistic lock on sys_optilock).
 */
public class OptiLockException extends TpfException {

    public OptiLockException(String message) {
        super(message);
    }
}
