package it.garlevan.app.queuemetrics.smartTableDecorators.dataCols;

import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User-defined column that is nothing more than a "decoder" constructed over
 * a Map or an LTable<br>
 * <br>
 * The class takes a mapping of keys to values and simply decodes the key into the value
 * built at construction time.
 */
public class MapDecoderColumn extends DataColumn {

    /**
     * Mapping between keys and decoded values
     */
    private final Map<String, String> values;
    /**
     * May be null; decorate then falls back to showing the raw key.
     */
    private final String valueNotFound;

    /**
     *
     * @param mappings mapping between keys and values
     * @param valueNotFound use this replacement string if the key is missing from the mappings
     */
    public MapDecoderColumn(Map<String, String> mappings, String valueNotFound) {
        this.valueNotFound = valueNotFound;
        // The map is kept by reference, so changes made to it later still affect decoding.
        this.values = mappings;
    }

    @Override
    public Cell decorate(LTable lt, final int row, ColumnInfo info) throws TechException {
        String key = lt.getS(row, info.columnNumber);
        // A null result covers both a missing key with a null fallback and a key mapped to null.
        // In either case the raw key is shown. Every factory below passes null, so unknown codes
        // display as themselves.
        String decodedValue = values.getOrDefault(key, valueNotFound);
        if (decodedValue == null) {
            decodedValue = key;
        }
        return Cell.asPlainTextValue(decodedValue);
    }

    /**
     * Transforms an entire LTable (coords = missingValueCol, fillValueCol)
     * into a default map
     *
     * @param lt
     * @param missingValueCol
     * @param fillValueCol
     * @return
     */
    public static Map<String, String> table2map(LTable lt, int missingValueCol, int fillValueCol) {
        Map<String, String> rv = new HashMap<>();
        // Rows are read in order and a repeated key overwrites the earlier one, so the last row
        // wins. An empty table gives an empty map.
        for (LRow row : (List<LRow>) (List) lt.rows()) {
            rv.put(row.getS(missingValueCol), row.getS(fillValueCol));
        }
        return rv;
    }

    /**
     * Brings in the queue name decoder
     *
     * @param lt
     * @return
     */
    public static MapDecoderColumn asNomeCoda(Map<String, String> lt) {
        // With a null fallback, queue codes not in the map are shown unchanged.
        MapDecoderColumn rv = new MapDecoderColumn(lt, null);
        return rv;
    }

    /**
     * Constructs an IVR decoder
     *
     * @param mstrE_DirectoryLTable
     * @return
     */
    public static MapDecoderColumn asIVRDecor(LTable mstrE_DirectoryLTable) {
        // Column 0 is the key and column 1 the decoded text. The DNIS, call-tag and call-status
        // factories use the same layout.
        Map<String, String> map = table2map(mstrE_DirectoryLTable, 0, 1);
        MapDecoderColumn rv = new MapDecoderColumn(map, null);
        return rv;
    }

    /**
     * Constructs an DNIS decoder
     *
     * @param mstrE_DirectoryLTable
     * @return
     */
    public static MapDecoderColumn asDnisDecor(LTable mstrE_DirectoryLTable) {
        Map<String, String> map = table2map(mstrE_DirectoryLTable, 0, 1);
        MapDecoderColumn rv = new MapDecoderColumn(map, null);
        return rv;
    }

    /**
     * Constructs an call-tag decoder
     *
     * @param mstrE_CallTagsLTable
     * @return
     */
    public static MapDecoderColumn asCallTagDecor(LTable mstrE_CallTagsLTable) {
        Map<String, String> map = table2map(mstrE_CallTagsLTable, 0, 1);
        MapDecoderColumn rv = new MapDecoderColumn(map, null);
        return rv;
    }

    /**
     * Constructs a call-status decoder
     *
     * @param mstrE_CallStatusLTable
     * @return
     */
    public static MapDecoderColumn asCallStatusDecor(LTable mstrE_CallStatusLTable) {
        Map<String, String> map = table2map(mstrE_CallStatusLTable, 0, 1);
        MapDecoderColumn rv = new MapDecoderColumn(map, null);
        return rv;
    }

}
