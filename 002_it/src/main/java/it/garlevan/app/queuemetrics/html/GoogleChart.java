package it.garlevan.app.queuemetrics.html;

/**
 *  GoogleChart è la classe base per generare grafici di Google al volo.
 */
public class GoogleChart extends BasicChart{
    public final String TYPE_PIE_3D = "p3";
    
    /**
     * Tipo di grafico da utilizzare
     */
    public String chType = "*";
    /**
     * Flag che indica se dobbiamo fare o meno il grafico.
     */
    public boolean mkGraph = true;


    /**
     * Genera il codice HTML da renderizzare nella pagina
     *
     * @return  HTML
     */

    public String getHtml(){
        // generateGraph runs first because subclasses set mkGraph and chType there; the img tag
        // reads both afterwards.
        String graphInfo = generateGraph();


        if (mkGraph){
            return "<img width=\""+this.sizeX+"\" height=\""+this.sizeY+"\" src=\"http://chart.apis.google.com/chart?cht="+chType+"&chs="+sizeX+"x"+sizeY+graphInfo+"\">";
        }else{
            // When there is nothing to draw, a non-breaking space is returned instead of an image.
            return "&nbsp;";
        }
        
        
    }


    /**
     * Da questo metodo vanno fatte eseguire tutte le impostazioni per il grafico.
     * @return parametri aggiuntivi dell'URL del grafico
     */
    public String generateGraph(){
        return "";
    }

}
