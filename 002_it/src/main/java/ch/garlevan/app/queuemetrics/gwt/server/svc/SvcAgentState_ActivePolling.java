/*
 * Answers an agent-page poll: the ap JSON parameter is decoded into an ActivePollingReq, whose
 * partition, preset, minimum timestamp, channels and unique ids are passed to
 * agentLive_checkNewDataAjax.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.ActivePollingReq;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentState;

import it.garlevan.app.queuemetrics.liveData.agentLive_checkNewDataAjax;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcAgentState_ActivePolling extends BaseJsonService {

	static final Logger logger = LoggerFactory.getLogger(SvcAgentState_ActivePolling.class);

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {

		ActivePollingReq r = (ActivePollingReq) getJsonObject("ap", ActivePollingReq.class);

		agentLive_checkNewDataAjax.AgentPageNeedsRefreshing resp =
				new agentLive_checkNewDataAjax().pageNeedsRefereshing(
						r.part, r.preset, r.minTst, r.channels, r.uniques, this.getProps(), this.conn, this.oDec);

		AgentState s = new AgentState();

		// A new_data value of 1 returns Forward.toLabel("RUN") instead of a state; otherwise the
		// state has stateUpdated false, last_tst as max_tst, and the server time in seconds.
		if (resp.new_data == 1) {
			return Forward.toLabel("RUN");
		} else {
			s.stateUpdated = false;
			s.max_tst = resp.last_tst;

			int nowTst = (int) (System.currentTimeMillis() / 1000L);
			s.currentServerTst = nowTst;
			return s;
		}

	}
}
