/*
 * Renders a table cell holding either the name or the type of the queue whose identifier is in the
 * decorated column. Both lookups use the queue table passed to the constructor.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class nomeTipoCoda implements TpfCellDecoratorInterface {
	boolean estNome = true;
	LTable lttQueues = null;
	
	public nomeTipoCoda(boolean estraiNome, LTable ltQueues){
		estNome = estraiNome;
		lttQueues = ltQueues;
	}
	
	public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
		String nomeCoda = ltData.getS(riga, col);
		String coda = "";
		// The constructor flag fixes the choice for every cell: true calls trovaNomeCoda, false
		// calls trovaTipoCoda.
		if (estNome){
			coda = logCodeLib.trovaNomeCoda(nomeCoda, lttQueues);
		} else {
			coda = logCodeLib.trovaTipoCoda(nomeCoda, lttQueues);
		}
		return "  <td class='stData' style='width: "+size+"; '> "+coda+" </td>\n"; 
	}
}
