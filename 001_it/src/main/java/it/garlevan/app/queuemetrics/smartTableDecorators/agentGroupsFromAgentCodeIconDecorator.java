/*
 * Renders a table cell showing the group icon for the agent code held in the cell.
 * FA.retrieveAgentGroupIcon looks up the icon file name in the known-agents table given at
 * construction, and HtmlGenerator builds an img tag pointing under ../img/agent_groups/.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

public class agentGroupsFromAgentCodeIconDecorator implements TpfCellDecoratorInterface
  {
  private HtmlGenerator obH = null;
  private LTable ltAgentiNoti = null;

  public agentGroupsFromAgentCodeIconDecorator(HtmlGenerator obH, LTable ltAgentiNoti)
    {
    this.obH = obH;
    this.ltAgentiNoti = ltAgentiNoti;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    // This blank cell, holding only a non-breaking space, is returned whenever the lookup yields
    // an empty file name.
    String resp = "<td class='stData' style='width: "+width+";'>&nbsp;</td>\n";

    // Should be the agent code
    String agcode = lt.getS(riga, colonna);

    // Icon file of the agent's group
    String gruppo = FA.retrieveAgentGroupIcon(ltAgentiNoti, agcode);

    if(gruppo.length() != 0)
      {
      // The path is relative to the page, one directory up, followed by the file name exactly as
      // the lookup returned it.
      String img = obH.img("../img/agent_groups/"+gruppo, "", "", "");
      resp = "  <td class='stData' style='width: "+width+";'>"+img+"</td>\n";
      }

    return resp;
    }
  }
