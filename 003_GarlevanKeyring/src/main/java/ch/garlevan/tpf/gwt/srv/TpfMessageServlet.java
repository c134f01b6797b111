package ch.garlevan.tpf.gwt.srv;

import ch.garlevan.tpf.gwt.cli.TpfService;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.JspMessage;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;
import ch.garlevan.tpf.gwt.srv.containers.ResourceConsole;
import ch.garlevan.tpf.gwt.srvHib.BaseHibernateUtil;
import ch.garlevan.tpf.gwt.srvHib.processors.Hibernate_BaseProcessor;

import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

/**
 * The message servlet (GWT-RPC): loads the processor that the message names, gives it what its
 * ProcessorNeeds ask (the session's user, a Hibernate session and transaction), runs it and sends
 * back its messages. A message whose processor needs a logged-on user, and has none, comes back
 * with status LOGIN_REQD; a refused logon with LOGIN_ERROR. Any other error of the processor
 * rolls back its work and the message comes back with status ERROR and the error's description.
 *
 * Init parameter hibernateUtil: the app's BaseHibernateUtil, used by the framework's processors.
 */
public class TpfMessageServlet extends RemoteServiceServlet implements TpfService {

    private static final Logger logger = LoggerFactory.getLogger(TpfMessageServlet.class);

    @Override
    public void init() throws ServletException {
        super.init();
        try {
            BaseHibernateUtil.setAppUtil(getInitParameter("hibernateUtil"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ServletException("Init parameter hibernateUtil: " + e, e);
        }
    }

    public ArrayList<TpfMsg> sendMessage(TpfMsg msg) {
        return runMessage(msg, getThreadLocalRequest());
    }

    /**
     * The HTTP entry of a JspMessage (a JSP page): the request parameters become its parameters,
     * and its processor runs as for the client; the answer is in msg.htmlOut (or the status).
     */
    public static void runJspMessage(JspMessage msg, HttpServletRequest request) {
        for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements(); ) {
            String n = e.nextElement();
            msg.addParm(n, request.getParameter(n));
        }
        runMessage(msg, request);
    }

    static ArrayList<TpfMsg> runMessage(TpfMsg msg, HttpServletRequest request) {
        ArrayList<TpfMsg> out = new ArrayList<TpfMsg>();
        out.add(msg);
        Session s = null;
        Transaction tx = null;
        try {
            Hibernate_BaseProcessor p = newProcessor(msg);
            ProcessorNeeds needs = p.getNeeds();
            ResourceConsole rc = new ResourceConsole(needs.requiresUserSession ? request : null);
            if (needs.userMustBeloggedIn && rc.getLUser() == null) {
                msg.responseStatus = SvcStatus.LOGIN_REQD;
                return out;
            }
            if (needs.requiresDbConnection) {
                s = p.getSessionFactory().openSession();
                tx = s.beginTransaction();
            }
            p.setResources(rc, s, tx);
            p.setMessage(msg);
            p.process();
            if (tx != null) {
                if (needs.readOnly) {
                    tx.rollback();
                } else {
                    tx.commit();
                }
            }
            out.clear();
            for (TpfMsg m : p.getResponseMessages()) {
                if (m.responseStatus == null) {
                    m.responseStatus = SvcStatus.OK;
                }
                out.add(m);
            }
            return out;
        } catch (TpfGwtException e) {
            rollback(tx);
            if (e.status == SvcStatus.ERROR) {
                logger.warn("{} refused: {} ({})", msg.getProcessor(), e.description, e.techDescription);
            }
            msg.responseStatus = e.status;
            msg.responseDescription = e.description;
            return out;
        } catch (RuntimeException e) {
            rollback(tx);
            logger.error("{} failed: {}", msg.getProcessor(), U.stringifyException(e));
            msg.responseStatus = SvcStatus.ERROR;
            msg.responseDescription = "Server error: " + e;
            return out;
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /** Only processor classes are loaded. */
    private static Hibernate_BaseProcessor newProcessor(TpfMsg msg) throws TpfGwtException {
        try {
            Class<?> c = Class.forName(msg.getProcessor());
            if (Hibernate_BaseProcessor.class.isAssignableFrom(c)) {
                return (Hibernate_BaseProcessor) c.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            logger.error("No processor for {}", msg, e);
        }
        throw TpfGwtException.raiseAlert("No processor for " + msg.getClass().getName());
    }

    private static void rollback(Transaction tx) {
        if (tx != null && tx.isActive()) {
            try {
                tx.rollback();
            } catch (RuntimeException e) {
                logger.warn("Rollback failed", e);
            }
        }
    }
}
