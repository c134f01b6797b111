/*
 * Lists the wallboards a user may open and offers the same lookup to other services. All three
 * public loaders go through loadPossibleWallboards_inner, which selects wallboards that are public
 * or created by the user. Each loader can narrow the selection with an extra SQL condition, and
 * rows whose seckey the user lacks are dropped. perform returns the full list, ordered by title;
 * Rt3DeleteWallboard uses the id variant to check access before it deletes.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcListWallboards extends BaseJsonService {
    static final Logger logger = LoggerFactory.getLogger(SvcListWallboards.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        ListResults res = new ListResults();
        res.entries = loadPossibleWallboards(oU, conn);
        res.setup(OutputReply.Status.OK, 0);
        return res;
    }

    /**
     * addCond is appended after the visibility clause and before ORDER BY, so it must be empty or
     * start with AND for the SQL to stay valid.
     */
    private static List<WBEntry> loadPossibleWallboards_inner(LUser u, Connection conn, String addCond) throws TechException {
        List<WBEntry> entries = new ArrayList<WBEntry>();

        String uid = u.getUserId();
        LTitledTable ltt = SQL.selectLtt(conn,
                "select wallboard_id, title, description, seckey, is_public\n" +
                        "  from rt3_wallboards\n" +
                        " where ((is_public = 1) or (sys_user_creazione = " + SQL.qq(uid) + ")) " + addCond + " order by title ASC"
        );

        // Then we need to choose among the ones outside what the user can actually access,
        // so that we don't even disclose that it exists.

        for (int i=0; i<ltt.numRows(); i++) {
            String seckey = ltt.getS(i, "seckey");
            // Rows come in title order and entries keep it; a row whose seckey the user lacks is
            // skipped as if it did not exist.
            if (u.hasKey(seckey)) {
                WBEntry entry = WBEntry.build(
                        ltt.getI(i, "wallboard_id"),
                        ltt.getS(i, "title"),
                        ltt.getS(i, "description"),
                        ltt.getI(i, "is_public")
                );

                entries.add(entry);
            }
        }

        return entries;
    }

    public static List<WBEntry> loadPossibleWallboards(LUser u, Connection conn) throws TechException {
        return loadPossibleWallboards_inner(u, conn, "");
    }

    /**
     * The title is quoted with SQL.qq and must match exactly; wallboards sharing that title all
     * come back.
     */
    public static List<WBEntry> loadPossibleWallboardByName(LUser u, Connection conn, String title) throws TechException {
        return loadPossibleWallboards_inner(u, conn, " AND title = " + SQL.qq(title) + " ");
    }

    /**
     * idToGet is an int, so it goes into the SQL unquoted.
     */
    public static List<WBEntry> loadPossibleWallboardById(LUser u, Connection conn, int idToGet) throws TechException {
        return loadPossibleWallboards_inner(u, conn, " AND wallboard_id = " + idToGet + " ");
    }

    // ----------------------------------------------
    // B E A N s
    // ----------------------------------------------

    public static class WBEntry implements Serializable {
        public int id = 0;
        public String title = "";
        /**
         * Filled from the description column by loadPossibleWallboards_inner.
         */
        public String comment = "";
        public int isPublic = 0;

        public static WBEntry build(int id, String title, String comment, int isPublic) {
            WBEntry entry = new WBEntry();
            entry.id = id;
            entry.title = title;
            entry.comment = comment;
            entry.isPublic = isPublic;
            return entry;
        }
    }

    public static class ListResults extends OutputReply implements Serializable {
        public List<WBEntry> entries = null;
    }

    /**
     * Passes true as the fallback when the realtime.useNewWallboard property is read.
     */
    public static boolean useNewWallboard(LProperties props) {
        return props.getB("realtime.useNewWallboard", true);
    }
}
