package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

/** Helps drawing the HTML elements for the config page
 */
public class GraderHtmlHelper
{
    
    /** Draw the lines for an element type - give out HTML string
     * 
     * @param oHt
     * @param elements list of elements, one column holds the key and another the value
     * @param nKeyCol the column number of the keys
     * @param nValCol the column number of the values
     * @param sAttr additional attributes, can be empty
     * @param sPfx the prefix to set for the input names
     * @return 
     */
    public static String drawElementLines(HtmlGenerator oHt, LTable elements, 
                                          int nKeyCol, int nValCol, 
                                          String sAttr, String sPfx )
    {
        StringBuffer sb = new StringBuffer();
        
        for ( int i = 0; i<elements.numRows(); i++ )
        {
            // get the key
            String sKey = elements.getS(i, nKeyCol);
            // and render the value
            String sElem = sPfx + elements.getS(i, nValCol);            
            addElementLine(sb, oHt, sKey, sElem, sAttr);
        }
        return sb.toString();
    }
    
    private static void addElementLine(StringBuffer sb, HtmlGenerator oHt, String sText, String sName, String sAttr) 
    {
        sb.append( "")
          .append( "<label for =\""+sName+"_min\">")
          .append( sText )
          .append( "</label>")
          .append( "<div>")
          .append( oHt.textBox( sName+"_min", true, sAttr, 5 ) )
          .append( "</div>")
          .append( "<div>")
          .append( oHt.textBox( sName+"_num", true, sAttr, 5 ) )
          .append( "</div>")
          .append( "")
        ;
    }
    
}
