/*
 * Renders a cell value as a right-aligned percentage of the total passed to the constructor.
 * blankEmptyLines and markInGray are chainable setters that change the output of later decorate
 * calls.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class percentDecor extends InternationalizedDecor {

	private float tot = 0.0f;
	private boolean bBlankEmptyLines = false;
	private int triggerGrayCol = -1;
	
	public percentDecor(float tot) {
		super();
		this.tot = tot;
	}
	
	public percentDecor blankEmptyLines(boolean flag) {
		this.bBlankEmptyLines = flag;
		return this;
	}
	
	public percentDecor markInGray(int col) {
		this.triggerGrayCol = col;
			return this;
	}

	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre) throws TechException {
		
		String s = ltGrezzo.getS(riga, col);
		// Empty?
		if (bBlankEmptyLines && s.length() == 0) {
			return "<td class='stData' style='width: " + madre + ";' align='right'></td>\n";
		}
		   
		// A zero total gives 0% instead of a division. With tot 200 and a cell of "50", value is
		// 0.25 and the cell shows the formatted 25 followed by %.
		float value = (tot == 0.0f) ? 0.0f : U.cint(s) / tot;
		// Scegli il grigio
		String percProcessato = "";
		String grayString = "";
		// Gray applies only when the marker column holds "true" in any letter case, or exactly
		// "1".
		if (this.triggerGrayCol!=-1) {
			percProcessato = ltGrezzo.getS(riga,this.triggerGrayCol);
			if(percProcessato.compareToIgnoreCase("true")==0||percProcessato.compareTo("1")==0){
				grayString = " color:gray;";
			}
		}

		
		String data = "  <td class='stData' style='width: "+ madre +";"+grayString+"' align='right'> " + dtl.getNumber( value * 100.0f ) + "% </td>\n";
		return data;
	}

	public static final float TWODIGITS_FACTOR = 10000f;
	
}
