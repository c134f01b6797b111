/*
 * Renders a cell for an agent code by looking it up with FA.decodificaDaLTable in the agents table
 * given at construction, passing columns 0 and 3 and false. A dash is shown when the lookup
 * returns an empty string.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class agentLocationDecor implements TpfCellDecoratorInterface
  {
  private LTable ltDatiAgenti;

  public agentLocationDecor(LTable ltDatiAgenti)
    {
    this.ltDatiAgenti = ltDatiAgenti;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String agente = lt.getS(riga, colonna);
    String decod = FA.decodificaDaLTable(agente, ltDatiAgenti, 0, 3, false);
    if(decod.length() == 0) decod = "-";

    return " <td class='stData' style='width: "+width+";'> "+decod+" </td>\n";
    }
  }
