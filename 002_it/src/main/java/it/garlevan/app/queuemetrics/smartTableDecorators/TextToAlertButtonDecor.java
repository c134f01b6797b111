/*
 * Turns a non-blank cell string into an icon button that shows the text in a browser alert, and a
 * blank or whitespace-only cell into a non-breaking space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.StringEncoder;

public class TextToAlertButtonDecor implements TpfCellDecoratorInterface {
    
    /**
     * One encoder shared by all instances turns the cell text into a JavaScript argument, placed
     * inside the double-quoted onclick attribute.
     */
    private static StringEncoder jsEnc = StringEncoder.asJavascriptParm();
    
    /**
     * Decorates a cell 
     */
    @Override
    public String decorate(LTable tData, int iRow, int iCol, String width) throws TechException {
        String s = tData.getS(iRow, iCol);
        String published = "&nbsp;";
        
        // The trim serves only this test; the alert shows the untrimmed text, and "return false"
        // stops the click from triggering the button's default action.
        if (!s.trim().isEmpty()) {
            published = Str.str(
                "<button class='Q-button-tertiary LIcon' onclick=\"alert(",
                jsEnc.process(s),
                "); return false;\">\n",
                "<svg width='20' height='20' viewBox='0 0 20 20' fill='none' xmlns='http://www.w3.org/2000/svg'><path d='M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z' stroke='#AAAAAA' stroke-width='1.4' stroke-linejoin='round'/><path d='M14 14L18 18L14 14Z' stroke='#AAAAAA' stroke-width='1.4' stroke-linejoin='round'/></svg></button>"
            );
        }
        
        return  Str.str(
            " <td class='stData' style='width: ",
            width,
            ";'> ",
            published,
            " </td>\n");
    }
    
}
