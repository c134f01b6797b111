/*
 * Renders each grouping data block view into a table for a JSON response, on the same path as data
 * block rendering but without graph blocks or parameter-driven column and sort options.
 * processRequest resets a per-request cache of data objects and walks the views in order.
 * dispatchDataBlock reads every setting from the view, builds or reuses the data object by DO
 * name, dispatches the command, and renders with the view's paging and sort, or unpaged when
 * recordsPerPage is -1. The response's graphDataBlocks list stays empty here.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlock;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphType;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetGroupings extends JsonSvcV2_InSessionSvc<GetGroupings.GetGroupingsInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetGroupings.class);

    /**
     * Data objects keyed by DO name and reused by views that share a name; processRequest replaces
     * the map at the start of each call.
     */
    HashMap<String, BasicDO> hmCacheDO;
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{};
    }

    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // Parses the request's "parameters" field into a GetGroupingsInput, which processRequest
        // reads through getInput.
        doLoadFromJsonParm(httpRequest, "parameters", GetGroupingsInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        LTimer timer = new LTimer();
        timer.label("Processing request");
        // A fresh cache per call keeps data objects from one call from being reused by the next
        // call on this instance.
        hmCacheDO = new HashMap<>();
        GetGroupingsInput input = getInput();
        List<DataBlockView> groupingDataBlockViews = input.groupingDataBlockViews;
        String queryTag = input.queryTag;

        GetGroupingsResponse groupingsResponse = new GetGroupingsResponse();

        // One DataBlock per grouping view, in input order and tagged with the view's id; a null
        // list would throw here.
        for (DataBlockView dataBlockView : groupingDataBlockViews) {
            DataBlock dataBlock = new DataBlock();
            dataBlock.setTable(dispatchDataBlock(dataBlockView));
            dataBlock.setDataBlockViewId(dataBlockView.getDataBlockViewId());
            groupingsResponse.dataBlocks.add(dataBlock);
            timer.label("Block: " + dataBlockView.asDebugIdentifier());
        }

        logger.warn("Processing of data blocks terminated: \n" + timer.dumpAsTable());
        groupingsResponse.setup(OutputReply.Status.OK, 0);
        return groupingsResponse;
    }

    private boolean hasGraph(List<ReactGraphType> types) {
        return (types != null && types.size() > 0);
    }

    /**
     * Only a null table or a rendering failure is turned into an empty JsTable. An exception
     * thrown by dispatch is not caught here and propagates out of processRequest.
     */
    public JsTable dispatchDataBlock(DataBlockView dataBlockView) throws TechException {

        String doName = dataBlockView.getDoName();
        String command = dataBlockView.getDispatchName();
        String dataBlockId = dataBlockView.getParameters();
        int recordsPerPage = dataBlockView.getRecordsPerPage();
        int currentPageNumber = dataBlockView.getPagePosition();
        String sortByColumnId = dataBlockView.getSortBy();
        boolean sortAsc = dataBlockView.isAsc();

        SearchQuery search = SearchQuery.build( (getLContext()) );

        BasicDO bdo;
        // The data object is built and initialized only when its DO name is first seen in this
        // request.
        if (!hmCacheDO.containsKey(doName)) {
            bdo = DOFactory.buildDO(doName);
            bdo.init(getLContext(), getDecoder(), getUser(), getProps(), "", search, getConnection());
            hmCacheDO.put(doName, bdo);
        } else {
            bdo = hmCacheDO.get(doName);
        }

        SmartTable t = bdo.dispatch(command, dataBlockId);
        if (t == null) {
            logger.error("Invalid table when processing " + doName + "." + command);
            return new JsTable();
        }

        JsTable jst;
        try {

            // -1 means no paging; the else branch renders with a default recipe and ignores the
            // page and sort settings.
            if (recordsPerPage != -1) {
                STableFilteringRecipe f = new STableFilteringRecipe();
                f.pageSelected = currentPageNumber;
                f.pageSize = recordsPerPage;
                f.sortBy = sortByColumnId;
                f.sortAsc = sortAsc;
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
     * dataBlocks holds one rendered table per grouping view; both lists start empty.
     */
    public static class GetGroupingsResponse extends OutputReply implements Serializable {

        public List<DataBlock> dataBlocks;
        public List<DataBlock> graphDataBlocks;

        public GetGroupingsResponse() {
            this.dataBlocks = new ArrayList<>();
            this.graphDataBlocks = new ArrayList<>();

        }

        /**
         * Sets the status, time and message, and stamps srvTime with the current epoch
         * milliseconds.
         */
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }

    /**
     * Deserialized from the "parameters" JSON; groupingDataBlockViews lists the views to render.
     */
    public static class GetGroupingsInput implements Serializable {
        public String queryTag;
        public List<DataBlockView> groupingDataBlockViews;
    }
}
