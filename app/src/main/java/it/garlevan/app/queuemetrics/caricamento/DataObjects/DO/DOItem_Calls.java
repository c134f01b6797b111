package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

import java.util.List;

/**
 * A report section computed from the calls of an analysis: taken, lost and IVR-only calls.
 */
public interface DOItem_Calls extends DOItem {

    /**
     * Gives the calls to work on; any list may be null.
     */
    void init(List<TakenCall> ltOk, List<LostCall> ltKo, List<InfoRecord> ltExclude);
}
