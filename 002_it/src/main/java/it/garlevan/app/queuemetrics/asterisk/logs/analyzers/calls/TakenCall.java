/*
 * A taken call that adds the transfer and reason-ok strings to the shared call data. It extends
 * interning to the transfer and treats a caller equal to "*" as incomplete.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;

public class TakenCall extends BasicCall implements Serializable, Cloneable {

    private String transfer = null;
    private String reasonOk = null;


    @Override
    public String toString() {
        return "TakenCall{" +
                "transfer='" + transfer + '\'' +
                ", reasonOk='" + reasonOk + '\'' +
                "} " + super.toString();
    }


    /** makes sure all relevant strings for this call get "intern"ed */
    @Override
    public void forceIntern() {
        // The parent's strings are interned first; of this class's two fields, only the transfer
        // is then passed through xIntern.
        super.forceIntern();
        setTransfer(xIntern(getTransfer()));
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    public String getReasonOk() {
        return reasonOk;
    }

    public void setReasonOk(String reasonOk) {
        this.reasonOk = reasonOk;
    }

    /**
     * A null caller counts as complete; only a caller that is exactly "*" makes the call
     * incomplete.
     */
    public boolean isIncomplete() {
        String sCaller = getCaller();
        if (sCaller == null) {
            return false;
        } else {
            return sCaller.equals("*");
        }
    }

    @Override public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
