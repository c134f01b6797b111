package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Left aligned cell showing the localized text for the key held in the cell.
 */
public class LocalizedStringDecor extends InternationalizedDecor {


	public String decorate(LTable lt, int y, int x, String numcols)
			throws TechException {
		String ris = lt.getS(y, x);
		// The cell holds a localization key, which is replaced by its localized text.
		ris=oLDec.k(ris);		
		return  "  <td class='stData' style='width: "+numcols+";' align=left> "+ris+" </td>\n";
	}

}
