/*
 * Renders one table cell as a right-aligned HTML td. Its text is formatted by the column type
 * given at construction, and its CSS class comes from a marker letter in another column of the
 * same row. decorate first asks getColore for the background code, then formats the value by type,
 * then maps the code to a class name. Both settings are fixed per instance, so each instance
 * serves one column layout.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class agawAlarmDecor extends InternationalizedDecor  {
  
  // Tipo di colonna
  
  public final static int TIPO_NUM_INT_DX=1;
  public final static int TIPO_NUM_FLOAT_DX=2;
  public final static int TIPO_MM_SS_DX=3;
  public final static int TIPO_TESTO=4;
  public final static int TIPO_PERCENT=5;

  // Colonna con il colore della riga
  public final static int COL_NO_COLORE=-1;
  
  // Lista colori possibili
  
  public final static int BACKGROUND_NORMAL=1;
  public final static int BACKGROUND_YELLOW=2;
  public final static int BACKGROUND_RED=3;
  /**
   * Chosen for an h marker and rendered with the stDataHidden class.
   */
  public final static int BACKGROUND_HIDDEN=99;
  
  
  /**
   * Column holding the marker letter; COL_NO_COLORE makes getColore return BACKGROUND_NORMAL
   * without reading the row.
   */
  int inColColore=COL_NO_COLORE;
  /**
   * Any value that matches no TIPO_ constant falls into the text branch of decorate.
   */
  int inTipo=TIPO_TESTO;
  
  /**
   * Definizione comportamento decorator
   * @param tipoColonna tipoColonna indica come formattare il testo (numeri, minuti, percentuale, ....)
   * @param columnColore colonna impiegata per indicare il colore dello sfondo della cella 
   */
  
  public agawAlarmDecor(int tipoColonna,int columnColore) {
    this.inColColore=columnColore;
    this.inTipo=tipoColonna;
  }
  

  public String decorate(LTable lt, int iRiga, int iCol,String sWidth) throws TechException {
    int inBackGround=getColore(lt,iRiga,inColColore);
    
    String sBuffer="";
    String stClass="";
    int inBuffer=0;
    float flBuffer=0;
    
    switch (inTipo) {
    case TIPO_NUM_INT_DX:
      inBuffer=lt.getI(iRiga,iCol);      
      sBuffer=dtl.getNumber(inBuffer);
      break;
    
    case TIPO_NUM_FLOAT_DX:
      flBuffer=0f;
      // A non-numeric cell shows as 0 instead of aborting the render.
      try { flBuffer=Float.parseFloat(lt.getS(iRiga,iCol)); } catch (NumberFormatException e) { flBuffer=0f; }
      sBuffer=dtl.getNumber(flBuffer);
      break;
      
    case TIPO_MM_SS_DX:
      inBuffer=lt.getI(iRiga,iCol);
      sBuffer=dtl.getHMSduration(inBuffer);
      break;
      
    case TIPO_PERCENT:
      flBuffer=0f;
      try { flBuffer=Float.parseFloat(lt.getS(iRiga,iCol)); } catch (NumberFormatException e) { flBuffer=0f; }
      // The cell holds a fraction, so 0.25 becomes 25 before formatting and then gets a percent
      // sign.
      sBuffer=dtl.getNumber(flBuffer*100)+"%";
      break;
      
    case TIPO_TESTO:
    default:
      // Only this branch puts raw cell text into the markup, so it is escaped first.
      sBuffer=escapeHtml(lt.getS(iRiga,iCol));
      break;
    }
    
    // getColore returns only these four codes, so one case always sets stClass.
    switch (inBackGround) {
    case BACKGROUND_NORMAL: stClass="stData"; break;
    case BACKGROUND_YELLOW: stClass="stDataYellow"; break;
    case BACKGROUND_RED: stClass="stDataRed"; break;
    case BACKGROUND_HIDDEN: stClass="stDataHidden"; break;
    }
    
    return   "  <td class='"+stClass+"' style='width: "+sWidth+";' align=right> "+sBuffer+" </td>\n";
  }
  

  
  
  /**
   * Va a vedere quale sia il colore da impiegare per il background. Questo viene definito per
   * semplicità con una lettera (Y = giallo, R = red, H = nascosto, altro = normal)
   */
  
  private static String escapeHtml(String s) {
    // Replaces the five HTML-special characters with entities, so a<b&c becomes a&lt;b&amp;c;
    // every other character is copied unchanged.
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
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

  /**
   * Compares the marker case-insensitively: r gives red, y yellow, h hidden, and anything else,
   * empty included, gives normal.
   */
  private int getColore (LTable lt,final int iRiga, final int inCol) {
    if (inCol==COL_NO_COLORE) return BACKGROUND_NORMAL;
    String stTipoColore=lt.getS(iRiga,inCol).toLowerCase();
    if (stTipoColore.equalsIgnoreCase("r")) return BACKGROUND_RED;
    if (stTipoColore.equalsIgnoreCase("y")) return BACKGROUND_YELLOW;
    if (stTipoColore.equalsIgnoreCase("h")) return BACKGROUND_HIDDEN;
    return BACKGROUND_NORMAL;
  }
  
}
