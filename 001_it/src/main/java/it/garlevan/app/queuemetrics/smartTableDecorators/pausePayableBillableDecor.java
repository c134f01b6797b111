/*
 * Turns a pause code into a short flag string in a centred td. The payable and billable columns
 * are read from the pause-code table through FA.decodificaDaLTable, keyed on column 0. An empty
 * code gives an empty cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class pausePayableBillableDecor extends InternationalizedDecor {

	private LTable ltPauseCodesTable = new LTable();
	private int payableCol = 0;
	private int billableCol = 0;

	public pausePayableBillableDecor(LTable ltPauseCodesTable, 
										int payableCol, 
										int billableCol) {
		super();
		this.ltPauseCodesTable = ltPauseCodesTable;
		this.payableCol = payableCol;
		this.billableCol = billableCol;
	}

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
			throws TechException {
		String pauseCode = ltGrezzo.getS(riga, col);
		String kCodes = "";
		if (pauseCode.length() != 0) {
			boolean payable = U.cint(FA.decodificaDaLTable(pauseCode,
					ltPauseCodesTable, 0, payableCol, false)) != 0;
			boolean billable = U.cint(FA.decodificaDaLTable(pauseCode,
					ltPauseCodesTable, 0, billableCol, false)) != 0;
			// The billable part is built first, then the payable part, and a non-zero value means
			// the flag is set: both set gives "BP", neither gives "NBNP", billable only gives
			// "BNP".
			if (!billable)
				kCodes = "N";
			kCodes += "B";
			if (!payable)
				kCodes += "N";
			kCodes += "P";
		}
		String data = "";
		data = "<td class='stData' style='width: " + madre + ";' align='center'>"
				+ kCodes + "</td>\n";
		return data;
	}

}
