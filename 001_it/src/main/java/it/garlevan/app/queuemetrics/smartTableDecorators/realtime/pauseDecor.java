/*
 * Renders a pause cell from two values. The decorated column holds a start time in epoch seconds,
 * shown either as a date-time or as the time elapsed since then. After it comes the pause code
 * from column 5, translated through the code table given to the constructor. Unknown codes stay
 * visible with a leading hash.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

/* Usato nelle pause - se abbiamo la data, mostra la data - altrimenti calcola la durate della pausa  */
public class pauseDecor  extends InternationalizedDecor {
	LTable ltPauseCodes = new LTable();
	boolean boUseAbsoluteTimeForPause = true;
	
	public pauseDecor(LTable ltPauses, boolean useAbsoluteTimeForPause){
		ltPauseCodes = ltPauses;
		boUseAbsoluteTimeForPause = useAbsoluteTimeForPause;
	}
	
	public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
		long len = U.clng(ltData.getS(riga, col));
		// The pause code is always read from column 5, whatever col is.
		String pauseCode = ltData.getS(riga, 5);
		Date d = new Date(len*1000);
		String dat = "-";
		// Zero or negative start times leave the cell showing "-".
		if (len > 0){
			if (boUseAbsoluteTimeForPause){
				dat = dtl.getDateTimeShort(d);
			} else {
				// In elapsed mode, a pause that started 90 seconds ago gives now-len = 90, which
				// is passed to getHMSduration as an int.
				long now = new Date().getTime() / (long)1000;
				len = now-len;
				dat = dtl.getHMSduration((int)len);
			}
		}
		// An empty code adds nothing. Otherwise the label is escaped and separated from the time
		// by a space.
		if (pauseCode.length() > 0){
			pauseCode = " "+escapeHtml(decodePCode(pauseCode)); 
		}
		return "  <td class='stData' style='width: "+size+";'> "+dat+pauseCode+" </td>\n"; 
	}
	 
	private String decodePCode(String pCode){

		// Searches column 0 in order, ignoring case, and returns column 1 of the first match. An
		// unmatched code such as "LUNCH" comes back as "#LUNCH".
		for (int i=0;i<ltPauseCodes.numRows();i++){
			if (ltPauseCodes.getS(i, 0).equalsIgnoreCase(pCode)){
				return ltPauseCodes.getS(i, 1);
			}
		}
		return "#"+pCode;
	}

	/**
	 * Replaces &, <, >, double quote and single quote with HTML entities. Null gives an empty
	 * string.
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
