/*
 * Builds the AgentState returned to the agent page from values read from oC under DATI_ and CODA_
 * keys. createCallList turns each row of the DATI_agente table into an AgentCall, sorts the calls
 * and truncates the list, and that same list becomes agentsCalls and feeds calcolaOraMinima.
 * perform then maps the login letter to a numeric loggedOn code, copies the queues, fills pause
 * details only for a paused agent, and adds the channel set, partition, preset, server id and the
 * current server time in epoch seconds.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentCall;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentFeatureCode;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentPauseCode;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentState;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcAgentState extends BaseJsonService {

	static final Logger logger = LoggerFactory.getLogger(SvcAgentState.class);

	/**
	 * Cap on returned calls; after sorting, only the first this many are kept.
	 */
	public static final int MAX_CALLS_IN_LIST = 100;

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {

		boolean multipleLoggedOn = (oC.getI("DATI_agente_logon_all") == 1);

		String loggedStatus = oC.getS("DATI_agente_logon");
		String pauseStatus = oC.getS("DATI_agente_logon_pause");
		LTable returnedStatus = oC.getLt("DATI_pause_codes");
		String localExtension = oC.getS("DATI_agente_logon_extension");
		LTable queuesLoggedOn = oC.getLt("DATI_agente_logon_queues");
		int logonTst = oC.getI("DATI_agente_logon_tst");
		int tstPause = oC.getI("DATI_agente_logon_pause_tst");

		AgentState s = new AgentState();

		LTable dati = oC.getLt("DATI_agente");

		List calls = createCallList(dati);

		// The letter is compared ignoring case: A gives 2, X gives 1, P gives 3, and any other
		// value gives 0.
		if (loggedStatus.equalsIgnoreCase("A")) {
			s.loggedOn = 2;
		} else if (loggedStatus.equalsIgnoreCase("X")) {
			s.loggedOn = 1;
		} else if (loggedStatus.equalsIgnoreCase("P")) {
			s.loggedOn = 3;
		} else {
			s.loggedOn = 0;
		}

		s.sessionStarted = logonTst;
		s.localExtension = localExtension;

		// Only column 1 of each queue row is copied into queuesLoggedOn.
		for (int i=0; i<queuesLoggedOn.numRows(); i++) {
			s.queuesLoggedOn.add(queuesLoggedOn.getS(i, 1));
		}

		// Pause start and pause code are set only for loggedOn 3, the P status, so other states
		// leave them as AgentState creates them.
		if (s.loggedOn == 3) {
			s.pauseStarted = tstPause;
			s.pauseCode = AgentPauseCode.build(pauseStatus,
					FA.decodificaDaLTable(pauseStatus, returnedStatus, 0, 1, false));
		}

        s.agentsCalls = calls;

        // split takes a regex, so the bar is escaped; names are lower-cased into a set, so
        // "SIP|sip|IAX" yields two entries, sip and iax.
        String [] scrArray = oC.getS("DATI_activePollingScript_channels").split("\\|");
        Set<String> possibleChannels = new HashSet<String>();
        for (String s1 : scrArray) {
            possibleChannels.add(s1.toLowerCase());
        }

        s.possibleChanNames = possibleChannels;
        s.currPartition = oC.getS("DATI_activePollingScript_partition");
        s.currPreset = oC.getS("DATI_activePollingScript_preset");
        s.currentServerId = getQueueLogFile();
        // Computed from the sorted, truncated list, so calls cut off by MAX_CALLS_IN_LIST have no
        // effect on max_tst.
        s.max_tst = calcolaOraMinima(calls, logonTst, tstPause);

        int nowTst = (int) (System.currentTimeMillis() / 1000L);
        s.currentServerTst = nowTst;

		return s;
	}

    /**
     * Returns CODA_fileAgenti unless FA.isClusterMode(oC) is true; in that case
     * CODA_AgentCluster_server is used when defined, and CODA_AgentCluster_qlog otherwise.
     */
    private String getQueueLogFile() {
        String qLog = oC.getS("CODA_fileAgenti");

        if (FA.isClusterMode(oC)) {
            if (oC.defined("CODA_AgentCluster_server")) {
                qLog = oC.getS("CODA_AgentCluster_server");
            } else {
                qLog = oC.getS("CODA_AgentCluster_qlog");
            }
        }

        return qLog;
    }

	/**
	 * Each row is read by fixed column: 0 to 2 are the entered, started and terminated times, 3
	 * the caller id, 4 the queue, 8 the outcome, 9 the unique id, 15 the direction flag, 16 the
	 * tag and 17 the event list.
	 */
	private List<AgentCall> createCallList(LTable dati) {
		List<AgentCall> calls = new ArrayList(dati.numRows() + 1);
		for (int i=0; i<dati.numRows(); i++) {

			AgentCall call = new AgentCall();
			call.uniqueId = dati.getS(i, 9);
			call.setTimeEntered(dati.getI(i, 0));
			call.setTimeStarted(dati.getI(i, 1));
			call.setTimeTerminated(dati.getI(i, 2));
			// Column 15 equal to 0 means inbound; any other value sets inbound to false.
			call.setInbound( dati.getI(i, 15) == 0 );
			call.queueId = dati.getS(i, 4);
			// The column 4 value is stored both as queueId and as rawQueueName, and is also passed
			// with the DATI_code table to build queueName.
			call.queueName = FA.decodificaNomiCode( dati.getS(i, 4), oC.getLt("DATI_code"));
            call.rawQueueName = dati.getS(i, 4);
			call.callerId = dati.getS(i, 3);
			call.urlToPop = dati.getS(i, 5);
			call.outcome = FA.decodificaDaLTable( dati.getS(i, 8), oC.getLt("DATI_call_status"), 0, 1, true);
			call.outcomeId = dati.getS(i, 8);
            call.server = dati.getS(i, 10);
            call.transferTo = dati.getS(i, 7);
            call.dnis = dati.getS(i, 11);
            call.ivrPath = dati.getS(i, 12);
            call.position = dati.getI(i, 13);
            call.attempts = dati.getI(i, 14);

			// Tag and call features
			String tag = dati.getS(i, 16);
			tag = FA.decodificaDaLTable(tag, oC.getLt("DATI_call_tags"), 0, 1, true);
			call.setTag(tag);

			// Call events and variables -
			List eventList = (List) dati.getObject(i, 17);
			// Column 17 must hold a List, or the cast fails; the InfoRecord built from it supplies
			// both the feature map and the call variables used below.
			InfoRecord r = InfoRecord.buildDummyForEvents(eventList);

			Map m = r.getFeatures();
			for (Iterator it = m.keySet().iterator(); it.hasNext();) {
				String featureCode = (String) it.next();
				String featureContent = "";
				if (m.containsKey(featureCode)) {
					featureContent = (String) m.get(featureCode);
				}

				String featureName = FA.decodificaDaLTable(featureCode, oC.getLt("DATI_call_features"), 0, 1, true);

				// Each feature becomes one display entry holding its code, the name found through
				// DATI_call_features, and its content.
				AgentFeatureCode createdCode = AgentFeatureCode.buildForDisplay(featureCode, featureName, featureContent);
				call.getFeatures().add(createdCode);
			}

            call.setCallVariables( r.getVariables() );
			// A terminated time of 0 marks the call as ongoing, and the comparator below relies on
			// this flag.
			call.setOngoing(call.getTimeTerminated() == 0);
			calls.add(call);
		}

		// Now we need to sort the records
		Collections.sort(calls, new Comparator<AgentCall>() {

			@Override
			public int compare(AgentCall o1, AgentCall o2) {

				// An ongoing call always sorts before a finished one; within the same state the
				// order is descending by time entered plus talk time, so finished calls scoring
				// 1200 and 1000 come out as 1200, then 1000.
				if (o1.isOngoing() == o2.isOngoing()) {
					return - ( (o1.getTimeEntered() + o1.getTalkTime()) -
							(o2.getTimeEntered() + o2.getTalkTime()));
				} else {
					if (o1.isOngoing()) {
						return -1;
					} else {
						return 1;
					}
				}

			}
		});

		// Now we cut the top records (using sublist)
		if (calls.size() >= MAX_CALLS_IN_LIST) {
			calls = calls.subList(0, MAX_CALLS_IN_LIST);
		}

		return calls;
	}

	/**
	 * Returns the largest of the logon time, the pause time and each call's entered plus talk plus
	 * wait time, but never less than five seconds before now; with logon 900, pause 0, one call
	 * 1000+60+15=1075 and now 1100, the result is max(1075, 1095) = 1095.
	 */
	private int calcolaOraMinima(List<AgentCall> list_calls, int time_logon, int time_pause) {
		int x = Math.max(time_logon, time_pause);
		for (AgentCall c : list_calls) {
			x = Math.max(x, c.getTimeEntered() + c.getTalkTime() + c.getWaitTime());
		}

		int nowTst = (int) (System.currentTimeMillis() / 1000);
		return Math.max(x, nowTst - 5);
	}
}
