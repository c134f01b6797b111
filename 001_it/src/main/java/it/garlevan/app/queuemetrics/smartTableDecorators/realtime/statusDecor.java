/*
 * Renders a right-aligned italic status cell from the column's status value.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class statusDecor   implements TpfCellDecoratorInterface {

	public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
		String str = ltData.getS(riga, col);
		String stTerm = "?";
		// An empty value is shown in red as "In conversation", "T" in either case as "Terminated",
		// and any other value as "?".
		if (str.equalsIgnoreCase("")){
			stTerm = "<font color='red'>In conversation</font>";
		} else if (str.equalsIgnoreCase("T")){
			stTerm = "Terminated";
		}
		
		return "  <td class='stData' style='width: "+size+";' align=right> <i>"+stTerm+"</i> &nbsp;&nbsp; </td>\n"; 
	}
}
