/*
 * Does the same for processors built on PtOE_Hibernate_BaseProcessor, binding them to the shared
 * factory from HibernateUtil.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.svr.hibernate.HibernateUtil;
import ch.garlevan.tpf.gwt.srvHib.processors.PtOE_Hibernate_BaseProcessor;

import org.hibernate.SessionFactory;

public abstract class LKHibernate_PtOEProcessor
	extends PtOE_Hibernate_BaseProcessor
{
	@Override
	public SessionFactory getSessionFactory() {
		return HibernateUtil.getSessionFactory();
	}

}
