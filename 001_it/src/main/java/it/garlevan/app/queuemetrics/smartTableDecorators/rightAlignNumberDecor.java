/*
 * Right-aligns a cell as a formatted number. String cells are parsed as floats and formatted, and
 * fall back to their escaped text when parsing fails. Non-string cells are read with getI and
 * formatted as integers.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class rightAlignNumberDecor extends InternationalizedDecor
{
	
	public rightAlignNumberDecor() {
		super();
	}

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String larghezza_attuale)
		throws	TechException {

		// In qualche modo devo trovare l'oggetto 
		Object obj = ltGrezzo.getObject(riga, col);
		String sAll = "";
		// A null object is not a String, so it takes the getI branch.
		if (obj instanceof String) {
			// "12.5" goes through the number formatter, while text such as "n/a" makes
			// Float.parseFloat throw and is shown escaped.
			try {
				float f = Float.parseFloat((String)obj);
				sAll = dtl.getNumber(f);
			} catch (Throwable t) { 
				sAll = escapeHtml((String) obj); 
			}
		} else {
			sAll = dtl.getNumber(ltGrezzo.getI(riga, col));
		}
		
		String data = Str.str(
				"  <td class='stData' style='width: ", larghezza_attuale, "; text-align:right'> ", sAll, " </td>\n");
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
