/*
 * Emits a td with a search-icon link that calls timeline() with a lookup code, which UniqueFind
 * builds from the row. The mode chosen by the build factories decides which builder is used.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.callListen.UniqueFind;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Decoratore con il link alla timeline della chiamata
 */
public class popupOkKoDetailDecor implements TpfCellDecoratorInterface
{
	// 0=stub, 1=OK, 2=KO, 3=IVR
	int mode = 0; 
	
	public String decorate(LTable ltGrezzo, int riga, int col, String larghezza_attuale)
		throws	TechException
	{
		// In mode 0, as after the plain constructor, no builder runs and the link passes "?".
		String uniqueFindCode = "?";
		if(mode==1){
			uniqueFindCode = UniqueFind.buildUniqueFindCodeForOK(ltGrezzo, riga);
		}else if(mode==2){
			uniqueFindCode = UniqueFind.buildUniqueFindCodeForKO(ltGrezzo, riga);
		}else if(mode==3){
			uniqueFindCode = UniqueFind.buildUniqueFindCodeForIVR(ltGrezzo, riga);
		}
		String s = "<A HREF=\"javascript:timeline('" + uniqueFindCode + "');\"   garlevan-icon=\"search\" ></a> ";
		String data = "  <td class='stData' style='width: "+ larghezza_attuale +";'>" + s + "</td>\n";
		return data;
	}

	/**
	 * The factories are the only code here that changes mode: buildOK sets 1, buildKO sets 2 and
	 * buildIVR sets 3.
	 */
	public static popupOkKoDetailDecor buildOK() {
		popupOkKoDetailDecor pok = new popupOkKoDetailDecor();
		pok.mode = 1;
		return pok;
	}
	
	public static popupOkKoDetailDecor buildKO() {
		popupOkKoDetailDecor pok = new popupOkKoDetailDecor();
		pok.mode = 2;
		return pok;
	}
	
	public static popupOkKoDetailDecor buildIVR() {
		popupOkKoDetailDecor pok = new popupOkKoDetailDecor();
		pok.mode = 3;
		return pok;
	}

}
