/*
 * Keeps an agent's pauses in start order, where only the last entry is ever checked for being
 * open. addPause(int) opens a pause, closePause stamps its end and setPauseCode labels the newest
 * one. Queries either read that last entry for the current state or walk the whole list for the
 * count, total paused time, a four-column table and a text form.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import it.garlevan.tpf.common.containers.LTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pauses implements Serializable {

	private List <AgentPause> arPauses;
	/**
	 * Scratch reference reused by most methods; it holds only whatever the last call put there.
	 */
	private AgentPause p = null;

	public Pauses() {
		super();
		arPauses = new ArrayList <AgentPause> ();
	}

	public void addPause(int tstStart) {
		if (! isLastPauseComplete()) {
			// An incomplete last pause is replaced by the new one
			removeLastPause();
		}
		p = new AgentPause();
		p.setTstStart(tstStart);
		arPauses.add(p);
	}

	/**
	 * Appends the pause as given and skips the open-pause replacement that addPause(int) performs.
	 */
	public void addPause(AgentPause p) {
		arPauses.add(p);
	}


	private boolean isLastPauseComplete() {
		if (arPauses.size() > 0) {
			p = arPauses.get(arPauses.size()-1);
			return p.complete();
		} else {
			return true;
		}
	}

	private void removeLastPause() {
		if (arPauses.size() > 0) {
			arPauses.remove(arPauses.size()-1);
		}
	}

	public void closePause(int toff) {
		if (arPauses.size() > 0) {
			p = arPauses.get(arPauses.size()-1);
			// An already complete pause keeps its end, so a second close does nothing.
			if (! p.complete()) {
				p.setTstEnd(toff);
			}
		}
	}

	public LTable getPausesTable() {
		LTable table = new LTable();
		for (int i=0; i < arPauses.size(); i++) {
			AgentPause p2 = arPauses.get(i);
			int dur = p2.getTstEnd() - p2.getTstStart();
			int act = table.numRows();
			table.putI(act, 0, p2.getTstStart());
			table.putI(act, 1, p2.getTstEnd());
			table.putS(act, 2, p2.getPauseCode());
			// Negative durations are shown as 0; for example, start 100 and end 40 gives 0 rather
			// than -60.
			table.putI(act, 3, dur > 0 ? dur : 0);
		}
		return table;
	}

	public int getNPauses() {
		return arPauses.size();
	}

	public int getTimePauses() {
		int accu = 0;
		for (int i=0; i < arPauses.size(); i++) {
			p = arPauses.get(i);
			// Pauses that are not complete add nothing, so an open pause does not count until it
			// is closed.
			if (p.complete()) {
				accu += (p.getTstEnd()-p.getTstStart());
			}
		}
		return accu;
	}

	public AgentPause getCurrentPause() {
		if (arPauses.size() > 0) {
			p = arPauses.get(arPauses.size()-1);
			if (! p.complete()) {
				AgentPause ax = new AgentPause();
				// Returns a new AgentPause filled from the open one rather than the stored entry.
				ax.init(p);
				return ax;
			}
		}
		return null;
	}

	public boolean isOnPause() {
		return ! isLastPauseComplete();
	}


	/**
	 * Labels the newest pause whether it is open or closed, and returns false only when no pause
	 * exists yet.
	 */
	public boolean setPauseCode(String pc) {
		if (arPauses.size() > 0) {
			p = arPauses.get(arPauses.size()-1);
			p.setPauseCode(pc);
			return true;
		} else {
			return false;
		}
	}

	public AgentPause getLastPause() {
		if (arPauses.size() > 0) {
			p = arPauses.get(arPauses.size()-1);
			return p;
		} else {
			return null;
		}
	}

	public void forceIntern() {
		for (int i=0; i < arPauses.size(); i++) {
			p = arPauses.get(i);
			p.forceIntern();
		}
	}

	public List<AgentPause> getPauseList() {
		return arPauses;
	}

	public List<AgentPause> getSafePauseList() {
		if (arPauses == null) {
			return Collections.emptyList();
		} else {
			return arPauses;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (arPauses == null) {
			sb.append("null");
		} else {
			for (int i=0; i < arPauses.size(); i++) {
				// Each pause is written as §start|end|code, with § opening every entry and nothing
				// after the last one.
				sb.append("§");
				AgentPause p2 = arPauses.get(i);
				sb.append(p2.getTstStart()).append("|");
				sb.append(p2.getTstEnd()).append("|");
				sb.append(p2.getPauseCode()).append("");
			}
		}
		return sb.toString();
	}



}
