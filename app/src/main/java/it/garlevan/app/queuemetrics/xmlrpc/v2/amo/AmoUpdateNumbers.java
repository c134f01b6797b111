package it.garlevan.app.queuemetrics.xmlrpc.v2.amo;

import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.NumberState;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads numbers into an AMO list (amo_numbers): each number, with its attributes (e.g. NAME,
 * CRM_ID), is added as TODO, to be called from its validFrom ("yyyy-MM-dd HH:mm:ss"; empty: at
 * once). Empty numbers are rejected.
 */
public class AmoUpdateNumbers {

    /** What is uploaded. */
    public static class In implements Serializable {
        /**
         * Checked against amo_lists before anything is written; an id with no row there makes
         * runExternal throw.
         */
        public int listId = 0;
        public List<Number> numbers = new ArrayList<>();
    }

    /** A number to call. */
    public static class Number implements Serializable {
        public String number = "";
        /**
         * The whole map is URL-encoded into the single attributes column in insertion order, and a
         * null map is stored as an empty one.
         */
        public Map<String, String> attributes = new LinkedHashMap<>();
        /**
         * Trimmed before use; a blank value leaves valid_from out of the insert altogether.
         */
        public String validFrom = "";
    }

    /** What was done. */
    public static class Out implements Serializable {
        public int listId = 0;
        public int added = 0;
        public int rejected = 0;
    }

    /**
     * Adds the numbers to the list as the user.
     *
     * @throws TechException when the list does not exist
     */
    public static Out runExternal(Connection conn, LUser user, In in) throws TechException {
        // A null In is reported as list #0, so the caller gets the same TechException as for a
        // missing list and nothing is written.
        if (in == null || !listExists(conn, in.listId)) {
            throw new TechException("Unknown AMO list #" + (in == null ? 0 : in.listId));
        }
        Out out = new Out();
        out.listId = in.listId;
        // A null numbers list is read as empty: no rows are written, but numbersAdded is still
        // called with zero.
        for (Number n : in.numbers == null ? new ArrayList<Number>() : in.numbers) {
            // Surrounding spaces are dropped, so " 555 " is stored as "555" and a number made only
            // of spaces is rejected.
            String number = Str.s(n.number).trim();
            if (number.isEmpty()) {
                out.rejected++;
                continue;
            }
            // Each number gets its own insert; no check for a number already in the list is made
            // here, so uploading the same number twice gives two rows.
            SqlHelper h = new SqlHelper().setTable("amo_numbers").addKey("amo_number_id", 0)
                    .addField("amo_list_id", in.listId).addField("number", number)
                    .addField("attributes", Esc.urlencodeMap(n.attributes == null ? new LinkedHashMap<String, String>() : n.attributes))
                    .addField("state", NumberState.TODO.toDatabaseValue());
            if (!Str.s(n.validFrom).trim().isEmpty()) {
                h.addField("valid_from", n.validFrom.trim());
            }
            // Rows are committed one at a time, so if a commit throws, the numbers before it stay
            // in the list and numbersAdded is not called.
            h.withSysFields(user).commit(conn);
            out.added++;
        }
        // Called once per upload after the loop, with the total added, even when that total is
        // zero.
        AssistedManualOutboundManager.buildWithSyslog(user).numbersAdded(conn, in.listId, out.added);
        return out;
    }

    /**
     * True when a row with that id exists; an SQLException is wrapped in a TechException that
     * carries the list id.
     */
    private static boolean listExists(Connection conn, int listId) throws TechException {
        try (PreparedStatement st = conn.prepareStatement("SELECT 1 FROM amo_lists WHERE amo_list_id = ?")) {
            st.setInt(1, listId);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new TechException("Cannot read AMO list #" + listId + ": " + e.getMessage(), e);
        }
    }
}
