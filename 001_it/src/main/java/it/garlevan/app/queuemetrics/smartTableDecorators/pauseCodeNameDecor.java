/*
 * Replaces a pause code with its name from the known-codes table, where column 0 holds the code
 * and column 1 the name. The name is emitted HTML-escaped in a td. A code not in the table shows
 * as "-", or, when displayMissingCodes is set, as the code with a "#" prefix.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class pauseCodeNameDecor implements TpfCellDecoratorInterface {

	LTable ltKnownPauseCodes = null;
	boolean displayMissingCodes = false;
	
	public pauseCodeNameDecor(LTable ltKnownPauseCodes, boolean displayMissingCodes) {
		super();
		this.ltKnownPauseCodes = ltKnownPauseCodes;
		this.displayMissingCodes = displayMissingCodes;
	}

	/**
	 * Same as passing false for displayMissingCodes, so unknown codes render as "-".
	 */
	public pauseCodeNameDecor(LTable ltKnownPauseCodes) {
		super();
		this.ltKnownPauseCodes = ltKnownPauseCodes;
		this.displayMissingCodes = false;
	}

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
			throws TechException {
		String s = ltGrezzo.getS(riga, col);
		String name = "";
		boolean trovato = false;
		for(int i=0;i<ltKnownPauseCodes.numRows();i++){
			if(s.equalsIgnoreCase(ltKnownPauseCodes.getS(i, 0))){
				name = ltKnownPauseCodes.getS(i, 1);
				trovato = true;
				break;
			}
		}
		if(!trovato){
			name = "-";
			// An empty value or a literal "-" stays "-" even with the flag on; an unknown code
			// "LUNCH" with the flag on shows as "#LUNCH".
			if (displayMissingCodes && !s.equalsIgnoreCase("-")
					&& s.length() > 0) {
				name = "#" + s;
			}
		}
		String data = "<td class='stData' style='width: "+ madre +";'> "+ escapeHtml(name) +" </td>\n";
		return data;
	}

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
