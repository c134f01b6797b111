/*
 * Serves a JSON request that turns a list of data block views into rendered tables: one paged
 * table per view, plus a second, unpaged table for each view whose graph recipe names at least one
 * chart type. setRequest parses the "parameters" JSON into the input that processRequest reads
 * through getInput. processRequest walks the views in order and calls dispatchDataBlock, which
 * builds or reuses a data object per DO name from hmCacheDO, dispatches the view's command with
 * its parameter text, and renders the SmartTable through a filtering recipe. Dispatch and
 * rendering failures are logged and returned as an error table or an empty JsTable instead of
 * being thrown.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlock;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDataBlocks extends JsonSvcV2_InSessionSvc<GetDataBlocks.GetDataBlocksInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetDataBlocks.class);

    /**
     * Initialized data objects keyed by DO name, so views that share a DO name reuse one instance;
     * processRequest replaces the map at the start of each call.
     */
    HashMap<String, BasicDO> hmCacheDO;
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{};
    }

    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // Parses the request's "parameters" field into a GetDataBlocksInput, which processRequest
        // later obtains through getInput.
        doLoadFromJsonParm(httpRequest, "parameters", GetDataBlocksInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        // A fresh map per call keeps data objects, initialized with one call's context and
        // connection, from carrying over to the next call on this instance.
        hmCacheDO = new HashMap<>();
        GetDataBlocksInput input = getInput();
        List<DataBlockView> dataBlockViews = input.dataBlockViews;
        String queryTag = input.queryTag;

        GetDataBlocksResponse blockResponse = new GetDataBlocksResponse();
        LTimer timer = new LTimer();
        timer.label("Processing request");
        // Views are handled in input order, and each DataBlock carries the view's id so the caller
        // can match tables to views; a null list would throw here.
        for (DataBlockView dataBlockView : dataBlockViews) {

            DataBlock dataBlock = new DataBlock();
            dataBlock.setTable(dispatchDataBlock(
                    dataBlockView.getDoName(), dataBlockView.getDispatchName(), dataBlockView.getParameters(),
                    dataBlockView.getPagePosition(), dataBlockView.getRecordsPerPage(),
                    dataBlockView.getSortBy(), dataBlockView.isAsc()));
            dataBlock.setDataBlockViewId(dataBlockView.getDataBlockViewId());
            blockResponse.dataBlocks.add(dataBlock);
            timer.label("Block: " + dataBlockView.asDebugIdentifier());

            // The graph block re-dispatches the same command with recordsPerPage -1, which makes
            // dispatchDataBlock render without paging or sorting so the chart gets every row; the
            // cached data object from the first dispatch is reused.
            if (hasGraph(dataBlockView.reactGraphRecipe)) {
                DataBlock graphBlock = new DataBlock();
                graphBlock.setTable(
                    dispatchDataBlock(dataBlockView.getDoName(), dataBlockView.getDispatchName(),
                            dataBlockView.getParameters(), dataBlockView.getPagePosition(), -1,
                            dataBlockView.getSortBy(), dataBlockView.isAsc()));
                graphBlock.setDataBlockViewId(dataBlockView.getDataBlockViewId());
                blockResponse.graphDataBlocks.add(graphBlock);
                timer.label("Graph blk: " + dataBlockView.asDebugIdentifier());
            }
        }

        logger.warn("Processing of data blocks terminated: \n" + timer.dumpAsTable());
        blockResponse.setup(OutputReply.Status.OK, 0);
        return blockResponse;
    }

    /**
     * False for a null recipe or for a null or empty chartTypes list, so only recipes that list at
     * least one chart type add a graph block.
     */
    private boolean hasGraph(ReactGraphRecipe reactGraphRecipe) {
        if (reactGraphRecipe == null) return false;
        List<?> types = reactGraphRecipe.chartTypes;
        return (types != null && types.size() > 0);
    }

    /**
     * The dataBlockId argument receives the view's parameter text, read below as newline-separated
     * key=value lines. Returns an error table when dispatch throws, and an empty JsTable when
     * dispatch returns null or rendering throws.
     */
    public JsTable dispatchDataBlock(String doName, String command, String dataBlockId,
                                       int currentPageNumber, int recordsPerPage, String sortByColumnId, boolean sortAsc) throws TechException {

        SearchQuery search = SearchQuery.build( (getLContext()) );

        BasicDO bdo ;
        // init runs only the first time a DO name appears in a request; later views with the same
        // name get the cached instance, so the SearchQuery built above is used only on that first
        // time.
        if (!hmCacheDO.containsKey(doName)) {
            bdo = DOFactory.buildDO(doName);
            bdo.init(getLContext(), getDecoder(), getUser(), getProps(), "", search, getConnection());
            hmCacheDO.put(doName, bdo);
        } else {
            bdo = hmCacheDO.get(doName);
        }

        SmartTable t;
        try {
            t = bdo.dispatch(command, dataBlockId);
        } catch (Exception e) {
            logger.error("Error dispatching {}.{} with params '{}':", doName, command, dataBlockId, e);
            // The exception message is rendered into a table so the caller still receives a block
            // for this view.
            return CustomBlkDO.errorTable("Dispatch Error: " + e.getMessage(), getDecoder()).renderJsTable();
        }
        if (t == null) {
            logger.error("Invalid table when processing " + doName + "." + command);
            return new JsTable();
        }

        JsTable jst;
        try {

            // -1 marks the graph path; the else branch renders with a default recipe, with no page
            // or sort settings.
            if (recordsPerPage != -1) {
                STableFilteringRecipe f = new STableFilteringRecipe();
                f.pageSelected = currentPageNumber;
                f.pageSize = recordsPerPage;
                f.sortBy = sortByColumnId;
                f.sortAsc = sortAsc;

                // Extract the VIEWCOLS attribute, if present,
                // to choose which columns to show
                if (dataBlockId.length() > 0 && (dataBlockId.contains("VIEWCOLS") || dataBlockId.contains("VIEWSORTBY"))) {
                    HashMap<String,String> hm = new HashMap<>();
                    for (String row : dataBlockId.split("\\r?\\n")) {
                        String[] args = row.split("=");
                        if (args.length == 2) {
                            hm.put(args[0], args[1]);
                        }
                    }

                    // When VIEWCOLS is absent or "*", columnIds stays unset and the recipe keeps
                    // its default columns.
                    if (hm.containsKey("VIEWCOLS") && !hm.get("VIEWCOLS").equals("*")) { // only handle columns if needed
                        f.columnIds = getColumnIdsFromParameters(hm.get("VIEWCOLS"));
                    }

                    if (hm.containsKey("VIEWSORTBY")) {
                        // VIEWSORTBY overrides the sort column and direction sent by the view. The
                        // direction is ascending only when VIEWSORTDIR is exactly "asc" or is
                        // missing, so "ASC" or "desc" both sort descending.
                        f.sortBy = hm.get("VIEWSORTBY");
                        // defaults to asc for ascending
                        if (hm.containsKey("VIEWSORTDIR")) {
                            f.sortAsc = hm.get("VIEWSORTDIR").equals("asc");
                        } else {
                            f.sortAsc = true;
                        }
                    }
                }

                jst = t.renderJsTable(f, true);
            } else {
                STableFilteringRecipe f = new STableFilteringRecipe();
                jst = t.renderJsTable(f, true);
            }

        } catch (Exception e) {
            logger.error("problem? " + doName + "." + command, e);
            return new JsTable();
        }

        return jst;
    }

    /**
     * Removes every space and then splits on commas, so " a, b ,c " becomes [a, b, c] and an empty
     * string becomes a single empty id; the returned list is fixed-size.
     */
    public static List<String> getColumnIdsFromParameters(String parameters) {
        return Arrays.asList(parameters.trim().replaceAll(" ", "").split(","));
    }

    public static class GetDataBlocksInput implements Serializable {
        public String queryTag;
        public List<DataBlockView> dataBlockViews ;

    }

    /**
     * dataBlocks gets one entry per view in order, while graphDataBlocks gets entries only for
     * views with a graph; both start as empty lists.
     */
    public static class GetDataBlocksResponse extends OutputReply implements Serializable {
        public List<DataBlock> dataBlocks;
        public List<DataBlock> graphDataBlocks;

        public GetDataBlocksResponse() {
            this.dataBlocks = new ArrayList<>();
            this.graphDataBlocks = new ArrayList<>();

        }

        /**
         * Sets the status, time and message, and stamps srvTime with the current epoch
         * milliseconds.
         */
        public void setup(Status status,  int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }
}
