/*
 * Renders each row's change from the previous row, in italics and right-aligned.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Shows a time-series delta: will subtract row N-1 from row N and show a + before
 * a positive difference
 *
 */
public class deltaDecor extends InternationalizedDecor
  {
  public deltaDecor()
    {
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String contenuto = "&nbsp;";
    // Row 0 has no previous row, so it shows a blank.
    if(riga > 0)
      {
      // Example: previous 10 and current 7 give -3 through dtl.getNumber, while previous 7 and
      // current 10 give '+ 3'. A zero difference prints a literal 0 rather than a localized
      // number.
      int diff = lt.getI(riga, colonna)-lt.getI(riga-1, colonna);
      if(diff == 0)
        contenuto = "0";
      else
        {
        String sDiff = dtl.getNumber(diff);
        contenuto = diff > 0 ? Str.str("+ ", sDiff) : sDiff;
        }
      }

    return "  <td class='stData' style='width: "+width+";' align=right><i>"+contenuto+"</i> &nbsp;&nbsp; </td>\n";
    }
  }
