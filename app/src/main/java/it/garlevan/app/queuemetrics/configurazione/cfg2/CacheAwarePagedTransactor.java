package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.PagedTransactor;
import it.garlevan.tpf.transaction.servlets.TpfServlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The paged editors of the configuration (cfg2). Each record they save or delete is written to
 * the audit log (arch_syslog) under the action codes of {@link #getLoggingConfiguration()}
 * (named in SysLog): text1 "#id", text2 the record's name, text3 the table; session is the
 * caller's address, as SysLog writes it ("--" without a request).
 */
public abstract class CacheAwarePagedTransactor extends PagedTransactor {

    /**
     * The audit log codes of the editor and the context key of its records' name.
     */
    public abstract EditorLoggingInfo getLoggingConfiguration();

    @Override
    protected void PTRecordChanged(int id, boolean deleted, LContext record) throws TechException {
        EditorLoggingInfo li = getLoggingConfiguration();
        String address = pt_oC.getS(TpfServlet.REMOTE_ADDRESS);
        new SqlHelper().setTable("arch_syslog")
                .addField("session", address.isEmpty() ? "--" : Str.sl(address, 255))
                .addField("action", deleted ? li.actionDeleted : li.actionSaved)
                .addField("text1", "#" + id)
                .addField("text2", Str.sl(record.getS(li.nameField), 255))
                .addField("text3", getTable())
                .withSysFields(pt_oU)
                .commit(pt_conn);
    }

    /**
     * Writes the record's integer columns back as numbers (a bad value as 0): the database takes
     * no text in them. An empty one of a new record stays empty, so the column's default applies.
     */
    protected void putInts(String... columns) {
        boolean isNew = pt_oC.getI(contextKeyOf(getPkField())) <= 0;
        for (String c : columns) {
            String k = contextKeyOf(c);
            if (!isNew || !pt_oC.getS(k).trim().isEmpty()) {
                pt_oC.putI(k, pt_oC.getI(k));
            }
        }
    }

    /**
     * The first column of the first row of the select ("" when none), its "?" bound to params.
     */
    protected String selectString(String sql, Object... params) throws TechException {
        try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }

    /**
     * The same as a number (0 when none).
     */
    protected int selectInt(String sql, Object... params) throws TechException {
        return U.cint(selectString(sql, params));
    }

    /**
     * What an editor writes to the audit log: the action code of a save and of a delete, and the
     * context key that holds the record's name.
     */
    public static class EditorLoggingInfo {

        public final int actionSaved;
        public final int actionDeleted;
        public final String nameField;

        private EditorLoggingInfo(int actionSaved, int actionDeleted, String nameField) {
            this.actionSaved = actionSaved;
            this.actionDeleted = actionDeleted;
            this.nameField = nameField;
        }

        public static EditorLoggingInfo build(int actionSaved, int actionDeleted, String nameField) {
            return new EditorLoggingInfo(actionSaved, actionDeleted, nameField);
        }
    }
}
