package ch.garlevan.tpf.gwt.shared.messages;

/**
 * The outcome of a message: LOGIN_REQD when its processor needs a logged-on user and there is
 * none, LOGIN_ERROR when a logon was refused.
 */
public enum SvcStatus {
    OK,
    ERROR,
    LOGIN_ERROR,
    LOGIN_REQD
}
