/*
 * Renders an outcome code from the cell according to one of three modes: the raw code, the
 * description only, or the description with the code as fallback. The code-to-description map is
 * built once from the constructor table. The result is HTML-escaped.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays a multiple outcome code or its description
 */
public class MultiOutcomeDecor extends InternationalizedDecor {

	/**
	 * Maps outcome codes to their descriptions
	 */
	Map<String, String> mCodes = new HashMap<String, String>();

	/**
	 * Any value other than 1, 2 or 3 makes every cell show "???".
	 */
	int mode = 0;

	public final static int MODE_CODE = 1;

	public final static int MODE_DECODE = 2;

	public final static int MODE_DECODE_CODE = 3;

	/**
	 * Column 0 is the code and column 1 the description. With duplicate codes, the last row wins.
	 */
	public MultiOutcomeDecor(int mode, LTable map) {
		this.mode = mode;
		for (int i = 0; i < map.numRows(); i++) {
			String code = map.getS(i, 0);
			String desc = map.getS(i, 1);
			mCodes.put(code, desc);
		}
	}

	public String decorate(LTable lt, int y, int x, String col_width)
			throws TechException {
		String code = lt.getS(y, x);
		String desc = "??";
		// Example with map {"A" -> "Sale"}: cell "A" shows "A" in code mode and "Sale" in both
		// decode modes. Cell "B" shows "B" in code mode, "" in decode mode, and "B" in
		// decode-with-fallback mode.
		switch (mode) {
		case MODE_CODE:
			if (code.length() > 0) {
				desc = code;
			} else {
				// An empty code is shown as "-" so the cell is not blank.
				desc = "-";
			}
			break;
		case MODE_DECODE:
			if (mCodes.containsKey(code)) {
				desc = mCodes.get(code);
			} else {
				// Unknown codes give an empty cell in this mode.
				desc = "";
			}
			break;
		case MODE_DECODE_CODE:
			if (mCodes.containsKey(code)) {
				desc = mCodes.get(code);
			} else {
				desc = code;
			}
			break;
		default:
			desc = "???";
		}
		// Descriptions from the map are escaped as well as raw codes.
		return "  <td class='stData' style='width: " + col_width
				+ ";' align='left'> " + escapeHtml(desc) + " </td>\n";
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
