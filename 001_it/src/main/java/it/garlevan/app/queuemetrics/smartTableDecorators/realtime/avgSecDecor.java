package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Decorator che impiega lo standard secondi -> string
 * per mostrare la media dei secondi sul valore della colonna divisore
 *
 */

public class avgSecDecor extends InternationalizedDecor
{

  int colDivisore=0;

  public avgSecDecor(int colDivisore)
  {
    this.colDivisore=colDivisore;
  }

  public String decorate(LTable lt, int iRiga, int iCol,String sWidth) throws TechException
  {
    int secs=lt.getI(iRiga,iCol);
    int divisor=lt.getI(iRiga,colDivisore);
    String stBuffer="-";

    // A divisor of 0 or less shows "-" instead of dividing. For example, secs=125 and divisor=2
    // gives 62.5, which is truncated to 62 s before formatting.
    if (divisor>0)
    {
      stBuffer=dtl.getHMSduration((int)((float)secs/(float)divisor));
    }
    return   "  <td class='stData' style='width: "+sWidth+";'>"+stBuffer+"</td>\n";
  }

}
