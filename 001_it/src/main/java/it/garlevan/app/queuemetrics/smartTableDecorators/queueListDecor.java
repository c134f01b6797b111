/*
 * Emits the raw cell value, HTML-escaped, inside a td of the given width.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class queueListDecor implements TpfCellDecoratorInterface
{

	// La lista delle code
	LTable ltQueueList = null;

	/**
	 * @param ltQueueList La lista delle code
	 */
	public queueListDecor(LTable ltQueueList)
	{
		super();
		this.ltQueueList = ltQueueList;
	}
	
	public String decorate(LTable ltGrezzo, int riga, int col, String larghezza_attuale)
		throws	TechException
	{
		// The value is shown as read, with no lookup before escaping, so a cell "a<b" renders as
		// a&lt;b.
		String s = ltGrezzo.getS(riga, col);
		
		String data = "";
		data = "  <td class='stData' style='width: "+ larghezza_attuale +";'> "+ escapeHtml(s) + " </td>\n";
		return data;
	}

	/**
	 * Maps &, <, >, double quote and single quote to entities in one pass sized to the input. Null
	 * returns null, which the concatenation in decorate prints as "null".
	 */
	private static String escapeHtml(String s)
	{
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
