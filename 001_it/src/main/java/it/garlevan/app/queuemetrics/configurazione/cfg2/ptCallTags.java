/*
 * Serves the paged editor for call tags kept in the call_tags table, with no parent record to
 * bind. doRun takes the context, decoder and user from the session and hands them straight to the
 * base class, whose verb processing calls the hooks below for listing, validation and cloning.
 * Validation rewrites two fields in the context, the security keys and the tag code, before its
 * duplicate check.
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
 * Manages call tags in queuemetrics
 */
public class ptCallTags extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Sort keys nome, des and key order by tag_code, tag_descr and read_key respectively.
     */
    public static final String SORTINGS[][] = {
        {"nome", "ORDER BY tag_code ASC","ORDER BY tag_code DESC"},
        {"des", "ORDER BY tag_descr ASC","ORDER BY tag_descr DESC"},
        {"key", "ORDER BY read_key ASC","ORDER BY read_key DESC"}
     };
    
    public ptCallTags() {
        super();
        // Uses TABCALL_TAGS as context prefix, tag_id as key column, call_tags as SQL table and
        // the value 30.
        PTSetup(KA.TABELLA_CALL_TAGS, "TABCALL_TAGS", "tag_id", "call_tags", 30, SORTINGS);
    }
    
    @Override 
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn) throws UserException, OptiLockException, TechException {
    
        // Reperisco oggetti dalla sessione
        HttpSession s = request.getSession();
        LContext contesto = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser oU = (LUser) s.getAttribute("TPF_USER");
        this.PTSetEnvironment(contesto, conn, oU, dec, FA.props(application));
        this.PTProcessVerb();
    }
      
    /**
     * The search text is escaped with SQL.quoteString and matched as a substring of code,
     * description or read key; for example sal finds any tag with sal in one of those three
     * columns.
     */
    public void PTSelectListSql(String verbParam, String restrizioni) throws TechException {
        String campi = "tag_id, tag_code, tag_descr, read_key ";
        String sort = "ORDER BY tag_code ASC";
    
        // Ricerca
        if (verbParam.equalsIgnoreCase("WithQuery") && restrizioni.length() > 0) {
            String parsed = SQL.quoteString(restrizioni);
            String qry = " FROM call_tags  " +
                         " WHERE ( tag_code like '%" + parsed + "%'" +
                                 " OR tag_descr like '%" + parsed + "%'" +
                                 " OR read_key like '%" + parsed + "%')";
            this.PTSetPagedQuery("Restriction: "+ restrizioni, campi, qry, sort);
        } else {
            this.PTSetPagedQuery("", campi, "FROM call_tags  ", sort);
        }
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        // Code and description must both be defined in the context, checked in that order, before
        // any field is rewritten.
        if (! pt_oC.defined("TABCALL_TAGS_tag_code")) {
            throw new UserException("Please enter a valid Tag Code");
        }
        
        if (! pt_oC.defined("TABCALL_TAGS_tag_descr")) {
            throw new UserException("Please enter a tag description");
        }
        
        // Surrounding spaces are trimmed and line breaks become spaces, so a value typed over
        // several lines is stored on one line; for example A\r\nB becomes A followed by two spaces
        // and B.
        String keys = pt_oC.getS("TABCALL_TAGS_seckey_queues").trim()
                        .replace("\r", " ")
                        .replace("\n", " ")
                        .trim();
        pt_oC.putS("TABCALL_TAGS_seckey_queues", keys);
        
        // Verifico che non vada a sovrapporsi ad altri
        int idFeat = pt_oC.getI("TABCALL_TAGS_tag_id");
        // The code is lowercased before both storing and checking, so a code typed as Sale is
        // saved and compared as sale.
        String newFeat = pt_oC.getS("TABCALL_TAGS_tag_code").toLowerCase();
        pt_oC.putS("TABCALL_TAGS_tag_code", newFeat);
        
        // The current tag id is passed with the code so the base class check can look for the same
        // code on a record of the call_tags table.
        if (this.isFieldValueAlreadyPresent(idFeat, "tag_code", newFeat)) {
            throw new UserException("The call tag you entered is already present.");
        }
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The two numbers go unchanged to EditorLoggingInfo; records are logged under their tag
        // code rather than their id.
        return EditorLoggingInfo.build(
            4041, 
            4042, 
            "TABCALL_TAGS_tag_code" 
        );
    }

    public void PTCloneThisRecord(int index) throws TechException, UserException {
        // Only the tag_code field is passed to the base class fixNewRecordName.
        this.fixNewRecordName("tag_code");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        // Names USR_CALLTAG as the security key this editor requires.
        return Str.iListOf(new String[] {"USR_CALLTAG"});
    }

    @Override
    public void PTRecordJustCloned(int oldId, int newId) throws TechException {
        // niente
    }
    
}
