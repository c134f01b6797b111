/*
 * Formats an integer cell that holds hundredths, dividing it by 100 before localizing it in the
 * mode chosen at construction.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Displays a localized decimal or integer number, or a percentage
 *
 */
public class intPercentDecor extends InternationalizedDecor
  {
  public static final int MODE_DECIMAL = 1;
  public static final int MODE_PERCENT = 2;
  public static final int MODE_INTEGER = 3;

  int mode = MODE_DECIMAL;

  public intPercentDecor(int mode)
    {
    this.mode = mode;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    // Example: a stored 50 becomes 0.5, shown as 0.5 localized in decimal mode, 50% in percent
    // mode and 0 in integer mode, since the cast truncates.
    float dato = (lt.getI(riga, colonna)/100f);
    String decod = "??";

    switch(mode)
      {
      case MODE_DECIMAL:
              {
              decod = dtl.getNumber(dato);
              break;
              }
      case MODE_PERCENT:
              {
              int jiggy = Math.round(dato*100);

              decod = dtl.getNumber(jiggy) + "%";
              break;
              }
      case MODE_INTEGER:
              {
              int ix = (int)dato;
              decod = dtl.getNumber(ix);
              break;
              }
      // An unknown mode prints ??? instead of a number.
      default: decod = "???";
      }

    return "  <td class='stData' style='width: "+width+";' align='right'> "+decod+" </td>\n";
    }
  }
