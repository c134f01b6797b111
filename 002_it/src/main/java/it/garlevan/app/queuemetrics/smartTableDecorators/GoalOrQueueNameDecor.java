/*
 * Renders a cell whose value may start with "Q:" (queue) or "G:" (goal) as a localized label
 * followed by the rest of the value. Queue codes are first translated to display names through the
 * queue table given at construction. Every piece of cell text is HTML-escaped before it goes into
 * the markup.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class GoalOrQueueNameDecor extends InternationalizedDecor {
	
	/**
	 * Queue table read by decodeQueue: column 1 holds the code to match and column 0 the name to
	 * show.
	 */
	LTable ltQueueList=null;
	
	public GoalOrQueueNameDecor(LTable _ltCSVqueues) {
		ltQueueList=_ltCSVqueues;		
	}
		
	public String decorate(LTable lt, int y, int x, String numcols) throws TechException {
		String ris=lt.getS(y,x);
		if (ris.startsWith("Q:")){
			// Example: "Q:400" becomes the localized queue label, ": ", then column 0 of the first
			// row whose column 1 equals "400", ignoring case.
			ris=oLDec.k("decoder_queue")+": "+escapeHtml(decodeQueue(ris.substring("Q:".length())));
		} else if (ris.startsWith("G:")){
			ris=oLDec.k("decoder_goal")+": "+escapeHtml(ris.substring("G:".length()));
		} else {
			ris=escapeHtml(ris);
		}
		return "  <td class='stData' style='width: "+numcols+";'> "+ris+" </td>\n";
	}
	
	
	/**
	 * Linear scan where the first matching row wins. An unknown code is returned unchanged, so the
	 * cell still shows something readable.
	 */
	private String decodeQueue(String s) {
		for (int n=0;n<ltQueueList.numRows();n++){
			if (s.equalsIgnoreCase(ltQueueList.getS(n,1))){
				return ltQueueList.getS(n,0);
			}
		}
		return s;
	}

	/**
	 * Replaces the five characters &, <, >, " and ' with entities, so cell text is shown as plain
	 * text; null comes back as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
