/*
 * Maps a transactor name from a JSON call to the editor wrapper that serves it. The inherited
 * controller calls factory with the name, which is compared case-insensitively against a fixed
 * list. The first match returns a freshly constructed wrapper from the pt package. Some entries
 * accept both a singular and a plural spelling through the three-argument is helper. A name
 * matching nothing ends in a JsonRenderException with status 500, so callers get an error rather
 * than a null wrapper, and the class keeps no state between calls.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json;

import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtAgentGroups;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtAgents;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtAmoLists;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtAmoNumbers;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCallTags;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCases;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCbts;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtClasses;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtClients;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtConfigurationProperties;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCronjobs;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCustomBlocks;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtDnis;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtExportCalls;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtExportJobs;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtExportReports;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtFeatures;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtIvrs;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtKnownNumbers;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtLocations;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtOutcomes;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtPcodes;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtPerftrackRules;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtQaForms;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtQaItems;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtQueues;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtSkills;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtUsers;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.transaction.db.json.JsonPagedTransactorWrapper;
import it.garlevan.tpf.transaction.db.json.jsonEditorController;

/**
 * Handle all useful
 * editors getting a JSON call
 */
public class jsonEditorMasterController extends jsonEditorController {
	/**
	 * Takes no arguments and sets nothing; all behavior comes from factory and the inherited
	 * controller.
	 */
	public jsonEditorMasterController() {
	}
	
	
	/**
	 * Returns a new wrapper on each call, so this method never hands the same wrapper instance to
	 * two requests. transactorName must not be null, since is calls equalsIgnoreCase on it.
	 * Example: "AgentGroup" fails the "agent" test because equalsIgnoreCase compares whole
	 * strings, then matches "agentGroup" and yields jsonPtAgentGroups.
	 */
	@Override
	public JsonPagedTransactorWrapper factory(String transactorName) throws JsonRenderException {

		if(is(transactorName,"dnis")) {
			return new jsonPtDnis();
		}
		
		if(is(transactorName,"ivr")) {
			return new jsonPtIvrs();
		}
		if(is(transactorName,"class")) {
			return new jsonPtClasses();
		}
		if(is(transactorName,"user")) {
			return new jsonPtUsers();
		}
		if(is(transactorName,"queue")) {
			return new jsonPtQueues();
		}
		if(is(transactorName,"agent")) {
			return new jsonPtAgents();
		}
		if(is(transactorName,"agentGroup")) {
			return new jsonPtAgentGroups();
		}
		
		if(is(transactorName,"location")) {
			return new jsonPtLocations();
		}
		
		if(is(transactorName,"outcome")) {
			return new jsonPtOutcomes();
		}
		
		// Both "feature" and "features", in any letter case, select the same wrapper; the same
		// two-spelling rule applies to calltag, cfgProp, cbt, skill, knownnumber and customblock
		// below.
		if(is(transactorName,"feature","features")) {
			return new jsonPtFeatures();
		}
		
		if(is(transactorName,"calltag","calltags")) {
			return new jsonPtCallTags();
		}
		
		// The name pause selects jsonPtPcodes; the two do not share a stem, so search for this
		// string when tracing that editor.
		if(is(transactorName,"pause")) {
			return new jsonPtPcodes();
		}
		if(is(transactorName,"exportCall")) {
			return new jsonPtExportCalls();
		}
		if(is(transactorName,"exportJob")) {
			return new jsonPtExportJobs();
		}
		if(is(transactorName,"cronJob")) {
			return new jsonPtCronjobs();
		}
		
		if(is(transactorName,"qaForm")) {
			return new jsonPtQaForms();
		}
		if(is(transactorName,"qaItem")) {
			return new jsonPtQaItems();
		}
		
		if(is(transactorName,"perftrackRule")) {
			return new jsonPtPerftrackRules();
		}
		
		if(is(transactorName,"exportReport")) {
			return new jsonPtExportReports();
		}
		
		if(is(transactorName,"cfgProp","cfgProps")) {
			return new jsonPtConfigurationProperties();
		}
		
		if( is(transactorName,"cbt","cbts")) {
			return new jsonPtCbts();
		}
		
		if( is(transactorName,"skill","skills")) {
			return new jsonPtSkills();
		}
		
		if( is(transactorName,"knownnumber","knownnumbers")) {
			return new jsonPtKnownNumbers();
		}
		
		if( is(transactorName,"customblock","customblocks")) {
			return new jsonPtCustomBlocks();
		}

		// client, case, amolist and amonumber accept only the singular spelling; a plural such as
		// "clients" falls through to the exception.
		if( is(transactorName,"client")) {
			return new jsonPtClients();
		}
		
		if( is(transactorName,"case")) {
			return new jsonPtCases();
		}		

		if( is(transactorName,"amolist")) {
			return new jsonPtAmoLists();
		}		

		if( is(transactorName,"amonumber")) {
			return new jsonPtAmoNumbers();
		}		
		
		// Reached only when every check above failed; the message carries the requested name, e.g.
		// "Unknown transactor: foo".
		throw new JsonRenderException(500,"Unknown transactor: "+transactorName);
	}
	/**
	 * Whole-string comparison that ignores letter case; x is the requested name and is
	 * dereferenced, while every call site passes a literal as y.
	 */
	private boolean is( String x, String y ) { 
		return x.equalsIgnoreCase(y);
	}
	/**
	 * True when x matches either spelling; y is tried first and z only if y fails, through the
	 * short-circuit ||.
	 */
	private boolean is( String x, String y, String z ) { 
		return ( is(x,y) || is(x,z) );
	}

}
