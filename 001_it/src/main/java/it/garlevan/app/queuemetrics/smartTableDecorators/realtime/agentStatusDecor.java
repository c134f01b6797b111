/*
 * Renders an agent's status as a centred dot whose CSS class comes from the row. The class is
 * L-success by default and L-tertiary-text when the logged-on timestamp column reads 0. It is
 * L-error when the pause column is positive, and otherwise L-warning when the check on column 5 of
 * ltCalls finds the agent code.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class agentStatusDecor implements TpfCellDecoratorInterface
{
  private LTable ltCalls = new LTable();
  private final int curPauseTstCol;
  private final int curLoggedOnTstCol;

  public agentStatusDecor(LTable ltCalls)
  {
    this.ltCalls = ltCalls;
    // This constructor reads pause from column 6 and sets the logged-on column to -1, which turns
    // that check off.
    curPauseTstCol=6; //Non Usare mai piï¿½ l'indice
    curLoggedOnTstCol=-1; //Non Usare mai piï¿½ l'indice
  }

  public agentStatusDecor(LTable ltCalls,int curLoggedOnTstCol, int curPauseTstCol)
  {
    this.ltCalls = ltCalls;
    this.curPauseTstCol=curPauseTstCol;
    this.curLoggedOnTstCol=curLoggedOnTstCol;
  }
  
  public String decorate(LTable lt, int iRiga, int iCol, String sWidth) throws TechException
  {
    String stBuffer = "<span garlevan-icon='dot' class='L-success'>";
    String stAgCODE = lt.getS(iRiga,iCol);
    // No agent code gives an empty cell with no dot.
    if (stAgCODE.isEmpty()) {
      return   "  <td class='stData' style='width: "+sWidth+"; text-align: center;'></td>\n";
    }
    if (curLoggedOnTstCol != -1) {
      long loggedOnTst = U.clng(lt.getS(iRiga, curLoggedOnTstCol));
      if (loggedOnTst == 0) {
        //loggedOff
        stBuffer = "<span garlevan-icon='dot' class='L-tertiary-text'>";
      } 
    }
    
    
    // Pause overrides the logged-off class, and the call check runs only when not paused, so a
    // paused agent on a call still shows L-error.
    if (lt.getI(iRiga, curPauseTstCol) > 0) {
      // Paused
      stBuffer = "<span garlevan-icon='dot' class='L-error'>";
    } else {
      if (FA.valueExistsInColumn(ltCalls, 5, stAgCODE)) {
        // on call
        stBuffer = "<span garlevan-icon='dot' class='L-warning'>";
      }
    }

    return   "  <td class='stData' style='width: "+sWidth+"; text-align: center;'>"+stBuffer+"</span></td>\n";
  }
}
