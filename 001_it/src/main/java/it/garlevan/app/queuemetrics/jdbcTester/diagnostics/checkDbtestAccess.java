/*
 * Guard step for the DB test pages that throws a TechException unless the default.viewTechInfo
 * property is true, and does nothing else. The page is refused only when the property is set to
 * false.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class checkDbtestAccess implements TpfProcessorInterface {

	public checkDbtestAccess() {
	}

	public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser user = (LUser) session.getAttribute("TPF_USER");

		// A missing property reads as true, so installations that never set it pass this check.
		if (!FA.props(context).getB("default.viewTechInfo", true)) {
			throw new TechException("DBTEST - default.viewTechInfo is not enabled");
		}
	}
}
