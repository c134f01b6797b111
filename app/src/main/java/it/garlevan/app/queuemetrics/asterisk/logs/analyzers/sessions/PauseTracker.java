package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which agents are paused, whether or not they are logged on, so that a session that
 * opens (or is rebuilt on logoff) while the agent is paused gets that pause.
 */
public class PauseTracker {

	/** Agent to the start of its pause in progress. */
	private final Map<String, Integer> paused = new HashMap<>();

	/**
	 * A pause while already paused keeps the first start.
	 */
	public void pauseOn(String agent, int tst) {
		if (!paused.containsKey(agent)) {
			paused.put(agent, tst);
		}
	}

	public void pauseOff(String agent, int tst) {
		paused.remove(agent);
	}

	/**
	 * For a session starting at tst: an open pause starting at tst if the agent is paused, else
	 * null.
	 */
	public AgentPause startingPause(String agent, int tst) {
		if (!paused.containsKey(agent)) return null;
		AgentPause ap = new AgentPause();
		ap.setTstStart(tst);
		return ap;
	}

	/**
	 * For a session ending at tst: the pause from its start up to tst if the agent is paused,
	 * else null. The agent stays paused.
	 */
	public AgentPause closingPause(String agent, int tst) {
		Integer start = paused.get(agent);
		if (start == null) return null;
		AgentPause ap = new AgentPause();
		ap.setTstStart(start);
		ap.setTstEnd(tst);
		return ap;
	}
}
