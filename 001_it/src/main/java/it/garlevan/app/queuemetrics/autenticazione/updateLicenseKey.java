package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Aggiorna la chiave di attivazione del prodotto.
 * Questa operazione è piuttosto critica, in quanto comprende:
 * 1 - Scrittura interna del file tpf.properties
 * 2 - Invocazione di un comando sul sistema per fare il riavvio
 */
public class updateLicenseKey extends UpdaterOfLicense implements TpfProcessorInterface{

    public updateLicenseKey() {}
    
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection aCon)
        throws UserException, OptiLockException, TechException {
        HttpSession session=request.getSession();
        LContext jCont=(LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder jDec=(LDecoder)session.getAttribute("TPF_DECODER");
        LUser jUS=(LUser)session.getAttribute("TPF_USER");

        String u_code=jCont.getS("KEY_value");
        
        // The permission check comes before any logging or file work, so a user without KEYUPDATE
        // changes nothing.
        if( ! jUS.hasKey("KEYUPDATE"))
            throw new UserException(jDec.k("keyinstall_err_nokey"));
        
        LProperties lp=FA.props( context );
        SysLog s=new SysLog();
        s.init(jUS, request, context);
        
        // This log call depends only on KEY_xmlRpc being defined, even when no key was submitted.
        if( jCont.defined("KEY_xmlRpc") )
            s.keyXmlRpc(aCon, jUS, context, u_code);
        
        String restartSc=getQmRebootScript(lp);
        String errors="";
        boolean yes=false;
        // err stays true unless the restart command succeeds. yes records whether a key was
        // submitted at all.
        boolean err=true;
        
        // esegue le necessarie verifiche per la nuova chiave
        if(u_code.length()>0) {
            // The emptiness test above runs on the raw text. A key of only whitespace still sets
            // yes and then fails the format check. For example "AB CD\r\nEF" becomes "ABCDEF", so
            // a key wrapped across lines is accepted.
            u_code=U.subst(U.subst(U.subst(u_code," ",""),"\n",""),"\r","");
            yes=true;
            
            String rootPath = context.getRealPath("/WEB-INF");
            
            // controllo: possibilità di scrittura su tpf.properties
            if( ! isFileWritable(rootPath+"/tpf.properties"))
                errors = errors + jDec.k("keyinstall_err_nowrite") +"<br>";
            
            // controllo: presenza dello script di reboot di QM
            if ( restartSc.length()==0 )
                errors = errors + jDec.k("keyinstall_err_noscript") +"<br>";
            
            // controllo: la chiave deve essere correttamente formattata
            if ( !controllaStringaAttivazione(u_code) )
                errors = errors + jDec.k("keyinstall_err_wrongcode") +"<br>";
            
            // se non ci sono errori, continua, altrimenti segnalali
            if(errors.length()==0) {
                // scrittura del nuovo file di properties
                if ( updateTpfProperties(rootPath, u_code,"LICENZA_ARCHITETTURA") ) {
                    // riavvio di QM
                    boolean success = runCommand(restartSc);
                    
                    // If the restart fails, tpf.properties has already been rewritten and the
                    // status is ERROR. keyChanged is logged only after a successful restart.
                    if(success) {
                        err=false;
                        s.keyChanged(aCon, jUS, context, u_code);
                    }
                    else errors=jDec.k("keyinstall_err_restarting");
                    
                }
                else errors=jDec.k("keyinstall_err_updatefile");
                
            }
            
        }
        
        // KEY_status is NOKEY for an empty key, otherwise ERROR or OK.
        if(yes)
            jCont.putS("KEY_status",(err ? "ERROR" : "OK"));
        else
            jCont.putS("KEY_status","NOKEY");
        // The current-license fields are copied on every outcome from values already in the
        // context.
        jCont.putS("KEY_plexId", jCont.getS("SYS_LIC_plex"));
        jCont.putS("KEY_message",errors);
        jCont.putS("KEY_current_appl", jCont.getS("SYS_LIC_appl"));
        jCont.putS("KEY_current_user", jCont.getS("SYS_LIC_user"));
        jCont.putS("KEY_current_exp", jCont.getS("SYS_LIC_scad"));
    }

}
