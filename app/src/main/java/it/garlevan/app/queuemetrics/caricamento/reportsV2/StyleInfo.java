/*
 * Combines alignment, typography and content type into a value whose equality and hash use all
 * three fields, so cells with the same three settings share one cached style.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.presentation.html.st.Cell;

import java.util.Objects;

/** What sets the style of a cell: the key of the exporters' style caches. */
public class StyleInfo {

    private final Cell.Alignment alignment;
    private final ExportColumn.Typography typography;
    private final Cell.Contents contents;

    public StyleInfo(Cell.Alignment alignment, ExportColumn.Typography typography, Cell.Contents contents) {
        this.alignment = alignment;
        this.typography = typography;
        this.contents = contents;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null; the fields are enum constants, so comparing them with ==
        // is the same as equality.
        if (!(o instanceof StyleInfo)) return false;
        StyleInfo s = (StyleInfo) o;
        return alignment == s.alignment && typography == s.typography && contents == s.contents;
    }

    @Override
    public int hashCode() {
        return Objects.hash(alignment, typography, contents);
    }
}
