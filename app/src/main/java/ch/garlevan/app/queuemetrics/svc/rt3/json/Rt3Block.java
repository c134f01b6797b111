package ch.garlevan.app.queuemetrics.svc.rt3.json;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.List;

/**
 * A block of a wallboard as the page asks for it: which report block to run
 * ("group.NAME", e.g. "SkillsetBlocks.QSTATUS_DISTRIBUTION" or "CustomBlkDO.42"), the page of
 * rows wanted, its sort order, and whether the labels are to be translated.
 */
public class Rt3Block implements Serializable {

    /**
     * The type of a JSON list of blocks, for reading the "blocks" parameter. It is declared raw
     * so that it can be passed where a TypeReference&lt;List&lt;?&gt;&gt; is expected; Jackson
     * still reads the elements as Rt3Block.
     */
    @SuppressWarnings("rawtypes")
    public static final TypeReference LIST_OF = new TypeReference<List<Rt3Block>>() {};

    public String dispatchName = null;
    /** the page wanted, from 0 */
    public int pageSelected = 0;
    /** rows per page; 0 for all rows */
    public int pageSize = 0;
    /** the sort code of the column to sort on; "" keeps the table order */
    public String sortBy = "";
    public boolean isAsc = true;
    public boolean isLocalized = false;
}
