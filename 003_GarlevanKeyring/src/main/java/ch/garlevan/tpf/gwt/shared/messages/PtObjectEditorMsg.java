package ch.garlevan.tpf.gwt.shared.messages;

import ch.garlevan.tpf.gwt.shared.containers.DTO;

import java.util.ArrayList;

/**
 * What a PtObjectEditor asks of its processor: a page of records (FETCH, with the count of all
 * of them), the save of one record (COMMIT) or its removal (DELETE). Each editor's presentation
 * gives the subclass that names the processor.
 */
public class PtObjectEditorMsg extends TpfMsg {

    public enum Op {
        FETCH, COMMIT, DELETE
    }

    public Op op = Op.FETCH;
    public String filter = "";
    public String sortOrder = "";
    public int start = 0;
    public int count = 0;
    /** FETCH: the number of records there are in all. */
    public int recordCount = 0;
    /** FETCH: the page of records. */
    public ArrayList<DTO> records = new ArrayList<DTO>();
    /** COMMIT and DELETE: the record. */
    public DTO record = null;
}
