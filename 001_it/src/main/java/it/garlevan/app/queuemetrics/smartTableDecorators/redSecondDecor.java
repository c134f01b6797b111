/*
 * Shows the cell's seconds as a duration in red text, in a right-aligned td. Chainable setters
 * configure it: tillNow reads the value as an epoch-seconds timestamp and shows the time elapsed
 * since then, markZeroValuesWith replaces zero, and setInvalidValue replaces one chosen value.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class redSecondDecor extends InternationalizedDecor
{
	private String zeroPlaceholder = "";
	private String invalidPlaceholder = "";
	private boolean invalidValueSet = false;
	private boolean sinceNow = false;
	private int invalidValue = -1;
	
	public redSecondDecor() { }

	public redSecondDecor markZeroValuesWith(String str) {
		this.zeroPlaceholder = "<font color='black'>"+str+"</font>";
		return this;
	}
	
	public redSecondDecor setInvalidValue(int iVal, String str) {
		this.invalidValue = iVal;
		this.invalidValueSet = true;
		this.invalidPlaceholder = str;
		return this;
	}
	
	public redSecondDecor tillNow() {
		this.sinceNow = true;
		return this;
	}
	
	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
			throws TechException {
		int secondi = ltGrezzo.getI(riga, col);

		// Calcolo dell'intervallo fino ad adesso
		if (this.sinceNow && secondi!=0) {
			// Negative results, which come from future timestamps, clamp to 0. A stored 0 skips
			// this step, so it is not turned into seconds since the epoch.
			secondi = (int) (new Date().getTime() / 1000L) - secondi;
			if (secondi<0) secondi = 0;
		}
		
		// Snizza e stampa ....
		String s = dtl.getHMSduration(secondi);
		if (this.zeroPlaceholder.length()!=0 && secondi==0) s = this.zeroPlaceholder;
		// This check runs after the zero placeholder, so it wins when the invalid value is 0.
		if (this.invalidValueSet && secondi==this.invalidValue) s = invalidPlaceholder;
		String data = "  <td class='stData' style='width: "+ madre +";' align=right> <font color = 'red'> "+ s + " &nbsp; </font> </td>\n";

		return data;
	}

}
