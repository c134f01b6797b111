/*
 * Renders the agent column by passing the cell value and the agent table given at construction to
 * FA.decodificaAgenteWithIcon and wrapping the result in a td.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Decorazione per la colonna Agente...
 *
 */

public class agentiDecor implements TpfCellDecoratorInterface{
  
  private LTable ltAg=new LTable();
  
  /**
   * Inizializza il decorator con la lista degli agenti gia' decodificata
   */
  
  public agentiDecor(LTable ltAg) {
    this.ltAg=ltAg;
  }
  
  public String decorate(LTable lt, int iRiga, int iCol,String sWidth) throws TechException {
    String stSmartAgentCODE=FA.decodificaAgenteWithIcon(lt.getS(iRiga,iCol),ltAg);
    return   "  <td class='stData' style='width: "+sWidth+";'> "+stSmartAgentCODE+" </td>\n";
  }
  
  /**
   * Gives subclasses such as agentAttemptsDecor the same agent table for decoding other columns.
   */
  protected LTable getAgentTable(){
    return ltAg;
  }
  
}
