package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.io.File;
import java.net.URL;
import java.sql.Connection;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A component to fetch and cache the internal LProperties
 * of TPF.
 * <p>
 * The properties are fetched from the global properties
 * stored in the QM DB; the WEB-INF/configuration.properties
 * file can still be loaded through {@link #loadFileByJarPath()}.
 *<p>
 * If you need to create this file from scratch, you can
 * fetch the global properties using the SQL:
 * <pre>
 *     SELECT prop_name, prop_value FROM arch_properties WHERE is_active IN (1,2);
 * </pre>
 */
public class PropsCache {

    static final Logger logger = LoggerFactory.getLogger(PropsCache.class);

    /**
     * Singleton creation
     */
    private static PropsCache INSTANCE = new PropsCache();
    protected PropsCache() {
    }

    /**
     * Unique access to this singleton
     * @return the only instance of the PropsCache
     */
    public static PropsCache getInstance( ) {
        return INSTANCE;
    }

    /**
     * Null means not loaded yet, or the last DB load failed. In both cases the next load()
     * retries.
     */
    private LProperties props = null;

    /**
     * Resets the internal LProperties Map, so that all subsequent
     * calls to the {@link #load(ServletContext)} will trigger a new loading
     * operation
     */
    public synchronized void reset() {
        props = null;
        logger.warn("Cache cleaned for configuration.properties");
    }

    /**
     * Loads an empty instance of the props. This method is available ONLY
     * for running tests.
     */
    public synchronized void loadEmptyForTests() {
        props = new LProperties();
        logger.error("Loaded empty configuration.properties because we are running tests");
    }

    /**
     * This method return a deep copy of the internal LProperties.<br>
     * Please remember to {@link #reset()} the cache when you update
     * the stored properties.
     *
     * @param server ignored
     * @return a copy of the cached LProperties
     * @throws TechException
     */
    public synchronized LProperties load( ServletContext server ) throws TechException {
        // A failed load leaves props null, so every call retries the DB until one succeeds.
        if ( props == null ) {
            long startMs = System.currentTimeMillis();
            props = this.loadConfigurationPropertiesFromDb( );
            startMs = System.currentTimeMillis()-startMs;
            logger.warn("Loaded configuration.properties in {} ms", startMs );
        }
        // The empty fallback is not cached, which keeps the retry behaviour.
        if (props==null) {
            logger.warn("Returning empty configuration.properties");
            return new LProperties();
        }
        // Callers receive a duplicate, so their changes never alter the cached copy.
        return props.duplicate();
    }

    protected LProperties loadConfigurationPropertiesFromDb( ) throws TechException {
        try {
            return loadActiveFromDb( SysProps.getInstance().getTpfInfo().jdbcUri );
        } catch (TechException e) {
            logger.error("Loading empty LProperties because of DB issue", e);
            // Null signals failure to load(). It is not an exception, so callers still get
            // properties.
            return null;
        }
    }

    /**
     * Retrieve the URL of the local file, present as a jar-resource
     * @return a URL containing the path of the URL to the current class jar
     */
    public static URL localUrlForPresentClass() {
        // Resolves this class's own .class resource. Its path is used to find the webapp folder. A
        // null result is handled by loadFileByJarPath(URL).
        return PropsCache.class.getClassLoader().getResource(
                PropsCache.class.getName().replace('.', '/') + ".class");
    }

    /**
     * Loads the file configuration starting from one of the local jars of the classpath.<br/>
     * The classpath which contains the LProperties is the path to the current class plus the following pattern:
     * <pre>
     *   jar:{containing war and jars}/!lib/{jar}:file:/WEB-INF/classes/vtmpf/cs/pub/PropsCache.class
     *   file:/TPF/build/classes/it/garlevan/tpf/cs/pub/PropsCache.class
     * </pre>
     * <p>This method supports both runs off the JUnit test and the book-served configurations.
     *
     * @return
     *      {@link #loadFileByJarPath(java.net.URL) #loadFileByJarPath(localUrlForPresentClass())}
     * @throws TechException
     *      in case of errors loading an existing file; not-existing files are ignored
     *      and an empty LProperties is returned.
     */
    public static LProperties loadFileByJarPath() throws TechException {
        return loadFileByJarPath( localUrlForPresentClass() );
    }
    
    /**
     * Loads the file of the configuration starting from a classpath.<br/>
     * If this is possible, the found .properties file is loaded. Otherwise an empty
     * LProperties instance is returned.
     *
     * @param base
     * @return
     * @throws TechException
     */
    protected static LProperties loadFileByJarPath( URL base ) throws TechException {
        if ( base == null ) {
            logger.error("Could not load file by class path: null - {}", base );
            return new LProperties();
        }
        
        String fileName = translateClasspath( base );
        if ( fileName==null ) {
            logger.error("Could not load file by class path: {}", base );
            return new LProperties();
        } else if ( !fileExists(fileName) ){ // Il file non esiste. Capita.
            logger.error("Could not load file by class path: no WEB-INF - {} - file not existing {}", base, fileName );
            return new LProperties();
        }
        LProperties p = new LProperties();
        p.load(new File(fileName));
        return p;
    }

    /**
     * Translates two kind of paths to locate a configuration.properties:
     * <ol>
     *   <li>Strips out the trailing '/WEB-INF/classes/...'</li>
     *   <li>Removes the jar: and file: decoration prefixes</li>
     *   <li>Add '/WEB-INF/configuration.properties' to the end</li>
     * </ol>
     *   or
     * <ol>
     *   <li>Strips the trailing '/build/classes'</li>
     *   <li>Removes the 'file:' marker present in the IDEs</li>
     *   <li>Add '/src/main/webapp/WEB-INF/configuration.properties' at the end</li>
     * </ol>
     *
     * @param fullPath
     * @return
     *      The location to the configuration.properties file or null
     */
    protected static String translateClasspath( URL fullPath ) {
        String WEB_MARKER   = "/WEB-INF";
        String BUILD_MARKER = "/build/classes";
        String basePath = fullPath.toString();

        // Drop prefixes
        basePath = Str.ensureDoesntStartWith(basePath, "jar:");
        // "jar:" must be stripped first, because jar URLs wrap a file URL ("jar:file:/...").
        basePath = Str.ensureDoesntStartWith(basePath, "file:");

        // See if it was run from a Tomcat/Jetty or from an IDE
        // If there is /build/classes, we're in IDE
        // If there is /WEB-INF, we're in Tomcat/Jetty
        if ( basePath.contains( WEB_MARKER ) ) {
            // Drop /WEB-INF/classes/ from it
            TupS tR = Str.splitInTwo( basePath, WEB_MARKER );
            // Example: "/opt/app/WEB-INF/classes/x/PropsCache.class" becomes
            // "/opt/app/WEB-INF/configuration.properties".
            return tR.first + WEB_MARKER + "/configuration.properties";
        } else if ( basePath.contains( BUILD_MARKER ) ) {
            TupS tR = Str.splitInTwo( basePath, BUILD_MARKER );
            // Example: "/home/u/proj/build/classes/it/x.class" becomes
            // "/home/u/proj/src/main/webapp/WEB-INF/configuration.properties".
            return tR.first + "/src/main/webapp/WEB-INF/configuration.properties";
        } else {
            return null;
        }
    }
    
    private static boolean fileExists( String url ) {
        return new File( url ).exists();
    }

    /**
     * Adds or replaces a value of a property to keep track of its
     * value and its change in time.
     *
     * @param conn
     *          SQL connection
     * @param propName
     *          Name of the property to work with
     * @param propValue
     *          The value to assign to the property
     * @param propComment
     *          Logging comment for the audit log
     * @param currentUser
     *          The logged user performing the change
     * @throws TechException
     *          In case of errors
     */
    public static void commitProperty( Connection conn,
                                         String propName,
                                         String propValue,
                                         String propComment,
                                         LUser  currentUser ) throws TechException {
        // Becomes 1 when the name has a leading '#', which asks to revert the property to its
        // default.
        int reset = 0;

        //--
        //--  Some properties are marked as default
        //--
        if ( propName.startsWith("#") ) {
            // Example: "#  foo.bar" becomes "foo.bar".
            propName = Str.ensureDoesntStartWith(propName, "#").trim();
            reset = 1;
        }

        //--
        //--  SQL to optilock read the property
        //--
        String sql1 = "   SELECT prop_id, prop_value, sys_optilock, is_active "+
                      "  FROM arch_properties "+
                      " WHERE is_active > 0 "+
                      "   AND prop_name = "+SQL.qq( propName );
        LTitledTable ltt = SQL.selectLtt(conn, sql1);
        // propId > 0 is treated below as "an active row exists for this name".
        int propId    = ltt.getI(0, "prop_id");
        String OldValue  = ltt.getS(0, "prop_value" );
        String oldOptilock = ltt.getS(0, "sys_optilock" );
        // is_active=2 marks a locked property that cannot be changed here, 1 an ordinary active
        // value, and 0 a history row.
        boolean active    = (ltt.getI(0, "is_active" ) == 2);

        //--
        //--  Init logged user if needed
        //--
        if ( currentUser == null ) {
            currentUser = new LUser();
        }

        //+++
        //+++ SQL templates
        //+++
        String INS_SQL, INS_DEFAULT;

        //--
        //--  Insert a new value for the property
        //--
        String INS_TEMPL = "INSERT INTO arch_properties "+
                " ( is_active, prop_name, prop_value, prop_comment, #INS_COLS# ) "+
                " VALUES ( 1, "+SQL.qq(propName)+", "+SQL.qq(propValue)+", "+SQL.qq(propComment)+",  #INS_VALS#) ";

        //--
        //--  Insert the default property to the last value
        //--
        String INS_TEMPL2 = "INSERT INTO arch_properties "+
                " ( is_active, prop_name, prop_value, prop_comment, #INS_COLS# ) "+
                " VALUES ( 0, "+SQL.qq(propName)+", "+SQL.qq("")+", "+SQL.qq("--DEFAULT--")+",  #INS_VALS#) ";

        //--
        //--  Invalidate the old row
        //--
        String UPD_TEMPL = "UPDATE arch_properties "+
                "   SET is_active=0 "+
                " WHERE prop_id = "+SQL.qq(propId)+ " AND #OPTILOCK# ";


        //----------------------------------------------------------
        //----------------------------------------------------------
        //--
        //--  Execute the necessary SQLs
        //--
        //----------------------------------------------------------
        //----------------------------------------------------------
        try {
            INS_SQL = INS_TEMPL;
            INS_DEFAULT = INS_TEMPL2;

            if (propId>0) {
                // A locked property is rejected before anything is written.
                if (active) throw new TechException("Property '"+propName+"' is locked on this system.");
                if (reset==0) {
                    // An unchanged value writes nothing, so the history does not grow.
                    if (!OldValue.equals( propValue )) {
                        // The old row is deactivated first, guarded by its optilock value. If
                        // another writer changed it, OptiLockException is raised and the insert is
                        // skipped.
                        SQL.updateSql(conn, UPD_TEMPL, currentUser, oldOptilock );
                        SQL.insertSql(conn, INS_SQL, currentUser );
                    }
                } else {
                    SQL.updateSql(conn, UPD_TEMPL, currentUser, oldOptilock );
                    // A reset stores an inactive row with an empty value and the "--DEFAULT--"
                    // comment. No active row remains, so loadActiveFromDb() no longer returns the
                    // property, while the history records the reset.
                    SQL.insertSql(conn, INS_DEFAULT, currentUser );
                }
            } else {
                if (reset==0) {
                    // The first value ever stored for this name, with no row to deactivate.
                    SQL.insertSql(conn, INS_SQL, currentUser );
                } else {
                    // User has requested to reset a default property
                    // that has no record in the database: nothing to do
                }
            }
        } catch (OptiLockException ex) {
            logger.error("Optilock exception", ex);
            // Callers only see TechException, for optilock conflicts as for other errors.
            throw new TechException("OptiLock failed for property '"+propName+"'");
        }
    }
    
    /**
     * Opens a connection to the given JDBC URI and loads all
     * active properties from it.
     *
     * @param jdbcUri
     * @return
     * @throws TechException
     */
    public LProperties loadActiveFromDb( String jdbcUri ) throws TechException {
        Connection conn = null;
        try {
            // A dedicated connection is opened. It is closed in finally even on failure, and any
            // Throwable is rethrown as TechException.
            conn = SQL.openConnection("", jdbcUri);
            return  loadActiveFromDb( conn );
        } catch (Throwable t) {
            logger.error("Could not load LProps", t );
            throw new TechException( U.stringifyException(t) );
        } finally {
            SQL.closeConnection(conn);
        }
        
    }

    /**
     * Loads all active properties in the system as an LProperties object.
     * 
     * @return The list of all active properties
     * @throws TechException
     *          In case of SQL or DB errors
     */
    public LProperties loadActiveFromDb( Connection conn ) throws TechException {
        String sql = "SELECT prop_name, prop_value "+
                     "  FROM arch_properties "+
                     " WHERE is_active IN (1, 2)";
        LTitledTable ltt = SQL.selectLtt(conn, sql);
        LProperties p = new LProperties();
        for ( int i=0; i<ltt.numRows(); i++ ) {
            // If a name has more than one live row, the row read last wins.
            p.putS( ltt.getS(i, "prop_name" ), ltt.getS(i, "prop_value" ) );
        }
        logger.info("Props loaded from DB: {} items", p.keySet().size() );
        return p;
    }

    /**
     * Lists all active properties, optionally filtered by a search string
     * and ordered by name or by creation date.
     *
     * @param fromConn
     * @return
     * @throws TechException
     */
    public static LTitledTable loadAllActiveProperties( Connection fromConn, String search, boolean order ) throws TechException {
        String sql = "";
        String sWHERE = " ";

        if ( !search.trim().isEmpty() ) {
            // The search text is escaped with SQL.quoteString and wrapped in '%', so it matches as
            // a substring of name, value or comment.
            String searchSql = Str.str(" '%", SQL.quoteString(search), "%' ");
            sWHERE = Str.str(
                    " AND (prop_name like ", searchSql,
                    " or prop_value like ", searchSql,
                    " or prop_comment like ", searchSql, " ) "
                    );
        }
        sql = Str.str(   "SELECT prop_name, prop_value, prop_comment, prop_id\n",
                         "  FROM arch_properties\n",
                         " WHERE is_active IN (1, 2) ",
                         sWHERE,
                         order ? " ORDER BY prop_name ASC " : "ORDER BY sys_dt_creazione DESC, prop_name ASC");

        return SQL.selectLtt(fromConn, sql);
    }

    /**
     * Loads the current and past values of a property, with
     * the login of the user that created each of them.
     *
     * @param fromConn
     * @param propName
     * @return
     * @throws TechException
     */
    public static LTitledTable detailsForProperty(Connection fromConn, String propName) throws TechException {
        String sql = " SELECT P.prop_value, P.prop_comment, P.sys_user_creazione, "+
        "        P.sys_dt_creazione, U.login "+
        "   FROM arch_properties P "+
        "  LEFT JOIN arch_users U ON P.sys_user_creazione = U.user_id "+
        "  WHERE (is_active IN (1,2) AND prop_name = "+SQL.qq(propName)+") "+
        "     OR (is_active=0 and prop_name = "+SQL.qq(propName)+" ) "+
        "    ORDER BY is_active DESC, sys_dt_creazione DESC";
        return SQL.selectLtt(fromConn, sql);
    }
    
    /**
     * Decide quali nascondere
     * @param pName
     * @return 
     */
    public static boolean isHiddenProperty( String pName ) {
        // Exact property names matched by Str.isAny; a prefix or partial name is not hidden.
        String[] hiddenProps = new String[] {
            // Servizi che funzionano solo con property
            "default.smtpassword",
            "platform.jsonapi.token",
            "platform.enswitch.http.password",
            "platform.mirtapbx.key",
            "wombat.password",
            "default.callcabinet.api_key",
            "audio.jsonlistener.searchtoken",
            // SSO
            "sso.microsoft.password",
            "sso.google.clientSecret",
            // IPPhone
            "default.wallboardphone.password",
            // Auto-sync
            "synchronizer.default_password",
        };
        return Str.isAny( pName, hiddenProps );
    }
    
}
