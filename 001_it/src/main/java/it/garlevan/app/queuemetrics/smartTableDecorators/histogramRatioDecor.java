package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Disegna un istogramma del rapporto tra il valore della cella e quello
 * della colonna quoziente
 *
 */
public class histogramRatioDecor implements TpfCellDecoratorInterface
  {
  float max = 0;
  float maxWidth = 200; // Larghezza in pixel della barra piena
  int quoziente = 0; // Colonna usata da quoziente

  public histogramRatioDecor(float max, int quoziente)
    {
    this.max = max;
    this.quoziente = quoziente;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String histo = "";
    int dato = lt.getI(riga, colonna);
    int totale = lt.getI(riga, quoziente);

    float perc = 0f;
    float percent = 0;
    if(totale > 0)
      {
      perc = ((float)dato) / ((float)totale);

      if(max > 0f)
        percent = (perc / max) * maxWidth;
      }

    // Calcoliamo sstring
    String sBar = "";
    if(percent > 0)
      sBar += "<div class='histogram-wrapper'> <div class='histogram' style='width:"+percent+"px;' /></div>";
    else sBar = "&nbsp;";

    histo += " <td class='stData qm-histogram' style='width: "+width+";'>"+sBar+"</td>\n";
    return histo;
    }
  }
