/*
 * Couples an action code with its label and level; SyslogCodes.getLabel scans its list of these
 * for the first matching code.
 */
package ch.garlevan.tpf.gwt.shared.syslog;

/**
 * The label of one syslog action code.
 */
public class SyslogEntry {

    public String label;
    public int code;
    public SyslogLevel level;

    public static SyslogEntry build(String label, int code, SyslogLevel level) {
        SyslogEntry e = new SyslogEntry();
        e.label = label;
        e.code = code;
        e.level = level;
        return e;
    }
}
