package it.garlevan.app.queuemetrics.autenticazione.preferences;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 
    class that keeps and persists some selected user preferences 
 */
public class PreferencePersister {
    /**
     * One row to write or delete. An id of 0 means no user-level row is known, so insertItems
     * inserts. Otherwise it updates using opti.
     */
    public static class PrefVal {
        String preference="";
        String value="";
        int id=0;
        String opti="";

        public static PrefVal build( String pref ) {
            return PrefVal.build(pref,"",0,"");
        }
        public static PrefVal build( String pref, String val, int i, String opti ) {
            PrefVal q = new PrefVal();
            q.preference=pref;
            q.value=val;
            q.id=i;
            q.opti=opti;
            return q;
        }
    }

    // entity_type delle preferenze specificate dall'utente
    private static final int UP_ENTITY_USER = 30;

    // --- DEVELOPER NOTE: ajouter ci-dessous les nouvelles prefs qu'on veut persister
    private final static List<PreferenceItem> arPersistivePrefs = 
        Arrays.asList(
            // entity_type: 20 - default classe | 30 - specificato dall'utente
            PreferenceItem.build( "default.hourly_slot","CODA_hourly_slot" ),
            PreferenceItem.build( "sla.max_initial_delay","CODA_sla_initial_max" ),
            PreferenceItem.build( "sla.initial_interval","CODA_sla_initial_int" ),
            PreferenceItem.build( "sla.max_monitored_delay","CODA_sla_max" ),
            PreferenceItem.build( "sla.interval","CODA_sla_int" ),
            PreferenceItem.build( "default.qa_visible_groups","QAE_VisibleGroups" )
        );

    /** 
        carica le preferenze utente nel context e ve le distribuisce,
        se non sono già presenti nel context
     */
    public static void initPrefsToContext( Connection c, LUser u, LContext ctx )
            throws TechException {
        initPrefsToContext(c, u, ctx, Collections.<String>emptyList());
    }
    public static void initPrefsToContext(Connection c, LUser u, LContext ctx, List<String> preferencesToIgnore) throws TechException {
        PreferencePersister p = new PreferencePersister();
        // Loads only when the context holds no cached table, so later calls leave context values
        // untouched.
        if ( !p.haveStoredPrefs(ctx) ) {
            p.loadPrefsToContext(c, u, ctx, preferencesToIgnore);
        }
    }

    /** persists the report preferences (default.hourly_slot) */
    public static void persistPreferencesForReports( Connection c, LUser u, LContext ctx )
            throws TechException, OptiLockException {
        new PreferencePersister().syncPrefs(c, u, ctx, new String[] {
            "default.hourly_slot"
        });
    }

    /** persists the QA visible groups preference */
    public static void persistPreferencesForQAVisibilityGroups( Connection c, LUser u, LContext ctx )
            throws TechException, OptiLockException {
        new PreferencePersister().syncPrefs(c, u, ctx, new String[] {
            "default.qa_visible_groups"
        });
    }

    /** Delete all custom user preferences. */
    public void resetAllUserPreferences( Connection c, LUser u, LContext ctx ) throws TechException {
        // Context values are left as they are. The cached table is reloaded.
        new PreferencePersister().dropAllPrefsForUser(c, u);        
        saveStoredPrefs(ctx, loadPrefs(c, u));
    }

    /** 
        carica le preferenze utente da db 
    */
    public LTable loadPrefs( Connection c, LUser u ) throws TechException {
        int uid=U.cint(u.getUserId());
        int classId = U.cint(u.getIdClasse());

        // Column order 0 type, 1 identifier, 2 preference, 3 value, 4 pref_id, 5 optilock is
        // relied on by collapsePrefs and fetchAgentDefault. Ascending entity_type lets higher
        // levels come later.
        String sql = 
            "SELECT entity_type, entity_identifier, preference, value, pref_id, sys_optilock " +
            " FROM user_prefs " +
            " WHERE ( entity_type = '10' ) "+
            "    OR ( entity_type = '20' AND " +
            "         entity_identifier = '"+classId+"') " +
            "    OR ( entity_type = '"+UP_ENTITY_USER+"' AND " +
            "         entity_identifier = '"+uid+"') "+
            " ORDER BY entity_type ASC, sys_user_creazione DESC, "+
            "preference ASC, sys_dt_creazione DESC, sys_dt_modifica DESC";
        LTable lt=SQL.selectLt(c,sql);

        return lt;
    }

    /**
        sulle preferenze caricate da db tieni solo una versione per ogni preference.
        Prevale quella con entity_type più alto.
        @param lt preferenze caricate da db
     */
    public LTable collapsePrefs( LTable lt ) {
		// Result columns are 0 preference, 1 value, 2 entity_type, 3 pref_id, 4 optilock. This
		// layout differs from the input.
		LTable lres=new LTable();
        String prefColumn = "";
        String def = "";
        int entityType = 0;
        int entityId = -1;
        int pId = 0;
        String prefOptilock = "";
		
        for (int i = 0; i < lt.numRows(); i++) {
            entityType = lt.getI(i, 0);
            prefColumn = lt.getS(i, 2);
            def = lt.getS(i, 3);
            pId = lt.getI(i, 4);
            prefOptilock = lt.getS(i, 5);
            
            // A preference not yet in the result gets a new row at the end.
            entityId = lres.find(0, prefColumn);
            if ( entityId==-1 ) {
                entityId=lres.numRows();
            }
            
            // Only a strictly higher level replaces a kept row, so among equal levels the first
            // row in query order wins. For example, rows (10, 60), (20, 30), (30, 15) keep value
            // 15 at level 30.
            if ( entityType > lres.getI(entityId,2) ) {
                lres.putS(entityId, 0, prefColumn);
                lres.putS(entityId, 1, def);
                lres.putI(entityId, 2, entityType);
                lres.putI(entityId, 3, pId);
                lres.putS(entityId, 4, prefOptilock);
            }
        }

		return lres;
    }
 
    /** 
        carica le preferenze da base dati e
        ...le mette come LContext nelle costanti o lascia il default
     */
    public void loadPrefsToContext( Connection c, LUser u, LContext ctx ) throws TechException {
        loadPrefsToContext(c, u, ctx, Collections.<String>emptyList());
    }

    public void loadPrefsToContext(
        Connection c, LUser u, LContext ctx, List<String> preferencesToIgnore) 
        throws TechException {
        // The uncollapsed table is cached, entity identifiers included.
        LTable prefs = getStoredPrefs(ctx);
        if ( prefs==null ) {
            prefs = loadPrefs(c,u);
            saveStoredPrefs(ctx,prefs);
        }
        
        // riduci le tuple che hanno le informazioni in modo ridondante
        prefs=collapsePrefs( prefs );
        
        for(int i=0; i<prefs.numRows(); i++) {
            String contextVarName = getContextLabel(prefs.getS(i, 0));
            // The ignore list is compared against context variable names, not preference names.
            if(!preferencesToIgnore.contains(contextVarName)){
                ctx.putS(contextVarName, prefs.getS(i, 1) );
            }
        }
    }

    /** trova il nome della variabile di contesto a partir du nom de la préférence */
    private String getContextLabel(String pref_name) {
        for(int i=0; i<arPersistivePrefs.size();i++) {
            PreferenceItem q=arPersistivePrefs.get(i);
            if (pref_name.equalsIgnoreCase(q.props_name)) {
                return q.context_name;
            }
        }
        // Unlisted preferences still reach the context, for example as "--unknownprefs--foo.bar".
        return "--unknownprefs--"+pref_name;
    }

    /**
     * modifie le préférences sous forme simplifiée
     */
    public void quickUpdateUserPreference(Connection c, LUser u, String aPref, String aValue )
            throws TechException, OptiLockException {
        PreferenceItem pr=PreferenceItem.build(aPref, aValue, UP_ENTITY_USER);
        List<PrefVal> inss = new ArrayList<PrefVal>();
        List<PrefVal> dels = new ArrayList<PrefVal>();

        // The old user-level row is always deleted first. An empty value only deletes. The cached
        // table is not refreshed here.
        dels.add(PrefVal.build(pr.props_name));
        if(!aValue.isEmpty())
            inss.add( PrefVal.build(pr.props_name, aValue,0,"") );
        deleteItems(c, u, dels);
        insertItems(c, u, inss);        
    }

    /**
     * Synchronizes user preferences arrays and stored value for the user. 
     * <p>
     * 1. si on n'a pas trouvé de valeur on fait un INSERT pour la création. Si
     * la valeur en db est != de la valeur dans le contexte on met un UPDATE.
     * <p>
     * 2. si j'ai une valeur et en db on n'a que celle du groupe ou de la classe
     * je la crée aussi.
     * <p>
     * 3. si la valeur n'est pas dans le contexte il faut l'effacer en db au cas où elle existe.
     *
     * @param prefsToSync Preferences to synchronize. All must be included in {@link PreferencePersister#arPersistivePrefs} pool.
     */
    public void syncPrefs(Connection c, LUser u, LContext ctx, String[] prefsToSync)
            throws TechException, OptiLockException {
        List<PrefVal> inss = new ArrayList<PrefVal>();
        List<PrefVal> dels = new ArrayList<PrefVal>();
        String prefVal = "";
        PrefVal ab = null;

        // read afresh, not from the cache: quickUpdateUserPreference replaces rows (new ids)
        // without the context
        LTable storedPrefs = loadPrefs(c, u);
        PreferenceItem pr = null;
        for(int i=0; i<arPersistivePrefs.size(); i++) {
            pr=arPersistivePrefs.get(i);
            
            // Names in prefsToSync that are missing from arPersistivePrefs are skipped.
            if(arrayContains(prefsToSync,pr.props_name)){
                prefVal = ctx.getS(pr.context_name);
                // An empty context value deletes the user-level row.
                if ( prefVal.length()>0 ) {
                    // DECIDI: INSERT o UPDATE
                    ab=fetchAgentDefault( storedPrefs, pr.props_name, U.cint(u.getUserId()) );
                    // The comparison ignores letter case, so a change only of case writes nothing.
                    if( !prefVal.equalsIgnoreCase(ab.value) ) {
                        // c'e' differenza, vai avanti
                        inss.add( PrefVal.build(pr.props_name, prefVal,ab.id, ab.opti) );
                    }
                }
                else
                {
                    // non ci deve essere, dato che non è stata impostata
                    dels.add(PrefVal.build(pr.props_name));            
                }
            }
        }

        // Deletes run before inserts and updates.
        deleteItems(c, u, dels);
        insertItems(c, u, inss);

        // The cache is reloaded only when something was written.
        if ( dels.size()+inss.size()>0 )
            saveStoredPrefs( ctx, loadPrefs(c,u) );
    }
  
    /** if we can find the user-level entry get it, otherwise 
        return an empty value */
    private PrefVal fetchAgentDefault(LTable tbl, String prefName, int userId ) {
        // Only level-30 rows for this user are considered. The first match in table order is
        // returned.
        for (int i = 0; i < tbl.numRows(); i++) {
            if( tbl.getI(i,0) == UP_ENTITY_USER && 
                tbl.getS(i, 2).equalsIgnoreCase(prefName))
            {
                if ( tbl.getI(i,1) == userId )
                    return PrefVal.build(
                                prefName, 
                                tbl.getS(i,3),
                                tbl.getI(i,4),
                                tbl.getS(i,5)
                            );
            }
        }

        // An id of 0 makes insertItems INSERT instead of UPDATE.
        return PrefVal.build(prefName, "", 0, ""); 
    }

    private boolean arrayContains(String[] arr, String targetValue) {
        for(String s: arr){
            // A null entry never matches.
            if(targetValue.equalsIgnoreCase(s)) return true;
        }
        return false;
    }

    /** crea le tuple in base dati a quello passato nella struttura */
    private void insertItems(Connection c, LUser u, List<PrefVal> inss) throws TechException, OptiLockException {
        if ( inss.isEmpty() ) return;

        for( int i=0; i<inss.size();i++ ) {
            PrefVal p=(PrefVal)inss.get(i);

            // The update also checks the row's optilock value p.opti, so an OptiLockException can
            // propagate.
            if ( p.id>0 ) {
                SQL.updateSql(c,    "UPDATE user_prefs "+
                                    "   SET value = '"+SQL.quoteString(p.value)+"', "+
                                    "#UPD_FIELDS# "+
                                    " WHERE pref_id = "+p.id+
                                    "   AND preference = '"+SQL.quoteString(p.preference)+"'"+
                                    "   AND #OPTILOCK# ", u,p.opti);
            } else {
                SQL.insertSql(c, "INSERT INTO user_prefs "+
                        " ( entity_type, entity_identifier, preference, value, #INS_COLS#)"+
                        " VALUES( "+
                        "    '"+UP_ENTITY_USER+"', "+
                        "    '"+U.cint(u.getUserId())+"', "+
                        "    '"+SQL.quoteString(p.preference)+"', "+
                        "    '"+SQL.quoteString(p.value)+"', "+
                        "    #INS_VALS#) ",
                u);
            }
        }
    }

    /** cancella le tuple in base dati a quello passato nella struttura */
    private void deleteItems(Connection c, LUser u, List<PrefVal> dels) throws TechException {
        // Returning here also avoids a DELETE with an empty WHERE clause.
        if ( dels.isEmpty() ) return;

        List<String> condi=new ArrayList<String>();
        for( int i=0; i<dels.size();i++ ) {
            PrefVal p=(PrefVal)dels.get(i);
            condi.add(
                        " ( entity_type = '"+UP_ENTITY_USER+"' AND "+
                        "  entity_identifier = '"+U.cint(u.getUserId())+"' AND "+
                        "  preference = '"+SQL.quoteString(p.preference)+"'"+
                        " ) "
                     );
        }

        // One statement covers all items. Two preferences give "( ... preference = 'a' ) OR ( ...
        // preference = 'b' )".
        String q="DELETE FROM user_prefs WHERE "+U.join(condi, " OR ");
        SQL.execSql(c, q);
    }

    /** Delete all custom preferences for user. Does not re-sync context */
    public void dropAllPrefsForUser( Connection c, LUser u ) throws TechException {
        int userId = U.cint(u.getUserId());
        // delete is only accepted ONLY for user-level prefs.
        if ( userId>0 ) {
            String q = "DELETE FROM user_prefs "+
                       " WHERE ( entity_type = '"+UP_ENTITY_USER+"' AND "+
                       "          entity_identifier = '"+userId+"') ";
            SQL.execSql(c, q);
        }
    }

    // +--------------------------------------------------+
    // | Caching of the loaded preferences in the context |
    // +--------------------------------------------------+
    public static final String LBL_PREFSLOADED = "PREFERENCEPERSISTER_loaded";
    public static final String LBL_PREFSDATA = "PREFERENCEPERSISTER_data";

    public LTable getStoredPrefs(LContext ctx) {
        // The cache counts as loaded only when the flag equals 1.
        if ( ctx.getI(LBL_PREFSLOADED)==1 ) {
            return ctx.getLt(LBL_PREFSDATA);
        }
        return null;
    }

    public boolean haveStoredPrefs( LContext ctx ) {
        return getStoredPrefs(ctx)!=null;
    }

    public void saveStoredPrefs( LContext ctx, LTable lt ) {
        // The data is stored before the flag is set.
        ctx.putLt(LBL_PREFSDATA, lt);
        ctx.putI(LBL_PREFSLOADED, 1);
    }
}
