/*
 * Holds one column of an exported table: its title and position, its type, alignment and
 * typography, its cell values as strings, and a separate type, alignment, typography and value for
 * the recap line. buildFromJsTableColumnInfo copies the main settings from a JsTable column and
 * leaves the recap fields at their defaults.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.st.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of an exported table: its title, place, how its values read and look, the values
 * (as the report table shows them) and the recap value.
 */
public class ExportColumn {

    /**
     * Separate from Cell.Typography; Cell's ITALICS maps to ITALIC, and anything that is not bold
     * or italics maps to NORMAL.
     */
    public enum Typography { NORMAL, BOLD, ITALIC }

    public String title = "";
    public int position = 0;
    /**
     * Set through setHidden. ExportTable.getValidColumnsOnly skips hidden columns, but getNumRows
     * still counts their values.
     */
    public boolean hidden = false;
    public Cell.Contents type = Cell.Contents.TEXT;
    public Cell.Alignment alignment = Cell.Alignment.LEFT;
    public Typography typography = Typography.NORMAL;
    public List<String> values = new ArrayList<>();
    public Cell.Contents recapType = Cell.Contents.TEXT;
    public Cell.Alignment recapAlignment = Cell.Alignment.LEFT;
    public Typography recapTypography = Typography.NORMAL;
    public String recapValue = "";

    /**
     * The column of a JsTable with its values; a title "#key" is translated.
     */
    public static ExportColumn buildFromJsTableColumnInfo(JsTable.JsTableColumnInfo ci, List<String> values, LDecoder dec) {
        ExportColumn c = new ExportColumn();
        // A title such as "#hdr_queue" is looked up in the decoder under "hdr_queue"; without a
        // decoder the raw "#..." title is kept.
        c.title = ci.ttl.startsWith("#") && dec != null ? dec.k(ci.ttl.substring(1)) : ci.ttl;
        c.position = ci.pos;
        c.type = ci.type;
        c.alignment = ci.align;
        c.typography = ci.typography == Cell.Typography.BOLD ? Typography.BOLD
                : ci.typography == Cell.Typography.ITALICS ? Typography.ITALIC : Typography.NORMAL;
        // The given list is stored as it is, not copied, so later changes to it show in the
        // column; null gives an empty list.
        c.values = values == null ? new ArrayList<>() : values;
        return c;
    }

    public String getTitle() { return title; }
    public int getPosition() { return position; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public Cell.Contents getType() { return type; }
    public Cell.Alignment getAlignment() { return alignment; }
    public Typography getTypography() { return typography; }
    public List<String> getValues() { return values; }
    public String getRecapValue() { return recapValue; }
}
