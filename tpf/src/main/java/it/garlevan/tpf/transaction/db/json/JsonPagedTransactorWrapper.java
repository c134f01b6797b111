package it.garlevan.tpf.transaction.db.json;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;
import it.garlevan.tpf.transaction.db.json.translators.AnyJsonTranslator;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import com.fasterxml.jackson.core.type.TypeReference;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * A paged editor ({@link PagedTransactor}) used through JSON (see {@link jsonEditorController}).
 * The call's parameters (in the session's context):
 * <pre>
 * mode     list: a page of records (page, from 1; query: a search)
 *          get: record id (no id: a new record as the editor sets it up)
 *          save: the fields of record (a JSON object) on record id (no id: a new record); the
 *                fields not given keep their values; gives the record as saved
 *          delete: record id
 * parent   when given, the record the editor's records belong to (see {@link #setupParent})
 * </pre>
 * Records are objects of column: value (all strings). A field with a translator is shown
 * translated (e.g. a name for an id) and translated back when received. Columns whose name holds
 * "password" are not shown; a received field that is not a column of the table goes into the
 * context under the editor's prefix (e.g. password_new).
 */
public abstract class JsonPagedTransactorWrapper {

    public static final String PARM_MODE = "mode";
    public static final String PARM_ID = "id";
    public static final String PARM_PARENT = "parent";
    public static final String PARM_PAGE = "page";
    public static final String PARM_QUERY = "query";
    public static final String PARM_RECORD = "record";

    private static final String VERB = "jsonEditor";

    /** The session's context, while a call runs. */
    protected LContext myOc = null;

    private final Map<String, AnyJsonTranslator> translators = new LinkedHashMap<>();

    /**
     * A new editor to run the call on.
     */
    public abstract PagedTransactor getTransactor();

    public void addTranslator(String field, AnyJsonTranslator translator) {
        translators.put(field, translator);
    }

    /**
     * The processors that set up the session before the call (e.g. the logon); none here.
     */
    @SuppressWarnings("rawtypes")
    public List<Class> setupClasses() {
        return Collections.emptyList();
    }

    /**
     * Binds the editor to the parent record id; here there is no parent.
     */
    public void setupParent(String id) throws TechException, UserException, OptiLockException {
    }

    /**
     * Puts the caller's credentials into the context as the logon form would (AUTH_logon,
     * AUTH_password) and runs {@link #setupClasses()} on the request's session.
     */
    public void runInitClasses(HttpCredentials userCredentials, HttpServletRequest req, ServletContext servletContext, Connection conn)
            throws UserException, TechException, OptiLockException {
        LContext oc = (LContext) req.getSession().getAttribute("TPF_CONTESTO");
        if (!userCredentials.login.isEmpty()) {
            oc.putS(HttpCredentials.PARM_LOGIN, userCredentials.login);
            oc.putS(HttpCredentials.PARM_PASSWORD, userCredentials.password);
        }
        ClassRunnerLite runner = new ClassRunnerLite();
        runner.init(req, servletContext, conn);
        runner.runClasses(setupClasses());
    }

    /**
     * Runs the call; the reply, to be written as JSON.
     */
    public Map<String, Object> run(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, TechException, OptiLockException {
        myOc = (LContext) req.getSession().getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) req.getSession().getAttribute("TPF_DECODER");
        PagedTransactor pt = getTransactor();
        String parent = myOc.getS(PARM_PARENT);
        if (!parent.isEmpty()) {
            setupParent(parent);
        }
        String mode = myOc.getS(PARM_MODE);
        int id = myOc.getI(PARM_ID);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", "OK");
        switch (mode) {
            case "list":
                myOc.putS(pt.getPrefix() + PagedTransactor.ST_QUERY, myOc.getS(PARM_QUERY).trim());
                myOc.putI(pt.getPrefix() + PagedTransactor.ST_PAGE, Math.max(1, myOc.getI(PARM_PAGE)));
                runTransactor(pt, PagedTransactor.LIST, "", req, sc, conn);
                out.put("page", myOc.getI(PagedTransactor.PT_PAGE));
                out.put("hasNext", !myOc.getS(PagedTransactor.PT_HAS_NEXT).isEmpty());
                out.put("rows", rows(myOc.getLt(PagedTransactor.PT_LIST), conn, dec));
                break;
            case "get":
                runTransactor(pt, PagedTransactor.EDIT, id > 0 ? Integer.toString(id) : "", req, sc, conn);
                out.put("record", record(pt, conn, dec));
                break;
            case "save":
                Map<String, Object> in = GarlevanJsonSerializer.fromJson(myOc.getS(PARM_RECORD),
                        new TypeReference<Map<String, Object>>() {});
                runTransactor(pt, PagedTransactor.EDIT, id > 0 ? Integer.toString(id) : "", req, sc, conn);
                for (Map.Entry<String, Object> e : in.entrySet()) {
                    if (!e.getKey().equals(pt.getPkField())) {
                        String v = e.getValue() == null ? "" : e.getValue().toString();
                        AnyJsonTranslator t = translators.get(e.getKey());
                        myOc.putS(pt.contextKeyOf(e.getKey()), t == null ? v : t.fromJson(conn, dec, v));
                    }
                }
                runTransactor(pt, PagedTransactor.EDIT, "S", req, sc, conn);
                out.put("record", record(pt, conn, dec));
                break;
            case "delete":
                if (id <= 0) {
                    throw new JsonRenderException(500, "No id to delete");
                }
                runTransactor(pt, PagedTransactor.LIST, "DL:" + id, req, sc, conn);
                out.put("id", id);
                break;
            default:
                throw new JsonRenderException(500, "Unknown mode: '" + mode + "'");
        }
        return out;
    }

    private void runTransactor(PagedTransactor pt, String suffix, String xpar, HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, TechException, OptiLockException {
        myOc.putS("TPF_VERBO", VERB + suffix);
        myOc.putS("TPF_XPAR1", xpar);
        pt.doRun(req, sc, conn);
    }

    private Map<String, String> record(PagedTransactor pt, Connection conn, LDecoder dec) throws TechException {
        Map<String, String> r = new LinkedHashMap<>();
        for (String[] c : pt.getCampi()) {
            if (!c[0].contains("password")) {
                r.put(c[0], translate(c[0], myOc.getS(c[1]), conn, dec));
            }
        }
        return r;
    }

    private List<Map<String, String>> rows(LTable lt, Connection conn, LDecoder dec) throws TechException {
        List<Map<String, String>> l = new ArrayList<>();
        for (int r = 0; r < lt.numRows(); r++) {
            Map<String, String> m = new LinkedHashMap<>();
            for (int c = 0; c < lt.nCols(); c++) {
                String name = lt instanceof LTitledTable ? ((LTitledTable) lt).getColumnName(c) : "";
                name = name.isEmpty() ? "col" + c : name;
                if (!name.contains("password")) {
                    m.put(name, translate(name, lt.getS(r, c), conn, dec));
                }
            }
            l.add(m);
        }
        return l;
    }

    private String translate(String field, String value, Connection conn, LDecoder dec) throws TechException {
        AnyJsonTranslator t = translators.get(field);
        return t == null ? value : t.toJson(conn, dec, value);
    }
}
