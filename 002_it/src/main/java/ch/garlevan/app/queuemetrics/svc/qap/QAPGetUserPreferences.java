/*
 * Returns the user's stored preferences as a flat JSON object. PreferencePersister loads a table
 * for the user; column 2 of each row becomes a key and column 3 becomes its string value. On any
 * failure the reply is ERROR with a decoded message, and userPreferences stays null.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPGetUserPreferences extends JsonSvcV2_InSessionSvc<QAPGetUserPreferences.QAPGetUserPreferencesInput> {
    
    private static final Logger logger = LoggerFactory.getLogger(QAPGetUserPreferences.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] l = { "" };
        return l;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", QAPGetUserPreferencesInput.class);
    }
    
    public Object processRequest() throws TechException {
        
        QAPGetUserPreferencesInput input = (QAPGetUserPreferencesInput) getInput();
        QAPGetUserPreferencesResponse output = new QAPGetUserPreferencesResponse();
        
        try {
            
            output.setup(OutputReply.Status.OK,0);
            // Preferences are read fresh from the database on each request through the service's
            // connection and user.
            LTable prefs = new PreferencePersister().loadPrefs(getConnection(), getUser());
            
            ObjectMapper mapper = new ObjectMapper();  
            ObjectNode root = (ObjectNode) mapper.createObjectNode();
            
            // An empty table yields an empty object. When two rows share a key, ObjectNode.put
            // replaces the earlier value, so the last row wins.
            for (int i=0; i<prefs.numRows(); i++){
                String key   = prefs.getS(i, 2);
                String value = prefs.getS(i,3);
                // Each value is stored as a JSON string, even when it looks numeric.
                root.put(key, value);
            }
            
            // Assigned only after the whole table has been copied, so a failure partway through
            // never exposes a half-built object.
            output.userPreferences = root;
            
        } catch (Exception e) {
            
            String msg = this.getDecoder().k("qap_user_pref_error");
            QmErrorTracker.notifyError(e, getLContext());
            output.setup(OutputReply.Status.ERROR,0,msg);
        }
        
        return output;
    }
    
    public static class QAPGetUserPreferencesInput implements Serializable {}
    
    public static class QAPGetUserPreferencesResponse extends OutputReply implements Serializable {
        
        /**
         * Stays null unless processRequest succeeds.
         */
        public JsonNode userPreferences;
        
        public void setup (Status st, int rt, String msg) {
            this.status = st;
            this.runTimeMs = rt;
            this.message = msg;
            this.srvTime = System.currentTimeMillis();
        }
        
    }
}
