/*
 * Renders a right-aligned duration cell. It takes the Pauses object stored in column 9 of the row
 * and lets AgentsDO.computePauseTime total it using the billable flag and map given at
 * construction. The result is formatted with dtl.getHMSduration.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.AgentsDO;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;

public class billableTimeDecor extends InternationalizedDecor
  {
  HashMap hmBillable = null;
  boolean boIsBillable = true;

  public billableTimeDecor (HashMap hmBillable, boolean boIsBillable)
    {
    this.hmBillable = hmBillable;
    this.boIsBillable = boIsBillable;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    // Estraggo la pausa
    Pauses pa = (Pauses)lt.getObject(riga, 9);
    // The colonna argument is not used; the pause always comes from column 9, so this decorator
    // only fits tables that carry that object there.
    int iDuration = AgentsDO.computePauseTime(pa, boIsBillable, hmBillable);
    String sDuration = dtl.getHMSduration(iDuration);

    return "  <td class='stData' style='width: "+width+";' align=right> "+sDuration+" &nbsp; </td>\n";
    }
  }
