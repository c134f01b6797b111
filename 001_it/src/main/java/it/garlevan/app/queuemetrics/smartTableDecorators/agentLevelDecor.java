/*
 * Turns an integer level code into a label key, translates the key through the decoder's
 * agentLevel table, and wraps the result in a cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class agentLevelDecor extends InternationalizedDecor
  {
  LProperties props;

  public agentLevelDecor(LProperties props)
    {
    this.props = props;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String decod = "?";
    int level = lt.getI(riga, colonna);

    // Codes 100, 101, 102 and 999 get word keys and 998 gets a blank. Any other value keeps the
    // '?' key.
    if(level == 100)
      decod = "main";
    else
    if(level == 102)
      decod = "wrap";
    else
    if(level == 101)
      decod = "spill";
    else
    if(level == 999)
      decod = "none";
    else
    if (level == 998)
      decod = "&nbsp;";

    // When props is set and default.show_agent_priority_reports is false, every level is shown as
    // a blank. A missing property counts as true, and null props skips this check entirely.
    if((props != null) && (!props.getB("default.show_agent_priority_reports", true)))
       decod = "&nbsp;";

    // Whichever key was chosen, including the blank and '?', goes through oLDec.decode before it
    // is output.
    decod = oLDec.decode("agentLevel", decod);

    return " <td class='stData' style='width: "+width+";'>"+decod+"</td>\n";
    }
  }
