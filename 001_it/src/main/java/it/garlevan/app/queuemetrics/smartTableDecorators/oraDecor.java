/*
 * Renders a cell as a right-aligned, italic td showing the escaped raw value followed by ":00", so
 * a stored "14" displays as "14:00".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class oraDecor extends InternationalizedDecor {

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
			throws TechException {
		String data = "";
		data = "  <td class='stData' style='width: "+ madre +";' align=right> <i>"+ escapeHtml(ltGrezzo.getS(riga, col)) +":00</i> &nbsp;&nbsp; </td>\n";		
		return data;
	}

	/**
	 * Escapes &, <, >, double and single quotes as entities; other characters pass through
	 * unchanged, and a null input returns null.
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
