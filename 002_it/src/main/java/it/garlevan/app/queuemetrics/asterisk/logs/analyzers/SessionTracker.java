/*
 * Rebuilds agent sessions from queue-log rows: public handlers take a RigaLog, pick the fields
 * each kind of event uses and call the private login, logoff, pause and unpause methods. Open
 * sessions live in hmAperte keyed by agent; when an agent has left every queue the session is
 * closed, removed from the map and appended to arStoriche, which getAgenti turns into a table
 * filtered by agentiAmmessi. Pause events go both to the open session and to the PauseTracker, so
 * a session opened or rebuilt later can start inside a pause already running. Lookups in
 * arStoriche scan backwards from the newest entry and stop at the first one that ended before the
 * limit.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtLiveAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.PauseTracker;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionTracker {
	/**
	 * Open sessions by agent name as given in the row; an agent has at most one open session at a
	 * time.
	 */
	Map<String, AgentSession> hmAperte=new HashMap<String, AgentSession>();
	/**
	 * Closed sessions in the order they were closed; findRowByAgent reads it from the end.
	 */
	List<AgentSession> arStoriche=new ArrayList<AgentSession>();
	PauseTracker pt=new PauseTracker();
	
	/**
	 * Scratch reference shared by most methods and overwritten by each, including findRowByAgent
	 * and logoff; do not rely on its value across a call.
	 */
	AgentSession as=null;
	
	/**
	 * 30 days in seconds (2,592,000); logoff only rebuilds a session from a duration strictly
	 * between 0 and this.
	 */
	static final int MAX_SESSION = (86400*30);

	private StringFilter agentiAmmessi = null;
	
	private String serverId = "";
	
	private boolean boResetPauseWhenLogOn = false;
	
	private boolean boSubQueueModeEnabled = false;
	
	
	public SessionTracker() {
		super();
	}

	public void setAgentiAmmessi(StringFilter agentiAmmessi) {
		// Null becomes a filter holding only "none", which StringFilter treats as pass-through, so
		// every agent is accepted.
		if (agentiAmmessi == null) {
			agentiAmmessi = StringFilter.emptyWithNone();
		}
		this.agentiAmmessi = agentiAmmessi;
	}
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}	
	
	public void setAlwaysUnpausedOnLogon(boolean b) {
		boResetPauseWhenLogOn = b;
	}	

	public void setSubQueueModeEnabled(boolean b) {
		boSubQueueModeEnabled = b;
	}	

	public void loginSimple(RigaLog rl) {
		login(
				rl.getOra(),
				AgentSession.StartType.NORMAL,
				rl.getAgent(),
				null,
				null);
	}
	
	public void loginCallBack(RigaLog rl) {
		login(
				rl.getOra(),
				AgentSession.StartType.NORMAL,
				rl.getAgent(),
				rl.getPar1(),
				null);
	}	
	
	public void loginMember(RigaLog rl) {
		login(
				rl.getOra(),
				AgentSession.StartType.NORMAL,
				rl.getAgent(),
				null,
				rl.getQueue());
		
		// When sessions always open unpaused, a member row whose second parameter says PAUSED
		// reapplies the pause at the login time.
		if (boResetPauseWhenLogOn && rl.getPar2().equalsIgnoreCase("PAUSED")) {
			pause(rl.getOra(), rl.getAgent(),null);
		}
	}
	
	public void loginImplicit(RigaLog rl) {
		loginImplicit(rl,rl.getOra());
	}	
	
	public void loginImplicit(RigaLog rl, int tst) {
		loginIfNecessary(
				rl.getOra(),
				AgentSession.StartType.IMPLICIT,
				rl.getAgent(),
				rl.getHotdeskingAt(),
				rl.getQueue(),
				tst);
	}	
	
	public void loginImplicitRingNoAnswer(RigaLog rl, int tst) {
		// Timestamps of 1000 or less are ignored; otherwise tst serves both as the session start
		// and as the call entry time.
		if (tst<=1000)	return;

		String sAgent = rl.getAgent();		
		
		if (BasicCall.agentNeedsImplicitLogin(sAgent)) {
			loginIfNecessary(
					tst,
					AgentSession.StartType.RINGNOANSWER,
					sAgent,
					rl.getHotdeskingAt(),
					rl.getQueue(),
					tst);
		}
	}	
	
	public void loginMember2(RigaLog rl) {
		String subqueue=rl.getPar1();
	
		login(
				rl.getOra(),
				AgentSession.StartType.NORMAL,
				rl.getAgent(),
				subqueue,
				rl.getQueue());
	}		
	
	
	public void logoffSimple(RigaLog rl) {
		logoff(
				rl.getOra(),
				rl.getAgent(),
				rl.getPar2(),
				null,
				null,
				null);
	}	
	
	public void logoffCallBack(RigaLog rl) {
		// Here the third parameter is the logoff reason and the first is the extension.
		logoff(
				rl.getOra(),
				rl.getAgent(),
				rl.getPar2(),
				rl.getPar3(),
				rl.getPar1(),
				null);
	}
	
	public void logoffMember(RigaLog rl) {
		logoff(
				rl.getOra(),
				rl.getAgent(),
				null,
				null,
				null,
				rl.getQueue());
	}
	
	public void pauseAll(RigaLog rl) {
		pause(rl.getOra(),rl.getAgent(),null);
		
		// The reason is recorded only when the row carries a non-empty first parameter.
		if (rl.getPar1().length()>0) {
			setPauseReason(rl.getOra(),rl.getAgent(),rl.getPar1());
		}
	}
	
	public void unpauseAll(RigaLog rl) {
		unpause(rl.getOra(),rl.getAgent(),null);
	}	
	
	public void closeAllSessions(RigaLog rl, boolean boEvenCallBacks) {
		closeSessions(rl.getOra(),boEvenCallBacks);
	}	
	
	public void pauseReason(RigaLog rl) {
		setPauseReason(rl.getOra(),rl.getAgent(),rl.getPar1());
	}	
	
	public LTable getAgenti() {
		LtAgents t=new LtAgents();
		t.setArrayListIf(arStoriche,new EFAgentSession());
		return t;
	}
	
	public LTable getAgentiLoggatiViaCallback() {
		LtLiveAgents t=new LtLiveAgents();
		t.setHashMapIf(hmAperte,new EFAgentSession());
		t.sort(1,true);
		return t;
	}	
	
	private void login(int tst, AgentSession.StartType cause, String sAgent, String sExtension, String sQueue) {
		if (sExtension!=null && sExtension.isEmpty()==false) {
			// Anyone that was already logged on this extension is to be logged off.
			List<String> listaLogoff=new ArrayList<String>();			
			// Names are collected before any logoff because logoff can remove entries from
			// hmAperte, which would break iteration over its values; the same agent, compared
			// ignoring case, is kept.
			for (AgentSession as : hmAperte.values()) {
				if (sExtension.equals(as.getExtension())) {
					if (sAgent.equalsIgnoreCase(as.getAgent())==false) {
						listaLogoff.add(as.getAgent());
					}
				}
			}
			for (String sLogoff : listaLogoff) {
				logoff(tst,sLogoff,"","","",null);
			}
		}
		
		sQueue=sanitizeSubQueues(sQueue);
		
		// A new session starts with the pause the tracker reports as open at tst, or none when
		// sessions always open unpaused; an existing one only joins the extra queue, keeping its
		// start time and extension.
		if (!hmAperte.containsKey(sAgent)) {
			as=new AgentSession();
			as.setTstStart(tst);
			as.setAgent(sAgent);
			as.setExtension(sExtension);
			as.setCauseStart(cause);
			as.setServerId(serverId);
			
			if (boResetPauseWhenLogOn==false) {
				as.setPauses(getPauses(sAgent,tst,true));	
			} else {
				// Always open these sessions as "unpaused"
				as.setPauses(null);
			}
			
			as.joinQueue(sQueue,tst);
			
			hmAperte.put(sAgent,as);
		} else {
			as=hmAperte.get(sAgent);
			as.joinQueue(sQueue,tst);
		}
	}	
	
	private String sanitizeSubQueues(String sQueue) {
		if (boSubQueueModeEnabled) {
			sQueue=mainQueueFromSubqueue(sQueue);
		}
		return sQueue;
	}	
	
	/**
	 * Given a queue Id, it returns only the "main" portion of it.
	 */
	public static String mainQueueFromSubqueue(String q) {
		if (q==null)	return null;
		
		String s=q;		
		int i=s.indexOf(".");
		// Keeps the part before the first dot and interns it, so "sales.2" becomes "sales"; a name
		// without a dot is returned unchanged.
		if (i!=-1) {
			if (i!=s.length()) {
				s=s.substring(0,i);
				s=Interner.intern(s);
			}
		}				
		return s;		
	}
	
	/**
	 * Create an automatic session, but only if there is no other session
	 * that was closed before the call came in.
	 * 
	 * @param tst Timestamp of the session that generates the request
	 * @param callEnteredAt Timestamp at which the call entered
	 */
	private void loginIfNecessary(int tst, AgentSession.StartType cause, String sAgent, String sExtension, String sQueue, int callEnteredAt) {
		// An implicit login happens only if the agent has no open session and no closed session
		// already covers callEnteredAt.
		if (!hmAperte.containsKey(sAgent) && existingSessionEndingBeforeCallEntered(sAgent,callEnteredAt)==null) {	
			login(tst,cause,sAgent,sExtension,sQueue);			
		}
	}
	
	private AgentSession existingSessionEndingBeforeCallEntered(String agent, int timestamp) {
		// Look for a closed session of the agent that covers the given timestamp.
		AgentSession sx=findRowByAgent(agent,timestamp);
		if (sx==null)	return null;		
		// Covers means start strictly before and end at or after the time: a session from 100 to
		// 200 matches 150 and 200 but not 100.
		if (sx.getTstStart()<timestamp && sx.getTstEnd()>=timestamp) {
			return sx;
		}
		return null;
	}
	
	/**
	 * Return an appropriate list of pauses for the given agent and the given timestamp,
	 * as known by the pause tracker.
	 */
	private Pauses getPauses(String sAgent, int tst, boolean boStart) {
		AgentPause ap=null;
		if (boStart) {
			ap=pt.startingPause(sAgent,tst);
		} else {
			ap=pt.closingPause(sAgent,tst);			
		}
			
		if (ap!=null) {
			Pauses p=new Pauses();
			p.addPause(ap);
			return p;
		}
		
		return null;
	}	

	private void logoff(int tst,String sAgent,String sSeconds, String reason, String sExtension, String sQueue) {
		if (hmAperte.containsKey(sAgent)) {
			as=(AgentSession)hmAperte.get(sAgent);
			as.leaveQueue(sQueue,tst);
			
			if (as.nCodeAperte()==0) {
				// The session ends once the agent has left all queues.
				hmAperte.remove(sAgent);
				
				as.setTstEnd(tst);
				as.setReasonOff(reason);
				
				// Any pause still open is closed at the logoff time before the session is
				// archived.
				if (as.getPauses()!=null) {
					as.getPauses().closePause(tst);
				}
				as.forceIntern();
				arStoriche.add(as);
			}
			
		} else {
			// With no open session, one is rebuilt backwards from the logged duration: tst 10000
			// with sSeconds "3600" gives a LOGOFF session from 6400 to 10000; durations outside
			// the range add nothing.
			int tot=U.cint(sSeconds);
			if (tot>0 && tot<MAX_SESSION) {
				as=new AgentSession();
				as.setTstStart(tst-tot);
				as.setTstEnd(tst);
				as.setAgent(sAgent);
				as.setExtension("");
				as.setCauseStart(AgentSession.StartType.LOGOFF);
				as.setReasonOff(reason);
				as.setExtension(sExtension);
				as.setPauses(getPauses(sAgent,tst,false));
				as.setServerId(serverId);
				as.forceIntern();
				
				arStoriche.add(as);
			}
		}
	}	
	
	private void pause(int tst,String sAgent,String queue) {
		if (queue==null) {
			if (hmAperte.containsKey(sAgent)) {
				as=(AgentSession)hmAperte.get(sAgent);
				// An agent already on pause is not given a second overlapping pause.
				if (as.isOnPause()==false) {
					as.addPause(tst);	
				}
			}
			// The tracker is told even when no session is open, so a later login can start inside
			// this pause.
			pt.pauseOn(sAgent,tst);
		}
	}
	
	private void unpause(int tst,String sAgent,String queue) {
		if (queue==null) {
			if (hmAperte.containsKey(sAgent)) {
				as=(AgentSession)hmAperte.get(sAgent);
				as.endPause(tst);
			}
			pt.pauseOff(sAgent,tst);
		}
	}	
	
	public void closeSessions(int tst, boolean boEvenCallBacks) {
		// Keys are copied first because logging off removes entries from hmAperte during the loop.
		Object[] k = hmAperte.keySet().toArray();
		Object o = null;
		
		// Unpause everyone
		
		for (int ii=0; ii<k.length; ii++) {
			o=k[ii];

			String sAgent=(String)o;
	
			// Every open agent is unpaused; callback sessions stay open unless boEvenCallBacks is
			// set.
			if (boEvenCallBacks) {
				unpause(tst,sAgent,null);
				logOffFromAllQueues(tst,sAgent);
			} else {
				as=(AgentSession)hmAperte.get(sAgent);
				unpause(tst,sAgent,null);
				
				// Does not log off callback agents
				if (as.isCallback()==false) {
					logOffFromAllQueues(tst,sAgent);
				}
			}
		}	
	}
	
	private void logOffFromAllQueues(int tst, String sAgent) {
		if (hmAperte.containsKey(sAgent)) {
			as=(AgentSession)hmAperte.get(sAgent);
			List ar=as.getAllQueues();
			as=null;

			for (int i=0; i<ar.size(); i++) {
				String currq=(String)ar.get(i);
				
				// "*ALL*" is passed as a null queue, the same value logoffSimple uses.
				if (currq.equals("*ALL*")) {
					currq=null;
				}

				logoff(tst,sAgent,null,"","",currq);
			}
		} else {
			// The agent has no open session, so logoff goes to its rebuild branch with no seconds
			// given.
			logoff(tst,sAgent,null,"",null,null);
		}		
	}	

	public void setPauseReason(int tst,String sAgent, String reason) {
		if (hmAperte.containsKey(sAgent)) {
			as=(AgentSession)hmAperte.get(sAgent);
			as.setPauseCode(reason);
		} else {
			// With no open session, the reason goes to the newest closed session of the agent that
			// ended no earlier than 1800 seconds before tst.
			as=findRowByAgent(sAgent, tst-1800);
			if (as!=null) {
				as.setPauseCode(reason);
			}
		}
	}
	
	private AgentSession findRowByAgent(String sAgent, int limitoTst) {
		Object o=null;
		
		String sTmp="";
		
		for (int ii=arStoriche.size()-1; ii>=0; ii--) {
			as=arStoriche.get(ii);
			// Stops at the first session that ended before limitoTst, so older sessions behind it
			// are never examined; the result also lands in the shared as field.
			if (as.getTstEnd()<limitoTst) break;
			sTmp=as.getAgent();
			if (sTmp!=null && sTmp.equals(sAgent)) return as;
		}
		
		return null;
	}	
	
	public void updateLastCallForAgent(BasicCall abc) {
		if (abc==null)	return;
		
		String sAgent=abc.getAgent();
		
		if (hmAperte.containsKey(sAgent)) {
			AgentSession as=(AgentSession)hmAperte.get(sAgent);
			as.markLastCallInfo(abc,boSubQueueModeEnabled);
		} else {
			// The agent is not logged on: extend the closed session that covers the call, if any.
			if (abc instanceof TakenCall) {		
				TakenCall tc=(TakenCall)abc;				
								
				// A completed taken call whose agent needs implicit login stretches the closed
				// session covering its entry time to the call's end.
				if (tc.needsImplicitLogin() && !tc.isIncomplete()) {
					AgentSession sx=existingSessionEndingBeforeCallEntered(sAgent,tc.getTstEnter());
					if (sx!=null) {
						sx.setTstEnd(tc.getTstEnd());
					}
				}
			}
		}
	}
	
	/**
	 * Filter used by getAgenti and getAgentiLoggatiViaCallback to keep only sessions whose agent
	 * passes agentiAmmessi; with no filter set, isPassThrough reports true.
	 */
	class EFAgentSession extends EntryFilter {
		public boolean accept(Object o) {
			AgentSession as=(AgentSession)o;
			return agentiAmmessi.isIncluded(as.getAgent());
		}
		
		public boolean isPassThrough() {
			if (agentiAmmessi!=null) {
				return agentiAmmessi.isPassThrough();
			}
			
			return true;
		}
	}
}
