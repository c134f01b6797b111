/*
 * Picks a localized day name by row index, as dowDecor does, but renders it with no alignment and
 * no italics.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Displays a day of the week, in a localized way
 *
 */
public class dowNoAlignDecor extends InternationalizedDecor
  {
  boolean boInited = false;
  String[] dow = new String[9];

  public dowNoAlignDecor()
    {
    }

  /**
   * Runs once, on the first decorate call. Slots 0 to 6 hold dtl.getDOW(1) to getDOW(7) and slots
   * 7 and 8 hold fixed placeholders. A row index of 9 or more throws
   * ArrayIndexOutOfBoundsException.
   */
  private void initData()
    {
    for(int i=0; i<7; i++)
      dow[i] = dtl.getDOW(i+1);
    dow[7] = "?7";
    dow[8] = "?8";

    boInited = true;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    if(!boInited) initData();
    return "  <td class='stData' style='width: "+width+";' > "+dow[riga]+"</td>\n";
    }
  }
