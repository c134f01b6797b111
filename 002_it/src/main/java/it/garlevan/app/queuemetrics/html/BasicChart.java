package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LTable;

/**
 *  Classe base per i grafici
 */
public abstract class BasicChart {
    /**
     * Dimensioni X
     */
    public int sizeX = 250;
    /**
     * Dimensioni Y
     */
    public int sizeY = 100;
    /**
     * Indica in quale colonna sono le label
     */
    public int colLabel = 0;
    /**
     * Indica in quale colonna è il dato
     */
    public int colData  = 0;
    /**
     * Colonna per l'ordinamento dei dati.
     */
    public int colSort = 0;
    
    /**
     * Dati da renderizzare. Quello che conta sono le colonne col**.
     */
    public LTable ltD = null;
    
    /**
     * Imposta i dati della tabella
     *
     * @param dati          dati da renderizzare
     * @param colLabel      colonna dove sono le etichette
     * @param colDati       colonna dove sono i dati
     * @param colSort       colonna di ordinamento
     */
    public void setDataTable( LTable dati, int colLabel, int colDati, int colSort ){
        // The table is held by reference, not copied. GooglePieChart sorts it in place when it
        // renders.
        this.ltD = dati;
        this.colLabel   = colLabel;
        this.colData    = colDati;
        this.colSort    = colSort;
    }
    
    /**
     * Imposta le dimensioni del grafico in pixel.
     *
     * @param x pixel x
     * @param y pixel y
     */
    public void setSize( int x, int y ) {
        // Rejects any size whose pixel product is above 300000. For example, 600x500 is exactly
        // 300000 and passes, while 601x500 throws. Nothing is stored when it throws.
        if (x*y > 300000) throw new IndexOutOfBoundsException("Oltre 300k pixel");
        
        this.sizeX = x;
        this.sizeY = y;
    }
    
    /**
     * Genera il codice HTML da renderizzare nella pagina
     *
     * @return  HTML
     */
    public abstract String getHtml();


}
