/*
 * Renders a disconnection code cell, choosing the disconnect_ok_html or disconnect_ko_html decoder
 * table from the constructor flag. It can also add a clickable icon that opens qm_close_call.do,
 * passing the server and id read from the configured columns.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class disconnectionDecor extends InternationalizedDecor
  {
  boolean boChiamateOK = true;
  boolean boBottoneChiudi = false;
  int colServer = 0;
  int colAstid = 0;

  public disconnectionDecor(boolean boChiamateOK, boolean boBottoneChiudi, int colServer, int colAstid)
    {
    this.boChiamateOK = boChiamateOK;
    this.boBottoneChiudi = boBottoneChiudi;
    this.colServer = colServer;
    this.colAstid = colAstid;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String s = lt.getS(riga, colonna);
    String sDecod = null;

    String sOk = null;

    if (this.boChiamateOK)
      {
      sOk = "O";
      sDecod = oLDec.decode("disconnect_ok_html", s);
      // In the OK table, a 'T' code in either case also shows the text of column 7 of the same
      // row.
      if(s.equalsIgnoreCase("T"))
        sDecod += " "+lt.getS(riga, 7);
      }
    else
      {
      sOk = "Q";
      sDecod = oLDec.decode("disconnect_ko_html", s);
      }

    // The icon appears only when the button flag is set and the code exactly matches 'O' in OK
    // mode or 'Q' otherwise. The match is case-sensitive, so a lowercase 'o' shows no icon.
    if (this.boBottoneChiudi && s.equals(sOk))
      {
      String sLink = "qm_close_call.do?C_S=" + lt.getS(riga, this.colServer) + "&C_A=" + lt.getS(riga, this.colAstid);
      sDecod += " " + IconLib.clickIcon("openSmallPopUp('" + sLink + "')",
                                     "/img/icons_silk/cut_red.png", "Close");
      }

    return "  <td class='stData' style='width: "+width+";'> "+sDecod+" </td>\n";
    }
  }
