/*
 * Builds a BlockConsole by hand with two taken calls on q1 and one queue row (Sales, q1, in), asks
 * it for the AnsweredByQueue block, and renders that block with CSV_Renderer, TextRenderer and
 * SmartTableRenderer.
 */
package ch.garlevan.app.queuemetrics.datablocks.arch;

import ch.garlevan.app.queuemetrics.datablocks.arch.containers.ReportContext;
import ch.garlevan.app.queuemetrics.datablocks.arch.containers.ReportResults;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.TextRenderer;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.render.CSV_Renderer;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.render.SmartTableRenderer;
import ch.garlevan.app.queuemetrics.datablocks.d.OkDo.AnsweredByQueue;
import ch.garlevan.app.queuemetrics.datablocks.d.OkDo.DataBlockCallsOkByQueue;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.containers.LDecoder;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A data block computed through the console (its input block computed once and kept)
 * and rendered as CSV and as an HTML table.
 */
class BlockConsoleTest {

    @Test
    void answeredByQueueRendersAsCsvAndHtml() throws Exception {
        BlockConsole bc = new BlockConsole();
        bc.reportResults = new ReportResults();
        List<TakenCall> calls = new ArrayList<>();
        for (String q : new String[]{"q1", "q1"}) {
            TakenCall c = new TakenCall();
            c.setQueue(q);
            calls.add(c);
        }
        bc.reportResults.callsTaken = calls;
        bc.reportContext = new ReportContext();
        // Columns 0, 1 and 4 of the queue row hold the name, the composition and the value that
        // shows in the first column of the CSV row.
        bc.reportContext.ltDatiCode.putS(0, 0, "Sales");
        bc.reportContext.ltDatiCode.putS(0, 1, "q1");
        bc.reportContext.ltDatiCode.putS(0, 4, "in");

        DataTable dt = bc.getRenderedBlock(AnsweredByQueue.class, "", 0, 0);
        // getDataBlock returns the same instance for the same class and argument, so the input
        // block is computed only once.
        assertSame(bc.getDataBlock(DataBlockCallsOkByQueue.class, ""), bc.getDataBlock(DataBlockCallsOkByQueue.class, ""));
        CSV_Renderer cr = new CSV_Renderer();
        cr.setup(new LDecoder(null, "en"));
        String csv = cr.render(dt);
        // The header holds untranslated keys, and each row ends with '^'; both calls on q1 count
        // for Sales, so 2 of 2 gives 100%.
        assertTrue(csv.startsWith("clok_nbsp,clok_queue,clok_n_calls,clok_nbsp^in,Sales,2,100%^"), csv);
        assertTrue(csv.endsWith("^Total,,2,0%^"), csv);
        // TextRenderer.asCsv must match CSV_Renderer character for character.
        assertEquals(csv, new TextRenderer().asCsv(dt));

        SmartTableRenderer r = new SmartTableRenderer();
        r.setup(new LDecoder(null, "en"));
        String html = r.render(dt).render();
        assertTrue(html.contains("> Sales <") && html.contains(">100.0%<"), html);
        // Splitting on "<tr" gives one piece before the first row plus one per row: 3 pieces minus
        // 2 leaves 1, the single queue row.
        assertEquals(1, html.split("<tr").length - 2); // a header row and one queue
    }
}
