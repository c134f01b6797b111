/*
 * Checks whether the keyring database can be reached, is at the schema version the updater modules
 * reach, and has its licence approved, and can mark the licence as approved. runCheck and
 * approveLicense each build their own JDBC URI from the servlet context and open their own
 * connection. The required schema version comes from KrgUpdater through getCurrentDbVersion.
 */
package ch.garlevan.app.GarlevanKeyring.dbtest;

import ch.garlevan.tpf.dbcreator.JdbcUri;
import ch.garlevan.tpf.dbcreator.dbtest.BaseDbTester;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keyring Database tester
 * 
 */
public class KrgtDbTester extends BaseDbTester {

    static Logger logger = LoggerFactory.getLogger(KrgtDbTester.class);

    /** Checks the DB schema version and the approved licence version */
    @Override
    public Results runCheck(ServletContext servletContext){
        // An empty server name means no connection settings were found, so the check stops with
        // NO_DB before any connection is tried.
        JdbcUri uri = JdbcUri.buildFromSystemFiles(servletContext);
        
        if (uri.server.length() == 0) {
            logger.error("Missing TPF JDBC connection....");
            return Results.NO_DB;
        }

        Connection conn = null;

        Results dbres = Results.OK;

        try {
            conn = uri.getConnection();
            // The highest version_id in dbversion is taken as the installed schema version, and
            // that row's licence flag is read next.
            int version = SQL.selectInt(conn, "SELECT max(version_id) FROM dbversion");
            String licence = SQL.selectScalare(conn,"SELECT lic_approved FROM dbversion WHERE version_id ="+version);
            int current = getCurrentDbVersion();

            // The schema check comes before the licence check. For example, if the table holds
            // version 2 and getCurrentDbVersion returns 3, the result is DB_NEEDS_UPGRADE even
            // when the licence is not approved.
            if (version < current) {
                logger.error("DB needs updating: found version {} required {}", version, current);
                dbres = Results.DB_NEEDS_UPGRADE;
            }
            else if (! licence.equalsIgnoreCase("0.0.0")) {
                logger.error("LIcense needs approval: found version {} required {}", licence, "0.0.0");
                dbres = Results.APPROVE_LICENSE;
            }
        }
        catch (TechException te) {
            logger.error("NO_DB", te);
            return Results.NO_DB;
        }
        finally {
            // The connection is closed on every path, including the early NO_DB return from the
            // catch block.
            SQL.closeConnection(conn);
        }
        
        return dbres;
    }

    /**
     * Return the current version of the DB
     */
    @Override
    public int getCurrentDbVersion() {
        return KrgUpdater.getMaxUpdateVersion();
    }

     /**
     * Update the license version to the latest one required
     * @param servletContext
     */
    @Override
    public void approveLicense(ServletContext servletContext){
        JdbcUri uri = JdbcUri.buildFromSystemFiles(servletContext);
        
        // Unlike runCheck, an empty server name is only logged here, and the method still tries to
        // connect.
        if (uri.server.length() == 0) {
            logger.error("Missing TPF JDBC connection....");
        }

        Connection conn = null;

        try {
            conn = uri.getConnection();
            // The UPDATE has no WHERE clause, so it sets lic_approved on every row of dbversion,
            // not only the latest.
            SQL.execSql(conn, "UPDATE dbversion SET lic_approved = '"+SQL.quoteString("0.0.0")+"'");
            SQL.closeConnection(conn);
        }
        catch (Throwable te) {
            logger.error("Error approving license", te);
        }
    }
    
}
