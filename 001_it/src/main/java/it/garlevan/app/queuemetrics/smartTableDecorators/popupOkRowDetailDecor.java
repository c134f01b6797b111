/*
 * Ignores the cell value and emits a td with a search-icon link that calls openPopUp with the row
 * index, so the page can open that row's detail.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class popupOkRowDetailDecor implements TpfCellDecoratorInterface
{

	public String decorate(LTable ltGrezzo, int riga, int col, String larghezza_attuale)
		throws	TechException
	{
		String s = "<A HREF=\"javascript:openPopUp(" + riga + ");\" garlevan-icon=\"search\"> </a> ";
		String data = "  <td class='stData' style='width: "+ larghezza_attuale +";'>" + s + "</td>\n";
		return data;
	}

}
