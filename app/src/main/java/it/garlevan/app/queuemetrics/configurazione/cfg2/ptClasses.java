/*
 * Serves the list and edit pages of arch_classes through the hooks of the paged editor base class,
 * in the same way as the other editors of this package. The constructor registers the table, doRun
 * sets the session environment and processes the verb, and the hooks build the list query, prepare
 * copies, validate saves and guard deletes. Saving trims the name, refuses it when it is blank or
 * held by another class, and folds the keys onto one line. Deleting counts the class's users in
 * arch_users first.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.helper.usradmin.KA;
import it.garlevan.app.queuemetrics.FA;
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
 * Edits the classes of the users (table arch_classes): each holds the security keys its users
 * get. Verbs qm_cfg2_classes_list / _edit (key USRADMIN, as the users); the JSON editor serves it
 * as "class". A class has a name no other has; its keys are one line, separated by spaces. A class
 * that users belong to is not deleted: the users editor lists only users whose class exists.
 */
public class ptClasses extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Sort keys by class name or by description, each with its ascending and its descending ORDER
     * BY clause.
     */
    public static final String[][] SORTINGS = {
            {"by_name", "ORDER BY nome_classe ASC", "ORDER BY nome_classe DESC"},
            {"by_descr", "ORDER BY des_classe ASC", "ORDER BY des_classe DESC"}
    };

    public ptClasses() {
        PTSetup(KA.TABELLA_CLASSES, "TABCLASSES", "id_classe", "arch_classes", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // PTSetEnvironment must come before PTProcessVerb, since the hooks below use pt_oC and the
        // connection it sets.
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(4241, 4242, "TABCLASSES_nome_classe");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        // Editing classes requires USRADMIN rather than a key of its own.
        return Str.iListOf("USRADMIN");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "id_classe, nome_classe, des_classe, chiavi";
        String sOrder = "ORDER BY nome_classe ASC";
        // A non-empty WithQuery search also looks into chiavi, so a class can be found by one of
        // the keys it grants.
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"nome_classe", "des_classe", "chiavi"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM arch_classes WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM arch_classes ", sOrder);
        }
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // The copy's name goes through fixNewRecordName; if it were left equal to the source's
        // name, the duplicate check would refuse it on save.
        fixNewRecordName("nome_classe");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABCLASSES_id_classe");
        String name = pt_oC.getS("TABCLASSES_nome_classe").trim();
        if (name.isEmpty()) {
            throw new UserException("Please enter the class name");
        }
        // The check runs on the trimmed name, and the record's own id is passed along with it.
        if (isFieldValueAlreadyPresent(id, "nome_classe", name)) {
            throw new UserException("The class name you entered is already present.");
        }
        pt_oC.putS("TABCLASSES_nome_classe", name);
        // Each carriage return and each line feed becomes one space, and then the ends are
        // trimmed: "A B\r\nC\n" is stored as "A B  C", with two spaces between B and C.
        pt_oC.putS("TABCLASSES_chiavi", pt_oC.getS("TABCLASSES_chiavi").replace("\r", " ").replace("\n", " ").trim());
    }

    @Override
    public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
        // Users point at a class through arch_users.classe, which holds its id. With three such
        // users the delete is refused with "in use 3 time(s)".
        int n = selectInt("SELECT COUNT(*) FROM arch_users WHERE classe = ?", id);
        if (n > 0) {
            throw new UserException("Cannot delete class #" + id + " as it is in use " + n + " time(s).");
        }
    }
}
