package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;

import java.io.Serializable;

/**
 * One pause of an agent. An end of 0 means the pause is still open; the pause code stays null
 * until a reason is given.
 */
public class AgentPause implements Serializable {

	private int tstStart = 0;
	private int tstEnd = 0;
	private String pauseCode = null;

	public AgentPause() {
		super();
	}

	/**
	 * Copies start, end and code from another pause.
	 */
	public void init(AgentPause other) {
		this.tstStart = other.tstStart;
		this.tstEnd = other.tstEnd;
		this.pauseCode = other.pauseCode;
	}

	/**
	 * A pause is complete once it has an end.
	 */
	public boolean complete() {
		return tstEnd != 0;
	}

	/**
	 * Seconds of a complete pause; an open pause, or an end before the start, gives 0.
	 */
	public int getDuration() {
		if (!complete()) return 0;
		int d = tstEnd - tstStart;
		return d > 0 ? d : 0;
	}

	public void forceIntern() {
		pauseCode = Interner.intern(pauseCode);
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

	public String getPauseCode() {
		return pauseCode;
	}

	public void setPauseCode(String pauseCode) {
		this.pauseCode = pauseCode;
	}

	@Override
	public String toString() {
		return "AgentPause{" + tstStart + "-" + tstEnd + " " + pauseCode + '}';
	}
}
