/*
 * Runs the user-administration editor for arch_users, listing each user joined with its class from
 * arch_classes. doRun takes the context, decoder and user from the session and passes them to
 * doRunExternal, which can also be called directly. doRunExternal keeps the servlet context,
 * publishes the class list for the search combo, then binds the environment and processes the
 * verb. Validation rejects spaces, missing fields, mismatched passwords and any login or e-mail
 * that another user already holds in either column, and it normalises the key list. Passwords are
 * written by separate UPDATE statements, after a save when a new one was typed and after a clone
 * with a random one.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.helper.usradmin.KA;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyConfigParser;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptUsers extends CacheAwarePagedTransactor implements TpfProcessorInterface
{
	private static final Logger logger = LoggerFactory.getLogger(ptUsers.class);
	/**
	 * Stays null until doRunExternal sets it; while null, PTImproveLoadedRecord skips reading the
	 * security-key configuration and keeps "{}".
	 */
	private ServletContext context = null;
	
	public static final String [] [] SORTINGS = 
	{
		{ "login", 		"ORDER BY U.login ASC", 		"ORDER BY U.login DESC"	},
		{ "abilit",		"ORDER BY U.abilitato ASC",		"ORDER BY U.abilitato DESC" },
		{ "mastkey",	"ORDER BY U.masterkey ASC",		"ORDER BY U.masterkey DESC" },
		{ "chiavi",		"ORDER BY U.chiavi_utente ASC",	"ORDER BY U.chiavi_utente DESC" },
		{ "rname",		"ORDER BY U.real_name ASC",		"ORDER BY U.real_name DESC" },
		{ "nclasse",	"ORDER BY C.nome_classe ASC",	"ORDER BY C.nome_classe DESC" },
		{ "email",		"ORDER BY U.email ASC",			"ORDER BY U.email DESC" },
	};
	
	public ptUsers (){
		PTSetup(   KA.TABELLA_USERS,     // DB table
				   "TABUSERS",           // table prefix 
				   "user_id",            // PK field 
				   "arch_users",         // Page 
				   30,                  // rows per page 
				   SORTINGS
				);		
	}
	
	@Override
	public void doRun(HttpServletRequest req, ServletContext cfg, Connection pt_conn)
	throws UserException, OptiLockException, TechException {
		HttpSession ses	= req.getSession();
		LContext pt_oC 	= (LContext)ses.getAttribute("TPF_CONTESTO");
		LDecoder dec    = (LDecoder)ses.getAttribute("TPF_DECODER");
		doRunExternal(pt_oC,pt_conn,(LUser)ses.getAttribute("TPF_USER"),dec,FA.props(cfg),cfg);
	}
	
	/**
	 * The servlet context is stored before PTProcessVerb, because PTImproveLoadedRecord reads it
	 * during verb processing.
	 */
	public void doRunExternal (LContext localCtx, Connection localConn, 
							   LUser lu, LDecoder dec, 
							   LProperties localProps, ServletContext localCfg) 
	throws TechException, UserException, OptiLockException
	{
		// useful info for the editor
		context = localCfg;
		// Uses localConn directly, as the environment is not yet bound; the classes are ordered by
		// name.
		localCtx.putLt("ADM2_CLASSI_carica_combo_ricerca", SQL.selectLt(localConn, "SELECT id_classe, nome_classe FROM arch_classes ORDER BY nome_classe "));
		PTSetEnvironment(localCtx, localConn, lu, dec, localProps);
		PTProcessVerb();
	}

	// page-specific 
	@Override
	public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
		return CacheAwarePagedTransactor.EditorLoggingInfo.build(
				        4231,
				        4232,
				        "TABUSERS_login");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf( "USRADMIN" );
	}

	public void PTSelectListSql(String bSearching, String query) throws TechException 
	{
	
		String myFields = "U.user_id, U.login, U.real_name, U.abilitato, U.classe, " +
		                  "U.chiavi_utente, C.nome_classe, U.masterkey, U.email";
		                  
		String myOrder = "ORDER BY U.login ASC";
		
		// Filters only in WithQuery mode with non-empty text, matching the user's login, name,
		// keys and e-mail, or the class's name, description and keys.
		if (bSearching.equalsIgnoreCase("WithQuery") && query.length()> 0) { 
			String q = SQL.quoteString(query);
			String myWhere = "FROM arch_users AS U, arch_classes AS C " +
							  "  WHERE U.classe = C.id_classe " +
							  " AND ( U.login         like '%"+q+"%'" +
							  "     OR U.real_name     like '%"+q+"%'" +
							  "     OR C.nome_classe   like '%"+q+"%'" +
							  "     OR C.des_classe    like '%"+q+"%'" +
							  "     OR C.chiavi        like '%"+q+"%'" +
							  "     OR U.chiavi_utente like '%"+q+"%'" +
							  "     OR U.email         like '%"+q+"%'" + 
							  "      )";

			PTSetPagedQuery("Restriction: "+query, myFields, myWhere, myOrder);
		}
		else {
			
			// The join sits in the WHERE clause, so a user whose classe has no arch_classes row
			// does not appear in the list.
			String myWhere   =   "FROM arch_users AS U, arch_classes AS C " +
								 "  WHERE U.classe = C.id_classe ";
			
			PTSetPagedQuery("", myFields, myWhere, myOrder);				
		}
	}
		
	/** Some other checks on oC to make sure all is well */
	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// Base validation runs first; its failures take precedence over the checks below.
		super.PTValidateRecord();

		int user_id       = pt_oC.getI("TABUSERS_user_id");
		String login      = pt_oC.getS("TABUSERS_login").trim();
		String email      = pt_oC.getS("TABUSERS_email").trim();
		String pwd        = pt_oC.getS("TABUSERS_password_new").trim();
		String pwd_conf   = pt_oC.getS("TABUSERS_password_confirm").trim();
		String real_name   = pt_oC.getS("TABUSERS_real_name").trim();
		
		// Any space in the login or e-mail is rejected, e.g. "john doe".
		if (Str.containsIgnoreCase(login, " "))
			throw new UserException( pt_oDec.k( "reports_invalid_input" ) + " : '" + login + "'" );
		
		if (Str.containsIgnoreCase(email, " "))
			throw new UserException( pt_oDec.k( "reports_invalid_input" ) + " : '" + email + "'" );
		
		// A password is required only for a new record (user_id 0). For an existing user a blank
		// password is allowed and leaves the stored one unchanged, because PTAfterRecordSaved only
		// writes a non-empty one.
		if (login.length() == 0 || (user_id == 0 && pwd.length() == 0) || real_name.length() == 0)
			throw new UserException ("You must enter a Login, a Password and a User name");
		
		// Both fields blank counts as a match.
		if (!pwd.equals(pwd_conf))
			throw new UserException ("The Password and Confirm Password field do not match");
	
		assertUserEmailNotUsedElsewhere( user_id, login, email );
		
		// Check and trim keys
		String key = pt_oC.getS("TABUSERS_chiavi_utente").trim();
		// Carriage returns, newlines and pipes each become one space, without collapsing runs:
		// "A|B\r\nC" becomes "A B  C".
		key = U.subst(key, "\r", " ");
		key = U.subst(key, "\n", " ");
		key = U.subst(key, "|", " "); // the keys ticked on the page, joined by the servlet
		key = key.trim();
		pt_oC.putS("TABUSERS_chiavi_utente", key);	
	}

	public void assertUserEmailNotUsedElsewhere(int user_id, String login, String email) throws TechException, UserException
	{
		// Cross-checks both values against both columns, so one user's e-mail cannot be another
		// user's login; the first collision throws.
		checkFieldPresence("login", login, user_id);
		checkFieldPresence("login", email, user_id);
		checkFieldPresence("email", login, user_id);
		checkFieldPresence("email", email, user_id);
	}
	
	private void checkFieldPresence(String field, String value, int user_id) throws UserException, TechException
	{
		// Empty values are skipped, so several users may have no e-mail.
		if( Str.isEmpty(value) )
			return;
		
		String sql;
		// user_id 0 means a new record with nothing to exclude; otherwise the user's own row is
		// excluded, so re-saving unchanged values passes.
		if( user_id == 0 )
			sql = String.format("SELECT COUNT(*) FROM arch_users WHERE %s = '%s'", 
					SQL.quoteString(field), SQL.quoteString(value) );
		else 
			sql = String.format("SELECT COUNT(*) FROM arch_users WHERE %s = '%s' AND user_id != %d", 
					SQL.quoteString(field), SQL.quoteString(value), user_id);
		
		int used = SQL.selectInt(pt_conn, sql);
		
		if( used > 0 )
			throw new UserException("The value '"+value+"' is already present in field '"+field+"'. Please use another one.");
	}
		
	public void PTCloneThisRecord (int id_record) throws TechException, UserException
	{
		// Cloning is refused with a TechException when the default password level is below the
		// minimum allowed level.
		if (Props.pwdDefaultLevel(pt_props) < Props.pwdMinAllowedLevel(pt_props)) {
			throw new TechException("The password's default level is lower than the minimum password level allowed.");
		} 
		// Each non-empty login, real name and e-mail is adjusted for the copy, and the logon count
		// and last-logon fields are blanked so the copy does not inherit them.
		if( !Str.isEmpty( pt_oC.getS("TABUSERS_login")))
			fixNewRecordName("login");
		
		if( !Str.isEmpty( pt_oC.getS("TABUSERS_real_name")))
			fixNewRecordName("real_name");
		
		if( !Str.isEmpty( pt_oC.getS("TABUSERS_email")))
			fixNewRecordName("email");
		
		pt_oC.putS("TABUSERS_n_logon", "");
		pt_oC.putS("TABUSERS_ultimo_logon", "");
	}
	
	@Override
	public void PTRecordJustCloned(int id_old_record, int id_new_record) throws TechException
	{
		// The clone gets a random 40-character password, written through the same LogOn update
		// clause used for ordinary saves.
		String new_pwd = U.getRandomString(40);
		LogOn.UpdateInsertPasswordSql sql = FA.buildLogOn(pt_conn, pt_props).updateClause(new_pwd);
		String upSql = Str.str("UPDATE arch_users SET ", sql.updateValsSql(), " WHERE user_id = '" + id_new_record + "'");		
		SQL.execSql(pt_conn, upSql);		
	}

	@Override
	public void PTImproveLoadedRecord(int id_record) throws TechException, UserException {			
		// The password fields are loaded blank, so saving without typing one leaves the stored
		// password unchanged.
		pt_oC.putS("TABUSERS_password_new", "");
		pt_oC.putS("TABUSERS_password_confirm", "");
		
		// Both values default to "{}". Any Throwable is logged rather than rethrown, and a value
		// already read is kept: if the file reads but the class keys fail, only keyClasses stays
		// "{}".
		String secKeyConfig = "{}";
		String secKeyClasses = "{}";
		if (context != null) {
			try {
				secKeyConfig = SecKeyConfigParser.getSecurityKeyConfigurationFile(context, pt_oDec);
				secKeyClasses = SecKeyConfigParser.getClassesSecurityKeys(pt_conn);
			} catch (Throwable tt) {
				logger.error("Error reading security key configuration info: \"" + U.stringifyException(tt) + "\"");
			}
		}
		pt_oC.putS("TABUSERS_keyConfig", secKeyConfig);
		pt_oC.putS("TABUSERS_keyClasses", secKeyClasses);
	}
	
	@Override
	public void PTAfterRecordSaved( int id_record ) throws TechException {
		// Acts only when a new password was typed; the trimmed value is hashed into SQL by the
		// LogOn clause and applied to the saved id.
		String new_pwd = pt_oC.getS("TABUSERS_password_new").trim();
		if( new_pwd.length() > 0 ) {
			LogOn.UpdateInsertPasswordSql sql = FA.buildLogOn(pt_conn, pt_props).updateClause(new_pwd);
			String upSql = Str.str("UPDATE arch_users SET ", sql.updateValsSql(), " WHERE user_id = '" + id_record + "'");
			SQL.execSql(pt_conn, upSql);
		}		
	}

}
