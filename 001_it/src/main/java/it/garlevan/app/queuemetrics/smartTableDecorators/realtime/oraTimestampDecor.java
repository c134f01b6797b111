/*
 * Renders a cell with a short complete date from a column of epoch seconds. Once enableAlerts is
 * called with a nonzero period, a traffic-light icon is put in front of the date.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class oraTimestampDecor  extends InternationalizedDecor {
	private long warningPeriod = 0;
	
	public oraTimestampDecor(){
		
	}
	
	public String decorate(LTable ltData, int riga, int col, String size) throws TechException {
		long len = U.clng(ltData.getS(riga, col));
		Date d = new Date(len*1000);
		
		String msg = "";
		// Alerts stay off while warningPeriod is 0, its default. The icon is red when the
		// timestamp is now or past, yellow when less than warningPeriod ms remain, and green
		// otherwise. For example, a 60 s period with 30 s left gives yellow.
		if (warningPeriod != 0){
			String imgPath = "icon_green.gif";
			Date noww = new Date();
			if (noww.getTime() >= d.getTime()){
				imgPath = "icon_red.gif";
			} else {
	
				long rem = d.getTime() - noww.getTime();
				if (rem  < warningPeriod){
					imgPath = "icon_yellow.gif";
				}
			}
			msg = "<img src='../img/"+imgPath+"' width=8 height=15>&nbsp;";
		}
		return "  <td class='stData' style='width: "+size+";'> "+msg+dtl.getDateCompleteShort(d)+" </td>\n"; 
	}
	
	public oraTimestampDecor enableAlerts(long warningPeriodInSeconds){
		// Stored in milliseconds so it compares directly with Date differences. Returns this so
		// the call can be chained onto the constructor.
		warningPeriod = warningPeriodInSeconds * 1000;
		return this;
	}
}
