/*
 * Holds one recording entry as plain public string fields, each starting as an empty string rather
 * than null, plus a check that matches a type against the source or destination type, ignoring
 * case.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

public class SvcRecordingRecordingsList {
    public String ctype = "";
    public String cnumber = "";
    public String stype = "";
    public String snumber = "";
    public String dtype = "";
    public String dnumber = "";
    public String asteriskid = "";
    public String uniqueid = "";
    public String callid = "";
    public String recordgroup = "";
    public String recordid = "";
    public String path = "";

    public SvcRecordingRecordingsList() {
    }

    /**
     * equalsIgnoreCase is called on the argument, so a null stype or dtype simply fails to match,
     * but what itself must not be null.
     */
    public boolean hasStypeOrDtypeAs(String what) {
        return what.equalsIgnoreCase(stype) || what.equalsIgnoreCase(dtype);
    }

    @Override
    public String toString() {
        return "SvcRecordingRecordingsList{" +
                "ctype=" + ctype +
                ", cnumber=" + cnumber +
                ", stype=" + stype +
                ", snumber=" + snumber +
                ", asteriskid=" + asteriskid +
                ", uniqueid=" + uniqueid +
                ", callid=" + callid +
                ", recordgroup=" + recordgroup +
                ", recordid=" + recordid +
                ", path=" + path +
                '}';
    }
}
