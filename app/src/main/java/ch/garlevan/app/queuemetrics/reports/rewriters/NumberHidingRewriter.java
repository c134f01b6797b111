package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Hides the caller numbers of the calls and info records: the last HIDDEN_DIGITS characters of
 * each number become "*" (a shorter number is hidden whole). The records are copies, so the
 * analysis they come from keeps the real numbers.
 */
public class NumberHidingRewriter extends QlogRewriter {

    public static final int HIDDEN_DIGITS = 4;

    @Override
    public void rewrite() {
        List<TakenCall> outTc = new ArrayList<>();
        for (TakenCall c : input.tc) outTc.add((TakenCall) hide(c));
        List<LostCall> outLc = new ArrayList<>();
        for (LostCall c : input.lc) outLc.add((LostCall) hide(c));
        List<BasicCall> outBc = new ArrayList<>();
        for (BasicCall c : input.bc) outBc.add((BasicCall) hide(c));
        List<InfoRecord> outIr = new ArrayList<>();
        for (InfoRecord c : input.ir) outIr.add(hide(c));
        output.tc = outTc;
        output.lc = outLc;
        output.bc = outBc;
        output.ir = outIr;
    }

    private static InfoRecord hide(InfoRecord ir) {
        InfoRecord copy = cloneCall(ir);
        copy.setCaller(hideNumber(ir.getCaller()));
        return copy;
    }

    /** "0912345678" gives "091234****"; "" stays "". */
    static String hideNumber(String n) {
        if (n == null || n.isEmpty()) return "";
        int keep = Math.max(0, n.length() - HIDDEN_DIGITS);
        StringBuilder sb = new StringBuilder(n.substring(0, keep));
        while (sb.length() < n.length()) sb.append('*');
        return sb.toString();
    }

    /**
     * A copy of the record, of its own class (a TakenCall gives a TakenCall...), that can be
     * changed without touching the original; its events are a list of its own.
     */
    public static InfoRecord cloneCall(InfoRecord ir) {
        try {
            return (InfoRecord) ir.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Record cannot be copied: " + ir, e);
        }
    }
}
