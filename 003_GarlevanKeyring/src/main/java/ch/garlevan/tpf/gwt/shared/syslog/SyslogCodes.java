package ch.garlevan.tpf.gwt.shared.syslog;

import java.util.ArrayList;
import java.util.List;

/**
 * The action codes an app writes to its syslog, with their labels; each app fills lEntries.
 */
public class SyslogCodes {

    protected List<SyslogEntry> lEntries = new ArrayList<SyslogEntry>();

    /** The label of the code, or the code itself when it has none. */
    public String getLabel(int code) {
        for (SyslogEntry e : lEntries) {
            if (e.code == code) {
                return e.label;
            }
        }
        return "" + code;
    }
}
