package ch.garlevan.tpf.gwt.shared.syslog;

/**
 * The weight of a syslog entry.
 */
public enum SyslogLevel {
    INFO
}
