package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class mohCallDecor extends InternationalizedDecor {
	private int mohTotalTimeCol = 0;
	private int mohSinceTimeCol = 0;

	/**
	 * Shows the time the call has been in MOH
	 * @param mohCallCol contextual MOH time column
	 * @param mohTotalCol total MOH time column
	 */
	public mohCallDecor(int mohTotalCol, int mohCallCol){
		mohSinceTimeCol = mohCallCol;
		mohTotalTimeCol = mohTotalCol;
	}

	public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
		long since = U.clng(ltData.getS(riga, mohSinceTimeCol));
		if (since != 0){
			// We are still in moh
			long ora = new Date().getTime() / (long)1000;
			since = ora-since;
			
			return "<td class='stData' style='width: "+size+";'><div class='L-row L-gap-8'><span garlevan-icon='music' style='color: #B980F0;'></span> <span style='color: #B980F0;'>"+dtl.getHMSduration((int)since)+"</span></div> </td>\n"; 
		} else {
			// We are not
			int tota = U.cint(ltData.getS(riga, mohTotalTimeCol));
			String tot = "";
			if (tota == 0) tot= ""; else tot = dtl.getHMSduration(tota);
			return "<td class='stData' style='width: "+size+";'> "+tot+" </td>\n"; 
		}
	}
}
