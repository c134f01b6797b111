package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.U;

/**
 *  Classe base per generare grafici di tipo FLOT.
 * 
 */
public abstract class FlotChart extends BasicChart{


    /**
     * Genera il codice HTML da renderizzare nella pagina
     *
     * @return  HTML
     */
    public String getHtml(){
        // A random 8-char id keeps the div id and the d-prefixed JS variable unique when several
        // charts share one page.
        String dynamicID = "fc_"+U.getRandomString(8);

        StringBuilder sb = new StringBuilder();

        sb.append("<div id='"+dynamicID+"'></div>").append("<script>$(function () { \n");
        sb.append("var d"+dynamicID+" = [ \n");

        // Subclasses append one object literal per row, each ending with a comma.
        getDataTable(sb);

        sb.append("];\n");
        sb.append(getFunctionToCall()+"( '"+dynamicID+"', '"+this.sizeX+"x"+this.sizeY+"'"+", d"+dynamicID+" );\n");
        sb.append("\n });</script>");

        String ret = sb.toString();

        return ret;
    }

    public abstract String getFunctionToCall();
    public abstract void getDataTable(StringBuilder sb);

}
