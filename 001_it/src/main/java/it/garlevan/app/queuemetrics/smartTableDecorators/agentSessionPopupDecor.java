/*
 * Renders a cell with a '...' link that opens qm_popup_sessioni_pause.do in the window named
 * popup, passing the cell's agent code as POPUP_agentcode.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class agentSessionPopupDecor extends InternationalizedDecor
  {
  public agentSessionPopupDecor()
    {
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String agentCode = lt.getS(riga, colonna);
    String sRet = "  <td class='stData' style='width: "+width+";' align='left'> <a href='qm_popup_sessioni_pause.do?POPUP_agentcode="+urlParam(agentCode)+"' target='popup'>...</a> </td>\n";
    return sRet;
    }

  /**
   * Encodes the value as UTF-8 form data, so a slash becomes %2F and a space becomes +. The
   * checked exception is rewrapped as TechException, although the Java platform always supports
   * UTF-8.
   */
  private static String urlParam(String s) throws TechException
    {
    try
      {
      return URLEncoder.encode(s, "UTF-8");
      }
    catch(UnsupportedEncodingException e)
      {
      throw new TechException(e.getMessage());
      }
    }
  }
