/*
 * For type T, the cell holds a timestamp in seconds, and the time elapsed since it is shown and
 * coloured by red and yellow expressions on that count. Any other type renders a blank cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Date;

public class answerDecor implements TpfCellDecoratorInterface {

  public static final String stDefaultCssCellBackground="stData";
  public static final String stRedCssCellBackground="stDataRed";
  public static final String stYellowCssCellBackground="stDataYellow";

  String st="";
  EspressioneAlgebrica esprGiallo;
  EspressioneAlgebrica esprRosso;
  


  public answerDecor(String stTipo,String espressioneGiallo, String espressioneRosso) {
    this.st=stTipo;
    esprGiallo=new EspressioneAlgebrica();
    esprRosso=new EspressioneAlgebrica();
    try {
      esprGiallo.impostaEspr(espressioneGiallo,0);
      esprRosso.impostaEspr(espressioneRosso,0);
    } catch (TechException tpf) {}
  }

  public String decorate(LTable lt, int iRiga, int iCol,String sWidth) throws TechException {

    String stOut="-";
    String stStyle="";
    String stClass=stDefaultCssCellBackground;
    
    if (st.equalsIgnoreCase("T")) {
      // Current time in whole seconds, the same unit as the stored value.
      long curTst=(new Date().getTime() / 1000);
      int inBuffer=lt.getI(iRiga,iCol);

      // A value of 0 or less leaves the dash and the default class.
      if (inBuffer > 0) {
        // Example: now 1000 and stored 940 give 60 seconds, which are formatted and tested against
        // both expressions.
        long lnTst=curTst - inBuffer;
        stOut=FA.minSec(curTst - inBuffer);
        stStyle="color: red";
        // Red wins over yellow and turns the text from red to white.
        if (esprRosso.withVal(lnTst)) { 
          stClass=stRedCssCellBackground;
          stStyle="color: white"; 
        } 
        else if (esprGiallo.withVal(lnTst)) {
          stClass=stYellowCssCellBackground;
        } 
      }
    }
    else {
      stOut=" ";
    }
    return   " <td class='"+stClass+"' style='width: "+sWidth+"; "+stStyle+"; ' align=left>"+stOut+"</td>\n";
  }


}
