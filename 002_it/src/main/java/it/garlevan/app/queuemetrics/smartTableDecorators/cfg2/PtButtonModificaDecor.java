/*
 * Renders one table cell holding a right-aligned edit icon button whose value is the row id read
 * from the decorated column, and whose verb is the configured prefix followed by "_edit".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.cfg2;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class PtButtonModificaDecor implements TpfCellDecoratorInterface {

	final HtmlGeneratorEx oH;

	final String stVerbPrefix;

	public PtButtonModificaDecor(HtmlGeneratorEx oH, String stVerbPrefix) {
		this.oH = oH;
		this.stVerbPrefix = stVerbPrefix;
	}

	@Override
	public String decorate(LTable ltTable, int iRow, int iColumn, String stWidth) throws TechException {
		String stId = ltTable.getS(iRow, iColumn);
		// With prefix "pt" and cell value 42, the button gets the verb "pt_edit" and the value
		// "42".
		String stInner = oH.iconButton("<span garlevan-icon='pencil' title='Edit'></span>", true, "", stVerbPrefix + "_edit", stId, "Q-button-icon");
		return "  <td class='stData' style='width: " + stWidth + ";'><div class='L-row L-gap-8 L-justify-flexend'>" + stInner + "</div></td>\n";
	}

}
