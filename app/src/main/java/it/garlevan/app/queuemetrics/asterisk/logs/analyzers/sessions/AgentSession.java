package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A logon session of an agent: from logon to logoff, with the queues it was on, its pauses and
 * (while open) the last call it handled. An end of 0 means the session is still open.
 */
public class AgentSession implements Serializable {

	/** How the session was opened. */
	public enum StartType {
		/** an explicit logon (agent logon, callback logon, add member) */
		NORMAL,
		/** opened by a call connected to an agent that was not logged on */
		IMPLICIT,
		/** opened by a ring-no-answer on an agent that was not logged on */
		RINGNOANSWER,
		/** rebuilt from a logoff that carried the session length */
		LOGOFF
	}

	private String agent = "";
	private String extension = "";
	private int tstStart = 0;
	private int tstEnd = 0;
	private StartType causeStart = StartType.NORMAL;
	private String reasonOff = "";
	private String serverId = "";
	private Pauses pauses = null;
	private List<AgentQSession> sessionsOnQueues = new ArrayList<>();

	// Last call handled (shown on the realtime page)
	private String lastCallQueue = "";
	private String lastCallCaller = "";
	private int lastCallTst = 0;
	private int lastCallTstEnd = 0;
	private int lastCallWaitLen = 0;
	private int lastCallLen = 0;
	private int lastCallIvr = 0;

	public AgentSession() {
		super();
	}

	/**
	 * Opens the queue (null is "*ALL*") unless it is already open.
	 */
	public void joinQueue(String queue, int tst) {
		String q = queue == null ? AgentQSession.ALL_QUEUES : queue;
		if (findOpen(q) == null) {
			sessionsOnQueues.add(AgentQSession.build(q, tst));
		}
	}

	/**
	 * Closes the queue (null is "*ALL*") if it is open; leaving a queue the agent is not on does
	 * nothing.
	 */
	public void leaveQueue(String queue, int tst) {
		String q = queue == null ? AgentQSession.ALL_QUEUES : queue;
		AgentQSession qs = findOpen(q);
		if (qs != null) {
			qs.setTstEnd(tst);
		}
	}

	private AgentQSession findOpen(String q) {
		for (AgentQSession qs : sessionsOnQueues) {
			if (qs.isOpen() && q.equals(qs.getQueue())) {
				return qs;
			}
		}
		return null;
	}

	/**
	 * Number of queues the agent is still on.
	 */
	public int nCodeAperte() {
		int n = 0;
		for (AgentQSession qs : sessionsOnQueues) {
			if (qs.isOpen()) n++;
		}
		return n;
	}

	/**
	 * The queues the agent is still on, in logon order; a new list.
	 */
	public List<String> getAllQueues() {
		List<String> l = new ArrayList<>();
		for (AgentQSession qs : sessionsOnQueues) {
			if (qs.isOpen() && !l.contains(qs.getQueue())) {
				l.add(qs.getQueue());
			}
		}
		return l;
	}

	/**
	 * Every queue of the session, open or closed, in logon order, joined by ":".
	 */
	public String getQueuesAsString() {
		List<String> l = new ArrayList<>();
		for (AgentQSession qs : sessionsOnQueues) {
			if (!l.contains(qs.getQueue())) l.add(qs.getQueue());
		}
		return String.join(":", l);
	}

	/**
	 * The live list of per-queue sessions.
	 */
	public List<AgentQSession> detailOfAgentSessions() {
		return sessionsOnQueues;
	}

	public void setSessionsOnQueues(List<AgentQSession> sessionsOnQueues) {
		this.sessionsOnQueues = sessionsOnQueues == null ? new ArrayList<>() : sessionsOnQueues;
	}

	/**
	 * A session logged on a callback extension stays open when queues restart.
	 */
	public boolean isCallback() {
		return extension != null && !extension.isEmpty();
	}

	/**
	 * Starts a pause, creating the pause list if needed.
	 */
	public void addPause(int tst) {
		if (pauses == null) {
			pauses = new Pauses();
		}
		pauses.addPause(tst);
	}

	/**
	 * Ends the pause in progress, if any.
	 */
	public void endPause(int tst) {
		if (pauses != null) {
			pauses.closePause(tst);
		}
	}

	public boolean isOnPause() {
		return pauses != null && pauses.isOnPause();
	}

	/**
	 * Gives the code to the last pause; without pauses it does nothing.
	 */
	public void setPauseCode(String code) {
		if (pauses != null) {
			pauses.setPauseCode(code);
		}
	}

	/**
	 * The pause in progress (a copy), or null.
	 */
	public AgentPause getCurrentPause() {
		return pauses == null ? null : pauses.getCurrentPause();
	}

	public int getNPauses() {
		return pauses == null ? 0 : pauses.getNPauses();
	}

	/**
	 * Seconds of the complete pauses.
	 */
	public int getTimePauses() {
		return pauses == null ? 0 : pauses.getTimePauses();
	}

	/**
	 * Seconds from logon to logoff; 0 for an open session.
	 */
	public int getDuration() {
		if (tstEnd == 0) return 0;
		int d = tstEnd - tstStart;
		return d > 0 ? d : 0;
	}

	/**
	 * Keeps the data of the call on the realtime page. With sub-queues on, the queue is reduced to
	 * its main part.
	 */
	public void markLastCallInfo(BasicCall bc, boolean subQueueMode) {
		String q = bc.getQueue();
		if (subQueueMode && q != null && q.indexOf('.') != -1) {
			// same rule as SessionTracker.mainQueueFromSubqueue: "q1.sub" is "q1"
			q = Interner.intern(q.substring(0, q.indexOf('.')));
		}
		lastCallQueue = q;
		lastCallCaller = bc.getCaller();
		lastCallTst = bc.getTstEnter();
		lastCallTstEnd = bc.getTstEnd();
		lastCallWaitLen = bc.getWaitLen();
		lastCallLen = bc.getCallLen();
		lastCallIvr = bc.getIvrTime();
	}

	/**
	 * A copy with its own list of queue sessions (the pauses are shared).
	 */
	public AgentSession cloneMe() {
		AgentSession s = new AgentSession();
		s.agent = agent;
		s.extension = extension;
		s.tstStart = tstStart;
		s.tstEnd = tstEnd;
		s.causeStart = causeStart;
		s.reasonOff = reasonOff;
		s.serverId = serverId;
		s.pauses = pauses;
		for (AgentQSession qs : sessionsOnQueues) {
			s.sessionsOnQueues.add(qs.cloneMe());
		}
		s.lastCallQueue = lastCallQueue;
		s.lastCallCaller = lastCallCaller;
		s.lastCallTst = lastCallTst;
		s.lastCallTstEnd = lastCallTstEnd;
		s.lastCallWaitLen = lastCallWaitLen;
		s.lastCallLen = lastCallLen;
		s.lastCallIvr = lastCallIvr;
		return s;
	}

	/** makes sure all relevant strings for this session get "intern"ed */
	public void forceIntern() {
		agent = Interner.intern(agent);
		extension = Interner.intern(extension);
		reasonOff = Interner.intern(reasonOff);
		serverId = Interner.intern(serverId);
		for (AgentQSession qs : sessionsOnQueues) {
			qs.setQueue(Interner.intern(qs.getQueue()));
		}
		if (pauses != null) {
			pauses.forceIntern();
		}
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getTstStart() {
		return tstStart;
	}

	public void setTstStart(int tstStart) {
		this.tstStart = tstStart;
	}

	public int getTstEnd() {
		return tstEnd;
	}

	public void setTstEnd(int tstEnd) {
		this.tstEnd = tstEnd;
	}

	public StartType getCauseStart() {
		return causeStart;
	}

	public void setCauseStart(StartType causeStart) {
		this.causeStart = causeStart;
	}

	public String getReasonOff() {
		return reasonOff;
	}

	public void setReasonOff(String reasonOff) {
		this.reasonOff = reasonOff;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public Pauses getPauses() {
		return pauses;
	}

	public void setPauses(Pauses pauses) {
		this.pauses = pauses;
	}

	public String getLastCallQueue() {
		return lastCallQueue;
	}

	public String getLastCallCaller() {
		return lastCallCaller;
	}

	public int getLastCallTst() {
		return lastCallTst;
	}

	public int getLastCallTstEnd() {
		return lastCallTstEnd;
	}

	public int getLastCallWaitLen() {
		return lastCallWaitLen;
	}

	public int getLastCallLen() {
		return lastCallLen;
	}

	public int getLastCallIvr() {
		return lastCallIvr;
	}

	@Override
	public String toString() {
		return "AgentSession{" +
				"agent='" + agent + '\'' +
				", extension='" + extension + '\'' +
				", " + tstStart + "-" + tstEnd +
				", causeStart=" + causeStart +
				", queues=" + sessionsOnQueues +
				", pauses=" + pauses +
				'}';
	}
}
