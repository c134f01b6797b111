package ch.garlevan.tpf.gwt.srvHib;

import ch.garlevan.tpf.gwt.srvHib.containers.LHClass;
import ch.garlevan.tpf.gwt.srvHib.containers.LHSysLog;
import ch.garlevan.tpf.gwt.srvHib.containers.LHUser;

import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.io.IOException;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The Hibernate session factory of the web app, built once on first use: /hibernate.cfg.xml (on
 * the classpath) with the database of the framework's settings (JDBC_URI of WEB-INF/tpf.properties),
 * the framework's entities (users, classes, syslog) and those the app adds.
 */
public abstract class BaseHibernateUtil {

    private static SessionFactory sessionFactory = null;
    private static BaseHibernateUtil appUtil = null;

    /** Adds the app's mapped classes. */
    public abstract void setupLocalConfiguration(Configuration cfg);

    public SessionFactory getStaticInstance() {
        synchronized (BaseHibernateUtil.class) {
            if (sessionFactory == null) {
                try {
                    Configuration cfg = loadConfigFromFile();
                    setupLocalConfiguration(cfg);
                    sessionFactory = cfg.buildSessionFactory();
                } catch (IOException e) {
                    throw new HibernateException("Cannot read the database settings: " + e.getMessage(), e);
                }
            }
            return sessionFactory;
        }
    }

    /**
     * The settings, with the framework's entities and without the app's. The JDBC URI holds
     * the credentials.
     */
    public Configuration loadConfigFromFile() throws IOException {
        String uri = SysProps.getInstance().getTpfInfo().jdbcUri;
        if (uri.isEmpty()) {
            throw new IOException("no JDBC_URI in " + SysProps.TPF_PROPERTIES);
        }
        Configuration cfg = new Configuration().configure();
        cfg.setProperty("hibernate.connection.url", uri);
        cfg.addClass(LHClass.class).addClass(LHUser.class).addClass(LHSysLog.class);
        return cfg;
    }

    /**
     * Names the app's subclass (the message servlet's init parameter hibernateUtil), whose
     * session factory the framework's own processors use.
     */
    public static void setAppUtil(String className) throws ReflectiveOperationException {
        appUtil = (BaseHibernateUtil) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public static SessionFactory getAppSessionFactory() {
        if (appUtil == null) {
            throw new HibernateException("No hibernateUtil named for the message servlet");
        }
        return appUtil.getStaticInstance();
    }
}
