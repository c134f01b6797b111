/*
 * Renders a cell holding the group icon whose file name is stored directly in the cell, building
 * the img tag through HtmlGenerator.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

public class agentGroupsIconDecorator implements TpfCellDecoratorInterface
  {
  HtmlGenerator obH = null;

  public agentGroupsIconDecorator(HtmlGenerator obH)
    {
    this.obH = obH;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String resp = "<td class='stData' style='width: "+width+";'>&nbsp;</td>\n";

    // Icon file of the group
    String gruppo = lt.getS(riga, colonna);

    // A value made only of blanks counts as empty, but the untrimmed value is what goes into the
    // path. Newlines are stripped from the image cell, so unlike the blank cell it does not end
    // with one.
    if(gruppo.trim().length() != 0)
      {
      String img = obH.img("../img/agent_groups/"+gruppo, "", "", "");
      resp = (  "<td class='stData' style='width: "+width+";'>"+img+"</td>").replace("\n", "");
      }

    return resp;
    }
  }
