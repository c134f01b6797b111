package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Right-aligned numeric cell, formatted according to the MODE_ constant given at construction.
 */
public class FloatDecor extends InternationalizedDecor {

	/**
	* Displays a float number with 1 fixed decimal
	*/
	public static final int MODE_NUM_1DEC=1;
	
	/**
	* Displays a  number in a "x%" form
	*/
	public static final int MODE_NUM_PERC=2;
	
	/**
	* Displays a number in "hours.decimals" form (time in seconds to be given)
	*/
	public static final int MODE_DECIMAL_HOURS=3;

	/**
	* Displays a  number in "hh:mm:ss" duration form
	*/
	public static final int MODE_HHMMSS=4;
	
	
	/**
	* Displays an integer value
	*/
	public static final int MODE_INTEGER=5;
	
	
	
	int viewMode=0;
	int nDecimals=1;
	
	/**
	* What to display, instead of the zero number
	*/
	private String zeroPlaceholder="";
	
	/**
	* Constructor
	*/
	public FloatDecor(int _viewMode) {
		viewMode=_viewMode;
	}
	
	/**
	* Chained facility to set the string (empty by default) to be displayed when the value is zero
	*/
	public FloatDecor markZeroValuesWith(String _zeroPlaceholder){
		this.zeroPlaceholder=_zeroPlaceholder;
		return this;
	}
	
	public String decorate(LTable lt, int y, int x, String numcols) throws TechException {
		String ris="?";
		String v = lt.getS(y, x);
		
		float fNumber = U.cfloat(v);		
		
		switch (viewMode) {
			case MODE_HHMMSS:
				// The cast truncates, so 59.9 seconds shows as 59.
				ris = dtl.getHMSduration((int)fNumber);				
			break;
			
			case MODE_NUM_1DEC:
				ris = dtl.getNumber(fNumber);			
			break;
			
			case MODE_NUM_PERC:
				// Ratios are scaled to percent: 0.25 is shown as 25 followed by "%".
				ris = dtl.getNumber(fNumber*100f)+"%";	
			break;
			
			case MODE_DECIMAL_HOURS:				
				// Convert to decimal hours
				ris = dtl.getNumber(fNumber/3600f);
			break;
			case MODE_INTEGER:	
				ris = dtl.getNumber((int)fNumber);
			break;			
			default:
				// An unknown mode shows "?" followed by the raw number.
				ris="?"+fNumber;				
		}
		
		// An empty placeholder keeps the formatted zero. The test is on the parsed number, so it
		// applies in every mode.
		if (zeroPlaceholder.length()!=0 && fNumber==0) {
			ris=zeroPlaceholder;
		}
		
		return " <td class='stData' style='width: "+numcols+"; text-align: right;'>"+ris+"</td>\n";
	}
	
	@Override
	public void setDecoder( LDecoder _lDec ) throws TechException {
		super.setDecoder(_lDec);
	}

}
