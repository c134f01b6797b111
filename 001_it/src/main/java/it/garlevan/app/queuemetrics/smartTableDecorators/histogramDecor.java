/*
 * Draws a horizontal bar whose CSS width is the cell value as a percentage of the max given at
 * construction.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Disegna un istogramma, in percentuale rispetto al valore massimo
 *
 */
public class histogramDecor implements TpfCellDecoratorInterface
  {
  float max = 0;
  float maxWidth = 200;

  public histogramDecor(float max)
    {
    this.max = max;
    }

  public histogramDecor(float max, int maxWidth)
    {
    this.max = max;
    this.maxWidth = maxWidth;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String histo = "";
    int dato = lt.getI(riga, colonna);

    float percent = 0;
    // A max of zero or less leaves percent at 0, so the cell shows a blank instead of dividing by
    // zero. Example: value 50 with max 200 gives 25.0%, and a value above max gives more than
    // 100%.
    if(max > 0f)
      percent = (dato / max) * 100f;

    // Calcoliamo sstring
    String sBar = "";
    if(percent > 0)
      sBar += "<div class='histogram-wrapper'> <div class='histogram' style='width:"+percent+"%' /></div>";
    else sBar = "&nbsp;";

    // This cell appends a px suffix to the width argument, so callers must pass a bare number.
    histo += " <td class='stData qm-histogram' style='width: "+width+"px !important'>"+sBar+"</td>\n";
    return histo;
    }
  }
