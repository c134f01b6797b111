/*
 * Renders a right-aligned cell showing an IVR code from the cell after it is decoded against the
 * definitions table passed in. The decoded text is HTML-escaped before it goes into the markup.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class IVRDecor extends InternationalizedDecor {
	
	/**
	 * This empty table is replaced by the constructor argument.
	 */
	private LTable ltIVRDefinitions=new LTable();;
	
	public IVRDecor(LTable _ltIVR) {
		this.ltIVRDefinitions=_ltIVR;
	}

	
	public String decorate(LTable lt, int y, int x, String numcols) throws TechException {
		String desc = lt.getS(y, x);
		// Looks the cell value up in the definitions table through FA.decLt.
		desc = FA.decLt(ltIVRDefinitions, desc);;
		
		// The trailing &nbsp; keeps a gap from the right edge.
		return "  <td class='stData' style='width: "+numcols+";' align=right> "+ escapeHtml(desc) + " &nbsp; </td>\n";
	}

	/**
	 * Turns &, <, >, " and ' into entities; null comes back as null.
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
