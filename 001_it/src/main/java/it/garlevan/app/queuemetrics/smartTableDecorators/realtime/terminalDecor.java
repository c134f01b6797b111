/*
 * Renders a cell containing whatever FA.decodificaTerminaleCorr returns for the column value and
 * the agent table passed to the constructor.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class terminalDecor implements TpfCellDecoratorInterface {
	/**
	 * The empty default table is replaced by the constructor argument.
	 */
	LTable ltAg = new LTable();
	
	public terminalDecor(LTable ltAgents){
		ltAg = ltAgents;
	}
	
	public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
		String nomeCoda = ltData.getS(riga, col);
		String nomeTerm= FA.decodificaTerminaleCorr(nomeCoda, ltAg);
		return "  <td class='stData' style='width: "+size+";'>"+nomeTerm+"</td>\n"; 
	}

}
