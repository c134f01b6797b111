/*
 * Renders one cell as an HTML td. The text is the raw value, or the value it maps to when the
 * constructor's map has that exact key. The text is HTML-escaped, while the width string is placed
 * in the style attribute as given.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Map;

public class nomeCodaDecor  implements TpfCellDecoratorInterface
{
	Map<String, String> hmD = null;

	public nomeCodaDecor(Map<String, String> hmD)
	{
		this.hmD = hmD;
	}

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
		throws TechException
	{
		String val = (String)ltGrezzo.getS(riga, col);
		// The lookup is an exact string match, so a value with no key, such as "700", is shown as
		// "700".
		if (hmD.containsKey(val)) val = (String)hmD.get(val);
		
		String data = "";
		
		data = Str.str(
			"  <td class='stData' style='width: ", madre, ";'> ", escapeHtml(val), " </td>\n");
			
		return data;
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities and copies every other char;
	 * null stays null.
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
