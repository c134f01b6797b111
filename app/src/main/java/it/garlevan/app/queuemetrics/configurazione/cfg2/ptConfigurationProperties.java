/*
 * Serves the list and edit pages for the live rows of arch_properties through the hooks of the
 * paged editor base class, with masking applied in both directions. When rows are listed or a
 * record is loaded, the values of hidden properties are replaced by FA.partiallyHideWithStars.
 * PTValidateRecord turns that masked text back into the stored value when it comes back unchanged.
 * Both saving and deleting first refuse a row whose is_active is 2. Each recorded change is
 * followed by a reset of PropsCache.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Edits the configuration properties kept in the database (table arch_properties, see
 * PropsCache): the live rows (is_active 1, or 2 for a property locked on this system). The JSON
 * editor serves it as "cfgProp"; the properties wizard (EditCfgPropertiesWizard) logs through it
 * that the properties were read. A property has a name that no other live row has; a locked one
 * is neither changed nor deleted. After each change the app reads the properties again. The
 * values of hidden properties (PropsCache.isHiddenProperty) are shown masked, as in the
 * properties editor; a masked value saved back keeps the stored one, and a copy starts empty.
 */
public class ptConfigurationProperties extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Sort keys by property name or by creation time, each with its ascending and its descending
     * clause.
     */
    public static final String[][] SORTINGS = {
            {"by_name", "ORDER BY prop_name ASC", "ORDER BY prop_name DESC"},
            {"by_date", "ORDER BY sys_dt_creazione ASC", "ORDER BY sys_dt_creazione DESC"}
    };

    public ptConfigurationProperties() {
        PTSetup(KA.TABELLA_PROPERTIES, "TABPROPERTIES", "prop_id", "arch_properties", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // PTSetEnvironment runs before PTProcessVerb because the hooks below read pt_oC and
        // pt_conn.
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    /**
     * Writes to the audit log that the user (pt_oU) read the properties (on pt_conn).
     */
    public void logConfigPropsRead() throws TechException {
        // Uses pt_oU and pt_conn, which doRun fills through PTSetEnvironment, so the environment
        // must be set before this is called.
        SysLog.build(pt_oU, null, null).logCfgPropsViewed(pt_conn);
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(4261, 4262, "TABPROPERTIES_prop_name");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("EDIT_CFG");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "prop_id, prop_name, prop_value, prop_comment, is_active";
        // The WHERE is already part of the base FROM, so a search is appended with AND; rows with
        // any is_active other than 1 or 2 are never listed.
        String sFrom = "FROM arch_properties WHERE is_active IN (1, 2) ";
        String sOrder = "ORDER BY prop_name ASC";
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"prop_name", "prop_value", "prop_comment"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, sFrom + "AND " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, sFrom, sOrder);
        }
    }

    @Override
    public LTable PTImproveResultLtable(LTable lt) throws TechException {
        for (int r = 0; r < lt.numRows(); r++) {
            // Column indexes follow sCampi, where 1 is prop_name and 2 is prop_value; reordering
            // the selected fields would mask the wrong column.
            if (PropsCache.isHiddenProperty(lt.getS(r, 1))) {
                lt.putS(r, 2, FA.partiallyHideWithStars(lt.getS(r, 2)));
            }
        }
        return lt;
    }

    @Override
    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
        if (PropsCache.isHiddenProperty(pt_oC.getS("TABPROPERTIES_prop_name"))) {
            // The form receives the masked value too, and PTValidateRecord relies on this to
            // detect a value that was left unchanged.
            pt_oC.putS("TABPROPERTIES_prop_value", FA.partiallyHideWithStars(pt_oC.getS("TABPROPERTIES_prop_value")));
        }
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // The restore in PTValidateRecord applies only to an id above 0 and looks up that id's
        // stored value, so a copied masked value could not be turned back; the copy's value is
        // emptied instead.
        if (PropsCache.isHiddenProperty(pt_oC.getS("TABPROPERTIES_prop_name"))) {
            pt_oC.putS("TABPROPERTIES_prop_value", "");
        }
        fixNewRecordName("prop_name");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABPROPERTIES_prop_id");
        String name = pt_oC.getS("TABPROPERTIES_prop_name").trim();
        if (name.isEmpty()) {
            throw new UserException("Please enter the property's name");
        }
        // The lock is checked on the stored row before any value is touched, so a locked property
        // cannot be saved whatever the form says.
        assertNotLocked(id);
        String value = pt_oC.getS("TABPROPERTIES_prop_value");
        // stored is read on every save, but the comparison below uses it only for an existing
        // hidden property.
        String stored = selectString("SELECT prop_value FROM arch_properties WHERE prop_id = ?", id);
        // The hidden check uses the name being saved. When the posted value equals the masked
        // stored one, as with the stars shown for an unchanged secret, the real value is put back;
        // any other text is saved as typed.
        if (id > 0 && PropsCache.isHiddenProperty(name) && value.equals(FA.partiallyHideWithStars(stored))) {
            pt_oC.putS("TABPROPERTIES_prop_value", stored);
        }
        // Any other row with is_active above 0 counts, so the name of a locked row is taken too;
        // prop_id <> id leaves out the record being saved.
        if (selectInt("SELECT COUNT(*) FROM arch_properties WHERE prop_name = ? AND is_active > 0 AND prop_id <> ?", name, id) > 0) {
            throw new UserException("The property " + name + " is already present.");
        }
        pt_oC.putS("TABPROPERTIES_prop_name", name);
        // is_active is forced to 1 on every save; a locked row (2) never gets this far, because
        // assertNotLocked throws first.
        pt_oC.putI("TABPROPERTIES_is_active", 1);
    }

    @Override
    public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
        assertNotLocked(id);
    }

    @Override
    protected void PTRecordChanged(int id, boolean deleted, LContext record) throws TechException {
        super.PTRecordChanged(id, deleted, record);
        // The cache is reset only after the base class has handled the change, so the next read of
        // the properties sees the updated table.
        PropsCache.getInstance().reset();
    }

    private void assertNotLocked(int id) throws TechException, UserException {
        // Locked means is_active equals 2 on the stored row; the id comes from the form being
        // saved or from the delete request.
        if (selectInt("SELECT is_active FROM arch_properties WHERE prop_id = ?", id) == 2) {
            throw new UserException("Property #" + id + " is locked on this system.");
        }
    }
}
