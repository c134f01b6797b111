/*
 * Renders A divided by B, two columns of the same row, in a right-aligned td, formatted by the
 * mode given to the constructor. After enableQMValAttribute the td also carries a qmvalue
 * attribute holding an integer raw value. A zero or negative denominator yields "-".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class rapportoDecor extends InternationalizedDecor
{
	public final static int MODO_SEC = 0;
	public final static int MODO_PERC_1 = 1;
	public final static int MODO_NUM = 2;
	public final static int MODO_PERC_A_AB = 3;
	public final static int MODO_PERCENTUALE = 4; 
	public final static int MODO_HMS = 5; 
	
	int colA = 0;
	int colB = 0;
	int viewMode = 0;
	
	// Serve per raggrupare su reports QM
	boolean qmValEnabled = false; 

	public rapportoDecor(int colA, int colB, int modo)
	{
		this.colA = colA;
		this.colB = colB;
		viewMode = modo;
	}
	
	public rapportoDecor enableQMValAttribute() {
		qmValEnabled = true;
		return this;
	}
	
	@Override
	public String decorate(LTable ltGrezzo, int riga, int col, String madre)
			throws TechException
	{
		String result = "-";
		int rawValue = 0;
		
		// Only this mode parses the columns as floats and sets rawValue to the ratio times 10000:
		// 1 over 3 shows 33.33% and gives rawValue 3333. Every other mode leaves rawValue at 0.
		if (viewMode == MODO_PERCENTUALE) {
			float a = U.cfloat(ltGrezzo.getS(riga, colA));
			float b = U.cfloat(ltGrezzo.getS(riga, colB));
			
			if (b > 0) {
				float perc = (a / b);
				result = dtl.getNumber( perc *  100.0f ) + "%";
				rawValue = (int) (perc * 10000.0f);
			}
		} else {
		
			int a = U.cint(ltGrezzo.getS(riga, colA));
			int b = U.cint(ltGrezzo.getS(riga, colB));
			
			if (viewMode==MODO_PERC_A_AB) {
				// B becomes A+B here, so A=3 and B=1 gives 3/4, shown as 75%.
				b = a + b;
			}
			
			if (b>0)
			{
				float val = (float) a / (float) b;
				if (viewMode==MODO_SEC)
				{
					// The ratio is truncated to whole seconds; 125 seconds over 2 gives 62.
					result = dtl.getHMSduration( (int) val);  
				}
				else if (viewMode==MODO_PERC_1) 
				{
					result = dtl.getNumber( val * 100.0f ) + "%";
				}
				else if (viewMode==MODO_NUM) 
				{
					result = dtl.getNumber( val );
				}
				else if (viewMode==MODO_PERC_A_AB) 
				{
					result = dtl.getNumber( val * 100.0f ) + "%";
				}
				else if (viewMode==MODO_HMS) 
				{
					result = dtl.getHMSduration( (int) val);
				}
			}
		}
		
		String qmValue = !qmValEnabled ? "" : "qmvalue='"+rawValue+"'";
		String data = Str.str(
			 	" <td class='stData' ", qmValue, " style='width: ", madre, "; text-align: right;'>", 
			 	result, 
			 	"</td>\n");
		
		return data;
	}
}
