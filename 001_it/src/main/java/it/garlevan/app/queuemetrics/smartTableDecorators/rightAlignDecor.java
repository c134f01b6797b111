/*
 * Emits the cell's text right-aligned in a td of the given width. Non-empty text is HTML-escaped,
 * and an empty value is replaced by a non-breaking space. The width string is inserted into the
 * style attribute unchanged.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class rightAlignDecor implements TpfCellDecoratorInterface
{
	
	public rightAlignDecor() {
		super();
		
	}

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String larghezza_attuale)
		throws	TechException {

		String s = ltGrezzo.getS(riga, col);
		// The empty case uses the raw &nbsp; entity; only non-empty values are escaped, because
		// escaping the entity would show its text.
		if (s.length()==0) s = "&nbsp;";
		else s = escapeHtml(s);
		
		String data = "  <td class='stData' style='width: "+ larghezza_attuale +"; text-align:right'> "+ s + " </td>\n";
		return data;
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities in a single pass, so "A&B"
	 * becomes "A&amp;B"; null stays null.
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
