/*
 * Loads the data for the memo page into the session context. doRun takes the context, decoder and
 * user from the session and checks the TASKS key. Without it, it stores a redirection back to the
 * requested URL and sets the destination to NOAUTH. With it, it sets the destination to AUTH and
 * builds a MemoSystemSettings object. That object holds every user, the agent groups this user may
 * read, the user id and any memo id passed in. It then writes the settings and the translation
 * labels to the context as JSON strings. The two static loaders each run one query and return
 * whatever rows they managed to read.
 */
package ch.garlevan.app.queuemetrics.svc.memo;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.server.tpf.LoadAgentPageGwt;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentVisibleGroup;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentVisibleUser;

import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the one loading the data into the memo page
 */
public class TpfLoadPageMemo implements TpfProcessorInterface {

    
    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageMemo.class);
    
    HttpServletRequest request;
    
    @Override
    @SuppressWarnings("unchecked")
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn)
            throws UserException, OptiLockException, TechException {
        this.request = request;
        
        // doRun assumes the session already holds the context, decoder and user under these
        // attribute names; if the context or user is missing, the calls below fail with a
        // NullPointerException.
        HttpSession s = request.getSession();
        LContext c = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder d = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser u = (LUser) s.getAttribute("TPF_USER");
        
        // avoid propagating query vars
        c.eliminaPrefisso("SERVICE_query_tokenized");
        
        // The query string is appended so the redirect after logon returns to the same memo, e.g.
        // a request with query "id=12" yields the webapp URI followed by "?id=12".
        String baseURI = Web.getWebappURI(request);
        // the memo asked for (?<id>) must still be there after the logon
        if (request.getQueryString() != null) {
            baseURI += "?" + request.getQueryString();
        }
        
        // verify security keys
        boolean can_visualize_own = u.hasKey("TASKS");
        
        // fail if not available
        if(!can_visualize_own) {
            // On this path no labels or settings are written to the context; only the redirection
            // and the NOAUTH destination are stored.
            logger.error("User not logged on or missing security keys");
            UrlSignature.setupRedirectionInContext(c,baseURI);
            c.putS("SYS_DESTINAZIONE", "NOAUTH");
        } 
        else {
            c.putS("SYS_DESTINAZIONE", "AUTH");
            
            // load labels
            Map<String,String> ll = d.getCompleteTranslation();
            
            // The settings start from the user-based setup inherited from the parent class; the
            // fields assigned below then replace their defaults.
            MemoSystemSettings conf = new MemoSystemSettings();
            conf.setupUser(u);
            
            // populate known users
            conf.utentiPossibili=getAllUsers(conn);
            
            // populate known groups
            conf.gruppiPossibili=getAllGroups(conn,u);
            
            // user
            conf.userId = ""+u.getNumericUserId();
            
            // see if a note Id has been sent to us
            conf.externalMemoId = c.getS("TPF_XPAR1");
            
            // dump to context
            c.putS("MEMO_LanguageLabels", BaseJsonService.toJson(ll));
            // The whole settings object is serialized, including both lists, so its size grows
            // with the number of users and readable groups.
            c.putS("MEMO_cfg", BaseJsonService.toJson(conf));
        }
    }

    /**
     * Our big configuration object. 
     */
    public static class MemoSystemSettings extends LoadAgentPageGwt.GwtEnvironmentSetup {
        
        // known users and groups
        public List<AgentVisibleUser> utentiPossibili=Collections.emptyList();
        /**
         * These defaults remain in place for any field the load path does not assign: empty lists,
         * user id "0" and no external memo id.
         */
        public List<AgentVisibleGroup> gruppiPossibili=Collections.emptyList();
        public String userId="0";
        public String externalMemoId=null;
    }
    
    /**
     * Load all the users from DB
     */
    @SuppressWarnings("unchecked")
    public static List<AgentVisibleUser> getAllUsers(Connection conn) {
        // Every row of arch_users is read with no filter, so every user appears in the list
        // whatever the caller's keys are.
        String sql = "SELECT * FROM arch_users";
        List<AgentVisibleUser> ret = new ArrayList<AgentVisibleUser>();
        
        try {
            // Each row becomes one entry built from real_name and from user_id converted to an
            // int.
            for(LRow r:(List<LRow>) (List) SQL.selectLtt(conn, sql).rows()) {
                ret.add(AgentVisibleUser.build(
                    r.getS("real_name"), 
                    U.cint(r.getS("user_id"))));
            }
        } catch (TechException e) {
            // A failed query is only logged: the rows added before the failure are kept and the
            // method still returns, so the page loads with a partial or empty list.
            logger.error("Error while retrieving users: " + e.toString());
        }
        
        return ret;
    }
    
    /** 
     * Load all the accessible groups. 
     */
    @SuppressWarnings("unchecked")
    public static List<AgentVisibleGroup> getAllGroups(Connection conn,LUser u) {
        String sql = "SELECT * FROM agent_groups";
        List<AgentVisibleGroup> ret = new ArrayList<AgentVisibleGroup>();
        
        try {
            for(LRow r:(List<LRow>) (List) SQL.selectLtt(conn, sql).rows()) {
                // we must have an agent group key to see the agent group
                if(u.hasKey(r.getS("read_key"))) {
                    // A group is added only when the user holds the key named in its read_key
                    // column, so a user without any of those keys gets an empty list.
                    ret.add(AgentVisibleGroup.build(
                        r.getS("group_name"), 
                        U.cint(r.getS("id_group"))));
                }
            }
        } catch (TechException e) {
            // As with users, an error is logged and the groups collected so far are returned
            // instead of an exception.
            logger.error("Error while retrieving agent groups: " + e.toString());
        }
        
        return ret;
    }

}
