package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class plenSlenDecor extends InternationalizedDecor
{
	// Se mostro il PauseLen, o il SpeakLen1
	boolean boPauseLen = true; 

	/**
	 * Decoratore della durata di pausa o di conversazione.
	 * 
	 * @param pauseLen
	 *          true per la durata delle righe di pausa, false per quelle di conversazione
	 */
	public plenSlenDecor(boolean pauseLen)
	{
		super();
		this.boPauseLen = pauseLen;
	}

	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
			throws TechException {
		// Duration is column 5 minus column 4 of the same row.
		int durata = ltGrezzo.getI(riga, 5) - ltGrezzo.getI(riga, 4);
		
		// La durata vale solo per le righe del tipo richiesto
		if (boPauseLen) {
			// Column 0 must equal "P" or "S" exactly; any other value yields zero.
			if (!ltGrezzo.getS(riga, 0).equals("P")) durata = 0;
		} else {
			if (!ltGrezzo.getS(riga, 0).equals("S")) durata = 0;
		}
	
		String durata_str = "&nbsp;";
		// Zero or negative durations show a non-breaking space rather than a formatted duration.
		if (durata > 0) durata_str = dtl.getHMSduration(durata);
		
		
		String data = "";
		data = "  <td class='stData' style='width: "+ madre +";' align=right> "+ durata_str + " &nbsp; </td>\n";
		
		return data;
	}

}
