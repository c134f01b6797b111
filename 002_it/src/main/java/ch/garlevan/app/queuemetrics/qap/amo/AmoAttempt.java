package ch.garlevan.app.queuemetrics.qap.amo;

import ch.garlevan.app.queuemetrics.svc.qap.ReserveAMOCall;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An attempted AMO call on a given number/list. Attempts are serialized
 * as urlencoded maps; this class builds a structure to extract / compile
 * the attempts and append a new one.
 */
public class AmoAttempt implements Serializable {

    // Keys used for labels
    public static final String LBL_USER_ID     = "userId";
    /**
     * These labels are the keys of the stored urlencoded maps. Renaming one means attempts already
     * stored no longer decode into that field.
     */
    public static final String LBL_DATE_TST    = "dateMs";
    public static final String LBL_CALL_STATUS = "callStatus";
    public static final String LBL_ASTERISK_ID = "asteriskId";
    public static final String LBL_REASON      = "reason";

    // Data
    public Reason reason = Reason.RECYCLED_RESERVED;
    public int userId = 0;
    /**
     * The date stays null until build sets it. toMap and toPreviousAMOAttempts call
     * date.getTime(), so an attempt must have a date before it is serialized or converted.
     */
    public Date date = null;
    public String statusCode = "";
    public String asteriskId = "";


    /**
     * Each constant's label is the value that gets persisted, so changing a label breaks reading
     * of rows already stored.
     */
    public enum Reason implements WithPersistentDatabaseValue {
        RECYCLED_RESERVED("rcReserved"),
        RECYCLED_DIALED("rcDialed"),
        OK("ok"),
        KO("ko");


        final String databaseLabel;

        Reason(String s) {
            databaseLabel = s;
        }

        @Override
        public String toDatabaseValue() {
            return databaseLabel;
        }

        /**
         * KO is passed as the fallback for labels that match no constant, so an unknown reason is
         * read as a failed attempt.
         */
        public static Reason fromDatabaseValue(String r) {
            return WithPersistentDatabaseValue.fromDatabaseValue(r, Reason.values() , KO);
        }
    }


    /**
     * Builds an AmoAttempt parameter structure
     * @param aid  Asterisk id of the call
     * @param d    Date / time of the attempt
     * @param uid  User ID that attempted the call
     * @param r    Reason why we added the row (usually RECYCLED_RESERVED or RECYCLED_DIALED)
     * @param sc   Status code for the attempt (usually the disposition)
     * @return
     */
    public static AmoAttempt build(String aid, Date d, int uid, Reason r, String sc) {
        AmoAttempt ret = new AmoAttempt();
        ret.userId = uid;
        ret.date = d;
        ret.asteriskId = aid;
        ret.statusCode = sc;
        ret.reason = r;
        return ret;
    }


    /**
     * Parses a map of labels / values into an AMO Attempt
     * @param m
     * @return
     */
    public static AmoAttempt fromMap(Map<String,String> m) {
        int uid = U.cint(m.get(LBL_USER_ID));
        // The date is stored as epoch milliseconds, for example 1000 for one second after the
        // epoch.
        long d = U.clng(m.get(LBL_DATE_TST));
        String sc = m.get(LBL_CALL_STATUS);
        String aid = m.get(LBL_ASTERISK_ID);
        String rr = m.get(LBL_REASON);
        return AmoAttempt.build(aid, new Date(d), uid, Reason.fromDatabaseValue(rr), sc);
    }


    /**
     * Decodes a single amo attempt from an url-encoded map
     * @param s the map
     * @return an AmoAttempt built associated to the map
     */
    public static AmoAttempt fromUrlencodedMap(String s) {
        Map<String,String> m = Esc.urldecodeMap(s);
        return fromMap(m);
    }


    /**
     * Serializes the current status in a map
     * @return
     */
    public Map<String,String> toMap() {
        Map<String,String> m = new HashMap<>();
        m.put(LBL_USER_ID, Str.s(userId) );
        // Only milliseconds are kept, so a round trip through the map gives back an equal Date.
        m.put(LBL_DATE_TST, Str.s(date.getTime()) );
        m.put(LBL_CALL_STATUS, Str.s(statusCode) );
        m.put(LBL_ASTERISK_ID, Str.s(asteriskId) );
        m.put(LBL_REASON, Str.s(reason == null ? null : reason.toDatabaseValue()) );
        return m;
    }


    /**
     * Returns how this previous call can be urlencoded (one map)
     * @return the urlencoded string
     */
    public String toUrlencodedMap() {
        return Esc.urlencodeMap(toMap());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AmoAttempt that = (AmoAttempt) o;

        if (userId != that.userId) return false;
        if (reason != that.reason) return false;
        // All five fields take part in equality. hashCode below must use the same fields, or
        // hashed collections will misbehave.
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        if (statusCode != null ? !statusCode.equals(that.statusCode) : that.statusCode != null) return false;
        return asteriskId != null ? asteriskId.equals(that.asteriskId) : that.asteriskId == null;

    }

    @Override
    public int hashCode() {
        int result = reason != null ? reason.hashCode() : 0;
        result = 31 * result + userId;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (statusCode != null ? statusCode.hashCode() : 0);
        result = 31 * result + (asteriskId != null ? asteriskId.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AmoAttempt{");
        sb.append("reason=").append(reason);
        sb.append(", userId=").append(userId);
        sb.append(", date=").append(date);
        sb.append(", statusCode='").append(statusCode).append('\'');
        sb.append(", asteriskId='").append(asteriskId).append('\'');
        sb.append('}');
        return sb.toString();
    }


    //-----------------------------------------------------------
    /**
     * This a list of AmoAttempt, with the capability of converting
     * back and forth from list-of-maps of urlencoded strings (using
     * the proper API)
     */
    public static class All extends ArrayList<AmoAttempt> {

        private static final Logger logger = LoggerFactory.getLogger(All.class);


        /**
         * Given an (even if empty) urlencoded string, build a list of previous call
         * attempts
         * @param s
         * @return an All collection filled by the given data
         */
        public static All fromUrlencoded(String s) {
            All ret = new All();
            List<Map<String,String>> ll = Esc.urldecodeMapList(s);
            // Each decoded map becomes one attempt, in the order the decoder returns them.
            ll.stream().forEach((e) -> ret.add(AmoAttempt.fromMap(e)));
            return ret;
        }


        /**
         * Returns a single urlencoded string holding all the attempts
         * @return
         */
        public String urlEncode() {
            return Esc.urlencodeMapList(stream().map((a) -> {
                return a.toMap();
            }).collect(Collectors.toList()));
        }


        /**
         * Returns a list of previous AMO attempts, as expected by the ReserveAMOCall service.
         * Also extracts the user identifier and decodes the name (costly!)
         * @param conn
         * @return
         */
        public List<ReserveAMOCall.PreviousAMOAttempt> toPreviousAMOAttempts( Connection conn ) throws TechException {
            // Each attempt here costs one name lookup through decodeName.
            return stream().map((a) -> {
                ReserveAMOCall.PreviousAMOAttempt ret = new ReserveAMOCall.PreviousAMOAttempt();
                ret.timeHappened = a.date.getTime();
                ret.date = a.date;
                ret.userName = decodeName(conn, a.userId);
                ret.userId = a.userId;
                ret.asteriskId = a.asteriskId;
                ret.reason = a.reason;
                ret.statusCode = a.statusCode;
                return ret;
            }).collect(Collectors.toList());
        }


        /**
         * Converts a collection of previous amo attempts in its internal representation
         * @param l
         * @return
         */
        public static All fromPreviousAMOAttempts(List<ReserveAMOCall.PreviousAMOAttempt> l) {
            All ret = new All();
            // This compiles only because a PreviousAMOAttempt is an AmoAttempt. The objects are
            // added as they are, not converted.
            l.stream().forEach((a) -> {
               ret.add(a);
            });
            return ret;
        }


        /**
         * Decodes UID into a string
         * @param conn
         * @param userId
         * @return
         */
        private String decodeName(Connection conn, int userId) {
            try {
                String q = "SELECT real_name FROM arch_users WHERE user_id = " + SQL.qq(userId);
                String s = SqlCache.selectScalare_30s(conn, q);
                // A missing or empty name gives "User #42", while a database error gives "#42".
                // This lets the two cases be told apart in the output.
                if (Str.isEmpty(s)) s = "User #" + userId;
                return s;
            } catch (TechException ex) {
                logger.error("Error decoding user id: {}", userId, ex);
                return "#" + userId;
            }
        }



    }
}
