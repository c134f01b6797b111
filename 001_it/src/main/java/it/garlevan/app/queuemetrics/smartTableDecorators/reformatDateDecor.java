/*
 * Parses the cell text with the input pattern given to the constructor and reprints the date
 * through the inherited formatter. D_SHORT is the only output format handled; any other prints
 * "?".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class reformatDateDecor extends InternationalizedDecor
{
	
	public static final int D_SHORT = 1;

	long pastHorizon = 31536000000L; // Millis in un anno
	
	int formatoOut = 0;
	String formatoIn = "";
	
	public reformatDateDecor(int formatoOut, String formatoIn)
	{
		super();
		this.formatoOut = formatoOut;
		this.formatoIn = formatoIn;
	}

	public String decorate(LTable ltGrezzo, int riga, int col, String larghezza_attuale) throws TechException
	{

		String s = getDate(ltGrezzo.getS(riga, col));
		String data = "  <td class='stData' style='width: "+ larghezza_attuale +";'>"+ s + "</td>\n";
		return data;
	}
	
	private String getDate(String rawData)
	{
		String ret = "";
		
		Date d = U.stringToDate(rawData, this.formatoIn);
		// Unparseable text gives an empty cell. Dates earlier than pastHorizon, 31536000000 ms
		// after the 1970 epoch, give "-".
		if (d==null) return "";		
		
		// Le date entro il primo anno dall'epoch non sono valide
		if (d.getTime()<this.pastHorizon) return "-";
		
		// Formatta!
		String sDate = "?";
		switch (this.formatoOut)
		{
		case D_SHORT: sDate = dtl.getDateCompleteShort( d ); break;
		}
		
		return sDate;
	}
}
