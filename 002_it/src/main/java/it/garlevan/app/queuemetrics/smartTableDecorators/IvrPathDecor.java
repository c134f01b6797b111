/*
 * Renders the IVR path of a session, taking the cell contents from the configured columns rather
 * than from x. When the selection is blank, the path is split on "/" and each non-empty step is
 * decoded against the definitions table, escaped, and joined with double arrows. Otherwise the
 * cell shows "# " followed by the escaped selection.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Displays the path traversed by an IVR session
 */
public class IvrPathDecor extends InternationalizedDecor {

	int columnPath = 0;
	/**
	 * A negative value means no selection column, so the path is always shown.
	 */
	int columnSelection = 0;
	private LTable ltIVRDefinitions = new LTable();

	public IvrPathDecor(int _columnPath, int _columnSelection,
			LTable _ltIVRDefinitions) {
		this.columnPath = _columnPath;
		this.columnSelection = _columnSelection;
		this.ltIVRDefinitions = _ltIVRDefinitions;
	}

	public String decorate(LTable lt, int y, int x, String col_width)
			throws TechException {
		StringBuilder sb = new StringBuilder();
		String path = lt.getS(y, columnPath);
		String selection = "";

		// With no selection column, the selection stays "" and the path branch is taken.
		if (columnSelection >= 0) {
			selection = lt.getS(y, columnSelection);
		}

		String scelta = "?";
		if (selection.isEmpty()) { // We have a path! 
			// Start building the path
			String p[] = path.split("/");
			// Puts a separator only between elements. Example: "/10/20/" splits into "", "10",
			// "20", and the empty piece is skipped, giving decoded(10) ⇒ decoded(20).
			boolean started = false;

			for (String s : p) {
				// Decode items via LTable
				if (!s.isEmpty()) {
					String element = escapeHtml(FA.decLt(ltIVRDefinitions, s));
					if (started)
						sb.append(" &rArr; ");
					sb.append(element);
					started = true;
				}
			}
			// Loop done, I have the result
			scelta = sb.toString();
		} else { // A selection was made
			// A selection replaces the path display entirely.
			scelta = "&nbsp; # " + escapeHtml(selection);
		}

		return "  <td class='stData' style='width: " + col_width
				+ ";' align='left'> " + scelta + "</td>\n";
	}

	/**
	 * Converts &, <, >, " and ' to entities; null comes back as null.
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
