/*
 * Prepares the session context for the configuration wizard from values already in that context:
 * login credentials, the chosen parser type and four Asterisk file paths. A file path left empty
 * falls back to a configuration property, then to a standard Asterisk location. All paths are
 * stored under CONFWIZ_ keys, and the credentials under AUTH_ keys. The method then sets TPF_XPAR1
 * to the step 7 identifier and sets USER_SESSION_ABANDON. It runs no wizard step itself; it only
 * writes these keys.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

// Carica le informazioni dai file di configurazione di Asterisk in modalita' automatica
//
/**
 * Metodo che si occupa di preparare tutte le variabili di sessione necessarie a
 * caricare i parser automatici. Espleta in modalita' automatica tutti i 7 steps
 * e lascia poi l'utente all'ultimo step
 * 
 */
public class ConfWizardInAutoMode implements TpfProcessorInterface
{
    // ===================================================================================


    @Override
    public void doRun(HttpServletRequest req, ServletContext context, Connection con) throws TechException, UserException
    {

        // Preleva contesto
        HttpSession sess = req.getSession();
        // Every value below is read from, and written back to, this session context object.
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder ld = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser usr = (LUser) sess.getAttribute("TPF_USER");

        // Apre sessione
        start.initOggettiContesto(sess, context, req.getHeader("Accept-Language"));

        String strUser = ctx.getS("user");
        String strPass = ctx.getS("pass");
        String strParsers = ctx.getS("stype");

        String fileAgents = ctx.getS("agents");
        String fileQueues = ctx.getS("queues");
        String fileUsers = ctx.getS("users");
        String fileQueueLog = ctx.getS("qlog");

        // The parser type is the only required value; user, password and paths may be empty. The
        // check runs before any of the keys below is written.
        if (strParsers.length() == 0) {
            throw new TechException("Please specify what configuration source typology you want to use");
        }

        // Prepara sessione per cominciare
        ctx.putS("AUTH_logon", strUser);
        ctx.putS("AUTH_password", strPass);
        ctx.putS("CONFWIZ_Parsers", strParsers);

        LProperties cfg = FA.props(context);
        // The order is context value, then property, then built-in path, e.g. an empty agents
        // value with no default.autoconf.fileagents property gives /etc/asterisk/agents.conf.
        fileAgents = fileAgents.length() != 0 ? fileAgents : cfg.getS("default.autoconf.fileagents", "/etc/asterisk/agents.conf");
        fileQueues = fileQueues.length() != 0 ? fileQueues : cfg.getS("default.autoconf.filequeues", "/etc/asterisk/queues.conf");
        fileUsers = fileUsers.length() != 0 ? fileUsers : cfg.getS("default.autoconf.fileusers", "/etc/asterisk/users.conf");
        fileQueueLog = fileQueueLog.length() != 0 ? fileQueueLog : cfg.getS("default.autoconf.filequeuelog", "/var/log/asterisk/queue_log");
        ctx.putS("CONFWIZ_fileAgents", fileAgents);
        ctx.putS("CONFWIZ_fileQueues", fileQueues);
        ctx.putS("CONFWIZ_fileUsers", fileUsers);
        ctx.putS("CONFWIZ_queueLog", fileQueueLog);

        // Stores 'StepID_7', the seventh and last step named in the class comment.
        ctx.putS("TPF_XPAR1", (new StringBuilder("StepID_")).append(Integer.toString(7)).toString());
        ctx.putS("USER_SESSION_ABANDON", "1");
        return;
    }

}
