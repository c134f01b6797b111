package ch.garlevan.app.queuemetrics.datablocks.arch;

import ch.garlevan.app.queuemetrics.datablocks.arch.containers.ReportContext;
import ch.garlevan.app.queuemetrics.datablocks.arch.containers.ReportResults;
import ch.garlevan.app.queuemetrics.datablocks.arch.containers.ReportSettings;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the shared report inputs, which stay null until set, and a per-console cache of computed
 * blocks.
 */
public class BlockConsole {

    private static final Logger logger =
            LoggerFactory.getLogger(BlockConsole.class);

    public ReportSettings reportSettings = null;
    public ReportResults reportResults = null;
    public ReportContext reportContext = null;
    public LProperties props = null;
    public LDecoder oDec = null;
    public LUser oU = null;

    /**
     * Questa mappa tiene traccia dei blocchi già istanziati,
     * per assicurarmi di non calcolare un blocco due volte.
     */
    public Map<ClassInstance, DataBlock> cache
            = new HashMap<>();

    /**
     * Questo metodo istanzia un nodo di analisi dati tramite
     * reflection e ne invoca i calcoli.
     *
     * @param blockClass
     * @param parms
     * @throws TechException
     */
    public DataBlock getDataBlock(final Class blockClass, String parms)
            throws TechException {

        /**
         * La classe in se, non basta: la chiave della cache comprende
         * anche i parametri di configurazione del blocco.
         *
         * Il test per il caching.
         */
        final ClassInstance qChiave = ClassInstance.build(blockClass, parms);

        // Each class and parms pair is computed at most once per console, and later calls return
        // the same instance.
        if (this.cache.containsKey(qChiave)) {
            /**
             * Il blocco è già stato calcolato, quindi restituisco solo
             * il risultato del calcolo precedente
             */
            return this.cache.get(qChiave);
        } else {
            try {
                /**
                 * Istanzio la classe al volo
                 */
                final DataBlock oClasse = (DataBlock) U.newInstance(blockClass);
                // init must run before compute so the block is configured when it reads the
                // console.
                oClasse.init(parms);
                // compute receives this console, so a block may fetch other blocks here, and those
                // are cached before this one.
                oClasse.compute(this);
                // The block is stored only after compute returns, so a block that failed is never
                // cached and is retried on the next call.
                this.cache.put(qChiave, oClasse);
                return oClasse;
            } catch (final Exception ex) {
                // Any exception, including a TechException from compute, is rethrown as a new
                // TechException; the stack trace appears only in the log.
                logger.error("Error instantiating " + blockClass, ex);
                throw new TechException("Error instantiating " + blockClass + ": " + ex.toString());
            }
        }
    }

    /**
     * Questo metodo ritorna un costrutto di tipo DataTable, renderizzando
     * il blocco richiesto; se il blocco non è renderizzabile lancia una
     * TechException.
     *
     * @param blockClass
     * @param parms
     * @param pageFrom
     * @param pageTo
     * @throws TechException
     */
    public DataTable getRenderedBlock(final Class blockClass, final String parms, int pageFrom, int pageTo)
            throws TechException {

        /**
         * Prima ottengo una istanza del dato in questione
         */
        DataBlock dataBlock = this.getDataBlock(blockClass, parms);

        /**
         * Poi mi assicuro che il blocco sia renderizzabile.
         */
        if (!(dataBlock instanceof RenderableBlock)) {
            // The check runs after computing, so a non-renderable block is still cached.
            throw new TechException("Class " + blockClass + " is not renderable.");
        }

        return ((RenderableBlock) dataBlock).render(this, pageFrom, pageTo);
    }

    /**
     * Questa classe di servizio mi permette di usare la CLASSE come KEY
     * all'interno di una HashMap (serve per il caching).
     */
    public static class ClassInstance {

        /**
         * The fields are public and mutable; changing them after the key is in the cache makes
         * that entry unreachable.
         */
        public Class klazz = null;
        public String parms = "";

        public static ClassInstance build(Class klazz, String parms) {
            final ClassInstance oi = new ClassInstance();
            oi.klazz = klazz;
            oi.parms = parms;
            return oi;
        }

        @Override
        public int hashCode() {
            // Example: hash = 71 * (71 * 3 + h(klazz)) + h(parms); int overflow just wraps.
            int hash = 3;
            hash = 71 * hash + Objects.hashCode(this.klazz);
            hash = 71 * hash + Objects.hashCode(this.parms);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Subclasses never compare equal to a ClassInstance.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ClassInstance other = (ClassInstance) obj;
            // Both fields go through Objects, so null parms are allowed, and null matches only
            // null, not "".
            if (!Objects.equals(this.klazz, other.klazz)) {
                return false;
            }
            return Objects.equals(this.parms, other.parms);
        }
    }
}
