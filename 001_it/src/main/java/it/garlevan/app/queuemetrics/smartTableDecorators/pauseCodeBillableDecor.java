/*
 * Shows a decoded label for the billable flag of the pause code in a cell. The constructor loads
 * the "masterkey_abilitato" view into the given decoder. decorate then finds the code in the
 * known-codes table and decodes the flag read from that row's third column.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class pauseCodeBillableDecor implements TpfCellDecoratorInterface {

	LTable ltKnownPauseCodes = null;
	LDecoder oD = null;
	
	/**
	 * Generatore ....
	 * @param ltKnownPauseCodes Lista pause Codes e con se li paghiamo
	 * @param oD Decodifica di ritorno
	 */
	public pauseCodeBillableDecor(LTable ltKnownPauseCodes, LDecoder oD) {
		super();
		this.ltKnownPauseCodes = ltKnownPauseCodes;
		this.oD = oD;
		this.oD.doLoadVista("masterkey_abilitato", "masterkey_abilitato.txt", 0, 1);
	}

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
			throws TechException {
		String s = ltGrezzo.getS(riga, col);
		// Stays "0" when no row of the known codes matches column 0, compared case-insensitively.
		String billg = "0";
		for(int i=0;i<ltKnownPauseCodes.numRows();i++){
			if(s.equalsIgnoreCase(ltKnownPauseCodes.getS(i, 0))){
				billg = ltKnownPauseCodes.getS(i, 2);
				break;
			}
		}
		String scodificato = oD.decode("masterkey_abilitato", billg);
		String data = "  <td class='stData' style='width: "+ madre +";'> "+ scodificato +" </td>\n";
		return data;
	}

}
