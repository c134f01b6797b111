/*
 * Drives the paged list and record editor for agent groups on top of CacheAwarePagedTransactor.
 * The constructor hands the table settings and sort options to PTSetup. doRun binds the session
 * context, connection and user, and PTProcessVerb then dispatches to the PT callbacks below. List
 * rows get their agent count filled in row by row, a loaded record gets both the count and the
 * agent list, and deletion is refused while any agenti_noti row points at the group through
 * group_by.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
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

public class ptAgentGroups extends CacheAwarePagedTransactor implements TpfProcessorInterface
{

    /**
     * Each row pairs a sort key with its ascending and its descending ORDER BY clause.
     */
    public static final String[][] SORTINGS = {
    	{"nome",  "ORDER BY group_name ASC",  "ORDER BY group_name DESC"},
    	{"des",   "ORDER BY group_description ASC",    "ORDER BY group_description DESC"},
    	{"chiavi","ORDER BY read_key ASC",    "ORDER BY read_key DESC"}
    };

    public ptAgentGroups()
    {
    	PTSetup(KA.TABELLA_AGENT_GROUPS, "TABAGENTGROUPS", "id_group", "agent_groups", 30,SORTINGS);
    }
    
    /* ---------------------------------------- dispatch ------------------------------------------------ */

    @Override
    public void doRun(HttpServletRequest request, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException
    {
        HttpSession ses=request.getSession();
        LContext ctxContesto = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder ctxDecoder = (LDecoder) ses.getAttribute("TPF_DECODER");
        // This runs before PTProcessVerb, so the dispatched callbacks see this request's context
        // and connection.
        PTSetEnvironment(ctxContesto, conn, (LUser) ses.getAttribute("TPF_USER"), ctxDecoder, FA.props(ctx));
        PTProcessVerb();
    }

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(
				    4011, 
				    4012, 
				    "TABAGENTGROUPS_group_name");
	}


    @Override
	public List<String> requiredSecurityKeys() {
    	return Str.iListOf( new String[] {"USR_AGROUPS"});
	}
	

    /* -------------------- LISTA  ----------------------------*/

    public void PTSelectListSql(String tipo, String strsearch) throws TechException
    {
    	// n_users is a constant 0 placeholder at column 5, after id_group, name, description, icon
    	// and read_key. PTImproveResultLtable overwrites it for each row.
    	String def="id_group, group_name, group_description, group_icon, read_key, 0 as n_users ";
    	String ordinamento="ORDER BY group_name ASC";

    	/* Ricerche libere */
    	if ((tipo.equalsIgnoreCase("WithQuery")) && (strsearch.length()>0))
    	{
    		/* --- ricerche esplicite --- */
    		String cosa=SQL.quoteString(strsearch);
    		// The search text is matched as a substring of the name, description or read key, and
    		// the label shows the raw text, for example "Restriction: sales".
    		PTSetPagedQuery(
    				"Restriction: "+strsearch, 
    				def,
    				" FROM agent_groups  " + 
    				" WHERE ( " +
    				"group_name like '%"+cosa+"%' "+
    				"OR group_description like '%"+cosa+"%' "+
    				"OR read_key like '%"+cosa+"%')",
    				ordinamento);
    		return;
    	}
    	
    	/* Ricerche normali */
		PTSetPagedQuery(
				"",
				def,
				"FROM agent_groups  ",
				ordinamento);
		return;
    }
    
    
    @Override
    public LTable PTImproveResultLtable(LTable lt) throws TechException
    {
    	int i;
    	// One count query runs for each listed row. It takes the group id from column 0 and writes
    	// the result into column 5, so a page of 30 groups costs 30 extra queries.
    	for (i=0; i<lt.numRows();i++)
    	{
    		lt.putI(i, 5, this.getNUsersPerGroup(lt.getI(i,0)));
    	}
    	return lt;
    }
 
    /* ----------------------EDITING -------------------------*/

    public void PTCloneThisRecord(int ID) throws TechException, UserException
    {
    	/* Predispone il titolo */
		fixNewRecordName("group_name");
    }


    @Override
    public void PTRecordJustCloned(int ID, int clonedID) throws TechException
    {
    	/* Assolutamente nulla */	
    }


    @Override
    public void PTSetEmptyRecord() throws TechException
    {
    	// A blank record shows zero agents without querying agenti_noti.
    	pt_oC.putI("TABAGENTGROUPS_opt_n_users", (int)0);
    }

    /* Aggiunge al record caricato il numero e la lista degli agenti del gruppo */
    @Override
    public void PTImproveLoadedRecord(int ID) throws TechException, UserException
    {
    	/* agenti_noti */
    	int i=getNUsersPerGroup(ID);
    	// The count and the agent list are two separate queries over the same filter, agenti_noti
    	// rows whose group_by equals the loaded id.
    	pt_oC.putI("TABAGENTGROUPS_opt_n_users", i);
    	LTable lt=getUsersListPerClasse(ID);
    	pt_oC.putLt("TABAGENTGROUPS_opt_list_users", lt);
    }

    public void PTAssertRecordIsDeletable(int idRecord) throws TechException, UserException
    {
    	int i=getNUsersPerGroup(idRecord);
    	
    	// Any referencing agent blocks deletion. For example, group 3 with two agents gives
    	// "Cannot delete group #3 as it is in use 2 time(s)."
    	if (i > 0) 
    	{
    		throw new UserException("Cannot delete group #"+idRecord+" as it is in use "+i+" time(s).");
    	}
    }
    

    private int getNUsersPerGroup(int idGruppo) throws TechException
    {
    	int i=0;
    	
    	// The id is an int, so it is joined into the SQL without quotes. count(*) returns 0 when
    	// no agent uses the group.
    	String sq=
    		"SELECT count( * ) as C "+
    		"FROM agenti_noti " +
    		"WHERE `group_by` = "+idGruppo;
    	i=U.cint(SQL.selectScalare(pt_conn, sq));
    	return i;
    }
    

    private LTable getUsersListPerClasse(int idGroup) throws TechException
    {
    	// There is no ORDER BY, so the agents come back in whatever order the database returns
    	// them.
    	String sq=
    		"SELECT nome_agente, descr_agente " +
    		"FROM agenti_noti " +
    		"WHERE `group_by` = "+idGroup;
    	
    	LTable l=SQL.selectLt(pt_conn, sq);
    	return l;
    }


    
    /**
     * Name and description must be defined before the duplicate check runs. That check passes the
     * current id_group, together with the name, to isFieldValueAlreadyPresent.
     */
    @Override
    public void PTValidateRecord() throws TechException, UserException
    {
		/* CAMPI OBBLIGATORI */
		/* il nome del gruppo e' obbligatorio */
		if (!pt_oC.defined("TABAGENTGROUPS_group_name")) 
		{
			throw new UserException("Please enter a valid group name");
		}
		if (!pt_oC.defined("TABAGENTGROUPS_group_description"))
		{
			throw new UserException("Please enter a group description");
		}
         
        /* check duplicazioni */
        if (this.isFieldValueAlreadyPresent(pt_oC.getI("TABAGENTGROUPS_id_group"), "group_name", pt_oC.getS("TABAGENTGROUPS_group_name")))
        {
        	throw new UserException("The agent group you entered is already present.");
		}
       
    }
    

    
}
