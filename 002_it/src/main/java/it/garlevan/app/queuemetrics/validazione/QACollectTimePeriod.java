/*
 * Validates a QA time-period form. The start and end date/time combo fields are first read into
 * the context, then each is checked in turn. A missing start date is reported before a missing end
 * date, so when both are absent only the start message is thrown.
 */
package it.garlevan.app.queuemetrics.validazione;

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

public class QACollectTimePeriod implements TpfProcessorInterface {

  public QACollectTimePeriod() {
  }

  public void doRun(HttpServletRequest request, ServletContext cntx, Connection jdbcConn) throws UserException, OptiLockException, TechException {
    HttpSession session = request.getSession();
    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser oUser = (LUser) session.getAttribute("TPF_USER");

    // These combos must be processed before the defined checks, which look only at the resulting
    // context keys.
    FA.getJQueryComboDataOra("QAR_dtInizio", contesto);
    FA.getJQueryComboDataOra("QAR_dtFine", contesto);
    // Both dates are mandatory
    if (!contesto.defined("QAR_dtInizio")) {
      throw new UserException("It is mandatory to enter a start date");
    }
    if (!contesto.defined("QAR_dtFine")) {
      throw new UserException("It is mandatory to enter a final date");
    }
  }

}
