/*
 * Builds one table of agent-session data for the report UI. processRequest takes the DataBlockView
 * from the parsed input, passes it to dispatchDataBlock, and wraps the resulting JsTable in a
 * DataBlock tagged with the view's id. dispatchDataBlock creates the data object named by the view
 * through DOFactory, initialises it with the session state, runs the named dispatch, and renders
 * the SmartTable with the view's paging and sort settings. The data-object cache is recreated in
 * processRequest, so dispatchDataBlock relies on processRequest having run first. Step timings are
 * collected with LTimer and logged.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlock;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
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
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service gets the content for the model of agent overviews
 */
public class GetAgentSessionOverview extends JsonSvcV2_InSessionSvc<GetAgentSessionOverview.AgentSessionOverviewInput> {
	private static final Logger logger = LoggerFactory.getLogger(GetAgentSessionOverview.class);

	/**
	 * Cache of initialised data objects keyed by DO name, so repeated lookups of one name reuse a
	 * single instance within a request; it is null until processRequest sets it.
	 */
	HashMap<String, BasicDO> hmCacheDO;

	public static class AgentSessionOverviewResponse extends OutputReply implements Serializable {

		public DataBlock agentSessionOverview;

		public void setup(Status s, int time, String mess) {
			status = s;
			runTimeMs = time;
			message = mess;
			srvTime = System.currentTimeMillis();
		}
	}

	public static class AgentSessionOverviewInput implements Serializable {
		public String queryTag;
		public String agent;
		public DataBlockView agentSessionOverviewDataBlockView;
	}

	@Override
	public String[] withSecurityKeys() {
		// The array is empty, so this service declares no security key.
		String[] sk = {};
		return sk;
	}

	HttpServletRequest httpRequest = null;

	public void setRequest(HttpServletRequest request) throws TpfException {
		httpRequest = request;
		doLoadFromJsonParm(request, "parameters", AgentSessionOverviewInput.class);
	}

	public Object processRequest() throws TechException {

		LTimer l = new LTimer();
		l.label("Processing request");

		hmCacheDO = new HashMap<String, BasicDO>();

		AgentSessionOverviewInput agentSessionOverviewInput = (AgentSessionOverviewInput) getInput();

		// Input parameters
		DataBlockView agentSessionOverviewDataBlockView = agentSessionOverviewInput.agentSessionOverviewDataBlockView;

		String queryTag = agentSessionOverviewInput.queryTag;

		AgentSessionOverviewResponse response = new AgentSessionOverviewResponse();
		DataBlock agentSessionOverview = new DataBlock();

		// dispatchDataBlock turns every failure into an empty JsTable rather than null or an
		// exception from rendering, so the reply is marked OK even when no data could be built.
		agentSessionOverview.setTable(dispatchDataBlock(agentSessionOverviewDataBlockView));
		agentSessionOverview.setDataBlockViewId(agentSessionOverviewDataBlockView.getDataBlockViewId());
		response.agentSessionOverview = agentSessionOverview;

		l.label("Block: " + agentSessionOverviewDataBlockView.asDebugIdentifier());

		// The timer dump is logged at warn level on every request, not only on errors.
		logger.warn("Processing of data blocks terminated: \n" + l.dumpAsTable());

		response.setup(OutputReply.Status.OK, 0);

		return response;
	}

	public JsTable dispatchDataBlock(DataBlockView dataBlockView) throws TechException {
		String doName = dataBlockView.getDoName();
		String doDispatchName = dataBlockView.getDispatchName();
		String doParameters = dataBlockView.getParameters();
		int pageSize = dataBlockView.getRecordsPerPage();
		int pageCurrent = dataBlockView.getPagePosition();
		String pageSort = dataBlockView.getSortBy();
		boolean pageAsc = dataBlockView.isAsc();
		// A new SearchQuery is built on each call, but it reaches a data object only when that
		// object is first created and cached; a cached object keeps the query it was initialised
		// with.
		SearchQuery sq = SearchQuery.build(getLContext());

		BasicDO blank;

		if (!hmCacheDO.containsKey(doName)) {
			blank = DOFactory.buildDO(doName);
			blank.init(getLContext(), getDecoder(), getUser(), getProps(), "", sq, getConnection());
			hmCacheDO.put(doName, blank);
		} else {
			blank = hmCacheDO.get(doName);
		}
		SmartTable t = blank.dispatch(doDispatchName, doParameters);
		JsTable table;
		// A null table from dispatch is logged with the DO and dispatch names and replaced by an
		// empty JsTable, so the caller still gets a block.
		if (t == null) {
			logger.error("Invalid table when processing " + doName + "." + doDispatchName);
			table = new JsTable();
		} else {
			try {
				// A page size of -1 means no paging: the default recipe is used, and page position
				// and sort are ignored. Any other size, say 25 with page 2, is applied together
				// with the view's sort column and direction.
				if (pageSize != -1) {
					STableFilteringRecipe rcps = new STableFilteringRecipe();

					rcps.pageSelected = pageCurrent;
					rcps.pageSize = pageSize;
					rcps.sortBy = pageSort;
					rcps.sortAsc = pageAsc;
					table = t.renderJsTable(rcps, true);
				} else {
					table = t.renderJsTable(new STableFilteringRecipe(), true);
				}
			} catch (Exception e) {
				// Any rendering exception is logged with the DO and dispatch names and swallowed,
				// yielding an empty table.
				logger.error("problem? " + doName + "." + doDispatchName, e);
				table = new JsTable();
			}
		}
		return table;
	}
}
