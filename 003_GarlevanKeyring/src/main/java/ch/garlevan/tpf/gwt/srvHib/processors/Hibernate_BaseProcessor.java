package ch.garlevan.tpf.gwt.srvHib.processors;

import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;
import ch.garlevan.tpf.gwt.srv.containers.ResourceConsole;
import ch.garlevan.tpf.gwt.srvHib.BaseHibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * A processor of the message servlet: it gets the message (setMessage), says what it needs
 * (getNeeds), does its work on hibSess within tx (process), and gives the messages to send back.
 * The servlet opens hibSess from getSessionFactory() and commits tx.
 */
public abstract class Hibernate_BaseProcessor {

    protected Session hibSess = null;
    protected Transaction tx = null;
    protected ResourceConsole resourceConsole = null;

    /** The app's session factory (see BaseHibernateUtil); apps may name their own. */
    public SessionFactory getSessionFactory() {
        return BaseHibernateUtil.getAppSessionFactory();
    }

    public abstract void setMessage(TpfMsg msg);

    public abstract ProcessorNeeds getNeeds();

    public abstract void process() throws TpfGwtException;

    public abstract List<TpfMsg> getResponseMessages();

    /** Set by the message servlet before setMessage. */
    public void setResources(ResourceConsole resourceConsole, Session hibSess, Transaction tx) {
        this.resourceConsole = resourceConsole;
        this.hibSess = hibSess;
        this.tx = tx;
    }

    protected List<TpfMsg> msgAsList(TpfMsg msg) {
        List<TpfMsg> l = new ArrayList<TpfMsg>();
        l.add(msg);
        return l;
    }
}
