/*
 * Backs the list-and-edit pages of locations. doRun loads the session environment and then hands
 * over to PTProcessVerb, and PTSelectListSql builds the paged list. PTValidateRecord checks the
 * record held in pt_oC under the TABLOCATIONS_ prefix. Only the name is checked and rewritten; the
 * description and read key pass through untouched.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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
 * Edits the locations of the agents (table locations). Verbs qm_cfg2_locations_list / _edit; the
 * JSON editor serves it as "location". A location has a name no other location has.
 */
public class ptLocations extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Each row is a sort key with its ascending and its descending clause. by_key sorts on
     * read_key, and the default list order is by_name ascending.
     */
    public static final String[][] SORTINGS = {
            {"by_name", "ORDER BY loc_name ASC", "ORDER BY loc_name DESC"},
            {"by_descr", "ORDER BY loc_description ASC", "ORDER BY loc_description DESC"},
            {"by_key", "ORDER BY read_key ASC", "ORDER BY read_key DESC"}
    };

    public ptLocations() {
        PTSetup(KA.TABELLA_LOCATIONS, "TABLOCATIONS", "id_location", "locations", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // The environment comes from the session first, and only then is the verb processed.
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The logged record is named by TABLOCATIONS_loc_name, the field that is validated below.
        return EditorLoggingInfo.build(4051, 4052, "TABLOCATIONS_loc_name");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_LOCATION");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "id_location, loc_name, loc_description, read_key";
        String sOrder = "ORDER BY loc_name ASC";
        // Without WithQuery, or with empty text, the whole table is listed. A search covers all
        // three text columns that are shown.
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"loc_name", "loc_description", "read_key"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM locations WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM locations ", sOrder);
        }
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // The original's id is not used here, and only loc_name is handed on. A copy that kept the
        // original's name would fail the uniqueness check.
        fixNewRecordName("loc_name");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABLOCATIONS_id_location");
        // The name is trimmed before both checks, so " Hall " and "Hall" count as the same name.
        String name = pt_oC.getS("TABLOCATIONS_loc_name").trim();
        if (name.isEmpty()) {
            throw new UserException("Please enter the location's name");
        }
        if (isFieldValueAlreadyPresent(id, "loc_name", name)) {
            throw new UserException("The location name you entered is already present.");
        }
        // The trimmed name replaces the entered one only after both checks have passed.
        pt_oC.putS("TABLOCATIONS_loc_name", name);
    }
}
