package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/** Render agent codes
 * 
 * Rendering is done via FA.decodificaAgenteWithIcon() for consistency with the rest of the
 * app. When withLink() is called, the agent is wrapped in a link that opens its timeline.
 *
 */
public class agentiDecor implements TpfCellDecoratorInterface
  {
  final LTable ltAg;
  boolean boLink = false;

  /**
   * Costruttore, riceve le info sugli agenti con cui decodificare i codici
   */
  public agentiDecor(LTable ltAg)
    {
    this.ltAg = ltAg;
    }

  public String decorate(LTable lt, int riga, int colonna, String width) throws TechException
    {
    String agentCode = lt.getS(riga, colonna);
    String agentHtml = FA.decodificaAgenteWithIcon(agentCode, ltAg);

    if(boLink)
      {
      if(!agentCode.startsWith("<b>"))
        agentHtml = Str.str("<a class=\"qm-openpopup L-pointer\" href=\"javascript:agentTimeline('",jsString(agentCode),"')\" data-ac=\"", htmlAttr(agentCode), "\">", agentHtml, "</a>");
      }

    String sRet = Str.str("  <td class='stData' style='width: ",width,";'> ",agentHtml," </td>");
    return sRet;
    }

  public agentiDecor withLink()
    {
    boLink = true;
    return this;
    }

  /**
   * Writes a value as the content of a JavaScript string literal, using
   * unicode escapes for everything but ASCII letters and digits.
   */
  private static String jsString(String s)
    {
    StringBuilder sb = new StringBuilder();
    for(int i=0; i<s.length(); i++)
      {
      char c = s.charAt(i);
      if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int)c));
      }
    return sb.toString();
    }

  /**
   * Encodes a value for use inside an HTML attribute.
   */
  private static String htmlAttr(String s)
    {
    StringBuilder sb = new StringBuilder();
    for(int i=0; i<s.length(); i++)
      {
      char c = s.charAt(i);
      switch(c)
        {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
        }
      }
    return sb.toString();
    }
  }
