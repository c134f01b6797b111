/*
 * Checks two parsers of the dynamic pages: block parameters written as key=value lines, and cell
 * styles written as words that set contents, alignment and width.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellAlignment;
import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellContents;
import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellInfo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BlockParmsTest {

    @Test
    void parametersAreLinesOfKeyAndValue() {
        // Splits each line at its first =, so the url keeps its own = signs; both CRLF and LF end
        // a line, and the line without = is dropped.
        BlockParms p = BlockParms.build("url=http://h/x?a=1&b=2\r\nno value line\nCUSTOM_BLK_DEPTH=3");
        assertEquals("http://h/x?a=1&b=2", p.get("url"));
        assertEquals("dflt", p.get("missing", "dflt"));
        // With type n, the value 4x is not a number, so it is stored as 0, as the toString below
        // shows.
        p.updateOrInsert("CUSTOM_BLK_DEPTH", "n", "4x");
        p.merge(BlockParms.build("url=http://other\nNEW=1"));
        // merge replaces url in place and appends NEW after the existing key.
        assertEquals("url=http://other\nCUSTOM_BLK_DEPTH=0\nNEW=1", p.toString());
    }

    @Test
    void cellStyleWordsGiveContentsAlignmentAndWidth() {
        // Words are separated by commas and semicolons, and case does not matter (Right gives
        // RIGHT).
        CellInfo ci = CellInfo.build("hhmmss, Right;80px");
        assertEquals(CellContents.HHMMSS, ci.contents);
        assertEquals(CellAlignment.RIGHT, ci.aignment);
        assertEquals("80px", ci.getWidth());
        ci = CellInfo.build("");
        assertEquals(CellContents.TEXT, ci.contents);
        assertEquals(CellInfo.DEFAULT_WIDTH, ci.getWidth());
    }
}
