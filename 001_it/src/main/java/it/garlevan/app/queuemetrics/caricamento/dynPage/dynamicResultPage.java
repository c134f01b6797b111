package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * Loads the dynamic page tree of the requested report into the context
 */
public class dynamicResultPage implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession oSess = request.getSession();
		LContext cont = (LContext)oSess.getAttribute("TPF_CONTESTO");
		LDecoder d = (LDecoder)oSess.getAttribute("TPF_DECODER");
		LUser u = (LUser)oSess.getAttribute("TPF_USER");
		LProperties lp = FA.props(servletContext);
		
		DynamicPages dp = new DynamicPages();
		dp.setup(conn, u, lp);

		// We must gather a few values
		int nItem = cont.getI("CODA_qmreport");
		// Only "yes", ignoring case, counts as an external link.
		int nFromExt = cont.getS("CODA_FromExternalLink").compareToIgnoreCase("yes")==0 ? 1:0;
		
		
		// A normal request must carry a report id. An external link may send a report name
		// instead.
		if (nItem==0 && nFromExt==0) throw new UserException("Missing ReportID");
		
		if (nItem==0 && nFromExt!=0) {
			String sReportName = cont.getS("CODA_qmreportName");
			
			nItem=DynamicPages.searchReportId(sReportName,conn);
			// This is reached only when no root report exists, because a name that doesn't match
			// falls back to the default.
			if(nItem==0)
				throw new UserException("Missing ReportID");
		}
		
		dp.loadTree(nItem);
		// A screen chosen in another report (column 1 of the tree: its report) is not in this tree
		if (cont.getLt("CODA_dynaPage").getI(0, 1) != nItem) {
			cont.remove("CODA_dynaPageSel");
		}
		cont.putLt("CODA_dynaPage", dp.getTree());
		
		// If the default screen is missing, add it
		if (nFromExt==0) {
			// An existing selection of the same report is kept, so reloads stay on the same screen.
			if(!cont.defined("CODA_dynaPageSel")) {
				cont.putI("CODA_dynaPageSel", dp.getFirstScreen());
			}
		} else {
			// External links always open the 00_all screen. The flag is then reset, so later
			// requests take the normal path.
			cont.putI("CODA_dynaPageSel",-1);
			cont.putS("CODA_FromExternalLink", "No");
		}
	}


	
}
