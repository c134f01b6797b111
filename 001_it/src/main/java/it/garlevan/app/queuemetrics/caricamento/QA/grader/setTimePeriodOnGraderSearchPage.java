/*
 * Sets the grader search period from the TPF_XPAR1 parameter. Its first character chooses the
 * mode, and the remaining characters give a count n read with U.cint. The resulting start and end
 * are written to QAG_dtInizio and QAG_dtFine in yyyy-MM-dd HH:mm:ss, the format that
 * validateGraderSearchInput parses.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class setTimePeriodOnGraderSearchPage implements
		TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,Connection cnn) throws UserException, OptiLockException, TechException 
	{
		
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");

		
		// Both bounds start as the current time, so any mode letter other than d, a, t or q gives
		// an empty period ending now.
		Date dtInizio=new Date();
		Date dtFine=new Date();
			
			String par=ctx.getS("TPF_XPAR1");
			
			// The parameter must have at least one character, otherwise substring throws
			// StringIndexOutOfBoundsException.
			String tipo=par.substring(0,1);
			
			int nref=0;
			
			if (tipo.equalsIgnoreCase("d")||tipo.equalsIgnoreCase("a") ) {// intervallo di date o intervallo all'indietro
				int nrr=U.cint(par.substring(1));
				// The end stays at now, and only the start is moved back by n through FA.dateAdd.
				dtInizio=FA.dateAdd(dtFine,5, -1*nrr);
			} else {
				if (tipo.equalsIgnoreCase("t")|| tipo.equalsIgnoreCase("q") ) // giornate intere, da mezzanotte a mezzanotte
				{
					int nrr=U.cint(par.substring(1));
					
					// Today is framed from 00:00:00 to 23:59:59, then both ends are moved back by
					// n; e.g. t0 gives today, and t1 gives the same span moved back by one.
					GregorianCalendar d0=new GregorianCalendar();
						d0.set(Calendar.HOUR_OF_DAY, 0);
						d0.set(Calendar.MINUTE, 0);
						d0.set(Calendar.SECOND, 0);
					Date dd0=d0.getTime();
					GregorianCalendar d1=new GregorianCalendar();
						d1.set(Calendar.HOUR_OF_DAY, 23);
						d1.set(Calendar.MINUTE, 59);
						d1.set(Calendar.SECOND, 59);
					Date dd1=d1.getTime();						
						
					dtInizio=FA.dateAdd(dd0,5, -1*nrr);
					dtFine=FA.dateAdd(dd1,5, -1*nrr);
				}
			}
			
			
			ctx.putS("QAG_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", dtInizio) );
			ctx.putS("QAG_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dtFine) );		
		
		}
	
}
