package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import java.io.Serializable;

/**
 * The time an agent spent logged on one queue ("*ALL*" for a logon on all queues). An end of 0
 * means the agent is still on the queue.
 */
public class AgentQSession implements Serializable, Cloneable {

	public static final String ALL_QUEUES = "*ALL*";

	private String queue = ALL_QUEUES;
	private int tstStart = 0;
	private int tstEnd = 0;

	public static AgentQSession build(String queue, int tstStart) {
		AgentQSession q = new AgentQSession();
		q.queue = queue == null ? ALL_QUEUES : queue;
		q.tstStart = tstStart;
		return q;
	}

	public boolean isOpen() {
		return tstEnd == 0;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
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

	public AgentQSession cloneMe() {
		AgentQSession q = new AgentQSession();
		q.queue = queue;
		q.tstStart = tstStart;
		q.tstEnd = tstEnd;
		return q;
	}

	@Override
	public String toString() {
		return "AgentQSession{" + queue + " " + tstStart + "-" + tstEnd + '}';
	}
}
