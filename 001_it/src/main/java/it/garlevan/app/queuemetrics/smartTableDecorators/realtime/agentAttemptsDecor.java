/*
 * Renders the agent column of a calls table. A row flagged as an attempt with an empty agent code
 * shows the attempting agent, passed with the inherited agent table to
 * FA.decodificaAgenteWithIcon, followed by a ringing icon and the attempt count. Every other row
 * uses agentiDecor's rendering.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Versione di agentiDecor che costruisce il colore della cella a seconda
 * che la chiamata sull'agente sia stata risposta o meno.
 *
 */

public class agentAttemptsDecor extends agentiDecor {
  
  /**
   * Column indices into the rendered row; each stays 0 until the constructor sets it.
   */
  private int attemptsFlagCol=0;
  private int attemptsCountCol=0;
  private int attemptsAgentCol=0;
  private int attemptsAttAACol=0;
  
  public agentAttemptsDecor (LTable ltAg,int attemptsFlagCol, int attemptsCountCol, int attemptsAgentCol,int attemptsAttAACol) {
    super(ltAg);
    this.attemptsAgentCol=attemptsAgentCol;
    this.attemptsCountCol=attemptsCountCol;
    this.attemptsFlagCol=attemptsFlagCol;
    this.attemptsAttAACol=attemptsAttAACol;
  }
  

  public String decorate(LTable lt, int iRiga, int iCol,String sWidth) throws TechException {
    
    // Se e' un agente regolare lascio cosi'
    
    boolean isAttempter=(lt.getI(iRiga,attemptsFlagCol)!=0);
    String sCodiceAg=lt.getS(iRiga,iCol);
    // A flagged row that already has an agent code takes the plain rendering.
    if (isAttempter && sCodiceAg.length()==0) {
      String attemptingAgent=lt.getS(iRiga,attemptsAgentCol);
      String numAttemps=lt.getS(iRiga,attemptsCountCol);
      String stSmartAgentCODE=FA.decodificaAgenteWithIcon(attemptingAgent,getAgentTable());
      
      // A zero in attemptsAttAACol counts as answered and gives the static icon with maroon text;
      // any other value gives the flashing icon with red text.
      boolean answered=(lt.getI(iRiga,attemptsAttAACol)==0);
      
      String stImg="";
      if (answered) {
        stImg=IconLib.imgIcon("/img/icons_silk/phone_sound.png","Ringing");
        return   "  <td class='stData' style='width: "+sWidth+"; color: maroon;'> "+stSmartAgentCODE+"  "+stImg+" #"+numAttemps+"</td>\n";
      }
      else {
        stImg=IconLib.imgIcon("/img/icons_silk/phone_sound_flash.gif","Ringing");
        return   "  <td class='stData' style='width: "+sWidth+"; color: red;'> "+stSmartAgentCODE+"  "+stImg+" #"+numAttemps+"</td>\n";
      }
      
    }
    
    else {
      return super.decorate(lt, iRiga, iCol, sWidth);
    }
  
  }
  
}
