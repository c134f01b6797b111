/*
 * Renders a cell showing a date and time built from a column of seconds since the epoch.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class oraShortDecor   extends InternationalizedDecor  {
	
	public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
		String dat = "&nbsp;";
		long len = U.clng(ltData.getS(riga, col));
		// Values of zero or below leave the cell as a non-breaking space. Seconds are multiplied
		// by 1000 because Date takes milliseconds, so 1000 becomes 1000000 ms.
		if (len > 0){
			Date d = new Date(len*1000);
			dat = dtl.getDateTime(d);
		}
		return "  <td class='stData' style='width: "+size+";'> "+dat+" </td>\n"; 
	}
}
