/*
 * Gathers the metadata the agent screen needs into one AgentSettings: queues, pause codes, call
 * outcomes with their feature codes, PBX servers, web-phone settings and visible users. Most lists
 * are filtered by the security keys the logged-in user holds. The fill steps share the retval
 * object and must run in a fixed order, because getFeatureCodes attaches entries to the outcomes
 * that getCallStatus has already added. Each step reads lookup tables through agentLive using the
 * connection that doRun provides.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentFeatureCode;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentOutcome;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentPauseCode;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentPhoneSettings;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentQueue;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentServer;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentSettings;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentVisibleUser;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.agentLive;
import it.garlevan.app.queuemetrics.liveData.basePerformActionPopup;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides "meta" data used by the agent screen
 */
public class SvcAgentSettings extends BaseJsonService {

	static final Logger logger = LoggerFactory.getLogger( SvcAgentSettings.class );
	
	@Override
	public Logger getLogger() {
		return logger;
	}
	
	@Override
	public Object perform() throws TechException {
		
		AgentSettings retval = new AgentSettings();
		
		getQueues(retval);
		getPauseStatus(retval);
		// getCallStatus must run before getFeatureCodes, because feature codes are attached only
		// to outcomes already present in outcomesPossibili.
		getCallStatus(retval);
		getFeatureCodes(retval);
		getServers(retval);
		getPhoneSettings(retval);
		getAvailableUsers(retval);
		
		return retval;
	}

	private void getQueues(AgentSettings retval) throws TechException {
		LTitledTable lt = agentLive.getDettaglioCode(conn);
		
		for (int i=0; i<lt.numRows(); i++) {
			String cCode = lt.getS(i,"composizione_coda");
			String cNome = lt.getS(i,"nome_coda");
			String wbCampaign = lt.getS(i, "wb_campaigns");
			int wbRecallMax = lt.getI(i, "wb_recallmaxdays");
			// Only the exact value "outbound" (in any case) clears inbound. The value "undefined"
			// sets bidir and leaves inbound true. Any other value is treated as inbound only.
			boolean inbound = true; 
			if (lt.getS(i, "q_direction").equalsIgnoreCase("outbound")) { 
				inbound=false;
			}
			boolean bidir = false;
			if (lt.getS(i, "q_direction").equalsIgnoreCase("undefined")) { 
				bidir=true;
			}
			String visKey = lt.getS(i, "visibility_key");
			String aMembri = lt.getS(i, "agenti_membri");
			String aSpill1 = lt.getS(i, "agenti_spilloff_1");
			String aSpill2 = lt.getS(i, "agenti_spilloff_2");
			boolean amoEnabled = lt.getI(i, "amo_enabled")>0;

			// no wildcards
			if ( cCode.contains("|") || cCode.contains("*")) continue;
			if ( !oU.hasKey(visKey)) continue;

			// The queue penalty is worked out by matching the user's login against the queue's
			// member list and its two spill-off agent lists.
			AgentQueue.QueuePenalty qp = basePerformActionPopup.queuePenaltyFor( oU.getLogin(), aMembri, aSpill1, aSpill2);
			
			// This falls back to true when the property is absent. It is read again on every row
			// that passes the filters.
			boolean showPrio = getProps().getB("default.show_agent_priority", true);
			
			retval.codePossibili.add( AgentQueue.build( cCode, cNome, inbound, bidir, true, qp, 
					showPrio, wbCampaign, wbRecallMax, amoEnabled) );
		}
	}
	

	private void getPauseStatus(AgentSettings retval) throws TechException {
		LTitledTable codes = agentLive.getPauseStatus(conn);
		
		for (int i=0; i<codes.numRows(); i++) {
			String k = codes.getS( i, "pcode" );
			String d = codes.getS( i, "pcode_desc" );
			String readKey = codes.getS( i, "read_key" );
			// A pause code is offered only when the user holds the row's read_key.
			if (oU.hasKey(readKey)) {
				retval.pausePossibili.add(AgentPauseCode.build(k, d) );
			}
		}
	}
	
	private void getCallStatus(AgentSettings retval) throws TechException {
		LTitledTable codes = agentLive.getCallStatus(conn);
		
		for (int i=0; i<codes.numRows(); i++) {
			String k = codes.getS( i, "status_code" );
			String d = codes.getS( i, "status_descr" );
			String readKey = codes.getS( i, "read_key" );
			String qForbid = codes.getS( i, "seckey_queues");
		
			if (oU.hasKey(readKey)) {
				// Each outcome carries the expanded set of queues taken from its seckey_queues
				// field, so an empty field gives an empty set.
				AgentOutcome cs = AgentOutcome.build(k, d, possibleQueueSet(qForbid) );
				retval.outcomesPossibili.add( cs );
			}
		}
	}
	

	
	/**
	 * Splits the field on runs of whitespace and expands each token into queue names with
	 * espansioneWildcardNomeCoda. The results are merged into one set, so duplicate names
	 * collapse. For example, "q1 q2" makes two expansion calls and returns their union.
	 */
	private Set<String> possibleQueueSet(String qForbid) throws TechException {
		Set<String> setQueue = new HashSet<String>();
		if (qForbid.length()>0) {
			String x[] = qForbid.split("\\s+");
			for (String s : x) {
				Set<String> setSingle = BasicSettings.espansioneWildcardNomeCoda( conn, s, oU );
				setQueue.addAll(setSingle);
					
			}
		}
		return setQueue;
	}
		
	

	
	
	private void getFeatureCodes(AgentSettings retval) throws TechException {
		
		// Outcomes are indexed by code so that each feature is added to the same AgentOutcome
		// object already held in retval. This changes the list in place rather than building a
		// copy.
		Map<String,AgentOutcome> outcomes = new HashMap<String,AgentOutcome>();
		
		List<AgentOutcome> tmp = retval.outcomesPossibili;
		for (int i=0; i<tmp.size(); i++) {
			AgentOutcome co = tmp.get(i);
			outcomes.put(co.code, co);
		}
		
		LTitledTable features = agentLive.getFeatureCodes(conn);
		for (int i=0; i<features.numRows(); i++) {
			String featCode = features.getS(i, "feat_code");
			String featDesc = features.getS(i, "feat_descr" );
			String readKey = features.getS(i, "read_key");
			String relevantOutcomes = features.getS(i, "relev_outcomes");
			String seckeyQueues = features.getS(i, "seckey_queues");
			List<String> keysPossibili = null;
			
			if ( !relevantOutcomes.isEmpty() ) {
				// relev_outcomes is pipe-separated, e.g. "A|B" gives ["a","b"], lower-cased as the
				// outcomes are indexed above. When it is empty, the feature applies to every outcome.
				keysPossibili = Arrays.asList(AgentQueue.gwtLcId(relevantOutcomes).split("\\|"));
			} else {
				// When relev_outcomes is empty, every outcome code collected above becomes a
				// candidate.
				keysPossibili = Arrays.asList(outcomes.keySet().toArray(new String[]{}));
			}
			
			// The read_key check covers the whole feature. Any listed outcome code with no
			// matching outcome is skipped silently.
			if ( oU.hasKey( readKey )) {
				for (String k : keysPossibili) {
					if ( outcomes.containsKey(k)) {
						AgentOutcome cs = outcomes.get(k);
						Set<String> possibileQueue = possibleQueueSet(seckeyQueues);
						// The third argument records whether the feature was tied to specific
						// outcomes. The queue set is rebuilt for each outcome that matches.
						cs.getFeatureCodes().add( AgentFeatureCode.buildForSelection(featCode, featDesc, !relevantOutcomes.isEmpty(), possibileQueue) );
					}
				}
			}
		}
		
	}
	
	private void getServers(AgentSettings retval) throws TechException {
		// In cluster mode, each row of the cluster list becomes one server. Column 0 gives both
		// the id and the label, and columns 3, 4 and 5 give the SIP address, WebSocket and ICE
		// servers.
		if (FA.isClusterMode(oC)) {

			LTable cServerList = FA.getClusterServerList( getProps(), oU  );
			
			for (int i=0; i<cServerList.numRows(); i++) {
				String serverId = cServerList.getS(i,0);
				String serverLabel = serverId;
				String sipAddress = cServerList.getS(i,3);
				String webSocket = cServerList.getS(i,4);
				String iceServers = cServerList.getS(i,5);
				
				retval.serverPossibili.add( AgentServer.build( serverId, serverLabel, sipAddress, webSocket, iceServers) );
			}
		} else {
			// No cluster configured - use the own settings
			String sipAddress = getProps().getS("default.sipaddress");
			String webSocket = getProps().getS("default.websocketurl");
			String iceServers = getProps().getS("default.iceservers", "");
			
			// Without a cluster there is exactly one server, with an empty id and the label "-".
			// Its ICE servers default to an empty string when the property is unset.
			retval.serverPossibili.add( AgentServer.build( "", "-", sipAddress, webSocket, iceServers) );
		}
	}
	
	private void getPhoneSettings( AgentSettings retval ) throws TechException {
		// Only row 0 of the returned table is read. Auto-answer is on only when auto_answer equals
		// exactly 1.
		LTitledTable x = agentLive.getAgentWebPhoneSettings(conn, oU, getProps());

		retval.phoneSettings = AgentPhoneSettings.build( 
				x.getS(0, "sip_login"),
				x.getS(0, "sip_pwd"),
				x.getS(0, "sip_realm"),
				x.getS(0, "sip_uri"),
				x.getS(0, "connection_recovery_max_interval"),
				x.getS(0, "connection_recovery_min_interval"),
				x.getS(0, "no_answer_timeout"),
				x.getS(0, "maxSessions"),
				x.getS(0, "atxfer"),
				x.getS(0, "atxferabort"), 
				x.getS(0, "atxfercomplete"),
				x.getS(0, "atxferthreeway"),
				x.getS(0, "atxferswap"),
				x.getS(0, "blindxfer"),
				x.getI(0, "auto_answer")==1
				);
	}
	
	private void getAvailableUsers(AgentSettings retval) throws TechException {
		List<AgentVisibleUser> users = new ArrayList<AgentVisibleUser>();

		// The visible-user list holds just one entry, the logged-in user, with their real name and
		// numeric id.
		users.add( AgentVisibleUser.build(oU.getRealName(),
				U.cint(oU.getNumericUserId()) ) );
		
		retval.utentiPossibili = users;
	}
	
}
