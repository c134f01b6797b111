package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;

import java.util.Date;
import java.util.List;

/**
 * Questa classe memorizza l'elenco dei dati del QLOG in una cache interna. Ciascuna
 * volta che inizia un report vengono prelevati i dati nel range di tempo oppure quelli
 * col quale sono sovrapposti.
 * <p/>
 * Una volta ricevuti, questi vengono inseriti in una BinarySearchList che garantisce
 * il prelievo di elementi col loop indice.
 *
 */
public class QlogCache {

    /**
     * Gli elementi caricati dal DB
     */
    BinarySearchListRigaLog bslDati = new BinarySearchListRigaLog();

    /**
     * L'ultimo secondo aggiunto ai dati
     */
    public int lastSecond = 0;
    
    /**
     * Aggiunge un lotto di righe alla BinarySearchList, ammesso che ci
     * sia qualcosa nella list
     * Posso importare al più come dati corretti tutti quelli fino a lastSecond
     *
     * @param l
     */
    public void addLot( List<RigaLog> l ) {
        // An empty lot leaves both the data and lastSecond unchanged.
        if ( l.size()>0 ) {
            // Prima di inserire, pulisce i dati con ORA maggiore o uguale alla prima riga del lotto
            removeNewerOrEqualThan( l.get(0).getOra() );
            // Rows at or after the lot's first second are dropped before appending. A re-fetch
            // starting at lastSecond therefore replaces that second instead of duplicating it, and
            // the list stays sorted. The lot itself must already be in time order.
            bslDati.concatAll( l );
            // The time of the last row appended. A later fetch starting at this second is handled
            // by the removal above.
            lastSecond = l.get( l.size()-1 ).getOra();
        }
    }

    /**
     * Estrae un seq di RigaLog dalla bslDati.
     *
     * @param fromTime
     *          Il tempo minimo definito nel range di eleaborazione
     * @param toTime
     *          Il tempo massimo definito nel range di elaborazione
     * @return
     *          La lista di tutti gli elementi ricevuti da fromTime a toTime (estremi inclusi)
     */
    public List<RigaLog> getView( int fromTime, int toTime ) {
        // Both ends are inclusive. The result is a view on the cached list, not a copy.
        return bslDati.getElementsBetween( fromTime, toTime );
    }

    /**
     * Fetch all elements from fromTime->end of data
     *
     * @param fromTime The time to fetch
     * @return a view of the elements between fromTime and {@link Integer#MAX_VALUE}, if any
     */
    public List<RigaLog> getView( int fromTime ) {
        return getView(fromTime, Integer.MAX_VALUE );
    }

    /**
     * Rimuove gli elementi di bslDati con ora maggiore o uguale a quella indicata.
     *
     * @param time
     *          Epoch corrente
     * @return
     *          Gli elementi rimossi
     */
    private List<RigaLog> removeNewerOrEqualThan( int time ) {
        // Drops the range [time, Integer.MAX_VALUE].
        List<RigaLog> toBeCleaned = bslDati.dropElementsBetween( time, Integer.MAX_VALUE );
        return toBeCleaned;
    }

    /**
     * Rimuove gli elementi di bslDati con ora minore o uguale a quella indicata.
     * <p/> 
     * @param time
     *          Epoch dell'inizio del periodo di elaborazione per questa iterazione 
     * @return
     *          Gli elementi rimossi
     */
    public List<RigaLog> removeOlderOrEqualThan( int time ) {
        // Drops the range [Integer.MIN_VALUE, time], with time included.
        List<RigaLog> toBeCleaned = bslDati.dropElementsBetween( Integer.MIN_VALUE, time );
        return toBeCleaned;
    }

    /**
     * Restituisce il numero di elementi contenuti nella cache
     * @return 
     */
    public int size() {
       return bslDati.size();
    }

    /**
     * Constructs statistics about the current status of the QlogCache
     * @return 
     */
    public String getStats() {
        // Uses long arithmetic to avoid int overflow when converting seconds to milliseconds.
        Date d = new Date(lastSecond*1000L);
        return "Rows: "+size()+" Last second: "+lastSecond+" ("+d+")";
    }

    /**
     * Returns the TimePeriod covered by the data
     * @return 
     */
    public TimePeriod getCoverage() {
        if ( size()>0 ) {
            RigaLog l1 = bslDati.getList().get(0);
            RigaLog l2 = bslDati.getList().get(bslDati.size()-1);
            // The end is exclusive, so 1 is added to keep the last second. Example: rows at
            // 100..250 give a period from 100 to 251. Returns null when the cache is empty.
            return TimePeriod.build(l1.getOra(), l2.getOra()+1);
        } else {
            return null;
        }
    }

    /**
     * Assists the methods of the cached to builds empty RigaLog as
     * reference for binary searches inside the array of RigaLog.
     */
    public static class BinarySearchListRigaLog extends BinarySearchList<RigaLog> {

        @Override
        public RigaLog getObjectFor(int value) {
            // A dummy row that carries only the time, used as the needle for binary searches.
            return RigaLog.build(value, "", "", "", "", "", "", "", "", "");
        }

        @Override
        public int getValueFor(RigaLog t) {
            return t.getOra();
        }
        
    }
}
