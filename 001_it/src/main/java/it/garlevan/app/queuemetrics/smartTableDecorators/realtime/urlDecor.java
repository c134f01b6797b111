/*
 * Renders a centered italic cell. An empty value shows "-". A value that passes hasLinkableScheme
 * becomes an escaped "Open" link that opens in a new window. Anything else is shown as escaped
 * text.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Locale;

public class urlDecor implements TpfCellDecoratorInterface {

	@Override
	public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
		String str = ltData.getS(riga, col);
		if (str.length()>0){
			if (hasLinkableScheme(str)){
				str = "<a href=\""+escapeHtml(str)+"\" target=\"_blank\">Open</a>";
			} else {
				str = escapeHtml(str);
			}
		} else {
			str = "-";
		}
		return "  <td class='stData' style='width: "+size+";' align=center> <i>"+str+"</i> &nbsp;&nbsp; </td>\n"; 
	}

	private static boolean hasLinkableScheme(String url){
		int colon = url.indexOf(':');
		// A value counts as linkable when it has no colon, or when a slash, question mark or hash
		// comes before the first colon, so that colon is not a scheme separator.
		if (colon < 0) return true;
		String before = url.substring(0, colon);
		if (before.indexOf('/')>=0 || before.indexOf('?')>=0 || before.indexOf('#')>=0) return true;
		StringBuilder sb = new StringBuilder();
		// Characters at or below space are dropped before comparing, so "Ht tp:x" yields "http"
		// and is linked, while "mailto:x" yields "mailto" and stays plain text.
		for (char c : before.toCharArray()){
			if (c > ' ') sb.append(c);
		}
		String scheme = sb.toString().toLowerCase(Locale.ROOT);
		return scheme.equals("http") || scheme.equals("https");
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities, for use both in the href
	 * attribute and in plain text. Null gives an empty string.
	 */
	private static String escapeHtml(String s){
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()){
			switch (c){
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
