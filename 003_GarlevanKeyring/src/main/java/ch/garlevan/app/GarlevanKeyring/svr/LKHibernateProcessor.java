/*
 * Base for the plain message processors in this package; it gives Hibernate_BaseProcessor the
 * session factory held by HibernateUtil, so every subclass shares that factory.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.svr.hibernate.HibernateUtil;
import ch.garlevan.tpf.gwt.srvHib.processors.Hibernate_BaseProcessor;

import org.hibernate.SessionFactory;

public abstract class LKHibernateProcessor
	extends Hibernate_BaseProcessor
{
	public SessionFactory getSessionFactory() {
		return HibernateUtil.getSessionFactory();
	}

}
