package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A cache that maps Agent aliases to the full name.
 * <p>
 * This component is used during the real time parsing of
 * log events, to check if an ALIAS is actually pointing
 * to the global name of the agent.
 *
 * For example, if the log says "AGENT/129", the cache helps
 * identifying the event as belonging to "CAMPAIGN1-129"
 *
 */
public class AliasCache {

    static final Logger logger = LoggerFactory.getLogger(AliasCache.class);
        
    /**
     * Singleton creation
     */
    private static final AliasCache INSTANCE = new AliasCache();
        
    /**
     * Unique access to this singleton
     * @return the only instance of the AliasCache
     */
    public static AliasCache getInstance() {
        return INSTANCE;
    }
    
    /**
     * Null means not loaded yet. reset() sets it back to null so that the next loadIfNeeded()
     * reloads it. Once loaded, it holds an unmodifiable map from alias to agent name.
     */
    private Map<String,String> aliases = null;
    private long lastUpdate = 0;
    private long timeToLoadMs = 0;

    /**
     * Retrieves the internal aliases if it's already loaded,
     * otherwise load it from the given connection
     *
     * @param conn The database connection
     * @return a table (nomeAgente, aliases.split('|').) with all the loaded aliases
     * @throws TechException
     */
    public synchronized LTable  loadIfNeeded(Connection conn) throws TechException {
        // Every method that touches the map is synchronized on the singleton, so concurrent
        // callers trigger one load and then share its result.
        if ( aliases == null ) {
            // Returning early leaves aliases null, so a later call with a usable connection still
            // performs the load.
            if ( conn == null ) {
                logger.error("Returning empty aliases because connection==null");
                return new LTable();
            }
            long startMs = System.currentTimeMillis();
            loadWhenNeeded( conn );
            lastUpdate = System.currentTimeMillis();
            // This measures only the query and the map build. stats() reports it together with
            // lastUpdate.
            timeToLoadMs = lastUpdate - startMs;
            logger.warn("AliasCache loaded in {} ms - {} elements found", timeToLoadMs, aliases.size() );
        }
        // A new table is built on each call, so callers can change the result without affecting
        // the cached map.
        return asLTable( aliases );
    }

    /**
     * Resets the internal map of aliases, so it can be reloaded
     * by the next access
     */
    public synchronized void reset() {
        aliases = null;
        logger.warn("AliasCache reset");
    }

    /**
     * Gets the string containing some statistics.
     * If the object hasn't been initialized yet,
     * the method returns "Object not initialized yet"
     *
     * @return a descriptive string about this object
     */
    public synchronized String stats() {
        if ( aliases==null ) {
            return "Object not initialized yet";
        } else {
            return "Elements: "+aliases.size()+", last loaded at "+new Date( lastUpdate )+", took "+timeToLoadMs+" ms";
        }
    }

    /**
     * Load the aliases map from the database, accordingly
     * to internal defaults.
     *
     * @param conn the connection
     * @throws TechException
     */
    protected void loadWhenNeeded( Connection conn ) throws TechException {
        aliases = aliasesToMap( loadAliasesFromDb( conn ) );
    }

    /**
     * Load the aliases LTable from the system database
     * @param c The connection
     * @return an LTable with columns (nomeAgente, aliases)
     * @throws TechException
     */
    private LTable loadAliasesFromDb( Connection c ) throws TechException {
        String sql = "SELECT nome_agente, aliases "+
                "       FROM agenti_noti "+
                "      WHERE  length(aliases) > 0";
        return SQL.selectLt(c, sql);
    }

    /**
     * Converts the LTable loaded from the database into a cached Map
     *
     * @param dest
     *          The loaded LTable
     * @return
     *          A map with key=alias, value=nomeAgente
     */
    protected Map<String,String> aliasesToMap( LTable dest ) {
        Map<String,String> m = new HashMap<String,String>();
        for ( int i=0; i<dest.numRows(); i++ ) {
            // Both columns go through Str.lc and trim(), so lookups must use keys normalized the
            // same way.
            String nomeAgente = Str.lc( dest.getS(i, 0) ).trim();
            List<String> aliass = U.split(
                        Str.lc( dest.getS(i, 1) ), "|"
                      );
            for ( String a : aliass ) {
              a = a.trim();
              if ( a.length()>0 && nomeAgente.length()>0 ) {
                  // If two agents share an alias, the row read later wins. The query has no ORDER
                  // BY, so which row that is depends on the database.
                  m.put( a, nomeAgente );
              }
            }
        }
        return Collections.unmodifiableMap(m);
    }

    /**
     * Converts the internal cached Map of aliases into and LTable
     * for easy manipulation
     *
     * @param dest The internal aliases map
     * @return a table with columns: realAgent, alias
     */
    protected LTable asLTable( Map<String,String> dest ) {
        // Convert to LTable
        LTable lt = new LTable();
        // Each alias gives one row, so an agent with aliases "a|b" appears twice. Row order
        // follows HashMap iteration and is not stable.
        for (Map.Entry<String,String> e : dest.entrySet()) {
            int p = lt.numRows();
            lt.putS(p, 0, e.getValue() );
            lt.putS(p, 1, e.getKey() );
        }
        return lt;
    }
}
