/*
 * Dispatches an editor message to one of four hooks: process() reads the op of the stored
 * PtObjectEditorMsg and, for FETCH, fills in recordCount and records, while for COMMIT or DELETE
 * it passes the message's record on. The same message object, changed in place, is what
 * getResponseMessages returns. Without overrides, a fetch gives zero records and a count of 0, and
 * commits and deletes raise an alert.
 */
package ch.garlevan.tpf.gwt.srvHib.processors;

import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;

import java.util.ArrayList;
import java.util.List;

/**
 * The processor behind a PtObjectEditor: FETCH answers with the record count and a page of
 * records, COMMIT saves the record, DELETE removes it. Subclasses implement what their editor
 * offers; the rest is refused.
 */
public abstract class PtOE_Hibernate_BaseProcessor extends Hibernate_BaseProcessor {

    /**
     * Null until setMessage gets a PtObjectEditorMsg; process() relies on it.
     */
    protected PtObjectEditorMsg ptoeMsg = null;

    /**
     * Any other message type is ignored and leaves ptoeMsg as it was, so process() then fails with
     * GenericError if nothing was stored.
     */
    public void setMessage(TpfMsg msg) {
        if (msg instanceof PtObjectEditorMsg) {
            ptoeMsg = (PtObjectEditorMsg) msg;
        }
    }

    public ProcessorNeeds getNeeds() {
        return ProcessorNeeds.buildDefault();
    }

    /**
     * The answer is the request itself, carrying whatever process() wrote into it.
     */
    public List<TpfMsg> getResponseMessages() {
        return msgAsList(ptoeMsg);
    }

    public void process() throws TpfGwtException {
        if (ptoeMsg == null) {
            throw new GenericError();
        }
        // An op other than these three does nothing, and the message goes back unchanged.
        switch (ptoeMsg.op) {
            case FETCH:
                // Count and page are asked with the same filter and sort order; the count comes
                // from its own query, not from the size of the page.
                ptoeMsg.recordCount = getApproxRecordCount(ptoeMsg.filter, ptoeMsg.sortOrder);
                // The subclass's list is copied into a new ArrayList before it is put in the
                // message.
                ptoeMsg.records = new ArrayList<DTO>(fetchData(ptoeMsg.filter, ptoeMsg.sortOrder, ptoeMsg.start, ptoeMsg.count));
                break;
            case COMMIT:
                commitRecord(ptoeMsg.record);
                break;
            case DELETE:
                deleteRecord(ptoeMsg.record);
                break;
        }
    }

    /**
     * Default for editors that list nothing: an empty page.
     */
    public List<DTO> fetchData(String filterName, String sortOrder, int start, int count) throws TpfGwtException {
        return new ArrayList<DTO>();
    }

    public int getApproxRecordCount(String filterName, String sortOrder) throws TpfGwtException {
        return 0;
    }

    /**
     * Default refusal; editors that save records override this.
     */
    public void commitRecord(DTO record) throws TpfGwtException {
        throw TpfGwtException.raiseAlert("Records can't be saved here");
    }

    public void deleteRecord(DTO record) throws TpfGwtException {
        throw TpfGwtException.raiseAlert("Records can't be deleted here");
    }
}
