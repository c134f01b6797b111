/*
 * Shows an integer cell right-aligned, with a background class picked by testing the value against
 * a red and a yellow expression parsed once at construction.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Classe di decorazione per l'evidenziazione di int con soglie
 *
 *
 */

public class alarmDecor implements TpfCellDecoratorInterface {
  
  EspressioneAlgebrica esprGiallo;
  EspressioneAlgebrica esprRosso;
  
  public alarmDecor(String stGiallo, String stRosso) {
    esprGiallo=new EspressioneAlgebrica();
    esprRosso=new EspressioneAlgebrica();
    // A TechException while setting either expression is dropped, and the decorator is still
    // built.
    try {
      esprGiallo.impostaEspr(stGiallo,0);  
      esprRosso.impostaEspr(stRosso,0);
    } catch (TechException tpf) {}
  }
  
  public String decorate(LTable lt, int iRiga, int iCol,String sWidth) throws TechException {
    
      int inStdSec=lt.getI(iRiga,iCol);
      String backClassName="stData";

      // Red is tested first, so a value matching both gets stDataRed; matching neither keeps
      // stData.
      if (esprRosso.withVal(inStdSec)) {
        backClassName="stDataRed";
      } else if (esprGiallo.withVal(inStdSec)) {
        backClassName="stDataYellow";
      }

      return "  <td class='"+backClassName+"' style='width: "+sWidth+"; text-align: right; '> "+inStdSec+" </td>\n";
  }

}
