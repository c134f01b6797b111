/*
 * Shows column A per hour of column B, treating B as seconds. B is divided by 3600 before the
 * division, and the result is formatted with the mode constants of rapportoDecor.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class rapportoPerHourDecor extends InternationalizedDecor
{
	
	int colA = 0;
	int colB = 0;
	int viewMode = 0;
	
	public rapportoPerHourDecor(int colA, int colB, int modo)
	{
		this.colA = colA;
		this.colB = colB;
		viewMode = modo;
	}

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
			throws TechException
	{
		int a = U.cint(ltGrezzo.getS(riga, colA));
		int bIn = U.cint(ltGrezzo.getS(riga, colB));
		float b = (float)bIn / 3600.0f;
		
		String sVal = "-";
		// A B of zero or less gives "-". For example, A=30 and B=7200 give b=2 and r=15. Modes not
		// listed here, such as MODO_HMS, also leave "-".
		if (b>0) 
		{
			float r = (float)a / b;
			if (viewMode==rapportoDecor.MODO_SEC)
			{
				sVal = dtl.getHMSduration( (int) r);
			}
			else if (viewMode==rapportoDecor.MODO_PERC_1) 
			{
				sVal = dtl.getNumber( r * 100.0f ) + "%";
			}
			else if (viewMode==rapportoDecor.MODO_NUM) 
			{
				sVal = dtl.getNumber( r );
			}
			
		}		

		 String data = " <td class='stData' style='width: "+ madre +"; text-align: right;'>"+sVal+"</td>\n"; 
				

		 
		 return data;
	}

}
