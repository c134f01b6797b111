package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * A DIV contained in a TD with a given css class
 */
public class StyledBlockDecor extends InternationalizedDecor {

    private final String classCssStyleName;
    private boolean showTitle = false;

    // Private constructor - Must set the class
    private StyledBlockDecor() { this.classCssStyleName = ""; }

    /**
     * Constructor
     * @param classCssStyleName
     */
    public StyledBlockDecor(final String classCssStyleName) {
        this.classCssStyleName = classCssStyleName;
    }
    
    /**
     * Show title attribute (defaults to false)
     * @param b
     * @return 
     */
    public StyledBlockDecor showTitle(boolean b) {
        showTitle = b;
        return this;
    }

    @Override
    public String decorate(LTable tData, int iRow, int iCol, String width) throws TechException {
        final String s = tData.getS(iRow, iCol);
        String title = "";
        
        if (showTitle) {
            title = Str.str(" title='", Str.safeHtml(s), "' ");
        }
        
        return Str.str(
            "<td class='stData ",
            classCssStyleName,
            "'",
            title,
            "><div>", s, "</div></td>");
    }
}
