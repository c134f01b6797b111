/*
 * Fills in the pie chart's URL parameters from ltD. GoogleChart.getHtml calls generateGraph first
 * and then uses the mkGraph and chType values it sets.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.U;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Grafico a torta
 */
public class GooglePieChart extends GoogleChart{
    private static final Logger logger = LoggerFactory.getLogger(GooglePieChart.class);


    /**
     * Genera il grafico
     * @return parametri aggiuntivi dell'URL del grafico
     */
    public String generateGraph(){
        // opzioni
        String opt = "";

        // sort
        ltD.sort(this.colSort, true);

        // legge i dati disponibili
        int totaleDati = 0;
        ArrayList dati = new ArrayList();
        ArrayList lbls = new ArrayList();
        for (int i=0; i<ltD.numRows(); i++){
            String lbl = ltD.getS(i, colLabel);
            int val = ltD.getI(i, colData);

            // Rows with zero or negative values are dropped. Example: rows (A,3), (B,0) and (C
            // b,2) give &chl=A|C+b&chd=t:3,2.
            if (val > 0){
                lbls.add(urlText(lbl));
                dati.add(val+"");
                totaleDati += val;
            }

        }

        // With no positive value, mkGraph is cleared and getHtml outputs a non-breaking space
        // instead of an image.
        if (totaleDati == 0){
            mkGraph = false;
        }else{
            mkGraph = true;
            chType = this.TYPE_PIE_3D;

            // label
            opt += "&chl="+U.join(lbls, "|");

            // dati
            opt += "&chd=t:"+U.join(dati, ",");
        }

        logger.info("GRAPH:"+opt);

        return opt;
    }

    private static String urlText(String s) {
        try {
            // Encoding also turns | into %7C, so a label cannot split the label list; UTF-8 is
            // always supported, so the catch is not reached.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }



}
