/*
 * Renders a right-aligned average per call: the total time column divided by the total calls
 * column, truncated to int and shown via dtl.getHMSduration. With zero or negative calls the cell
 * shows a dash.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class tempoMedioChiamDecor extends InternationalizedDecor
{
	// Position of needed columns
	int colTotCalls=1;
	int colTotTempo=2;

	public tempoMedioChiamDecor()
	{
	}

	public tempoMedioChiamDecor(int colTotalCalls,int colTotTempo)
	{
		this.colTotCalls=colTotalCalls;
		this.colTotTempo=colTotTempo;
	}

	public String decorate(LTable table, int row,int column, String width) throws TechException
	{
    	String freq="-";
    	long totalCalls=U.clng(table.getS(row,colTotCalls));
    	long totalTime=U.clng(table.getS(row,colTotTempo));
    	if (totalCalls>0)
    	{
    		// A total of 125 over 2 calls gives 62.5, passed as 62.
    		freq=dtl.getHMSduration((int)((float)totalTime/totalCalls));
    	}
    	return "  <td class='stData' style='width: "+width+";' align='right'> "+freq+" </td>\n";
	}

}
