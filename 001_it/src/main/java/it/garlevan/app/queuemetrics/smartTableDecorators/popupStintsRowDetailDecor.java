/*
 * Reads an integer stint count from the cell. When the count exceeds one, it emits an icon link
 * that calls openPopUpStints with the constructor's type string and the row index. Otherwise the
 * td holds only a non-breaking space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class popupStintsRowDetailDecor implements TpfCellDecoratorInterface
{
	/**
	 * Values for the constructor; the chosen string becomes the first JavaScript argument, as in
	 * openPopUpStints('OK', 3).
	 */
	public final static String TYPE_OK = "OK";
	public final static String TYPE_KO = "KO";

	// Distinguo tra OK e KO
	String stType = "";
	
	public popupStintsRowDetailDecor(String stType)
	{
		this.stType = stType;
	}
	
	public String decorate(LTable ltGrezzo, int riga, int col, String larghezza_attuale)
		throws	TechException
	{
		// Il link agli stints compare solo se ce n'è più di uno
		int stints = ltGrezzo.getI(riga, col);
	
		String s = "&nbsp;";
		if (stints > 1) {
			s = "<A HREF=\"javascript:openPopUpStints('"+this.stType+"', " + riga + ");\">" +
				 "<IMG CLASS='imgButton'    SRC=\"../img/icons_silk/table.png\" WIDTH=\"16\" HEIGHT=\"16\"    ALT=\"Stints\" TITLE=\"Stints\" BORDER='0'  ></a> ";			
		}
		
		String data = "  <td class='stData' style='width: "+ larghezza_attuale +";'>" + s + "</td>\n";
		return data;
	}

}
