/*
 * Builds a five-row SmartTable with a name column and a seconds column shown twice: once sortable
 * through a decorator, once raw and not sortable. The tests check the HTML output, the JsTable
 * model with sorting, paging and column selection, a processor column with a recap row, and
 * plain-text export. DurDecor uses oLDec and dtl, which the tests expect to be filled from
 * setDecoder by the time rendering starts.
 */
package it.garlevan.tpf.presentation.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.presentation.html.st.RecapProcessor;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SmartTableTest {

    /** a decorator that needs the table's decoder */
    static class DurDecor extends InternationalizedDecor {
        @Override
        public String decorate(LTable lt, int row, int col, String width) {
            // With the "en" decoder used here, the tests expect oLDec.k("k") to render as "k";
            // 90000 seconds become 25:00:00.
            return "<td class='x'>" + oLDec.k("k") + " " + dtl.getHMSduration(lt.getI(row, col)) + "</td>";
        }
    }

    private static SmartTable table() throws Exception {
        LTable lt = new LTable();
        // "a<" checks HTML escaping, and the capital "C" checks that the text sort ignores case.
        String[] names = {"b", "a<", "C", "d", "e"};
        int[] secs = {30, 90000, 5, 61, 10};
        for (int r = 0; r < names.length; r++) {
            lt.putS(r, 0, names[r]);
            lt.putI(r, 1, secs[r]);
        }
        SmartTable st = new SmartTable("t", lt);
        // Columns get the ids c0, c1 and c2 in the order they are added, and the recipes use these
        // ids; the last argument appears as data-sort in the header.
        st.addSortableColumn("Name", 0, "100", "T");
        st.addSortableColumn("Dur", 1, "50", new DurDecor(), "N");
        st.addColumn("Raw", 1, "50");
        st.setDecoder(new LDecoder(null, "en"));
        return st;
    }

    @Test
    void renderGivesDecoderToDecoratorsAndEscapesPlainCells() throws Exception {
        String html = table().render();
        assertTrue(html.contains("<td class='x'>k 25:00:00</td>"), html);
        assertTrue(html.contains("a&lt;"), html);
        assertTrue(html.contains("data-sort='N'>Dur</th>"), html);
    }

    @Test
    void jsTableSortsNumericallyPagesAndPicksColumns() throws Exception {
        STableFilteringRecipe r = new STableFilteringRecipe();
        // Sorted by seconds, descending, the rows are a<, d, b, e, C; with two rows a page, page 1
        // (counted from zero) holds b and e.
        r.sortBy = "c1";
        r.sortAsc = false;
        r.pageSize = 2;
        r.pageSelected = 1;
        // The order of columnIds sets the order of cols and each pos, so c1 comes first with pos
        // 0.
        r.columnIds = Arrays.asList("c1", "c0");
        JsTable js = table().renderJsTable(r, true);
        assertEquals(List.of("c1", "c0"), List.copyOf(js.cols.keySet()));
        assertEquals(0, js.cols.get("c1").pos);
        assertEquals(Cell.Contents.HTML_TD, js.cols.get("c1").type);
        assertEquals(List.of("b", "e"), js.data.get("c0"));
        assertEquals(List.of("k 00:00:30", "k 00:00:10"), js.data.get("c1"));
        // totalRows counts every row, not only the ones on the page.
        assertEquals(5, js.totalRows);
    }

    @Test
    void textSortIgnoresCaseAndUnsortableColumnKeepsOrder() throws Exception {
        STableFilteringRecipe r = new STableFilteringRecipe();
        r.sortBy = "c0";
        // Sorting c0 ignores case (a<, b, C, d, e); c2 is not sortable, so rows keep their
        // insertion order.
        assertEquals(List.of("a<", "b", "C", "d", "e"), table().renderJsTable(r, true).data.get("c0"));
        r.sortBy = "c2";
        assertEquals(List.of("b", "a<", "C", "d", "e"), table().renderJsTable(r, true).data.get("c0"));
    }

    @Test
    void processorCellsAreFormattedAndRecapFilled() throws Exception {
        LTable lt = new LTable();
        lt.putS(0, 0, "0.25");
        lt.putS(1, 0, "0.5");
        SmartTable st = new SmartTable("t", lt);
        RecapProcessor sum = new RecapProcessor() {
            public void init(LDecoder d) {
            }

            public Cell decorate(LTable t, ColumnInfo i) {
                // The recap value 0.75 is shown as 75.00%; its RIGHT alignment goes into the
                // column info and the tfoot style, and BOLD wraps it in b tags.
                return new Cell("0.75", Cell.Contents.PERCENTAGE, Cell.Alignment.RIGHT, Cell.Typography.BOLD, Cell.Alarm.NONE, "");
            }
        };
        st.withCol("p", "Perc", 0, "50", DataColumn.as(Cell.Contents.PERCENTAGE), sum);
        JsTable js = st.renderJsTable();
        // Percentage cells are multiplied by 100 and shown with two decimals: 0.25 gives 25.00%.
        assertEquals(List.of("25.00%", "50.00%"), js.data.get("p"));
        assertEquals("75.00%", js.recap.get("p"));
        assertEquals(Cell.Alignment.RIGHT, js.cols.get("p").align);
        assertTrue(st.render().contains("<tfoot>\n<tr>\n  <td class='stData' style='width: 50; text-align: right;'><b>75.00%</b></td>"));
    }

    @Test
    void renderLTGivesPlainText() throws Exception {
        // renderLT keeps the decorator's text without the td markup and does not escape plain
        // cells, so "a<" stays as it is.
        LTable out = table().renderLT();
        assertEquals("k 00:00:30", out.getS(0, 1));
        assertEquals("a<", out.getS(1, 0));
    }
}
