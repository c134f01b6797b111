/*
 * Renders a trash-icon cell that, when enabled, links to the deleteTag JavaScript call with the
 * row's marker id and the value held in optilockCol; when disabled the icon is still drawn but the
 * link is empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Decorator for the "delete" button containing the icon
 * to delete the marker
 */
public class MarkerDeleteDecor extends InternationalizedDecor {

	private int optilockCol = 0;
	private boolean enabled = false;

	public MarkerDeleteDecor(int optilockCol, boolean enabled) {
		this.optilockCol = optilockCol;
		this.enabled = enabled;
	}

	@Override
	public String decorate(LTable ltTable, int iRow, int iColumn, String stWidth) throws TechException {
		String stUrl = "";
		if (enabled) {
			int iMarkerId = ltTable.getI(iRow, iColumn);
			int iOptiLock = ltTable.getI(iRow, optilockCol);
			// Marker id 12 and an optilockCol value of 3 give javascript:deleteTag('12','3').
			stUrl = "javascript:deleteTag('" + iMarkerId + "','" + iOptiLock + "')";
		}
		return "  <td class='stData delete-tag' style='width: " + stWidth + ";'><a href=\"" + stUrl + "\" garlevan-icon=\"trash\"></a></td>\n";
	}

}
